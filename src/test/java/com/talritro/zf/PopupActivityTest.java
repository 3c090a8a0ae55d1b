/*
 * Drives the popup that a friend's play request opens, using Robolectric and the helpers of
 * AppTestBase. Each test first sets up Wi-Fi, the test server or a ROM file as needed, then calls
 * open(). open() stores one game row, builds the popup from a request intent and waits until the
 * game name is shown. The tests then press Go or Close. They check what the popup did: Prefs
 * values, the calls recorded on Emulator, which activities it started, the ROMs reported to the
 * test server and the files in external storage.
 */
package com.talritro.zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talritro.zf.common.DbControl;
import com.talritro.zf.common.Prefs;
import com.talritro.zf.data.GameInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The multiplay popup that a friend's request opens. */
public class PopupActivityTest extends AppTestBase {
    /**
     * Set by open(), and read by text() and emulatorStart(), so neither helper works before open()
     * has run.
     */
    private PopupActivity popup;

    /**
     * Holds the four extras the popup reads. It is reused with onNewIntent to make a second
     * request arrive while the popup is already open.
     */
    private static Intent request(String romName, long romSize) {
        return new Intent(RuntimeEnvironment.getApplication(), PopupActivity.class)
                .putExtra("message", "친구가 함께하기를 요청했습니다.")
                .putExtra("hostLocalIp", "192.168.0.7")
                .putExtra("romName", romName)
                .putExtra("romSize", romSize);
    }

    private void open(String romName, long romSize) throws InterruptedException {
        // Stores one game whose ROM is dragonft.zip with a length of 5822, so the popup can look
        // up its title by ROM name. Any other ROM name has no row.
        DbControl db = new DbControl(app).open();
        db.insertGameListDb(new ArrayList<>(Arrays.asList(
                new GameInfo(1, "드래곤 파이터", "대전", "dragonft.zip", "/img/dragonft.png", 1520, 5822))));
        db.close();
        // setup() runs create, start and resume before the popup is returned.
        popup = Robolectric.buildActivity(PopupActivity.class, request(romName, romSize)).setup().get();
        // Polls until the name is filled in, so later assertions don't race the popup while it
        // loads the name.
        waitFor(() -> !text(R.id.game_name).isEmpty());
    }

    private String text(int id) {
        return ((TextView) popup.findViewById(id)).getText().toString();
    }

    /** The emulator start among what the popup started (it also brings itself to the front first). */
    private Intent emulatorStart() {
        // Each getNextStartedActivity call removes one intent from the queue, so this drains it.
        // The result is the first intent that starts MAME4droid, or null if none did.
        for (Intent next; (next = shadowOf(popup).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(MAME4droid.class.getName())) return next;
        }
        return null;
    }

    @Test
    public void showsTheGameAndAsksToPlayWithTheFriend() throws Exception {
        setWifi(true);
        open("dragonft.zip", 5822);
        assertEquals("드래곤 파이터", text(R.id.game_name));
        assertEquals("친구와 함께 '드래곤 파이터' 게임을 플레이하시겠습니까?", text(R.id.textView));

        // Close only finishes the popup.
        click(popup.findViewById(R.id.btnClose));
        assertTrue(popup.isFinishing());
    }

    @Test
    public void unknownRomShowsItsNameAndWithoutWifiGoOnlyCloses() throws Exception {
        // Wi-Fi is never turned on here. The ROM has no table row, so the name shown is the ROM
        // name without its extension, and the text asks for Wi-Fi.
        open("moonbase.rom", 100);
        assertEquals("moonbase", text(R.id.game_name));
        assertEquals("친구랑함께하기 기능을 사용하려면 WiFi에 연결해야 합니다!!", text(R.id.textView));

        // Without Wi-Fi, Go just closes the popup and never starts the emulator.
        click(popup.findViewById(R.id.btnGo));
        assertTrue(popup.isFinishing());
        assertEquals(null, emulatorStart());
    }

