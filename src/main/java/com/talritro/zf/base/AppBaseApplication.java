/*
 * Runs once when the process starts. It passes the application to Common, records the instance,
 * starts Mobile Ads initialization, makes sure a device UUID is stored in Prefs and creates the
 * notification channel.
 */
package com.talritro.zf.base;

import android.app.Application;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.talritro.zf.common.Common;
import com.talritro.zf.common.LogUtils;
import com.talritro.zf.common.Prefs;
import com.talritro.zf.common.Utils;

/**
 * 앱의 초기 정의 및 초기화를 담당한다.
 */
public class AppBaseApplication extends Application {

    /**
     * The field is volatile so that other threads see the assignment made in onCreate and the
     * clearing done in onTerminate.
     */
    private static volatile AppBaseApplication instance = null;

    @Override
    public void onCreate() {
        super.onCreate();
        Common.initalize(this);

        instance = this;
        // The completion listener is empty, so startup does not wait for ad initialization and
        // continues at once.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        LogUtils.d("DEBUG00","[AppBaseApplication] 애드몹 초기화 전면광고 로드시작");

        // 디바이스 고유번호값이 널일 경우 생성
        if(TextUtils.isEmpty(Prefs.getString("UUID",""))) {
            Prefs.putString("UUID", Utils.getUUID());
            LogUtils.d("DEBUG00","[AppBaseApplication] UUID 생성 : "+ Prefs.getString("UUID"));
        }
        // Notification Channel 생성하기
        Utils.createNotificationChannel(this);
        LogUtils.d("DEBUG00","[AppBaseApplication] Notification Channel 생성");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }
}
