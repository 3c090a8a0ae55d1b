/*
 * Shared names for the app: string keys, tab indices, folder names and server base addresses.
 * Common and DbControl pass LOG_TAG to LogUtils.
 */
package com.talritro.zf.common;

public class Constants {
    /**
     * DbControl also passes the literal "DEBUG00" in places, which equals this tag, so changing it
     * splits the log output between two tags.
     */
    public static final String LOG_TAG = "DEBUG00";

    public static final String SETTING_KEY = "setting_key";
    public static final int NOTIFICATION_ID = 1;

    /**
     * The key strings here are identifiers, not display text; changing a value makes anything
     * stored under the old string unreachable under the new one.
     */
    public static final String ID = "id";
    public static final String PW = "pw";
    public static final String SERVER_IP = "serverIp";
    public static final String SERVER_PORT = "serverPort";
    public static final String LOCAL_IP = "localIp";
    public static final String UUID = "UUID";
    public static final String PUBLIC_IP = "publicIp";
    public static final String CUR_CATE = "cur_cate";
    public static final String IS_FIRST_INSTALL = "is_first_install";
    public static final String CUR_TAB = "cur_tab"; // 가장 최근에 열어본 탭 화면.
    public static final String CUR_POS = "cur_pos";
    public static final String PUSH_TOKEN_ID = "push_token_id";
    public static final String COIN_CLICK_CNT = "coin_click_cnt";

    /**
     * Tab indices 0 to 3, each paired with one of the four list keys below (game list, favorites,
     * play list, mobile).
     */
    public static final int GAMELIST_TAB = 0;
    public static final int FAVORIT_TAB = 1;
    public static final int PLAYLIST_TAB = 2;
    public static final int MOBILE_TAB = 3;
    /**
     * The listed values differ in case, such as "favoritList" and "gamelist", so a lookup must
     * match the exact spelling.
     */
    public static final String GAMELIST_KEY = "gamelist";
    public static final String FAVORITLIST_KEY = "favoritList";
    public static final String PLAYLIST_KEY = "playlist";
    public static final String MOBILE_KEY = "mobile";
    public static final String ZIP_FOLDER_NAME = "OldGameNaraZip";


    /**
     * Unlike the other keys it is not final.
     */
    public static String NOTI_CNT = "noti_count";
    /**
     * The coin variant keeps a separate count under its own key.
     */
    public static final String FULL_AD_COUNT = "full_ad_count";
    public static final String FULL_AD_COUNT_COIN = "full_ad_count_coin"; //코인 ad 용

    public static final String EVENT_NEW_MARK = "event_new_mark";

    public static final String GAME_PLAY_CNT = "game_play_cnt";
    /**
     * The stored string differs from the constant's name, so search for the constant when tracing
     * its use, not for the value.
     */
    public static final String PUSH_CHECK = "puch_check";
    public static final String TUTORIAL_CHECK = "nosee_tuto";
    public static final String MAINPAGE_CHECK = "mainpage_check";
    public static final String TELECOM_CHECK = "telecom_check";
    public static final String FIRST_GAMELIST_VERSION = "first_gameList_version";
    public static final String GAMELIST_VERSION = "gameList_version";
    public static final String PASSWORD_USE = "password_use";
    public static final String PASSWORD_OFF = "password_off";
    public static final String PASSWORD = "password";
    /**
     * ZIP_FOLDER_NAME, above, is a separate folder name for zip files.
     */
    public static final String FOLDER_NAME = "OldGameNara";
    public static final String FRIEND_UUID = "friend_uuid";
    public static final String LAND_CHECK = "land_check";
    /**
     * The notice, FAQ and Android addresses below all sit under this same base host.
     */
    public static final String INDEX_URL = "http://www.sample-host.example";
    public static final String NOTICE_URL = "http://www.sample-host.example/app//app.notice.php";
    public static final String FAQ_URL = "http://www.sample-host.example/app_faq.html";
    public static final String ANDROID_URL = "http://www.sample-host.example/app/";

    public static final String IMAGE_URL = "http://data1.sample-host.example";

    public static final String AD_URL = "http://www.sample-host.example/ad/";
    /**
     * Two sets of four download bases, the second on a different host; all eight share the same
     * trailing folder, so a ROM file name can be appended to any of them.
     */
    public static final String DOWNLOAD_URL1 = "http://data1.sample-host.example/zips_m/";
    public static final String DOWNLOAD_URL2 = "http://data2.sample-host.example/zips_m/";
    public static final String DOWNLOAD_URL3 = "http://data3.sample-host.example/zips_m/";
    public static final String DOWNLOAD_URL4 = "http://data4.sample-host.example/zips_m/";

    public static final String DOWNLOAD2_URL1 = "http://data.sample-mirror.example/zips_m/";
    public static final String DOWNLOAD2_URL2 = "http://data2.sample-mirror.example/zips_m/";
    public static final String DOWNLOAD2_URL3 = "http://data3.sample-mirror.example/zips_m/";
    public static final String DOWNLOAD2_URL4 = "http://data4.sample-mirror.example/zips_m/";
    public static final String BANNER_AD_USE = "banner_ad_use";

    public static final String AUTOLOGIN = "autologin";

}
