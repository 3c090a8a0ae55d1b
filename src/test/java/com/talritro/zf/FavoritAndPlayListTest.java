/*
 * Tests of the favourites and play-list screens. Each test puts games into the database with
 * Utils, opens the main screen on the wanted list through the cur_tab setting, and drives the
 * title bar, list rows and confirmation dialogs by clicks. Database contents are read back through
 * a fresh DbControl. A local proxy that answers slowly holds downloads open.
 */
package com.talritro.zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talritro.zf.common.DbControl;
import com.talritro.zf.common.Prefs;
import com.talritro.zf.common.Utils;
import com.talritro.zf.data.GameInfo;
import com.talritro.zf.fragment.FavoritListCategoryFragment;
import com.talritro.zf.fragment.PlayListCategoryFragment;
import com.talritro.zf.titlebar.OldGameNaraTitlebar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The favourites and the play list, and editing them. */
public class FavoritAndPlayListTest extends AppTestBase {
    /**
     * Fixed games. The first argument is the game_id that deletion selections report, and the
     * third is the category that decides the game's page, so DRAGON and IRON share one.
     */
    private static final GameInfo DRAGON = new GameInfo(1, "드래곤 파이터", "대전", "dragonft.zip", "/img/dragonft.png", 1520, 5822);
    private static final GameInfo SKY = new GameInfo(2, "스카이 에이스", "슈팅", "skyace.zip", "/img/skyace.png", 830, 6518);
    private static final GameInfo JUNGLE = new GameInfo(3, "정글 어드벤처", "액션", "jungle.zip", "/img/jungle.png", 2410, 7218);
    private static final GameInfo IRON = new GameInfo(5, "철권 마스터", "대전", "ironfist.zip", "/img/ironfist.png", 990, 8622);
    private MainTabActivity main;

