/*
 * Runs the app's splash screen: it animates the logo and title, checks the network, then asks the
 * server for version and ad settings, and opens the tutorial or the main tab screen. When the
 * server reports a different game-list version, it also refreshes the local game list. Two flags
 * must both be true before checkAndProceedToNext moves on: one is set by a 2-second timer and one
 * by introCheck after the version response, so whichever finishes last triggers the switch. All
 * delayed work is posted on one main-looper Handler, which onDestroy empties. The DbControl
 * created during initialization is opened and closed around each use and in onResume and onPause.
 */
package com.talritro.zf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.talritro.zf.base.BaseActivity;
import com.talritro.zf.common.Common;
import com.talritro.zf.common.DbControl;
import com.talritro.zf.common.FullScreenUtils;
import com.talritro.zf.common.LogUtils;
import com.talritro.zf.common.Prefs;
import com.talritro.zf.common.Utils;
import com.talritro.zf.data.GameInfo;
import com.talritro.zf.network.AbstractRequest;
import com.talritro.zf.network.IResource;
import com.talritro.zf.request.AdListRequest;
import com.talritro.zf.request.GameListInsertDBRequest;
import com.talritro.zf.request.GetVersionRequest;
import com.talritro.zf.request.updateLastLogiinToServer;

import java.util.ArrayList;

public class IntroActivity extends BaseActivity  {

    /**
     * 1024 * 48 gives 49152 bytes.
     */
    public static final int BUFFER_SIZE = 1024 * 48;
    private DbControl mDbControl;
    /**
     * Filled only by gameListInsertDB with the server's games before they are written to the
     * database; it is recreated on every refresh.
     */
    private ArrayList<GameInfo> gamelist;

    // 스플래시 관련 변수들
    private Handler mainHandler;
    private boolean isInitializationComplete = false; // 초기화 완료 여부
    /**
     * Set only by the MINIMUM_SPLASH_TIME timer; together with isInitializationComplete it gates
     * leaving the splash.
     */
    private boolean isMinimumSplashTimeComplete = false;
    private static final int MINIMUM_SPLASH_TIME = 2000; // 최소 2초

    // 스플래시 뷰들
    private ImageView logoImageView;
    private TextView titleTextView;
    private TextView companyTextView;
    private ProgressBar loadingProgressBar;
    private TextView loadingTextView;

    // 로딩 메시지
    private final String[] loadingMessages = {
            "초기화 중...",
            "서버 연결 중...",
            "버전 확인 중...",
            "게임 데이터 로딩 중...",
            "준비 완료!"
    };
    /**
     * Remembers the last valid index passed to updateLoadingMessage; indexes outside
     * loadingMessages never change it.
     */
    private int currentLoadingStep = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen is applied before setContentView so the layout is first drawn without system
        // bars.
        FullScreenUtils.enableFullScreen(this);
        setContentView(R.layout.activity_intro);

        // Handler 초기화
        mainHandler = new Handler(Looper.getMainLooper());

        // 스플래시 UI 초기화
        initSplashViews();
        // The order matters: views are looked up first so the animations have targets, then the
        // timer starts, then initialization.
        initSplashAnimations();

        // 최소 스플래시 시간 체크 시작
        startMinimumSplashTimer();

