/*
 * Shows a dialog-style screen for an incoming multiplayer request and lets the user accept or
 * close it. The request data (message, host IP, ROM name and size) comes from the starting intent
 * or from onNewIntent. The game's display name is looked up on a worker thread and applied on the
 * UI thread. Accepting either hands the request to a running emulator through Prefs, or checks the
 * ROM under the app's external "roms" folder and launches MAME4droid, downloading the file first
 * when it is absent or shorter than romSize. The isDownloading flag, owned by DownloadRomFile,
 * blocks intent updates and message rewrites while a download runs.
 */
package com.talritro.zf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talritro.zf.common.DbControl;
import com.talritro.zf.common.LogUtils;
import com.talritro.zf.common.Prefs;
import com.talritro.zf.common.Utils;
import com.talritro.zf.task.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class PopupActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "[PopupActivity]";
    /**
     * Filled from intent extras by extractIntentData and onNewIntent; DownloadRomFile keeps its
     * own copies of the ROM name and size.
     */
    public String romName;
    public long romSize;
    public String hostLocalIp;
    public String message;
    public String gameDisplayName;
    /**
     * Starts true, so Go proceeds even before the first Wi-Fi check has run; updateMessageDisplay
     * overwrites it on each refresh.
     */
    public boolean isWifiConnected = true;

    // UI 변수들
    public TextView gameName;
    public TextView strMessage;
    public Button btnClose;
    public Button btnGo;
    private ProgressBar progressBar;

    // 다운로드 상태 관리
    private boolean isDownloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 액티비티 설정
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags let the popup light up the screen and appear over the lock screen, since a
        // request can arrive while the device is idle.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Touches outside the dialog are ignored, so the request can only be dismissed through the
        // buttons.
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_popup);

        // Intent 데이터 추출
        extractIntentData();

        // UI 초기화
        initializeViews();

        // 게임 이름 조회 및 UI 업데이트
        loadGameNameAndUpdateUI();

        LogUtils.d("DEBUG00", TAG + " 푸시 팝업 : " + message);
    }

    private void extractIntentData() {
        Intent intent = getIntent();
        message = intent.getStringExtra("message");
        hostLocalIp = intent.getStringExtra("hostLocalIp");
        romName = intent.getStringExtra("romName");
        // A missing size defaults to 0; proceedToGame compares the local file length against this
        // value.
        romSize = intent.getLongExtra("romSize", 0);

        // A fallback text is used when the push carried no message, so the display never renders
        // null.
        if (message == null) {
            message = "멀티플레이 요청이 도착했습니다.";
        }
    }

    private void initializeViews() {
        gameName = findViewById(R.id.game_name);
        strMessage = findViewById(R.id.textView);
        btnClose = findViewById(R.id.btnClose);
        btnGo = findViewById(R.id.btnGo);
        progressBar = findViewById(R.id.progressBar);

        // 클릭 리스너 설정
        btnClose.setOnClickListener(this);
        btnGo.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent runs even when the update is skipped below, so getIntent() always returns the
        // newest request.
        setIntent(intent);

        // proceedToGame re-sends this activity to itself through bringActivityToFront. If that
        // intent arrives while a download is running, it must not reset the fields or the message.
        if (isDownloading) {
            LogUtils.d("DEBUG00", TAG + " 다운로드 중이므로 onNewIntent 무시");
            return;
        }

        // 새로운 Intent 처리
        message = intent.getStringExtra("message");
        hostLocalIp = intent.getStringExtra("hostLocalIp");
        romName = intent.getStringExtra("romName");
        romSize = intent.getLongExtra("romSize", 0);

        if (message == null) {
            message = "멀티플레이 요청이 도착했습니다.";
        }

        loadGameNameAndUpdateUI();

        LogUtils.d("DEBUG00", TAG + " onNewIntent 푸시 팝업 : " + message);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /** 게임 이름을 가져와서 UI 업데이트 */
    private void loadGameNameAndUpdateUI() {
        // The database lookup runs off the UI thread. The result is written to gameDisplayName on
        // the UI thread, unless a newer request has changed romName since.
        final String requestedRom = romName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // loadGameName opens the database, so it stays off the UI thread; it reads the
                // romName field at the time it runs.
                final String retrievedGameName = loadGameName();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.equals(requestedRom, romName)) return;
                        gameDisplayName = retrievedGameName;
                        updateUI();
                    }
                });
            }
        }).start();
    }

    private String loadGameName() {
        // Empty or null ROM names get a generic label without touching the database.
        if (TextUtils.isEmpty(romName)) {
            return "알 수 없는 게임";
        }

        try {
            DbControl dbControl = new DbControl(PopupActivity.this);
            dbControl.open();
            String retrievedGameName = dbControl.getGameNameByRom(romName);
            dbControl.close();

            if (TextUtils.isEmpty(retrievedGameName)) {
                // The regex strips only a trailing lower-case extension: "pacman.zip" becomes
                // "pacman", while "pacman.ZIP" or "pacman.7z" is kept whole.
                retrievedGameName = romName.replaceAll("\\.(zip|rom|bin)$", "");
            }
            return retrievedGameName;

        } catch (Exception e) {
            LogUtils.e("NetPlay", "게임 이름 조회 실패", e);
            // Any database error falls back to the same extension-stripped ROM name, or the
            // generic label when there is no name.
            return romName != null ? romName.replaceAll("\\.(zip|rom|bin)$", "") : "알 수 없는 게임";
        }
    }

    /** UI 업데이트 */
    private void updateUI() {
        // 게임 이름 표시
        if (gameName != null && !TextUtils.isEmpty(gameDisplayName)) {
            // An empty lookup result leaves the previous title in place rather than blanking it.
            gameName.setText(gameDisplayName);
        }

        // 메시지 업데이트
        updateMessageDisplay();
    }

    private void updateMessageDisplay() {
        if (strMessage == null || isDownloading) {
            return;
        }

        // Each refresh also records the Wi-Fi state in isWifiConnected, which decides whether Go
        // closes the popup or continues.
        if (!Utils.isWifiConnected(this)) {
            isWifiConnected = false;
            strMessage.setText(Html.fromHtml("친구랑함께하기 기능을 사용하려면 WiFi에 연결해야 합니다!!"));
        } else {
            isWifiConnected = true;
            String displayMessage = message;
            if (!TextUtils.isEmpty(gameDisplayName)) {
                String friendName = extractFriendName(message);
                // The custom prompt replaces the pushed message only once a game name is known;
                // before that, the raw message is shown.
                displayMessage = String.format("%s와 함께 '%s' 게임을 플레이하시겠습니까?", friendName, gameDisplayName);
            }
            // Html.fromHtml renders any markup in the message, and the LinkMovementMethod below
            // makes its links tappable.
            strMessage.setText(Html.fromHtml(displayMessage));
        }
        strMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private String extractFriendName(String message) {
        if (TextUtils.isEmpty(message)) {
            return "친구";
        }
        return "친구";
    }

    /** 버튼 클릭 처리 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                finish();
                break;

            case R.id.btnGo:
                handleGoButtonClick();
                break;
        }
    }

    private void handleGoButtonClick() {
        // Without Wi-Fi, Go behaves like Close.
        if (!isWifiConnected) {
            finish();
            return;
        }

        // If an emulation session is already running, the request is passed to it instead of
        // launching a new one.
        if (Emulator.isEmulating()) {
            // 에뮬레이션 중 로직
            handleEmulatingCase();
        } else {
            // 광고 관련 로직
            if (Utils.shouldShowInterstitial()) {
                // Both the closed and the failed callbacks continue to the game, so the ad outcome
                // never blocks the join.
                Utils.showInterstitialWithCallback(new Utils.AdCallback() {
                    @Override
                    public void onAdClosed() {
                        proceedToGame();
                    }

                    @Override
                    public void onAdFailed() {
                        proceedToGame();
                    }
                });
            } else {
                proceedToGame();
            }
        }
    }

    private void handleEmulatingCase() {
        // The request is stored under these Prefs keys before the process is ended below.
        Prefs.putBoolean("isMultiPlay", true);
        Prefs.putString("message", message);
        Prefs.putString("hostLocalIp", hostLocalIp);
        Prefs.putString("romName", romName);
        Prefs.putLong("romSize", romSize);

        Emulator.resume();
        // The value is raised to 1, held for 100 ms, then reset to 0 before the task is removed
        // and the process is killed.
        Emulator.setValue(2, 1);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Emulator.setValue(2, 0);
        finishAndRemoveTask();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void proceedToGame() {
        // Re-delivers the current request to this activity so it is in front before the download
        // UI appears or MAME4droid starts.
        bringActivityToFront();

        // 로컬 파일 확인
        File file = resolveRomFile(romName);

        // A null result (bad path or no storage) or a partial file starts a download. For example,
        // a 3000-byte file against romSize 5000 is fetched again, while 5000 or more launches
        // directly.
        if (file == null || file.length() < romSize) {
            // 게임파일이 없거나 덜 받은 경우
            LogUtils.e("DEBUG00", TAG + " filePath.length() < romSize" + (file != null ? file.length() : 0) + "  /  " + romSize);
            // The remote URL is the download base plus the raw ROM name.
            String RemoteFilePath = Utils.getDownLoadUrl() + romName;
            new DownloadRomFile(hostLocalIp, romName, romSize)
                    .execute(RemoteFilePath);
        } else {
            // 이미 파일이 있는 경우
            LogUtils.e("DEBUG00", TAG + " 롬파일 있음 겜실행" + romName);

            Intent launchIntent = new Intent(this, MAME4droid.class);
            launchIntent.putExtra("zipName", romName);
            // The host's local IP travels as "withFriend" so the emulator joins that host.
            launchIntent.putExtra("withFriend", hostLocalIp);
            startActivity(launchIntent);

            finish();
        }
    }

    private File resolveRomFile(String name) {
        // getExternalFilesDir can return null when external storage is unavailable, in which case
        // no file is resolved.
        File baseDir = getApplicationContext().getExternalFilesDir("roms");
        if (baseDir == null || name == null) {
            return null;
        }
        try {
            File file = new File(baseDir, name);
            String basePath = baseDir.getCanonicalPath() + File.separator;
            // The canonical path must stay inside the roms folder. With base ".../roms/", the name
            // "a.zip" resolves to ".../roms/a.zip" and is accepted, while "../a.zip" resolves
            // outside it and yields null. The trailing separator also rejects sibling folders such
            // as ".../roms2".
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            LogUtils.e("DEBUG00", TAG + " 롬파일 경로 확인 실패: " + e.getMessage());
        }
        return null;
    }

    private void bringActivityToFront() {
        // A finishing or destroyed activity is not restarted.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        Intent intent = new Intent(this, PopupActivity.class);
        // REORDER_TO_FRONT moves the existing instance forward instead of creating a new one, so
        // it receives the intent in onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        intent.putExtra("message", message);
        intent.putExtra("hostLocalIp", hostLocalIp);
        intent.putExtra("romName", romName);
        intent.putExtra("romSize", romSize);

        startActivity(intent);
    }

    /** 롬 파일 다운로드 */
    private class DownloadRomFile extends AsyncTask<String, Integer, String> {
        public String withFriend;
        public String romName;
        public Long romSize;

        public DownloadRomFile(String withFriend, String romName, Long romSize) {
            this.withFriend = withFriend;
            this.romName = romName;
            this.romSize = romSize;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set first, so any onNewIntent or refresh during the transfer is ignored.
            isDownloading = true;

            LogUtils.d("DEBUG00", "[DownloadRomFile] onPreExecute 시작");

            // UI 상태 변경
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            }

            if (strMessage != null) {
                String downloadingMessage = "친구에게 접속중입니다...";

                if (!TextUtils.isEmpty(gameDisplayName)) {
                    downloadingMessage = String.format("'%s' 게임을 다운로드 중입니다...", gameDisplayName);
                }

                strMessage.setText(downloadingMessage);
                LogUtils.d("DEBUG00", "[DownloadRomFile] 메시지 설정 완료: " + strMessage.getText().toString());
            }

            if (btnGo != null) {
                // Both buttons stay disabled until onPostExecute, so the user can neither start a
                // second download nor close the popup mid-transfer.
                btnGo.setEnabled(false);
            }
            if (btnClose != null) {
                btnClose.setEnabled(false);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            try {
                // Uses the same contained-path check as proceedToGame; a rejected name ends the
                // task with null, which onPostExecute treats as failure.
                File outFile = resolveRomFile(romName);
                if (outFile == null) {
                    LogUtils.e("DEBUG00", "[DownloadRomFile] 잘못된 롬파일 경로: " + romName);
                    return null;
                }
                URL url = new URL(params[0]);
                long totalBytesRead = 0;
                long fileSize = romSize;
                input = new BufferedInputStream(url.openStream());
                // FileOutputStream truncates any partial file, so each download rewrites the ROM
                // from the start.
                output = new FileOutputStream(outFile);

                byte data[] = new byte[1024];
                int count;

                while ((count = input.read(data)) != -1) {
                    totalBytesRead += count;

                    if (fileSize > 0) {
                        // The multiplication uses long to avoid int overflow on large files. For
                        // example, 512 bytes read of 2048 publishes 25. With romSize 0, no
                        // progress is published.
                        publishProgress((int) ((totalBytesRead * 100) / fileSize));
                    }

                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();

                // A non-empty result signals success to onPostExecute, which launches the game;
                // null signals failure.
                return romName;
            } catch (Exception e) {
                LogUtils.e("DEBUG00", "[DownloadRomFile] 다운로드 오류: " + e.getMessage());
                e.printStackTrace();
                // Closes the streams that the failure left open.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            LogUtils.d("DEBUG00", TAG + " DownloadRomFile onPostExecute 롬파일 : " + result);

            // 다운로드 완료되면 즉시 다운로드 플래그 해제
            isDownloading = false;

            // UI 상태 원복
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            if (btnGo != null) {
                btnGo.setEnabled(true);
            }
            if (btnClose != null) {
                btnClose.setEnabled(true);
            }

            // On success, the connecting text is shown and MAME4droid is started with the same
            // extras as the direct-launch path.
            if (!TextUtils.isEmpty(result)) {
                // 다운로드 성공

                if (strMessage != null) {
                    String connectingMessage = "접속을 시작합니다...";

                    if (!TextUtils.isEmpty(gameDisplayName)) {
                        connectingMessage = String.format("'%s' 게임에 접속중입니다...", gameDisplayName);
                    }

                    strMessage.setText(connectingMessage);
                }

                Intent launchIntent = new Intent(PopupActivity.this, MAME4droid.class);
                launchIntent.putExtra("zipName", romName);
                launchIntent.putExtra("withFriend", hostLocalIp);
                startActivity(launchIntent);

                finish();
            } else {
                // On failure, the normal prompt is restored, the ROM name is passed to
                // Utils.saveRomfileToServer, and a toast is shown; the popup stays open so the
                // user can retry or close.
                updateMessageDisplay();

                Utils.saveRomfileToServer(romName);
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getResources().getString(R.string.gameList_nodata_alert),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // Each update moves the bar and repeats the percentage in the message, using the game
            // name when it is known.
            if (progress.length > 0 && progressBar != null) {
                progressBar.setProgress(progress[0]);

                if (strMessage != null) {
                    String progressMessage = "친구에게 접속중입니다... (" + progress[0] + "%)";

                    if (!TextUtils.isEmpty(gameDisplayName)) {
                        progressMessage = String.format("'%s' 게임을 다운로드 중입니다... (%d%%)",
                                gameDisplayName, progress[0]);
                    }

                    strMessage.setText(progressMessage);
                }
            }
        }
    }
}