    /**
     * Granted before each test, so code that checks for the notification permission finds it held.
     */
    @Before
    public void notificationsAllowed() {
        org.robolectric.Shadows.shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * cur_tab picks which list the main screen opens on. The page is found by the tag
     * FragmentPagerAdapter gives it, "android:switcher:<pager id>:<position>".
     */
    private Fragment open(String tab, int page) {
        Prefs.putString("cur_tab", tab);
        main = MainTabActivityTest.startMain();
        Fragment host = MainTabActivityTest.shown(main);
        return host.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
    }

    /**
     * Counts category 0, which holds every game of the table. Table 2 is the favourites and table
     * 1 the play list, as the insert helpers used with them show.
     */
    private int rows(int table) {
        DbControl db = new DbControl(app).open();
        try {
            return db.fetchCategoryGame(0, table).size();
        } finally {
            db.close();
        }
    }

    @Test
    public void favouritesPagesListNewestFirstByCategory() {
        // Inserted as DRAGON, JUNGLE, SKY, IRON, so newest first reads IRON, SKY, JUNGLE, DRAGON.
        for (GameInfo game : new GameInfo[]{DRAGON, JUNGLE, SKY, IRON}) Utils.favoritGameInsertDB(game);
        assertEquals("철권 마스터,스카이 에이스,정글 어드벤처,드래곤 파이터,", GameListTest.names(GameListTest.list(open("favoritList", 0))));
        // Page 1 holds only JUNGLE, the one game in its category.
        Fragment actions = MainTabActivityTest.shown(main).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        assertEquals("정글 어드벤처,", GameListTest.names(GameListTest.list(actions)));
    }

    @Test
    public void deleteModeOpensWithOneTapAfterPageSwitches() {
        Utils.favoritGameInsertDB(DRAGON);
        FavoritListCategoryFragment page = (FavoritListCategoryFragment) open("favoritList", 0);
        // Leaving page 0 and coming back must not leave the edit toggle needing a second tap.
        GameListTest.selectPage(main, 1);
        GameListTest.selectPage(main, 0);
        click(((OldGameNaraTitlebar) main.findViewById(R.id.titlebar)).getLeftButton());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.edit_layout).getVisibility());
    }

    @Test
    public void editModeMarksAndDeletesFavourites() {
        for (GameInfo game : new GameInfo[]{DRAGON, SKY, IRON}) Utils.favoritGameInsertDB(game);
        FavoritListCategoryFragment page = (FavoritListCategoryFragment) open("favoritList", 0);
        OldGameNaraTitlebar bar = main.findViewById(R.id.titlebar);
        ListView list = GameListTest.list(page);
        assertEquals("삭제", bar.getLeftButton().getText().toString());

        // With nothing marked, delete only shows the delete_game_empty message.
        click(page.getView().findViewById(R.id.delete));
        assertEquals(app.getString(R.string.delete_game_empty), IntroActivityTest.message((AlertDialog) ShadowAlertDialog.getLatestDialog()));

        click(bar.getLeftButton());
        assertEquals("닫기", bar.getLeftButton().getText().toString());
        // Rows are fetched from the adapter directly; in edit mode each row shows its del_check
        // box.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.del_check).getVisibility());
        // Marks row 0 (IRON, id 5) by its row and row 2 (DRAGON, id 1) by its check box. The
        // selection keeps tap order, giving "(5,1)".
        click(first.findViewById(R.id.list_row_id));
        click(list.getAdapter().getView(2, null, list).findViewById(R.id.del_check));
        assertEquals("(5,1)", page.getDelGameId());

        click(page.getView().findViewById(R.id.delete));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.del_msg), IntroActivityTest.message(ask));
        // The neutral button confirms. Afterwards only SKY is left, one favourite row remains, and
        // edit mode closes, so the label returns to "삭제".
        click(ask.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals("스카이 에이스,", GameListTest.names(list));
        assertEquals(1, rows(2));
        assertEquals("삭제", bar.getLeftButton().getText().toString());

        click(bar.getLeftButton());
        // all_check marks every remaining row, so confirming empties the table and brings up the
        // empty-list text.
        click(page.getView().findViewById(R.id.all_check));
        click(page.getView().findViewById(R.id.delete));
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals(0, rows(2));
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.textView_noexist).getVisibility());
    }

    @Test
    public void listChangesOnlyWhenTheDatabaseDeleted() {
        Utils.favoritGameInsertDB(DRAGON);
        FavoritListCategoryFragment page = (FavoritListCategoryFragment) open("favoritList", 0);
        OldGameNaraTitlebar bar = main.findViewById(R.id.titlebar);
        ListView list = GameListTest.list(page);
        click(bar.getLeftButton());
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.list_row_id));
        // Removes the marked game outside the screen, so the screen's own delete finds no row to
        // remove.
        DbControl db = new DbControl(app).open();
        db.deleteGameList(DRAGON.game_id, 2);
        db.close();

        click(page.getView().findViewById(R.id.delete));
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
        // Because the database deleted nothing here, the list keeps its row and edit mode stays
        // open.
        assertEquals("드래곤 파이터,", GameListTest.names(list));
        assertEquals("닫기", bar.getLeftButton().getText().toString());
    }

    @Test
    public void deletingFromThePlayListAlsoDeletesTheRom() throws Exception {
        Utils.playGameInsertDB(DRAGON);
        Utils.playGameInsertDB(SKY);
        // Only DRAGON's ROM file exists; deleting its play-list entry must remove it.
        File rom = writeRom("dragonft.zip", 10);
        PlayListCategoryFragment page = (PlayListCategoryFragment) open("playList", 0);
        ListView list = GameListTest.list(page);
        assertEquals("스카이 에이스,드래곤 파이터,", GameListTest.names(list));
        TextView empty = page.getView().findViewById(R.id.textView_noexist);
        // The empty-list text uses the play list's own wording.
        assertTrue(empty.getText().toString().contains("플레이 목록"));

        click(((OldGameNaraTitlebar) main.findViewById(R.id.titlebar)).getLeftButton());
        // Row 1 is DRAGON, the older entry.
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.list_row_id));
        click(page.getView().findViewById(R.id.delete));
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));

        assertFalse(rom.exists());
        assertEquals("스카이 에이스,", GameListTest.names(list));
        assertEquals(1, rows(1));
    }

    @Test
    public void aRunningDownloadStaysOnItsGamesRowWhenTheListIsDrawnAgain() throws Exception {
        Utils.favoritGameInsertDB(DRAGON);
        Utils.favoritGameInsertDB(SKY);
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        // Every request through this proxy waits up to 10 s for release before it gets a 404, so a
        // started ROM download keeps running while the rows are checked.
        com.sun.net.httpserver.HttpServer slowMirror = answering(uri -> {
            try {
                release.await(10, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return "";
        }, 404);
        try {
            ListView list = GameListTest.list(open("favoritList", 0));
            View row = list.getAdapter().getView(0, null, list);
            click(row.findViewById(R.id.game_play));
            // The positive button starts the download that the blocked proxy holds open.
            click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

            // Both a recycled row and a freshly built one must show the running download: play
            // disabled and progress visible.
            assertFalse(list.getAdapter().getView(0, row, list).findViewById(R.id.game_play).isEnabled());
            View again = list.getAdapter().getView(0, null, list);
            assertFalse(again.findViewById(R.id.game_play).isEnabled());
            assertEquals(View.VISIBLE, again.findViewById(R.id.rom_down_progress).getVisibility());
        } finally {
            // Releases waiting requests and stops the proxy even when an assertion fails, so no
            // handler thread waits out its 10 s.
            release.countDown();
            slowMirror.stop(0);
        }
    }

    @Test
    public void playingFromTheListsRemembersWhichList() {
        Utils.favoritGameInsertDB(DRAGON);
        ListView list = GameListTest.list(open("favoritList", 0));
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.game_play));
        // Starting a game from a list stores that list in cur_tab, so the main screen can reopen
        // on it.
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("favoritList", Prefs.getString("cur_tab"));

        ListView plays = GameListTest.list(open("playList", 0));
        click(plays.getAdapter().getView(0, null, plays).findViewById(R.id.game_play));
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("playList", Prefs.getString("cur_tab"));
    }
}
