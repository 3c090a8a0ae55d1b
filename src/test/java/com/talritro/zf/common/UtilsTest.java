/*
 * Checks the static Utils helpers inside the Robolectric app that AppTestBase provides. The
 * formatting, IP, date and mirror checks are pure calls. The other tests observe side effects
 * through the app's database (DbControl), Prefs, the notification manager, the toast shadow and
 * the test server. The multiplay test must call startServer before sending, and it polls because
 * the message arrives asynchronously.
 */
package com.talritro.zf.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.talritro.zf.AppTestBase;
import com.talritro.zf.R;
import com.talritro.zf.data.GameInfo;
import com.talritro.zf.data.GameObj;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The public helpers that the emulator side and the screens call. */
public class UtilsTest extends AppTestBase {

    @Test
    public void sizesAndCountsSwitchUnitAtTheirThresholds() {
        assertEquals("1023 B", Utils.formatFileSize(1023));
        assertEquals("1.5 KB", Utils.formatFileSize(1536));
        assertEquals("1.0 MB", Utils.formatFileSize(1024 * 1024));
        // The 2L makes the product a long; in int arithmetic 2*1024*1024*1024 is 2147483648, which
        // is past Integer.MAX_VALUE and would overflow.
        assertEquals("2.0 GB", Utils.formatFileSize(2L * 1024 * 1024 * 1024));

        // Counts use decimal steps: 4321 / 1000 gives 4.3 K and 2,500,000 gives 2.5 M. Below 1000
        // the unit is empty, but the space before it stays.
        assertEquals("999 ", Utils.formatGameCount(999));
        assertEquals("4.3 K", Utils.formatGameCount(4321));
        assertEquals("2.5 M", Utils.formatGameCount(2_500_000));

        // Zero comes back as a bare "0" with no unit; other sizes read as formatFileSize would,
        // e.g. 1536 gives 1.5 KB.
        assertEquals("0", Utils.getFileSize(0));
        assertEquals("1.5 KB", Utils.getFileSize(1536));

        assertEquals("zip", Utils.getExtension("roms/dragonft.zip"));
    }

    @Test
    public void publicIpRejectsPrivateLoopbackAndMalformedAddresses() {
        for (String bad : new String[]{null, "1.2.3", "256.1.1.1", "a.b.c.d",
                "10.1.2.3", "127.0.0.1", "192.168.0.7", "172.16.0.1"}) {
            // The address is the failure message, so a failing case names itself.
            assertFalse(bad, Utils.isValidPublicIp(bad));
        }
        assertTrue(Utils.isValidPublicIp("172.32.0.1"));
    }

    @Test
    public void twentyWholeDaysAreOverTheThreshold() {
        // Jan 1 to Jan 20 is 19 days apart and is not over; Jan 21 is 20 days apart and is.
        // Reversed dates and unparseable text both give false rather than throwing.
        assertFalse(Utils.isOverThreshold("2026-01-01", "2026-01-20"));
        assertTrue(Utils.isOverThreshold("2026-01-01", "2026-01-21"));
        assertFalse(Utils.isOverThreshold("2026-01-21", "2026-01-01"));
        assertFalse(Utils.isOverThreshold("yesterday", "2026-01-01"));
    }

    @Test
    public void downloadsUseTheBackupMirrorsAfterATimeOut() {
        Set<String> normal = new HashSet<>();
        // The mirror is picked per call. 200 draws make each possible host turn up, and set
        // equality proves no other host is ever returned.
        for (int i = 0; i < 200; i++) normal.add(Utils.getDownLoadUrl());
        assertEquals(new HashSet<>(Arrays.asList("http://data1.game-mirror.example/zips_m/", "http://data2.game-mirror.example/zips_m/",
                "http://data3.game-mirror.example/zips_m/", "http://data4.game-mirror.example/zips_m/")), normal);

        // With the time-out flag set, only the backup hosts are returned and none of the normal
        // ones.
        Common.isNetworkTimeOut = true;
        Set<String> backup = new HashSet<>();
        for (int i = 0; i < 200; i++) backup.add(Utils.getDownLoadUrl());
        assertEquals(new HashSet<>(Arrays.asList("http://data.backup-mirror.example/zips_m/", "http://data2.backup-mirror.example/zips_m/",
                "http://data3.backup-mirror.example/zips_m/", "http://data4.backup-mirror.example/zips_m/")), backup);
    }

