/*
 * Drives the play and favourite buttons of the game list on the main screen. rowOf can insert rows
 * into the game table, then opens the main screen and builds the list row for a game by its name.
 * pressPlay clicks that row's play button and returns the dialog: its positive button plays alone,
 * and its neutral button plays with a friend. waitForStart polls until an activity has started,
 * and playListSize counts the play list through DbControl.
 */
package com.talritro.zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.talritro.zf.common.DbControl;
import com.talritro.zf.common.Prefs;
import com.talritro.zf.data.GameInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Playing a game from the game list, with a friend, and adding a favourite. */
public class PlayGameTest extends AppTestBase {
    private MainTabActivity main;

    @Before
    public void notificationsAllowed() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The main screen's game list, with the game table as given (the bundled list when null). */
    private View rowOf(String name, GameInfo... table) throws Exception {
        // Rows are inserted before startMain, so the list shown is built from them. getView builds
        // a fresh row whose buttons use the adapter's own listeners.
        if (table.length > 0) {
            ArrayList<GameInfo> games = new ArrayList<>(java.util.Arrays.asList(table));
            DbControl db = new DbControl(app).open();
            db.insertGameListDb(games);
            db.close();
        }
        main = MainTabActivityTest.startMain();
        ListView list = GameListTest.list(GameListTest.page(main, 0));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((GameInfo) list.getAdapter().getItem(i)).game_name.equals(name)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    private AlertDialog pressPlay(View row) {
        click(row.findViewById(R.id.game_play));
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private Intent waitForStart() throws InterruptedException {
        // peek leaves the intent in place, so polling takes nothing; getNextStartedActivity then
        // takes it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private int playListSize() {
        DbControl db = new DbControl(app).open();
        try {
            // This class reads category 0 with 1 as the play list, and with 2 as favourites.
            return db.fetchCategoryGame(0, 1).size();
        } finally {
            db.close();
        }
    }

    @Test
    public void completeRomStartsEmulatorAndJoinsPlayListOnce() throws Exception {
        startServer();
        writeRom("dragonft.zip", 5822);
        AlertDialog dialog = pressPlay(rowOf("드래곤 파이터"));
        // game_play_cnt rises once when the dialog opens and again when play is confirmed, hence 1
        // and then 2.
        assertEquals(1, Prefs.getInt("game_play_cnt", 0));
        assertEquals("드래곤 파이터", shadowOf(dialog).getTitle().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        Intent intent = waitForStart();
        assertEquals(MAME4droid.class.getName(), intent.getComponent().getClassName());
        assertEquals("dragonft.zip", intent.getStringExtra("zipName"));
        // Playing alone passes an empty withFriend extra; playing as host passes host.
        assertEquals("", intent.getStringExtra("withFriend"));
        assertEquals(1, playListSize());
        assertEquals(2, Prefs.getInt("game_play_cnt", 0));
        // The play is also counted on the server under key 1. That count arrives from a background
        // send, so it is awaited.
        waitFor(() -> server.playCounts.getOrDefault(1, 0) == 1);

        // Playing the same game again still leaves one play list row.
        click(pressPlay(rowOf("드래곤 파이터")).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, playListSize());
    }

    @Test
    public void missingRomIsDownloadedFromAMirrorThenStarted() throws Exception {
        startServer();
        // skyace.zip is not on disk. It is fetched from one of the data1 to data4 mirror hosts and
        // saved at 6518 bytes before the emulator starts.
        click(pressPlay(rowOf("스카이 에이스")).getButton(DialogInterface.BUTTON_POSITIVE));

        Intent intent = waitForStart();
        assertEquals("skyace.zip", intent.getStringExtra("zipName"));
        assertEquals(6518, rom("skyace.zip").length());
        assertTrue(server.requests.stream().anyMatch(r -> r.matches("data[1-4]\\.game-mirror\\.example/zips_m/skyace\\.zip")));
    }

    @Test
    public void romTheMirrorLacksFailsAndIsReported() throws Exception {
        startServer();
        View row = rowOf("사라진 보물", new GameInfo(8, "사라진 보물", "액션", "lostrom.zip", "/img/lostrom.png", 120, 10600));
        // The mirror lacks lostrom.zip, so the failure is reported to the server and a toast
        // appears. No emulator starts and the row's progress bar is hidden again.
        click(pressPlay(row).getButton(DialogInterface.BUTTON_POSITIVE));

        waitFor(() -> server.reportedRoms.contains("lostrom.zip"));
        assertEquals("다운로드에 실패했습니다. 다시 시도해주세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertEquals(View.GONE, row.findViewById(R.id.rom_down_progress).getVisibility());
    }

    @Test
    public void withFriendNeedsWifi() throws Exception {
        // Wi-Fi is off here, so the neutral button asks for Wi-Fi. Its positive button opens the
        // system Wi-Fi settings.
        AlertDialog dialog = pressPlay(rowOf("드래곤 파이터"));
        click(dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        AlertDialog wifi = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.wifi_required_message), IntroActivityTest.message(wifi));
        click(wifi.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void withFriendOnTheSameNetworkStartsAsHost() throws Exception {
        startServer();
        setWifi(true);
        // A device registered under this device's public address is found as a partner. This
        // device then starts as host, stores the friend's UUID and adds the game to the play list.
        server.registerDevice("friend-uuid", "203.0.113.50", "192.168.0.9");
        Prefs.putString("publicIp", "203.0.113.50");
        writeRom("dragonft.zip", 5822);
        click(pressPlay(rowOf("드래곤 파이터")).getButton(DialogInterface.BUTTON_NEUTRAL));

        Intent intent = waitForStart();
        assertEquals("host", intent.getStringExtra("withFriend"));
        assertEquals("dragonft.zip", intent.getStringExtra("zipName"));
        assertEquals("friend-uuid", Prefs.getString("friend_uuid"));
        assertEquals(1, playListSize());
    }

    @Test
    public void withFriendShowsWhyItCannotStart() throws Exception {
        startServer();
        setWifi(true);
        Prefs.putString("publicIp", "203.0.113.50");
        // With no other device registered, the no-friend message shows.
        click(pressPlay(rowOf("드래곤 파이터")).getButton(DialogInterface.BUTTON_NEUTRAL));
        waitFor(() -> app.getString(R.string.no_friend_multi_play).equals(latestMessage()));

        // With the server stopped and out of reach, a connection error message shows instead and
        // nothing starts.
        server.stop();
        serverOutOfReach();
        click(pressPlay(rowOf("드래곤 파이터")).getButton(DialogInterface.BUTTON_NEUTRAL));
        waitFor(() -> latestMessage().startsWith("서버 연결에 문제가 발생했습니다"));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Returns an empty string while no dialog exists, so waitFor can poll before the first one
     * appears.
     */
    private static String latestMessage() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return dialog == null ? "" : IntroActivityTest.message(dialog);
    }

    @Test
    public void starButtonStoresTheFavouriteOnce() throws Exception {
        View row = rowOf("블록 퍼즐");
        // Two presses of the star still store one favourite, and the toast shows the insert
        // message.
        click(row.findViewById(R.id.add_favorit));
        click(row.findViewById(R.id.add_favorit));
        assertEquals(app.getString(R.string.favorit_insert_alert), ShadowToast.getTextOfLatestToast());
        DbControl db = new DbControl(app).open();
        ArrayList<GameInfo> favourites = db.fetchCategoryGame(0, 2);
        db.close();
        assertEquals(1, favourites.size());
        assertEquals("blocks.zip", favourites.get(0).game_rom);
    }
}
