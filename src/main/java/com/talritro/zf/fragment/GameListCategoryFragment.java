/*
 * Shows one category's game list from the local database, with paging, an optional search filter
 * and a saved scroll position. requestGameList is the single loading path. The other handlers only
 * set pageCnt, searchText and the load type before calling it: onResume, refresh and performSearch
 * start again from page 1, and reaching the list bottom while idle loads the next page. The left
 * title button opens or closes the search bar. Typed text is searched after a 500 ms pause, while
 * the search button or the keyboard search action searches at once. The same list object backs the
 * adapter, so rows added in requestGameList show after notifyDataSetChanged.
 */
package com.talritro.zf.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talritro.zf.R;
import com.talritro.zf.adapter.GameListAdapter;
import com.talritro.zf.base.BaseFragment;
import com.talritro.zf.common.Common;
import com.talritro.zf.common.DbControl;
import com.talritro.zf.common.LogUtils;
import com.talritro.zf.common.Prefs;
import com.talritro.zf.common.Utils;
import com.talritro.zf.data.GameInfo;
import com.talritro.zf.listener.OnCategoryDataClickBtnListener;

import java.util.ArrayList;

public class GameListCategoryFragment extends BaseFragment implements OnCategoryDataClickBtnListener, AbsListView.OnScrollListener {
    private GameListAdapter adapter;
    private EditText search_text;
    private String label;
    private Button search_btn;
    private ListView listview;
    private ArrayList<GameInfo> list;
    /**
     * A 1-based page number passed to the database query. Any load with pageCnt 1 first empties
     * the list.
     */
    private int pageCnt = 1;
    private int listCnt;
    /**
     * Holds the number of rows the latest fetch returned, not a grand total.
     */
    private int total_cnt;
    /**
     * Set true after a fetch that returned rows and set false just before a scroll load. This lets
     * one bottom-reached event start at most one page request.
     */
    public boolean isScroll = false;
    /**
     * Cleared when a fetch returns fewer rows than Common.LIST_CNT, which stops further scroll
     * loads.
     */
    public boolean has_next_list = true;
    private RelativeLayout footerLayout;
    private DbControl mDbControl;
    /**
     * The three INIT_ values tell requestGameList which loading indicator to use. DEFAULT shows
     * the centre progress bar, SCROLL shows the footer, and PULL_TO_REFRESH shows neither.
     */
    public static final int INIT_DEFAULT = 1;
    public static final int INIT_SCROLL = 2;
    public static final int INIT_PULL_TO_REFRESH = 3;
    private RelativeLayout edit_layout;
    private boolean isEdit = false;
    private TextView noExistText;
    public int mTotalItemCount;
    private int category;
    private ProgressBar category_progress_center;

    //검색 작업
    private String searchText = "";
    /**
     * The last query actually run. performSearch compares new text with it so the same query is
     * not reloaded.
     */
    private String preSearchText = "";
    private Runnable searchRunnable;
    /**
     * Runs the delayed search on the main thread, so performSearch can touch the views.
     */
    private Handler searchHandler = new Handler(Looper.getMainLooper());
    private static final int SEARCH_DELAY = 500;


    /**
     * When the fragment is made through this constructor, category keeps its default of 0.
     */
    public GameListCategoryFragment() {
    }

    public GameListCategoryFragment(int category) {

        LogUtils.d("DEBUG00", "[GameListCategoryFragment] 호출 : " + category);
        // Category 0 also resets the shared Common.cur_cate to 0.
        if(category==0){
            Common.cur_cate = 0;
        }
        this.category = category;
    }

    public void setNoExist() {

        noExistText.setText(getResources().getString(R.string.gameList_nodata_alert));
        // Sets the empty-list message, then colours the part of it that matches the given literal
        // through Utils.setTextViewColorPartial.
        Utils.setTextViewColorPartial(noExistText, getResources().getString(R.string.gameList_nodata_alert), "고전게임", false);
    }