    @Test
    public void deleteDirRemovesATree() throws Exception {
        File root = new File(app.getCacheDir(), "tree");
        new File(root, "a/b").mkdirs();
        assertTrue(new File(root, "a/b/c.bin").createNewFile());
        // The tree is not empty, so this passes only if the contents are removed before the
        // directories themselves.
        assertTrue(Utils.deleteDir(root));
        assertFalse(root.exists());
    }

    @Test
    public void fightGamesAreTheTablesFightingCategory() {
        DbControl db = new DbControl(app).open();
        db.insertGameListDb(new ArrayList<>(Arrays.asList(
                new GameInfo(1, "드래곤 파이터", "대전", "dragonft.zip", "/img/dragonft.png", 0, 5822),
                new GameInfo(2, "스카이 에이스", "슈팅", "skyace.zip", "/img/skyace.png", 0, 6518))));
        // The rows are committed and the connection closed before isFightGame reads the table.
        // Only the "대전" category counts as fighting.
        db.close();
        assertTrue(Utils.isFightGame("dragonft.zip"));
        assertFalse(Utils.isFightGame("skyace.zip"));
    }

    @Test
    public void serializedGamesJoinEachListOnceAndFavouritesCanBeRemoved() {
        GameObj game = new GameObj(4, "블록 퍼즐", "퍼즐", "blocks.zip", "/img/blocks.png", 640, 7918);
        Utils.playGameInsertDB(game);
        // Each list is asked twice, but each keeps one row. The play counter still goes up on
        // every call, which gives the 2 checked below.
        Utils.playGameInsertDB(game);
        Utils.favoritGameInsertDB(game);
        Utils.favoritGameInsertDB(game);
        DbControl db = new DbControl(app).open();
        assertEquals(1, db.fetchCategoryGame(0, 1).size());
        assertEquals(1, db.fetchCategoryGame(0, 2).size());
        db.close();
        assertEquals(2, Prefs.getInt("game_play_cnt", 0));

        // The delete gets a GameInfo built from the same fields rather than the GameObj that was
        // inserted.
        Utils.favoritGameDeleteDB(new GameInfo(4, "블록 퍼즐", "퍼즐", "blocks.zip", "/img/blocks.png", 640, 7918));
        assertEquals(app.getString(R.string.favorit_delete_alert), ShadowToast.getTextOfLatestToast());
        db = new DbControl(app).open();
        assertEquals(0, db.fetchCategoryGame(0, 2).size());
        db.close();
    }

    @Test
    public void cancelNotiClearsTheNotificationAndItsCount() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A Notification.Builder with a channel id needs the channel to be named, as on API 26 and
        // later.
        nm.notify(1, new Notification.Builder(app, app.getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.noti_icon).setContentTitle("알림").build());
        Prefs.putInt("noti_count", 3);
        Utils.cancelNoti();
        assertEquals(0, shadowOf(nm).size());
        assertEquals(0, Prefs.getInt("noti_count"));
    }

    @Test
    public void multiplayProgressReachesTheServer() throws Exception {
        startServer();
        Utils.sendMultiPlayDoingMessage("my-uuid", "friend-uuid", "start");
        // The message is sent off the test thread, so the test waits until the server has recorded
        // one.
        waitFor(() -> !server.multiplayMessages.isEmpty());
        assertEquals("friend-uuid", server.multiplayMessages.get(0).get("withFriend"));
        assertEquals("start", server.multiplayMessages.get(0).get("type"));
    }
}
