/*
 * Main tabbed screen of the app. On creation it warns when offline, asks for notification
 * permission on Android 13+ at most once per 20-day window, and watches network changes. It also
 * fills an empty game table from JSON, builds the title bar and tab bar, and optionally shows a
 * collapsible banner. It restores the last tab, then resets the stored tab to the game list, and
 * on first install starts the in-app review flow. When a Wi-Fi network becomes available, the
 * local and public IPs are compared with the stored copies in Prefs; if either changed, an
 * UpdateMultiIpRequest is sent from the UI thread. On each resume a pending multiplayer session
 * stored in Prefs opens PopupActivity, tab changes swap fragments, and back must be pressed twice
 * within two seconds to close every activity.
 */
package com.talritro.zf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.talritro.zf.base.BaseActivity;
import com.talritro.zf.common.Common;
import com.talritro.zf.common.DbControl;
import com.talritro.zf.common.FullScreenUtils;
import com.talritro.zf.common.LogUtils;
import com.talritro.zf.common.NetworkUtil;
import com.talritro.zf.common.Prefs;
import com.talritro.zf.common.Utils;
import com.talritro.zf.fragment.FavoritListFragment;
import com.talritro.zf.fragment.GameListFragment;
import com.talritro.zf.fragment.MainTabFragment;
import com.talritro.zf.fragment.MobileFragment;
import com.talritro.zf.fragment.PlayListFragment;
import com.talritro.zf.fragment.SettingFragment;
import com.talritro.zf.network.AbstractRequest;
import com.talritro.zf.network.IResource;
import com.talritro.zf.request.UpdateMultiIpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The mainTab field used below is inherited rather than declared here; tab selections come back
 * through onTabChange.
 */
public class MainTabActivity extends BaseActivity implements MainTabFragment.onTabChangeListener {

    /**
     * Kept so onDestroy can unregister the exact instance that was registered; stays null if
     * registerNetworkCallback returned early.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Assigned only when banner_ad_use is "Y"; the banner listener callbacks touch it.
     */
    private FrameLayout adContainerView;
    /**
     * Created only in loadCollapsibleBanner, so it is null when banners are off, which onDestroy
     * and loadNewCollapsibleBanner check for.
     */
    private AdView adView;
    private static final String LAST_LOGIN_DATE = "lastLoginDate";  // 마지막 로그인 날짜를 저장할 키
    /**
     * Compared against a whole number of days, so a gap of 19 days does not qualify and a gap of
     * 20 does.
     */
    private static final long THRESHOLD_DAYS = 20;  // 20일 기준

    /**
     * Set only when the FAQ tab is selected; onBackPressed reads its WebView while that tab is
     * current.
     */
    private MobileFragment mobile = null;

    /**
     * Lives only for the open/close pair inside onCreate.
     */
    private DbControl mDbControl;
    private ConnectivityManager connectivityManager;

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows the toast.
     */
    private long backKeyPressedTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 전체화면 기능 적용
        FullScreenUtils.enableFullScreen(this);

        // The dialog only informs. OK does nothing and back cannot dismiss it, and the rest of
        // onCreate runs whether or not there is a connection.
        boolean isConnected = Utils.isNetworkConnected(this);
        if(!isConnected){
            AlertDialog.Builder oDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
            oDialog.setMessage(R.string.internet_cunnect_error);
            oDialog.setCancelable(false);        // 백버튼으로 팝업창이 닫히지 않도록 한다..
            oDialog.setPositiveButton(R.string.ok, (dialog, which) -> {});
            oDialog.show();
        }