    @Test
    public void goWhileAGameRunsHandsTheRequestToTheEmulator() throws Exception {
        setWifi(true);
        open("dragonft.zip", 5822);
        // Makes the popup believe a game is already running. Go then stores the whole request in
        // Prefs, and Emulator records resume and two setValue calls in this order.
        Emulator.setEmulating(true);
        click(popup.findViewById(R.id.btnGo));

        assertTrue(Prefs.getBoolean("isMultiPlay", false));
        assertEquals("192.168.0.7", Prefs.getString("hostLocalIp"));
        assertEquals("dragonft.zip", Prefs.getString("romName"));
        assertEquals(5822L, Prefs.getLong("romSize", 0));
        assertEquals("친구가 함께하기를 요청했습니다.", Prefs.getString("message"));
        assertEquals(Arrays.asList("resume", "setValue(2,1)", "setValue(2,0)"), Emulator.calls);
    }

    @Test
    public void goWithACompleteRomJoinsTheHost() throws Exception {
        setWifi(true);
        // The file on disk is as long as romSize (5822 bytes), so Go skips the download and starts
        // the emulator right away. It passes the ROM as zipName and the host IP as withFriend.
        writeRom("dragonft.zip", 5822);
        open("dragonft.zip", 5822);
        click(popup.findViewById(R.id.btnGo));
        Intent start = emulatorStart();
        assertEquals("dragonft.zip", start.getStringExtra("zipName"));
        assertEquals("192.168.0.7", start.getStringExtra("withFriend"));
    }

    @Test
    public void goWithAShortRomDownloadsItFirst() throws Exception {
        // The test server supplies the download. The 100-byte file is shorter than the 5822 bytes
        // that were requested, so Go has to fetch the ROM first.
        startServer();
        setWifi(true);
        writeRom("dragonft.zip", 100);
        open("dragonft.zip", 5822);
        popup.findViewById(R.id.btnGo).performClick(); // the download's end is posted to the main looper, which waits
        // While the download runs, the progress bar is visible, Go is disabled and the text says
        // the game is downloading.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.progressBar).getVisibility());
        assertFalse(popup.findViewById(R.id.btnGo).isEnabled());
        assertTrue(text(R.id.textView).startsWith("'드래곤 파이터' 게임을 다운로드 중입니다"));

        // A second request during the download is ignored, and romName stays the first ROM.
        popup.onNewIntent(request("skyace.zip", 6518));
        assertEquals("dragonft.zip", popup.romName);

        // Once the download ends, the file is the full 5822 bytes and the emulator joins the host.
        waitFor(() -> popup.isFinishing());
        assertEquals(5822, rom("dragonft.zip").length());
        assertEquals("192.168.0.7", emulatorStart().getStringExtra("withFriend"));
    }

    @Test
    public void failedDownloadRestoresTheButtonsAndReportsTheRom() throws Exception {
        startServer();
        setWifi(true);
        // lostrom.zip has no table row and no local file. A failed download reports it to the
        // server, enables Go again, hides the progress bar and shows the no-data toast, and the
        // popup stays open.
        open("lostrom.zip", 10600);
        click(popup.findViewById(R.id.btnGo));
        waitFor(() -> server.reportedRoms.contains("lostrom.zip"));
        assertTrue(popup.findViewById(R.id.btnGo).isEnabled());
        assertEquals(View.GONE, popup.findViewById(R.id.progressBar).getVisibility());
        assertEquals(app.getString(R.string.gameList_nodata_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isFinishing());

        // A ROM name that contains "../" is stored as given. Pressing Go again ends in a report as
        // well, with no escape.zip in the external files directory and no emulator start.
        popup.onNewIntent(request("../escape.zip", 10));
        assertEquals("../escape.zip", popup.romName);
        click(popup.findViewById(R.id.btnGo));
        waitFor(() -> server.reportedRoms.contains("../escape.zip"));
        assertFalse(new File(app.getExternalFilesDir(null), "escape.zip").exists());
        assertEquals(null, emulatorStart());
    }
}
