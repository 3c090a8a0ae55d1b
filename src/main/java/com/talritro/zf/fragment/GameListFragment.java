/*
 * Shows a tabbed pager of game list categories, one GameListCategoryFragment per tab. onCreate
 * builds the pager adapter and the map from tab index to page, and onCreateView joins the tab
 * strip, the pager and that adapter. Each page the adapter builds is stored in categoryHash, and
 * it is through that map that title-bar clicks and page changes reach a page. The left title
 * button goes to the page on screen, and leaving a tab turns off that page's search mode. On
 * resume, a category index saved in Prefs selects the starting tab once.
 */
package com.talritro.zf.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talritro.zf.R;
import com.talritro.zf.base.BaseFragment;
import com.talritro.zf.common.Common;
import com.talritro.zf.common.LogUtils;
import com.talritro.zf.common.Prefs;
import com.talritro.zf.listener.onTitleBarButtonClickListener;
import com.talritro.zf.viewpagetab.PagerSlidingTabStrip;

import java.util.HashMap;

public class GameListFragment extends BaseFragment implements onTitleBarButtonClickListener, ViewPager.OnPageChangeListener {

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private PageSlidingTabAdapter adapter;
    /**
     * Maps a tab index to the page the adapter built for it. Entries exist only for pages already
     * created, and onDestroyView empties the map and drops it.
     */
    private HashMap<Integer, GameListCategoryFragment> categoryHash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once with the child fragment manager, so the pages are children of this fragment
        // and the same adapter is reused if the view is created again.
        adapter = new PageSlidingTabAdapter(getChildFragmentManager());

        categoryHash = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LogUtils.d("DEBUG00", "[GameListFragment] PageSlidingTabAdapter onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_pagesliding, null);
        tabs = rootView.findViewById(R.id.tabs);
        tabs.setOnPageChangeListener(this);
        pager = rootView.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Turns 4 dp into whole pixels for this display. For example, density 3.0 gives 12 px, and
        // the cast drops any fraction.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title bar is set up again on every resume, and this fragment registers itself to
        // receive its button clicks.
        initTitleBar(TYPE_TITLE_LEFT_DEFAULT | TYPE_TITLE_RIGHT_SETTING, getResources().getString(R.string.gameList_title));
        getTitleBar().setTitleVisibility(View.VISIBLE);
        setOnTitleBarButtonClickListener(this);

        // A stored index above 0 moves to that tab once, for example cur_cate 2 opens tab 2, and
        // then the key is reset. A stored 0 leaves the pager on its current tab.
        if(Prefs.getInt("cur_cate", 0)>0){
            pager.setCurrentItem(Prefs.getInt("cur_cate"));
            LogUtils.d("DEBUG00", "[GameList] 카테고리 위치  : " + Prefs.getInt("cur_cate"));
            //하나의 목록에서 진입했을 경우에는 위치 저장해놓은 것 0으로 초기화
            Prefs.putInt("cur_cate", 0);
        }

        LogUtils.d("DEBUG00", "[GameListFragment] GameListFragment onresume");

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public class PageSlidingTabAdapter extends FragmentPagerAdapter {
        /**
         * The slidingtab array gives both the tab titles and the number of pages.
         */
        private final String[] TITLES = getResources().getStringArray(R.array.slidingtab);

        public PageSlidingTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        /**
         * Called only for a page the pager's FragmentManager does not already hold. Index 0 to 5
         * each builds a page with that index as its category, sends its title-bar clicks here and
         * records it in categoryHash.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    GameListCategoryFragment fragment_total = new GameListCategoryFragment(0);
                    fragment_total.setOnTitleBarButtonClickListener(GameListFragment.this);
                    categoryHash.put(position, fragment_total);
                    return fragment_total;
                case 1:
                    GameListCategoryFragment fragment_action = new GameListCategoryFragment(1);
                    fragment_action.setOnTitleBarButtonClickListener(GameListFragment.this);
                    categoryHash.put(position, fragment_action);
                    return fragment_action;
                case 2:
                    GameListCategoryFragment fragment_shooting = new GameListCategoryFragment(2);
                    fragment_shooting.setOnTitleBarButtonClickListener(GameListFragment.this);
                    categoryHash.put(position, fragment_shooting);
                    return fragment_shooting;
                case 3:
                    GameListCategoryFragment fragment_fighting = new GameListCategoryFragment(3);
                    fragment_fighting.setOnTitleBarButtonClickListener(GameListFragment.this);
                    categoryHash.put(position, fragment_fighting);
                    return fragment_fighting;
                case 4:
                    GameListCategoryFragment fragment_puzzle = new GameListCategoryFragment(4);
                    fragment_puzzle.setOnTitleBarButtonClickListener(GameListFragment.this);
                    categoryHash.put(position, fragment_puzzle);
                    return fragment_puzzle;
                case 5:
                    GameListCategoryFragment fragment_sports = new GameListCategoryFragment(5);
                    fragment_sports.setOnTitleBarButtonClickListener(GameListFragment.this);
                    categoryHash.put(position, fragment_sports);
                    return fragment_sports;
                default:
                    break;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * POSITION_NONE makes every page count as changed after notifyDataSetChanged, so the pager
         * builds them again instead of reusing them.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Only the left title button is handled. It calls leftButton on the page on screen, which
     * opens or closes that page's search bar, and does nothing if the index has no recorded page.
     */
    @Override
    public void onTitleBarButtonClick(View view) {
        int currentFagmentPosition = pager.getCurrentItem();
        LogUtils.d("DEBUG00", "[GameListFragment] onTitleBarButtonClick()");
        switch (view.getId()) {
            case R.id.title_left_btn:
                if (categoryHash.get(currentFagmentPosition) != null) {
                    categoryHash.get(currentFagmentPosition).leftButton();
                }
                break;
        }
    }



    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Selecting the same page again is ignored. Otherwise the page being left has its search mode
     * closed, and then the new index goes into mPrevPosition and the shared Common.cur_cate.
     */
    @Override
    public void onPageSelected(int position) {
        if (mPrevPosition == position)
            return;
        disableEditMode(mPrevPosition);
        mPrevPosition = position;
        Common.cur_cate = position;
        LogUtils.d("DEBUG00", "[GameListFragment] onPageSelected() : " + position);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        categoryHash.clear();
        categoryHash = null;
    }

    /**
     * Finds the page by tab index and does nothing if it has not been created yet.
     */
    public void disableEditMode(int position) {
        if (categoryHash.get(position) != null) {
            categoryHash.get(position).disableEditMode();
        }
    }

}