        // Android 13 이상 푸시알림 권한요청
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {  // API 레벨 33 (Android 13)
            // Nothing is asked when the permission is already granted, so the stored date is then
            // left unchanged.
            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)) {
                // 마지막 로그인 날짜 확인
                String lastLoginDate = Prefs.getString(LAST_LOGIN_DATE, null);
                // Same pattern that isOverThreshold parses, so the stored string and today's
                // string are comparable.
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

                // 20일 경과했는지 확인 (null 체크 포함)
                if (lastLoginDate == null || isOverThreshold(lastLoginDate, today)) {
                    // 권한 요청 후 마지막 로그인 날짜 업데이트
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
                    // The date is written as soon as the request is issued, not when the user
                    // answers. Whatever the answer, the next prompt comes at least 20 days later.
                    Prefs.putString(LAST_LOGIN_DATE, today);
                }
            }
        }

        // Must be assigned before registerNetworkCallback, which returns without registering when
        // this is null.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        registerNetworkCallback();

        // 태블릿 진로 방향 고정해제 : 스마트폰 세로 방향 고정
        if (!Utils.isTablet()) {
            // Phones are locked to portrait; tablets keep their default rotation behaviour.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // II 전면광고 로딩
        Utils.loadFullAd();

        // II Database Open
        mDbControl = new DbControl(this);
        // Open and close bracket the emptiness check and the JSON seeding, so the table is filled
        // at most once while it stays non-empty.
        mDbControl.open();

        // II 게임리스트 DB테이블이 비어있으면 json 파일로 채움
        if (mDbControl.isGameListEmpty()) {
            LogUtils.d("DEBUG00", "[MainTabActivity] 게임리스트 비어있음 json 자료로 채우기  ");
            Utils.insertGameJsonFile();
        }

        // II Database Close
        mDbControl.close();

        // The layout must be set before bindTitleBar and bindTab, which refer to views by id in
        // it.
        setContentView(R.layout.acitivity_maintab);
        bindTitleBar(R.id.titlebar);
        bindTab(R.id.main_tab_fragment);

        // II 선택된 카테고리정보 로그
        LogUtils.d("DEBUG00", "[MainTabActivity] common  :  " + Prefs.getInt("cur_cate", 0) + "  -  " + Common.cur_cate);

        // II 배너광고 노출 = Y (API기준), N (노출안함)
        LogUtils.d("DEBUG00", "[MainTabActivity] 배너광고 사용 : " + Prefs.getString("banner_ad_use"));
        // A missing key counts as "Y", so the banner shows unless the pref holds some other value;
        // the comparison is case-sensitive.
        if (Prefs.getString("banner_ad_use", "Y").equals("Y")) {
            adContainerView = findViewById(R.id.ad_view_banner);
            loadCollapsibleBanner();
        }

        // Registered before setCurrentTab below, so the tab chosen there can be reported to
        // onTabChange and placed as a fragment.
        mainTab.SetOnTabChangeListener(this);

        LogUtils.d("DEBUG00", "Constants.CUR_TAB : " + Prefs.getString("cur_tab"));
        // A stored value matching no case skips setCurrentTab entirely; either way the pref is
        // reset to gameList afterwards, so a restored tab lasts only one start.
        switch (Prefs.getString("cur_tab", "gameList")) {
            case "gameList":
                mainTab.setCurrentTab(MainTabFragment.TabItem.GAMELIST);
                break;

            case "favoritList":
                mainTab.setCurrentTab(MainTabFragment.TabItem.FAVORITLIST);
                break;

            case "playList":
                mainTab.setCurrentTab(MainTabFragment.TabItem.PLAYLIST);
                break;
        }

        // 무조건 게임리스트를 디폴트로 설정함.
        Prefs.putString("cur_tab", "gameList");

        // 최초 설치 여부 체크.
        if (Prefs.getInt("is_first_install", 0) == 0) {

            // is_first_install becomes 1 only in the launch flow's completion listener. If
            // requestReviewFlow fails, the flag stays 0 and the review is tried again on the next
            // creation.
            LogUtils.d("DEBUG00", "isFirst : " + Prefs.getInt("is_first_install", 0));
            ReviewManager manager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();

                    // The launch is only attempted after requestReviewFlow succeeds, because it
                    // needs the ReviewInfo from that result.
                    Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                    flow.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            LogUtils.d("DEBUG00", "onFailure : " + Prefs.getInt("is_first_install", 0));
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            LogUtils.d("DEBUG00", "onComplete : " + Prefs.getInt("is_first_install", 0));
                            // onComplete runs for both success and failure of the launch task, so
                            // once a launch is attempted the flag is set either way.
                            Prefs.putInt("is_first_install", 1);
                        }
                    });
                }
            });
        }
    }

    // 현재날짜와 경과한 날짜 대비하기 위한 함수 20일이 경과했는지 확인
    private boolean isOverThreshold(String lastDate, String today) {
        // Both strings are parsed with the default time zone and the day count is truncated. For
        // example, a stored date 20 days before today gives 20, which meets the threshold.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date lastLoginDate = sdf.parse(lastDate);
            Date todayDate = sdf.parse(today);

            // 날짜 차이를 밀리초로 계산
            long diffInMillis = todayDate.getTime() - lastLoginDate.getTime();

            // 밀리초를 하루 단위로 변환
            long longDiffDays = diffInMillis / (1000 * 60 * 60 * 24);
            // Only a full day count of at least THRESHOLD_DAYS returns true.
            return longDiffDays >= THRESHOLD_DAYS;

        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable stored date yields false, so no new permission request is made while
            // that value stays in Prefs.
            return false;
        }
    }

    // == Android13 이상버전의 푸시알림 수신여부 체크
    private void checkNotificationPermission() {

        // Same test as in onCreate, but uses Utils.isOverThreshold and defers both the request and
        // the date write by 500 ms through a main-looper Handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {  // API 레벨 33 (Android 13)
            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)) {
                // 마지막 로그인 날짜 확인
                String lastLoginDate = Prefs.getString(LAST_LOGIN_DATE, null);
                String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

                // 기준일 경과했는지 확인 (null 체크 포함)
                if (lastLoginDate == null || Utils.isOverThreshold(lastLoginDate, today)) {
                    // 권한 요청 후 마지막 로그인 날짜 업데이트
                    new Handler().postDelayed(() -> {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
                        Prefs.putString(LAST_LOGIN_DATE, today);
                    }, 500);  // 500ms 지연 후 실행
                }
            }
        }
    }

    private void registerNetworkCallback() {
        // Without a ConnectivityManager no callback is created, and networkCallback stays null.
        if (connectivityManager == null) return;

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network publicNetwork) {
                // Wi-Fi 전송 타입만 필터링
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(publicNetwork);
                // Networks without Wi-Fi transport, or whose capabilities are unavailable, return
                // before any IP is read or stored.
                if (capabilities == null || !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return;
                }

                // 1. 현재 IP 가져오기 (로컬/공인 IP)
                String currentLocalIp = NetworkUtil.getLocalIpAddress();
                // An empty stored value counts as a change against any non-empty current IP; the
                // new local IP is saved right away on the callback thread.
                boolean isLocalIpChanged = !Prefs.getString("localIp", "").equals(currentLocalIp);
                if (isLocalIpChanged) {
                    Prefs.putString("localIp", currentLocalIp);
                }

                // Wi-Fi 변경 감지 로직 (백그라운드 스레드)
                new Thread(() -> {
                    // 2. 공인 IP 조회 (백그라운드)
                    String publicIp = NetworkUtil.getPublicIpAddress(publicNetwork);
                    // The public lookup runs on a new thread so the callback returns without
                    // waiting for it, and the result is stored before deciding on the update.
                    boolean isPublicIpChanged = !Prefs.getString("publicIp", "").equals(publicIp);
                    if (isPublicIpChanged) {
                        Prefs.putString("publicIp", publicIp);
                    }

                    // 3. IP 변경 시 서버 업데이트 (UI 스레드에서 실행)
                    if (isLocalIpChanged || isPublicIpChanged) {
                        // The request is built and issued on the UI thread; publicIp and
                        // currentLocalIp are captured from the enclosing scopes.
                        runOnUiThread(() -> {
                            String uuid = Prefs.getString("UUID");
                            // With no UUID nothing is sent, yet both IPs are already stored. The
                            // same change is therefore not sent on a later callback unless the IPs
                            // change again.
                            if (uuid != null && !uuid.isEmpty()) {
                                new UpdateMultiIpRequest(uuid, publicIp, currentLocalIp).request(new AbstractRequest.Callback() {
                                    @Override
                                    public int onResult(IResource res) {
                                        if (res.isSuccessed()) {
                                            // Public IP 업데이트 로직
                                            UpdateMultiIpRequest updateRequest = (UpdateMultiIpRequest) res;

                                            // serverPublicIp가 존재하는 경우에만 처리
                                            if (updateRequest.serverPublicIp != null && !updateRequest.serverPublicIp.isEmpty()) {
                                                // Rereads Prefs instead of using publicIp, so it
                                                // sees the value saved on the background thread
                                                // before this callback.
                                                String currentPublicIp = Prefs.getString("publicIp", "");

                                                // 현재 Public IP가 유효하지 않으면 서버 값으로 업데이트
                                                if (!Utils.isValidPublicIp(currentPublicIp)) {
                                                    // The server's view of the public IP replaces the
                                                    // local one only when Utils.isValidPublicIp rejects
                                                    // the stored value.
                                                    Prefs.putString("publicIp", updateRequest.serverPublicIp);
                                                    LogUtils.d("DEBUG00", "[MainTabActivity.UpdateMultiIpRequest] 유효하지 않은 Public IP 업데이트: " +
                                                            currentPublicIp + " -> " + updateRequest.serverPublicIp);
                                                } else {
                                                    LogUtils.d("DEBUG00", "[MainTabActivity.UpdateMultiIpRequest] 현재 Public IP가 유효함, 업데이트 안함: " +
                                                            currentPublicIp);
                                                }
                                            }

                                            LogUtils.d("DEBUG00", "[MainTabActivity.UpdateMultiIpRequest] 와이파이 상태 IP 서버 업데이트 성공: " + updateRequest.result + " : " + publicIp + " : " + currentLocalIp + " : " + uuid);
                                        } else {
                                            LogUtils.d("DEBUG00", "[MainTabActivity.UpdateMultiIpRequest] 와이파이 상태 IP 서버 실패: " + publicIp + " : " + currentLocalIp + " : " + uuid);
                                        }
                                        // Returns 0 whether or not the request succeeded.
                                        return 0;
                                    }
                                });
                            }
                        });
                    }
                }).start();
            }
        };

        // The request is built with no transport restriction; Wi-Fi filtering happens inside
        // onAvailable.
        NetworkRequest networkRequest = new NetworkRequest.Builder().build();
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // 전체화면 기능 적용
        FullScreenUtils.enableFullScreen(this);

        LogUtils.d("DEBUG00", "[MainTabActivity] onResume");

        // Runs on every resume, including the first after onCreate, so a multiplayer session
        // stored while the screen was hidden is picked up when it returns.
        checkAndLaunchMultiPlay();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on regaining focus because system bars shown in the meantime undo full-screen
        // mode.
        if (hasFocus) {
            // 전체화면 기능 적용 skipbar 등이 접근하면 다시 처리
            FullScreenUtils.enableFullScreen(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // ConnectivityManager가 null이 아니면 네트워크 콜백 해제
        if (connectivityManager != null && networkCallback != null) {
            try {
                // Unregistering is wrapped in a try so that an exception from the call is only
                // printed and the ad cleanup below still runs.
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (adView != null) {
            // Releases the banner created in loadCollapsibleBanner.
            adView.destroy();
        }
    }

    // II 멀티BT플레이 재개하기
    private void checkAndLaunchMultiPlay() {
        // All five values must be present and romSize positive; an empty string or 0 for any of
        // them means no relaunch.
        boolean isMultiPlay = Prefs.getBoolean("isMultiPlay", false);
        String message = Prefs.getString("message", "");
        String hostLocalIp = Prefs.getString("hostLocalIp", "");
        String romName = Prefs.getString("romName", "");
        long romSize = Prefs.getLong("romSize", 0);

        // 멀티플레이 정보가 있는지 확인
        if (isMultiPlay && !message.isEmpty() && !hostLocalIp.isEmpty() && !romName.isEmpty() && romSize > 0) {
            // 멀티플레이 플래그 제거
            Prefs.remove("isMultiPlay");
            // 0.5초 후 팝업 액티비티 실행
            new Handler().postDelayed(() -> {
                // The extras come from values read before isMultiPlay was removed. The other keys
                // stay in Prefs, but the launch is not repeated because the flag is now false.
                Intent intent = new Intent(this, PopupActivity.class);
                intent.putExtra("message", message);
                intent.putExtra("hostLocalIp", hostLocalIp);
                intent.putExtra("romName", romName);
                intent.putExtra("romSize", romSize);
                startActivity(intent);
            }, 500);
        }
    }

    @Override
    public void onTabChange(MainTabFragment.TabItem tabItem) {
        // Each switch builds a new fragment instance and replaces the current one under its tag,
        // with false passed as the last argument.
        switch (tabItem) {
            case GAMELIST:
                this.replace(new GameListFragment(), "gamelist", false);
                break;
            case PLAYLIST:
                this.replace(new PlayListFragment(), "playlist", false);
                break;
            case FAVORITLIST:
                this.replace(new FavoritListFragment(), "favoritList", false);
                break;
            case FAQ:
                // Kept in a field so onBackPressed can reach this fragment's WebView.
                mobile = new MobileFragment();
                this.replace(mobile, "mobile", false);
                break;
            case SETTING:
                this.replace(new SettingFragment(), "setting_key", false);
                break;
        }
    }

    /**
     * Sizes and loads the existing adView with a plain request; it needs adView to have been
     * created first.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get the adaptive ad size.
        AdSize adSize = getAdSize();

        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * 접을 수 있는 배너 광고 로드 함수
     */
    private void loadCollapsibleBanner() {
        // 광고 뷰 생성
        adView = new AdView(this);
        // The ad unit id and size are set before loadAd, which happens at the end of this method.
        adView.setAdUnitId(getString(R.string.admob_id_banner));

        // 광고 크기 설정
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);

        // 접을 수 있는 설정을 위한 Extras Bundle 생성
        Bundle extras = new Bundle();
        // Passed through AdMobAdapter extras to ask for a banner that collapses toward the bottom.
        extras.putString("collapsible", "bottom");

        // 광고 요청 생성
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        // 광고 리스너 설정
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The container is made visible only after an ad has actually loaded.
                adContainerView.setVisibility(View.VISIBLE);
                LogUtils.d("DEBUG00", String.format("[MainTabActivity] 배너 광고 로드 완료. 접을 수 있는 배너: %s",
                        adView.isCollapsible() ? "예" : "아니오"));
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                LogUtils.e("DEBUG00", "[MainTabActivity] 배너 광고 로드 실패: " + loadAdError.getMessage());
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                adContainerView.setVisibility(View.VISIBLE);
                LogUtils.d("DEBUG00", "[MainTabActivity] 배너 광고 열림");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                LogUtils.d("DEBUG00", "[MainTabActivity] 배너 광고 닫힘");
            }
        });

        // 컨테이너에 광고 뷰 추가
        adContainerView.removeAllViews();
        // removeAllViews just before this ensures the container holds only this one AdView.
        adContainerView.addView(adView);

        // 광고 로드 요청
        adView.loadAd(adRequest);
        LogUtils.d("DEBUG00", "[MainTabActivity] 접을 수 있는 배너 광고 요청 시작");
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp for the adaptive size call; for example, 1080 px at density 2.75
        // gives 392.7, truncated to 392 dp.
        int adWidth = (int) (widthPixels / density);

        // Return the optimal size depends on the orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * 새로운 접을 수 있는 배너 광고를 수동으로 로드합니다.
     */
    public void loadNewCollapsibleBanner() {
        // A no-op when no banner was ever created; otherwise it reloads the same view with the
        // collapsible extra.
        if (adView != null) {
            // 확장 가능한 광고 설정을 위한 Extras Bundle 설정
            Bundle extras = new Bundle();
            extras.putString("collapsible", "bottom");

            // 광고 요청 생성
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            // 광고 로드 요청
            adView.loadAd(adRequest);
            LogUtils.d("DEBUG00", "[MainTabActivity] 새 접을 수 있는 배너 광고 수동 로드");
        }
    }

    @Override
    public void onBackPressed() {
        // On the FAQ tab, back first navigates the WebView's history and only falls through to the
        // exit check when there is nothing to go back to.
        if (mainTab.getCurrentTab() == MainTabFragment.TabItem.FAQ) {
            if (mobile.getWebView().canGoBack()) {
                mobile.getWebView().goBack();
            } else {
                // Example: a first press at time t shows the toast and stores t. A press at t+1500
                // is within 2000 ms and closes all activities, while a press at t+2500 shows the
                // toast again and restarts the window.
                if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
                    backKeyPressedTime = System.currentTimeMillis();
                    Toast.makeText(this, R.string.activity_main_onbackpress, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
                    super.killAllActivities();
                }
            }
        } else {
            // Other tabs use the same two-press window without WebView navigation.
            if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
                backKeyPressedTime = System.currentTimeMillis();
                Toast.makeText(this, R.string.activity_main_onbackpress, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
                super.killAllActivities();
            }
        }
    }
}
