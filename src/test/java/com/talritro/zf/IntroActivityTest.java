/*
 * Drives the app's start and its splash screen under Robolectric, using AppTestBase helpers to
 * launch IntroActivity, run, break or cut off a local HTTP server, and move the clock forward.
 * Each test sets up the network side first, then launches. It uses waitFor to wait for results
 * from background threads, and only then advances time so the splash delay can pass. The
 * assertions read Prefs keys, the game table, the next started activity and the latest
 * AlertDialog.
 */
package com.talritro.zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.talritro.zf.base.AppBaseApplication;
import com.talritro.zf.common.Common;
import com.talritro.zf.common.DbControl;
import com.talritro.zf.common.Prefs;
import com.talritro.zf.data.GameInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** App start and the splash screen. */
public class IntroActivityTest extends AppTestBase {

    @Test
    public void applicationStartInitializesCommonAndKeepsItsUuid() {
        assertEquals("1.0", Common.VERSION);
        assertEquals(1, Common.VERSION_CODE);
        // By now the application's start has stored a 36-character UUID, the length of the
        // standard hyphenated UUID text.
        String uuid = Prefs.getString("UUID");
        assertEquals(36, uuid.length());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));

        ((AppBaseApplication) app).onCreate();
        assertEquals(uuid, Prefs.getString("UUID"));
    }

    @Test
    public void firstRunWithServerOutOfReachReachesTutorial() throws Exception {
        serverOutOfReach();
        Activity intro = launch().get();
        assertTrue(intro instanceof IntroActivity);

        // The timeout flag is set off the main thread, so it is polled first. Only then are 2500
        // ms of clock advanced to let the splash delay pass.
        waitFor(() -> Common.isNetworkTimeOut);
        advance(2500);

        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after starting the next screen.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void pageAnswerInsteadOfJsonGoesOnAsAServerFailure() throws Exception {
        // A 200 answer with an HTML page, as a Wi-Fi login portal gives, must end like an
        // unreachable server: the timeout flag is set and the tutorial follows.
        HttpServer loginPage = answering(uri -> "<html><body>Wi-Fi login</body></html>", 200);
        try {
            Activity intro = launch().get();
            waitFor(() -> Common.isNetworkTimeOut);
            advance(2500);
            assertEquals(TutorialActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        } finally {
            loginPage.stop(0);
        }
    }

    @Test
    public void newGameListVersionIsForgottenWhenTheListFails() throws Exception {
        // Server handler threads add to this list while the test thread streams over it, hence the
        // copy-on-write list.
        java.util.List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        HttpServer versionOnly = answering(uri -> {
            asked.add(uri);
            // Only the version check gets a full answer, announcing gameListVersion 5. Every other
            // request, the game list included, gets an empty JSON object.
            return uri.contains("app.version.check") ? "{\"result_code\":\"0000\",\"isCheck\":\"N\",\"nowVersionCode\":1,"
                    + "\"packageName\":\"com.talritro.zf\",\"adFullCnt\":5,\"adFullCoinCnt\":5,\"adBannerUse\":\"Y\",\"gameListVersion\":5}" : "{}";
        }, 200);
        try {
            launch();
            waitFor(() -> asked.stream().anyMatch(uri -> uri.contains("app.gamelist.romlength")));
            // The announced version must not be kept when the list for it failed, so
            // gameList_version stays 0.
            waitFor(() -> Prefs.getInt("gameList_version", 0) == 0);
        } finally {
            versionOnly.stop(0);
        }
    }

    @Test
    public void onlineStartStoresSettingsRefillsGamesLoadsAdsAndOpensMainScreen() throws Exception {
        startServer();
        // These version check fields must come back as the banner_ad_use, full_ad_count and
        // gameList_version preferences.
        server.settings.put("adBannerUse", "N").put("adFullCnt", 7).put("gameListVersion", 3);
        // With nosee_tuto false the splash opens MainTabActivity, not the tutorial.
        Prefs.putBoolean("nosee_tuto", false);
        long start = SystemClock.uptimeMillis();
        Activity intro = launch().get();

        // Three background results are awaited together: the ad list, the login under this UUID,
        // and the table refilled to 8 rows because version 3 differs from the stored one.
        waitFor(() -> !Common.adList.isEmpty() && server.lastLogins.containsKey(Prefs.getString("UUID"))
                && gameTable().size() == 8);
        assertEquals("N", Prefs.getString("banner_ad_use"));
        assertEquals(7, Prefs.getInt("full_ad_count"));
        assertEquals(3, Prefs.getInt("gameList_version"));
        assertEquals("oldgame_ad_01.html", Common.adList.get(0).game_rom);
        assertFalse(Common.isNetworkTimeOut);

        Intent next;
        // Steps in 100 ms slices until an activity starts. It gives up after 5000 ms, so a splash
        // that never moves on fails instead of hanging.
        while ((next = shadowOf(intro).getNextStartedActivity()) == null && SystemClock.uptimeMillis() - start < 5000) {
            advance(100);
        }
        assertTrue(SystemClock.uptimeMillis() - start >= 2500);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void sameGameListVersionKeepsTheTable() throws Exception {
        startServer();
        // The stored version matches the server's, so the one inserted row must not be replaced.
        Prefs.putInt("gameList_version", 2);
        DbControl db = new DbControl(app).open();
        db.insertGameListDb(new java.util.ArrayList<>(java.util.Collections.singletonList(
                new GameInfo(4, "블록 퍼즐", "퍼즐", "blocks.zip", "/img/blocks.png", 640, 7918))));
        db.close();
        launch();
        waitFor(() -> server.lastLogins.size() == 1);
        assertEquals(1, gameTable().size());
    }

    @Test
    public void anotherPackageShowsTheInstallDialogWhoseCloseFinishes() throws Exception {
        startServer();
        server.settings.put("isCheck", "Y").put("packageName", "com.other.app");
        Activity intro = launch().get();
        AlertDialog dialog = waitForDialog();
        assertEquals(app.getString(R.string.update_alert), message(dialog));
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(intro.isFinishing());
        // Even after 3000 ms no next screen starts, because closing the dialog ended the splash.
        advance(3000);
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void higherVersionShowsTheUpdateDialog() throws Exception {
        startServer();
        // A server version code of 9, above VERSION_CODE 1, gives the update message instead.
        server.settings.put("isCheck", "Y").put("nowVersionCode", 9);
        launch();
        assertEquals(app.getString(R.string.update_version_alert), message(waitForDialog()));
    }

    @Test
    public void offlineShowsNetworkErrorWhoseButtonFinishes() throws Exception {
        setOffline();
        Activity intro = launch().get();
        // Offline, the dialog already exists when launch returns, so no wait is needed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.internet_cunnect_error), message(dialog));
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(intro.isFinishing());
    }

    /**
     * Counts the whole game table through a fetch limited to 1000 rows. The database is closed
     * even if the query throws.
     */
    private java.util.List<?> gameTable() {
        DbControl db = new DbControl(app).open();
        try {
            return db.fetchCategoryGameList(0, "", 1000, 1);
        } finally {
            db.close();
        }
    }

    private static AlertDialog waitForDialog() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Reads the android.R.id.message view, the body text of an AlertDialog. The other test classes
     * use this too.
     */
    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
