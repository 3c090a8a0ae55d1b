/*
 * Tests of the game list's category pages, search panel and paging, all on the main screen as
 * MainTabActivityTest starts it. The static helpers find a page fragment by its pager tag, find
 * that page's list view, join the names in the list with commas and tap tabs on the tab strip. The
 * favourites tests reuse them.
 */
package com.talritro.zf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talritro.zf.common.Common;
import com.talritro.zf.common.DbControl;
import com.talritro.zf.data.GameInfo;
import com.talritro.zf.fragment.GameListCategoryFragment;
import com.talritro.zf.titlebar.OldGameNaraTitlebar;
import com.talritro.zf.viewpagetab.PagerSlidingTabStrip;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** The game list, its category pages and its search. */
public class GameListTest extends AppTestBase {

    /** The page the game list shows at position, as the pager built it. */
    static Fragment page(MainTabActivity main, int position) {
        // The game list is itself a fragment, so its pages live in its child fragment manager
        // under FragmentPagerAdapter's "android:switcher:<pager id>:<position>" tag.
        Fragment gameList = MainTabActivityTest.shown(main);
        return gameList.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    static ListView list(Fragment page) {
        ListView list = page.getView().findViewById(R.id.listview);
        // Pages without a listview use storage_list instead.
        return list != null ? list : page.getView().findViewById(R.id.storage_list);
    }

    static String names(ListView list) {
        // Each name is followed by a comma, so two games give "A,B," and an empty list gives "".
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((GameInfo) list.getAdapter().getItem(i)).game_name).append(',');
        }
        return names.toString();
    }

    /** Taps the tab strip's tab for the category page at position. */
    static void selectPage(MainTabActivity main, int position) {
        PagerSlidingTabStrip strip = main.findViewById(R.id.tabs);
        // Child 0 of the strip is its tab row, so the child at position is that page's tab.
        // advance lets the pager's posted work run.
        click(((ViewGroup) strip.getChildAt(0)).getChildAt(position));
        advance(100);
    }

    @Test
    public void eachCategoryPageShowsItsGames() {
        MainTabActivity main = MainTabActivityTest.startMain();
        // Page 0 shows every category, six games here; page 3 shows only the two games in its
        // category.
        assertEquals(6, list(page(main, 0)).getAdapter().getCount());
        selectPage(main, 3);
        assertEquals("드래곤 파이터,철권 마스터,", names(list(page(main, 3))));
    }

    @Test
    public void searchPanelOpensWithOneTapAfterPageSwitchesAndClosesOnLeaving() {
        MainTabActivity main = MainTabActivityTest.startMain();
        selectPage(main, 1);
        selectPage(main, 0);
        OldGameNaraTitlebar bar = main.findViewById(R.id.titlebar);
        click(bar.getLeftButton());
        View panel = page(main, 0).getView().findViewById(R.id.edit_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(main.getString(R.string.close), bar.getLeftButton().getText().toString());

        // Moving to another page closes the open panel.
        selectPage(main, 1);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void rebuiltMainScreenShowsThePageAGameWasStartedFrom() throws Exception {
        // IRON's ROM is put in place first, so confirming play starts the game with its zipName.
        writeRom("ironfist.zip", 8622);
        MainTabActivity main = MainTabActivityTest.startMain();
        selectPage(main, 3);
        ListView list = list(page(main, 3));
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.game_play));
        click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("ironfist.zip", shadowOf(main).getNextStartedActivity().getStringExtra("zipName"));

        // A new main screen opens on page 3, the page the game was started from.
        ViewPager pager = MainTabActivityTest.startMain().findViewById(R.id.pager);
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void searchRunsHalfASecondAfterTypingOrAtOnceOnTheButtonOrKeyboard() {
        MainTabActivity main = MainTabActivityTest.startMain();
        OldGameNaraTitlebar bar = main.findViewById(R.id.titlebar);
        click(bar.getLeftButton());
        assertEquals(main.getString(R.string.close), bar.getLeftButton().getText().toString());
        Fragment page = page(main, 0);
        EditText text = page.getView().findViewById(R.id.search_text);
        ListView list = list(page);

        text.setText("블록");
        // At 400 ms after typing, the list is still the full six; by 500 ms the search has run.
        advance(400);
        assertEquals(6, list.getAdapter().getCount());
        advance(100);
        assertEquals("블록 퍼즐,", names(list));

        text.setText("없는 게임");
        // The search button runs the search at once. With no match the list is empty and the
        // empty-list text is shown.
        click(page.getView().findViewById(R.id.search_btn));
        assertEquals(0, list.getAdapter().getCount());
        TextView empty = page.getView().findViewById(R.id.textView_noexist);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(empty.getText().toString().contains("고전게임"));

        text.setText("마스터");
        // The keyboard's search action also runs the search at once.
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("철권 마스터,", names(list));

        // Closing the panel brings back the full list.
        click(bar.getLeftButton());
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void rowsLoadTwoHundredAtATimeWithHouseAdsFirst() {
        ArrayList<GameInfo> games = new ArrayList<>();
        // 250 games, more than one 200-row batch.
        for (int i = 1; i <= 250; i++) games.add(new GameInfo(i, "게임 " + i, "액션", "g" + i + ".zip", "/img/g" + i + ".png", 0, 100));
        DbControl db = new DbControl(app).open();
        db.insertGameListDb(games);
        db.close();
        GameInfo ad = new GameInfo(900, "새 게임 소식", "광고", "oldgame_ad_01.html", "/img/oldgame_ad_01.png", 0, 0);
        // A house ad, which the list puts before the games.
        Common.adList.add(ad);

        ActivityController<MainTabActivity> screen = Robolectric.buildActivity(MainTabActivity.class).setup();
        advance(100);
        MainTabActivity main = screen.get();
        GameListCategoryFragment page = (GameListCategoryFragment) page(main, 0);
        ListView list = list(page);
        // 201 is the first 200 games plus the ad at row 0.
        assertEquals(201, list.getAdapter().getCount());
        assertEquals("새 게임 소식", ((GameInfo) list.getAdapter().getItem(0)).game_name);

        // Selecting row 200 and then reporting an idle scroll makes the page load its next batch,
        // and the count becomes 252.
        list.setSelection(200);
        advance(100);
        page.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(252, list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list);
        // Tapping the ad row opens AdActivity with the ad's page and name as extras.
        click(row.findViewById(R.id.list_row_id));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("oldgame_ad_01.html", intent.getStringExtra("ad_page"));
        assertEquals("새 게임 소식", intent.getStringExtra("ad_title"));

        // Pausing and resuming reloads the list from the first batch, back to 201 rows.
        screen.pause().resume();
        assertEquals(201, list.getAdapter().getCount());
    }
}
