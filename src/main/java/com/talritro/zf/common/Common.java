/*
 * Keeps app-wide state in static fields: the application context, package version name and code,
 * the notification service and various flags and lists. initalize uses double-checked locking on
 * Common.class, so the constructor and Prefs.initPrefs run only on the first call and later calls
 * do nothing. getContext returns null until initalize has run.
 */
package com.talritro.zf.common;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talritro.zf.base.MyVolley;
import com.talritro.zf.data.GameInfo;

import java.util.ArrayList;

public class Common {

    private static Common singleton;
    /**
     * Read and written directly by other code; nothing here resets it.
     */
    public static boolean IS_DEBUG = true; // 개발자 버전 : true, 상용버전 : false
    private static Context mContext = null;
    public static boolean isAppLive = false;
    public static final int LIST_CNT = 200;
    public static ArrayList<GameInfo> adList = new ArrayList<GameInfo>();
    public static int cur_cate= 0;
    public static boolean isNetworkTimeOut = false;

    public static String VERSION;
    public static int VERSION_CODE;
    public static int storageCnt=0;
    private static Activity ACTIVITY = null;
    public static NotificationManager notificationManager; // Noti 매니저

    /**
     * The outer null check skips the lock once the singleton exists; the inner check stops a
     * second thread that was waiting on the lock from building another instance.
     */
    public static void initalize(Context context) {
        if (singleton == null) {
            synchronized (Common.class) {
                if (singleton == null) {
                    singleton = new Common(context);
                    Prefs.initPrefs(context);
                    LogUtils.d("[Common] initalize 싱글톤 생성");
                }
            }
        }
    }

    /**
     * Writes only static fields, so any construction overwrites the shared context, version and
     * notification manager.
     */
    public Common(Context cont) {
        mContext = cont;
        MyVolley.init(mContext); // 볼레이 초기화
        // 디바이스 버전 확인
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            VERSION = packageInfo.versionName;
            VERSION_CODE = packageInfo.versionCode;
            LogUtils.d(Constants.LOG_TAG, "[Common] 디바이스버전 : " + VERSION +" -  " + VERSION_CODE);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.d(Constants.LOG_TAG, "[Common] NameNotFoundException");
        }

        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Gates on the singleton, not on mContext, so the context is available only after initalize.
     */
    public static Context getContext() {
        if (singleton == null) {
            return null;
        }
        return mContext;
    }


    public static void setActivity(Activity act) {
        ACTIVITY = act;
    }

    public static Activity getActivity() {
        return ACTIVITY;
    }
}
