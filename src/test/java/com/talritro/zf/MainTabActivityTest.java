/*
 * Checks the main screen: filling an empty game table, switching tabs, restoring a saved tab,
 * showing the banner, first-install and notification-permission prompts, the offline notice and
 * the first back press. startMain and shown are reused by the other test classes to open this
 * screen and to read the fragment held in R.id.main_frame. Changing either one changes those tests
 * as well.
 */
package com.talritro.zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.talritro.zf.common.DbControl;
import com.talritro.zf.common.Prefs;
import com.talritro.zf.fragment.FavoritListFragment;
import com.talritro.zf.fragment.GameListFragment;
import com.talritro.zf.fragment.MobileFragment;
import com.talritro.zf.fragment.PlayListFragment;
import com.talritro.zf.fragment.SettingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The main screen. */
public class MainTabActivityTest extends AppTestBase {

    static MainTabActivity startMain() {
        // setup() takes the activity through create, start and resume. The extra 100 ms of clock
        // lets posted main-looper work run before callers inspect the screen.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        advance(100);
        return main;
    }

    static Fragment shown(MainTabActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
    }

    @Test
    public void emptyGameTableIsFilledFromBundledListAndTabsSwitchScreens() {
        MainTabActivity main = startMain();
        DbControl db = new DbControl(app).open();
        // With no stored rows, the bundled list gives 6 games.
        assertEquals(6, db.fetchCategoryGameList(0, "", 200, 1).size());
        db.close();
        assertTrue(shown(main) instanceof GameListFragment);
        assertEquals(main.getColor(R.color.tab_active_color), ((TextView) main.findViewById(R.id.game_list_text)).getCurrentTextColor());

        // Each row pairs a tab button with its label. screens lists, in the same order, the
        // fragment each button must show. After each click that label turns active and the game
        // list label turns inactive.
        int[][] tabs = {{R.id.storage_btn, R.id.storage_text}, {R.id.buy_data_btn, R.id.buy_data_text},
                {R.id.mobile_btn, R.id.mobile_text}, {R.id.setting_btn, R.id.setting_text}};
        Class<?>[] screens = {PlayListFragment.class, FavoritListFragment.class, MobileFragment.class, SettingFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(main.findViewById(tabs[i][0]));
            assertEquals(screens[i], shown(main).getClass());
            assertEquals(main.getColor(R.color.tab_active_color), ((TextView) main.findViewById(tabs[i][1])).getCurrentTextColor());
            assertEquals(main.getColor(R.color.tab_inactive_color), ((TextView) main.findViewById(R.id.game_list_text)).getCurrentTextColor());
        }
    }

    @Test
    public void savedTabIsRestoredOnceThenGameListIsTheDefault() {
        // A saved cur_tab opens its tab once and is then reset to gameList. The playList start
        // shows the value is honoured for other tabs too.
        Prefs.putString("cur_tab", "favoritList");
        assertTrue(shown(startMain()) instanceof FavoritListFragment);
        assertEquals("gameList", Prefs.getString("cur_tab"));

        Prefs.putString("cur_tab", "playList");
        assertTrue(shown(startMain()) instanceof PlayListFragment);
    }

    @Test
    public void bannerFollowsTheServersSetting() {
        // With no banner_ad_use stored, the banner frame shows an AdView as its first child. A
        // value of N hides the frame and adds no child.
        FrameLayout banner = startMain().findViewById(R.id.ad_view_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.getChildAt(0) instanceof AdView);

        Prefs.putString("banner_ad_use", "N");
        banner = startMain().findViewById(R.id.ad_view_banner);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void reviewIsAskedOnFirstInstallOnly() {
        // is_first_install reads 0 before the first start and 1 after it.
        assertEquals(0, Prefs.getInt("is_first_install", 0));
        startMain();
        assertEquals(1, Prefs.getInt("is_first_install", 0));
    }

    @Test
    public void notificationPermissionIsAskedAtMostEveryTwentyDays() throws Exception {
        // lastLoginDate is kept as yyyy-MM-dd. A start with no date asks for POST_NOTIFICATIONS
        // and records today. A date 19 days back asks nothing, and 20 days back asks again, so the
        // window is 20 whole days.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        ShadowActivity.PermissionsRequest request = shadowOf(startMain()).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        assertEquals(today, Prefs.getString("lastLoginDate"));

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // 86_400_000 ms is one day, so this stores the date 19 days before now.
        Prefs.putString("lastLoginDate", day.format(new Date(System.currentTimeMillis() - 19L * 86_400_000)));
        assertNull(shadowOf(startMain()).getLastRequestedPermission());

        Prefs.putString("lastLoginDate", day.format(new Date(System.currentTimeMillis() - 20L * 86_400_000)));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(startMain()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void offlineStartShowsANoticeAndGoesOn() {
        // The main screen's offline notice does not end it: confirming leaves the game list
        // showing.
        setOffline();
        MainTabActivity main = startMain();
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.internet_cunnect_error), IntroActivityTest.message(notice));
        click(notice.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(shown(main) instanceof GameListFragment);
    }

    @Test
    public void firstBackPressRightAfterOpeningOnlyWarns() {
        startMain(); // the first screen in a new test JVM takes seconds to load its classes
        MainTabActivity main = startMain();
        // A back press just after opening only shows the exit warning toast; the activity keeps
        // running.
        main.onBackPressed();
        assertEquals(main.getString(R.string.activity_main_onbackpress), ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
    }
}