        // 초기화 시작
        startInitialization();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Full screen is reapplied whenever focus returns, for example after one of the
            // dialogs closes, because the system bars can reappear meanwhile.
            FullScreenUtils.enableFullScreen(this);
        }
    }

    /**
     * 스플래시 뷰들 초기화
     */
    private void initSplashViews() {
        logoImageView = findViewById(R.id.logo_image);
        titleTextView = findViewById(R.id.title_text);
        companyTextView = findViewById(R.id.company_text);
        loadingProgressBar = findViewById(R.id.loading_progress);
        // Step 0 is shown at once so the text is never empty while the network check runs.
        loadingTextView = findViewById(R.id.loading_text);

        // 초기 로딩 메시지 설정
        updateLoadingMessage(0);
    }

    /**
     * 스플래시 애니메이션 초기화
     */
    private void initSplashAnimations() {
        try {
            // The null branch skips all animation and shows the title and company text in their
            // final state instead.
            if (mainHandler == null) {
                LogUtils.e("DEBUG00","[IntroActivity] mainHandler가 null입니다");
                showFallbackViews();
                return;
            }

            // 1. 로고 애니메이션 (페이드인만)
            if (logoImageView != null) {
                // The logo fades in over 1000 ms, while the title zoom starts at 500 ms and runs
                // 800 ms, so both end by about 1300 ms, before the 2000 ms minimum.
                Animation fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
                fadeIn.setDuration(1000);
                logoImageView.startAnimation(fadeIn);
            }

            // 2. 회사명 즉시 표시
            if (companyTextView != null) {
                companyTextView.setAlpha(1f);
                companyTextView.setVisibility(View.VISIBLE);
                LogUtils.d("DEBUG00","[IntroActivity] 회사명 바로 표시");
            }

            // 3. 제목에 크기 변화 애니메이션 적용 (0.5초 후 시작)
            mainHandler.postDelayed(() -> {
                try {
                    if (titleTextView != null) {
                        // 제목 완전히 보이게 설정
                        titleTextView.setAlpha(1f);
                        titleTextView.setVisibility(View.VISIBLE);
                        
                        // 처음에는 작게 (scale 0에서 시작)
                        titleTextView.setScaleX(0f);
                        // Scale starts at 0 so the text is invisible until the zoom runs; if this
                        // lambda fails, the title stays at scale 0.
                        titleTextView.setScaleY(0f);
                        
                        // 줌인 효과로 커지는 애니메이션 (OvershootInterpolator로 살짝 튀어나오는 효과)
                        titleTextView.animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(800)
                                .setInterpolator(new OvershootInterpolator())
                                .start();
                                
                        LogUtils.d("DEBUG00","[IntroActivity] 제목 크기 확대 애니메이션 시작");
                    }
                } catch (Exception e) {
                    LogUtils.e("DEBUG00","[IntroActivity] 제목 애니메이션 오류: " + e.getMessage());
                }
            }, 500);

        } catch (Exception e) {
            LogUtils.e("DEBUG00","[IntroActivity] 애니메이션 초기화 오류: " + e.getMessage());
            showFallbackViews();
        }
    }

    /**
     * 에러 발생시 fallback으로 뷰들 바로 표시
     */
    private void showFallbackViews() {
        // Puts the title and company text in the same end state the animations would reach:
        // visible, opaque and at scale 1.
        try {
            if (titleTextView != null) {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setAlpha(1f);
                titleTextView.setScaleX(1f);  // 정상 크기로
                titleTextView.setScaleY(1f);
            }
            if (companyTextView != null) {
                companyTextView.setVisibility(View.VISIBLE);
                companyTextView.setAlpha(1f);
            }
            LogUtils.d("DEBUG00","[IntroActivity] Fallback 뷰 표시 완료");
        } catch (Exception e) {
            LogUtils.e("DEBUG00","[IntroActivity] Fallback 뷰 표시 오류: " + e.getMessage());
        }
    }

    /**
     * 최소 스플래시 시간 타이머 시작
     */
    private void startMinimumSplashTimer() {
        if (mainHandler != null) {
            // Example: if the server answers at 800 ms, the timer at 2000 ms finds initialization
            // done and proceeds; if the answer comes at 3000 ms, introCheck proceeds instead.
            mainHandler.postDelayed(() -> {
                isMinimumSplashTimeComplete = true;
                LogUtils.d("DEBUG00","[IntroActivity] 최소 스플래시 시간 완료");
                checkAndProceedToNext();
            }, MINIMUM_SPLASH_TIME);
        } else {
            LogUtils.e("DEBUG00","[IntroActivity] mainHandler가 null이어서 타이머 시작 실패");
            // 전화면 시간 완료로 처리하여 앱이 멈추지 않도록
            isMinimumSplashTimeComplete = true;
            checkAndProceedToNext();
        }
    }

    /**
     * 초기화 시작
     */
    private void startInitialization() {
        // Without a connection, only the blocking error dialog is shown and introCheck is never
        // reached, so the splash can only be left through that dialog's finish button.
        if (Utils.isNetworkConnected(this)) {
            updateLoadingMessage(1);

            // Created here, after onCreate's setup, so the first onResume already finds it and
            // opens it.
            mDbControl = new DbControl(this);

            // Asks Firebase Messaging for this device's registration token; nothing here waits on
            // the result.
            FirebaseMessaging.getInstance().getToken();

            updateLoadingMessage(2);
            // The version request and the ad request are started back to back, but only the
            // version response leads to introCheck; the ad list never gates navigation.
            versionCheck();
            ingAdCheck();
        } else {
            showNetworkErrorDialog();
        }
    }

    /**
     * 로딩 메시지 업데이트
     */
    private void updateLoadingMessage(int step) {
        try {
            // Out-of-range steps, such as -1 or 5, are silently ignored and leave the text and
            // currentLoadingStep unchanged.
            if (step >= 0 && step < loadingMessages.length) {
                currentLoadingStep = step;
                if (loadingTextView != null) {
                    loadingTextView.setText(loadingMessages[step]);
                }
                LogUtils.d("DEBUG00","[IntroActivity] 로딩 단계: " + loadingMessages[step]);
            }
        } catch (Exception e) {
            LogUtils.e("DEBUG00","[IntroActivity] 로딩 메시지 업데이트 오류: " + e.getMessage());
        }
    }

    /**
     * 네트워크 에러 다이얼로그
     */
    private void showNetworkErrorDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        alertDialogBuilder.setTitle("네트워크 오류");
        alertDialogBuilder.setMessage(R.string.internet_cunnect_error);
        // Not cancelable, so back or outside taps cannot dismiss it, and the only way out is the
        // finish button, which closes this screen.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.finish, (dialog, which) -> finish());
        alertDialogBuilder.show();
    }

    /**
     * 초기화 완료와 최소 시간 체크 후 다음 액티비티로 이동
     */
    private void checkAndProceedToNext() {
        // Both flags must be true before leaving. The timer and introCheck each call this, so
        // whichever finishes last triggers the move. If introCheck is never reached (update dialog
        // or network error), the splash never advances, nor does it once it is destroyed.
        if (isInitializationComplete && isMinimumSplashTimeComplete && !isDestroyed()) {
            // Step 4 is the last entry of loadingMessages, so the text shows the final message for
            // the 500 ms before moving on.
            updateLoadingMessage(4); // "준비 완료!"

            // 잠깐 "준비 완료!" 메시지 보여주고 이동
            if (mainHandler != null) {
                mainHandler.postDelayed(() -> proceedToNextActivity(), 500);
            } else {
                proceedToNextActivity();
            }
        }
    }

    /**
     * 다음 액티비티로 이동
     */
    private void proceedToNextActivity() {
        try {
            // The default is true, so a fresh install with no stored value goes to the tutorial;
            // only a stored false skips it.
            if (Prefs.getBoolean("nosee_tuto", true))  {
                Intent intent = new Intent(this, TutorialActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target at the top
                // of the task instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MainTabActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }

            // 페이드 전환 효과
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // The splash is finished on both paths, so back from the next screen does not return
            // here.
            finish();
        } catch (Exception e) {
            LogUtils.e("DEBUG00","[IntroActivity] 화면 전환 오류: " + e.getMessage());
            // 오류 발생시에도 앱이 멈추지 않도록
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FullScreenUtils.enableFullScreen(this);

        if (mDbControl != null) {
            // Reopened on each resume because onPause closes it; gameListInsertDB also opens and
            // closes it itself around each use.
            mDbControl.open();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mDbControl != null) {
            mDbControl.close();
        }
    }

    public void versionCheck() {
        new GetVersionRequest().request(new AbstractRequest.Callback() {
            @Override
            public int onResult(IResource resource) {
                // Every path ends in introCheck except the two update dialogs, which leave the
                // splash only through the Play Store or by finishing.
                if (resource.isSuccessed()) {
                    GetVersionRequest request = (GetVersionRequest) resource;
                    // Ad settings and the game-list check are applied only for this result code;
                    // any other code skips them and goes straight to introCheck.
                    if (request.result.equals("0000")) {
                        Prefs.putString("banner_ad_use", request.adBannerUse);
                        LogUtils.d("[IntroActivity] 배너광고 사용여부 저장 : " + Prefs.getString("banner_ad_use"));

                        Prefs.putInt("full_ad_count", request.adFullCnt);
                        LogUtils.d("[IntroActivity] 전면광고 겜실행 저장 : " + Prefs.getInt("full_ad_count"));

                        Prefs.putInt("full_ad_count_coin", request.adFullCoinCnt);
                        LogUtils.d("[IntroActivity] 전면광고 코인클릭 저장 : " + Prefs.getInt("full_ad_count_coin"));

                        // 【 게임 목록 버전 체크 후 게임 리스트 반영 : 서버에서 다시 받아옴 】
                        int saveGamelistVer = Prefs.getInt("gameList_version", 0);

                        // Any difference, higher or lower, triggers a refetch. The new version is
                        // stored as soon as the fetch is started, and cleared again if the fetch
                        // brings no games, so the next start fetches again.
                        if (saveGamelistVer != request.gameListVersion) {
                            LogUtils.d("DEBUG00","[IntroActivity] 게임리스트 버전 체크" + Prefs.getInt("gameList_version", 0) + " / " + request.gameListVersion);
                            LogUtils.e("DEBUG00","[IntroActivity] 게임리스트 버전 다름 서버에서 게임 리스트 받아오기");
                            updateLoadingMessage(3); // 게임 데이터 로딩
                            gameListInsertDB();
                            Prefs.putInt("gameList_version", request.gameListVersion);
                        }

                        // 버전이 강제 업데이트 일 경우 , 앱을 업데이트 하여야한다면
                        if (request.isCheck.equals("Y")) {  // 버전 체크 실시 Y 일경우

                            LogUtils.d("[IntroActivity] 버전체크중");
                            String nowPackage = getPackageName();
                            int nowPackageVer = Common.VERSION_CODE;
                            LogUtils.d("[IntroActivity] 패키지명 : " + nowPackage + " 버전 : " + nowPackageVer);

                            // 패키지명이 다를경우 : 다른 어플이라면
                            if (!request.packageName.equals(nowPackage)) {
                                LogUtils.d("DEBUG00","[IntroActivity] 패키지명이 다름 새로운 패키지 앱 설치 " + request.packageName);
                                showUpdateDialog(request.packageName, true);
                            }
                            // 현재 실행 버전이 낮다면
                            else if (request.nowVersion > nowPackageVer) {
                                LogUtils.d("[IntroActivity] 버전이 다름 업데이트 실행 " + request.nowVersion);
                                showUpdateDialog(getPackageName(), false);
                            } else {
                                introCheck();
                            }
                        } else {  // 버전체크가 필요 없는경우
                            LogUtils.d("[IntroActivity] 버전체크 안함");
                            introCheck();
                        }

                    } else {
                        LogUtils.d("[IntroActivity] 버전체크 오류 : " + request.result);
                        introCheck();
                    }
                } else {  // 서버응답 없음
                    LogUtils.d("[IntroActivity] 버전체크 서버응답 없음  //  롬파일 다운로드 URL 변경");
                    // The flag is shared through Common before introCheck, so later code can see
                    // that the version call got no response.
                    Common.isNetworkTimeOut = true;
                    introCheck();
                }
                return 0;
            }
        });
    }


    private void showUpdateDialog(String packageName, boolean isNew) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        alertDialogBuilder.setTitle(R.string.alert);

        // isNew picks only the message and button label; both buttons open the Play Store page for
        // the given package.
        if (isNew) {
            alertDialogBuilder.setMessage(R.string.update_alert);
            alertDialogBuilder.setPositiveButton(R.string.install, (dialog, which) -> openPlayStore(packageName));
        } else {
            alertDialogBuilder.setMessage(R.string.update_version_alert);
            alertDialogBuilder.setPositiveButton(R.string.update, (dialog, which) -> openPlayStore(packageName));
        }

        alertDialogBuilder.setCancelable(false);

        // 닫기 버튼(설치 또는 업데이트 진행을 하지 않음)
        alertDialogBuilder.setNegativeButton(R.string.close, (dialog, which) -> finish());
        alertDialogBuilder.show();
    }

    private void openPlayStore(String packageName) {
        try {
            // The market scheme opens the Play Store app when one is installed; otherwise
            // startActivity throws and the https page is opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
        // Runs after either intent, so the splash never resumes once the store has been opened.
        finish();
    }
    private void gameListInsertDB() {
        // 서버에서 게임리스트 가져오기
        LogUtils.d("DEBUG00","[IntroActivity] gameListInsertDB() 서버에서 게임리스트 가져오기 ");

        gamelist = new ArrayList<>();
        // Redundant after the new list but harmless; the field always starts empty before the
        // server response.
        gamelist.clear();

        if (mDbControl != null) {
            mDbControl.open();
            // The old rows are cleared before the request is sent, so if the fetch then fails the
            // table stays empty until a later start refetches.
            if (!mDbControl.isGameListEmpty()) {
                mDbControl.resetGameListTable();
            }
            mDbControl.close();
        }

        new GameListInsertDBRequest().request( new AbstractRequest.Callback() {
            @Override
            public int onResult(IResource r) {
                if (r.isSuccessed()) {
                    // A successful response with total_cnt of 0 is treated like a failure and
                    // resets the stored version to 0.
                    if(((GameListInsertDBRequest)r).total_cnt > 0) {
                        gamelist.addAll(r.getList());

                        long cnt=0;
                        if (mDbControl != null) {
                            mDbControl.open();
                            // Insertion happens inside the callback, which introCheck does not
                            // wait for, so navigation can start before the rows are written.
                            cnt = mDbControl.insertGameListDb(gamelist);
                            mDbControl.close();
                        }
                        LogUtils.d("DEBUG00","[IntroActivity] gameListInsertDB() 입력한 게임수 : "+ cnt);
                    } else {
                        LogUtils.d("DEBUG00","[IntroActivity] gameListInsertDB() 서버에서 게임리스트 가져오지 못함 저장된 json 파일 입력");
                        // A stored 0 differs from any nonzero server version, so the next start
                        // fetches the list again.
                        Prefs.putInt("gameList_version", 0);
                    }
                } else {
                    LogUtils.d("DEBUG00","[IntroActivity] gameListInsertDB() 서버오류시 게임리스트 가져오지 못함 저장된 json 파일 입력");
                    Prefs.putInt("gameList_version", 0);
                }
                return 0;
            }
        });
    }

    /**
     * 광고 데이터 가져오기
     */
    public void ingAdCheck() {
        new AdListRequest().request(new AbstractRequest.Callback() {
            @Override
            public int onResult(IResource r) {
                if (r.isSuccessed()) {
                    // Results are appended to the shared Common.adList without clearing it, so
                    // each call adds its items to whatever is already there.
                    if (r.getList().size() > 0) {
                        Common.adList.addAll(r.getList());
                        LogUtils.d("DEBUG00","[IntroActivity] ingAdCheck() 진행중인 광고목록 : " + r.getList());
                    }
                }
                return 0;
            }
        });
    }


    /**
     * 실행시 유저 확인하기
     */
    public void introCheck() {
        // The last-login update is sent only when a UUID is stored; it is fire-and-forget and
        // never delays leaving the splash.
        if (!TextUtils.isEmpty(Prefs.getString("UUID"))) {
            updateLastLogiinToServer(Prefs.getString("UUID"));
        }

        // Resets the new-event mark on every launch that reaches this point.
        Prefs.put("event_new_mark", false);

        // 초기화 완료 표시
        isInitializationComplete = true;
        LogUtils.d("DEBUG00","[IntroActivity] 초기화 완료");

        // 다음 단계로 진행 시도
        if (mainHandler != null) {
            // Posting defers the check until the current callback returns and keeps the flag
            // checks on the main thread, next to the timer's callback.
            mainHandler.post(() -> checkAndProceedToNext());
        } else {
            checkAndProceedToNext();
        }
    }

    /**
     * 접속 날짜, 시간 서버로 전송
     */
    public static void updateLastLogiinToServer(final String uuid)
    {
        // Static, so it needs no activity instance; the callback only logs the outcome and always
        // returns 0.
        updateLastLogiinToServer rq = new updateLastLogiinToServer(uuid);
        rq.request(new AbstractRequest.Callback() {
            @Override
            public int onResult(IResource r) {
                if(r.isSuccessed()) {
                    LogUtils.d("DEBUG00", "[Utils.updateLastLogiinToServer] 최근 접속시간 업데이트 : "+  ((updateLastLogiinToServer)r).result);
                } else {
                    LogUtils.d("DEBUG00", "[Utils.updateLastLogiinToServer] 최근 접속시간 업데이트 에러");
                }

                return 0;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Handler 정리 (메모리 누수 방지)
        try {
            if (mainHandler != null) {
                // Removing every pending callback stops the minimum timer, the title zoom and a
                // pending navigation from firing after destruction; a late introCheck then calls
                // checkAndProceedToNext directly, where isDestroyed blocks it.
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler = null;
            }
        } catch (Exception e) {
            LogUtils.e("DEBUG00","[IntroActivity] Handler 정리 오류: " + e.getMessage());
        }
    }
}