    public String getTitle() {
        return getResources().getString(R.string.gameList_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        category_progress_center.setVisibility(View.GONE);

        initTitleBar(TYPE_TITLE_LEFT_DEFAULT | TYPE_TITLE_RIGHT_SETTING, getTitle());
        getTitleBar().setTitleVisibility(View.VISIBLE);
        // The left title button is relabelled as the search toggle; leftButton handles it.
        titleBar.getLeftButton().setText(R.string.search);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // Runs on every resume with the current searchText, from page 1, so the list is cleared first.
        pageCnt = 1;
        // requestGameList clears any rows already in the list because pageCnt is 1.
        requestGameList(INIT_DEFAULT);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDbControl = new DbControl(getActivity());
        list = new ArrayList<>();
        // The adapter wraps the same list field that requestGameList fills, so only
        // notifyDataSetChanged is needed to show changes.
        adapter = new GameListAdapter(getActivity(), R.layout.game_list, list);
        adapter.setCategoryDataClickListener(this);
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, null);
        // The footer is inflated on its own and is attached to the list only while a scroll load
        // runs.
        footerLayout = (RelativeLayout) inflater.inflate(R.layout.footer,
                null);
        noExistText = rootView.findViewById(R.id.textView_noexist);
        category_progress_center = rootView.findViewById(R.id.category_progress_center);
        edit_layout = rootView.findViewById(R.id.edit_layout);
        search_text = rootView.findViewById(R.id.search_text);

        //검색 버튼 리스너 처리
        search_btn = rootView.findViewById(R.id.search_btn);
        search_btn.setOnClickListener(searchClickListener);

        listview = rootView.findViewById(R.id.listview);
        listview.setOnScrollListener(this);
        listview.setAdapter(adapter);
        listview.setDivider(null);

        setNoExist();

        // 엔터 키 처리
        search_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning true consumes it, and
                // any other action is left to the default handling.
                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        // 실시간 검색을 위한 텍스트 변경 리스너
        search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 이전 예약된 검색 취소
                if (searchRunnable != null) {
                    // Each keystroke cancels the pending search. When typing "abc" quickly, only
                    // the runnable posted after "c" survives, and it runs 500 ms after that
                    // keystroke.
                    searchHandler.removeCallbacks(searchRunnable);
                }
                // 새로운 검색 예약
                searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        performSearch();
                    }
                };
                // This also fires when refresh clears the field with setText(""). The search that
                // follows stops early because preSearchText is already "".
                searchHandler.postDelayed(searchRunnable, SEARCH_DELAY);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    public void leftButton() {

        LogUtils.d("DEBUG00", "[GameListCategoryFragment] leftButton()");
        // When closed, this opens the search bar, turns the title button into a close button and
        // moves focus to the field. When open, it closes through disableEditMode.
        if (!isEdit) {
            isEdit = !isEdit;
            edit_layout.setVisibility(View.VISIBLE);
            titleBar.getLeftButton().setText(R.string.close);
            adapter.notifyDataSetChanged();
            // 포커스 요청 및 키보드 표시
            search_text.requestFocus();
            // This runs after requestFocus so the keyboard opens for the focused search field.
            showKeyboard();
        } else {
            disableEditMode();
        }

    }

    public void disableEditMode() {
        isEdit = false;
        edit_layout.setVisibility(View.GONE);
        titleBar.getLeftButton().setText(R.string.search);
        hideKeyboard();

        // 검색어가 있었다면 결과 갱신
        if (!TextUtils.isEmpty(searchText)) {
            // Closing the bar with an active query drops the filter: refresh clears the query and
            // reloads the whole category from page 1.
            refresh();
        }
    }

    public void refresh(){

        // The footer is removed first in case a scroll load left it attached.
        listview.removeFooterView(footerLayout);
        adapter.clear();
        isScroll = false;
        pageCnt = 1;
        //검색 초기화
        searchText = "";
        // preSearchText is cleared before setText(""). The text-watcher search that setText
        // triggers then matches it and does nothing.
        preSearchText = "";
        search_text.setText("");
        if(adapter!=null) adapter.notifyDataSetChanged();
        requestGameList(INIT_PULL_TO_REFRESH);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Saves the list's current item count so onScrollStateChanged can tell when the bottom is
        // reached.
        mTotalItemCount = totalItemCount;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        switch (scrollState) {

            case SCROLL_STATE_IDLE:
                // .. 화면이 멈춤

                int count = view.getLastVisiblePosition();

                // The bottom counts as reached when the last visible position is the last item.
                // For example, with 20 items and last visible position 19, 19 >= 19 holds. An
                // empty list never triggers a load.
                if (count >= (mTotalItemCount - 1) && mTotalItemCount > 0) {

                    if (has_next_list && isScroll) {
                        // isScroll is cleared before the request, so more idle events during the
                        // load do not ask for the same page again.
                        isScroll = false;
                        requestGameList(INIT_SCROLL);
                    }

                }

                break;
            case SCROLL_STATE_FLING:
                // ..스크롤 중
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                // .. 터치 유지하는 중

                break;
        }
    }

    @Override
    public void onCategoryDataClickBtn(GameInfo info, int position) {

        LogUtils.d("DEBUG00", "[GameListCategoryFragment] 게임실행 :" + info.getGame_id());

        // The dialog uses the game name at that position in list, followed by the play-alert text,
        // with the list title as heading. The passed info object is used only in the log line.
        getAlertDialog(list.get(position).getGame_name() + getResources().getString(R.string.game_play_alert), getResources().getString(R.string.gameList_title), true, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();

    }

    public void requestGameList(int initType) {

        listCnt = Common.LIST_CNT;
        // A saved position past one page switches the page size to 1000 rows, so that position is
        // within the first load. For example, with a page size of 20, cur_pos 35 loads 1000 rows.
        if(Prefs.getInt("cur_pos", 0)>Common.LIST_CNT) listCnt = 1000;

        if (pageCnt == 1 && list.size() > 0) {
            list.clear();
        }

        if (initType == INIT_DEFAULT) {
            category_progress_center.setVisibility(View.VISIBLE);
        } else if (initType == INIT_SCROLL) {
            // In scroll mode the footer is added and the adapter set again, then the list jumps to
            // its last row so the footer shows.
            listview.addFooterView(footerLayout);
            listview.setAdapter(adapter);
            listview.setSelection(adapter.getCount() - 1);
        }

        if (mDbControl != null) {
            mDbControl.open();
            // Fetches one page for this category, filtered by searchText, of listCnt rows at page
            // pageCnt. The result is returned directly, so the indicators are removed right after.
            ArrayList<GameInfo> infolist = mDbControl.fetchCategoryGameList(category, searchText, listCnt, pageCnt);

            if (initType == INIT_DEFAULT) {
                category_progress_center.setVisibility(View.GONE);
            } else if (initType == INIT_SCROLL) {
                listview.removeFooterView(footerLayout);
            }

            total_cnt = infolist.size();
            if (total_cnt > 0) {
                // For category 0, every entry of Common.adList is added ahead of the fetched rows
                // whenever a fetch returns rows.
                if(Common.adList.size()>0 && category==0) {
                    for(int i=0;i<Common.adList.size();i++){
                        list.add(Common.adList.get(i));
                    }
                }
                list.addAll(infolist);
                // The end of the data is judged against Common.LIST_CNT. With a size of 20, a
                // fetch of 20 rows moves pageCnt to 2 and keeps paging on, while a fetch of 7 rows
                // stops paging.
                if (total_cnt < Common.LIST_CNT) {
                    has_next_list = false;
                } else {
                    pageCnt++;
                    has_next_list = true;
                }
                adapter.notifyDataSetChanged();
                isScroll = true;


                if(Prefs.getInt("cur_pos", 0)>0){
                    // Restores a saved position once, showing it four rows down from the top.
                    // cur_pos 10 selects row 6, and cur_pos 2 gives a negative value that is
                    // raised to row 0.
                    listview.setSelection((Prefs.getInt("cur_pos", 0)-4) >= 0 ? (Prefs.getInt("cur_pos", 0)-4) : 0);
                    if(Prefs.getInt("cur_pos", 0)>Common.LIST_CNT){
                        // After a 1000-row load, scroll paging stays off.
                        isScroll = false;
                    }
                    // The key is reset so the jump happens only on the first load after the
                    // position was saved.
                    Prefs.putInt("cur_pos", 0);
                }

            } else {
                // No rows means no more pages, so scroll loading stops until the next load from
                // page 1.
                isScroll = false;
                has_next_list = false;
                adapter.notifyDataSetChanged();
            }
            // The empty message shows only when the list is empty and the last fetch returned
            // nothing.
            noExistText.setVisibility(list.size() >= 1 || total_cnt >= 1 ? View.GONE : View.VISIBLE);

            mDbControl.close();

        }
    }

    //검색 버튼 클릭 리스너
    public View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Handles clicks on search_btn only: it hides the keyboard and searches at once,
            // without the typing delay.
            switch (v.getId()) {
                case R.id.search_btn:
                    hideKeyboard();
                    performSearch();
                    break;
            }
        }
    };


    /**
     * 검색 수행 메소드
     */
    private void performSearch() {
        // Leading and trailing spaces are trimmed, so "abc " and "abc" count as the same query and
        // cause no reload.
        String newSearchText = search_text.getText().toString().trim();

        // 이전 검색어와 같으면 실행하지 않음
        if (preSearchText.equals(newSearchText)) {
            return;
        }

        // 검색어 설정 및 결과 갱신
        searchText = newSearchText;
        preSearchText = newSearchText;
        // Resetting to page 1 makes requestGameList empty the list before loading the filtered
        // rows.
        pageCnt = 1;

        adapter.notifyDataSetChanged();
        requestGameList(INIT_DEFAULT);
        // Goes back to the top so the new results start from their first row.
        listview.setSelection(0);
    }

    /**
     * 키보드 표시 메소드
     */
    private void showKeyboard() {
        // Both keyboard methods do nothing when the fragment has no activity.
        if (getActivity() != null) {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Posted to the field so the request runs after the current focus change is
                // handled.
                search_text.post(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(search_text, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        }
    }

    /**
     * 키보드 숨김 메소드
     */
    private void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The keyboard is closed through the search field's window token.
                imm.hideSoftInputFromWindow(search_text.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 핸들러 정리
        if (searchHandler != null && searchRunnable != null) {
            // Drops any search still waiting in the handler, so it cannot run after the fragment
            // is destroyed.
            searchHandler.removeCallbacks(searchRunnable);
        }
    }

}
