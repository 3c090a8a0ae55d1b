/*
 * Shows a tabbed pager of category pages, each a FavoritListCategoryFragment. onCreate builds the
 * pager adapter and the map from tab index to page, and onCreateView joins the tab strip, the
 * pager and that adapter. As the adapter creates each page it records the page in categoryHash.
 * The title-bar handler and the page-change handler use that map to reach a page by index: the
 * left title button goes to the page on screen, and leaving a page turns off its edit mode. On
 * resume, a category index saved in Prefs picks the starting tab once.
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

public class FavoritListFragment extends BaseFragment implements onTitleBarButtonClickListener, ViewPager.OnPageChangeListener {

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private PageSlidingTabAdapter adapter;
    private int category;
    /**
     * Maps a tab index to the page the adapter built for it. An index has an entry only after
     * getItem has run for it, and onDestroyView empties the map and drops it.
     */
    private HashMap<Integer, FavoritListCategoryFragment> categoryHash;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager makes the pages belong to this fragment. The adapter is built
        // once here and reused if the view is created again.
        adapter = new PageSlidingTabAdapter(getChildFragmentManager());

        categoryHash = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LogUtils.d("DEBUG00", "[FavoritListFragment] PageSlidingTabAdapter onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_pagesliding, null);
        tabs = rootView.findViewById(R.id.tabs);
        tabs.setOnPageChangeListener(this);
        pager = rootView.findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Turns 4 dp into whole pixels for this display. For example, 4 × density 2.0 gives 8 px,
        // and the cast drops any fraction.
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
        initTitleBar(TYPE_TITLE_LEFT_DEFAULT | TYPE_TITLE_RIGHT_SETTING, getResources().getString(R.string.favorit_title));
        getTitleBar().setTitleVisibility(View.VISIBLE);
        setOnTitleBarButtonClickListener(this);

        // A stored index above 0 moves the pager to that tab once, for example cur_cate 3 opens
        // tab 3, and the key is then reset. A stored 0 means the first tab, which needs no jump.
        if(Prefs.getInt("cur_cate", 0)>0){
            pager.setCurrentItem(Prefs.getInt("cur_cate"));
            LogUtils.d("DEBUG00", "[FavoritList] 카테고리 위치  : " + Prefs.getInt("cur_cate"));
            //하나의 목록에서 진입했을 경우에는 위치 저장해놓은 것 0으로 초기화
            Prefs.putInt("cur_cate", 0);
        }

        LogUtils.d("DEBUG00", "[FavoritListFragment]  FavoritListFragment onresume");

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public class PageSlidingTabAdapter extends FragmentPagerAdapter {
        /**
         * The titles come from the slidingtab array, and its length is also the page count.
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
         * FragmentPagerAdapter calls this only for a page its FragmentManager does not already
         * hold. For each index 0 to 5 it builds a page through newInstance with that index as
         * category and runs init on it. It then sends the page's title-bar clicks back to this
         * fragment and stores the page in categoryHash for the handlers below.
         */
        @Override
        public Fragment getItem(int position) {
            clearStack();
            LogUtils.d("DEBUG00", "[FavoritListFragment] getItem position: " + position);
            switch (position) {
                case 0:
                    FavoritListCategoryFragment fragment_total = FavoritListCategoryFragment.newInstance(0);
                    fragment_total.init();
                    fragment_total.setOnTitleBarButtonClickListener(FavoritListFragment.this);
                    categoryHash.put(position, fragment_total);
                    return fragment_total;
                case 1:
                    FavoritListCategoryFragment fragment_action = FavoritListCategoryFragment.newInstance(1);
                    fragment_action.init();
                    fragment_action.setOnTitleBarButtonClickListener(FavoritListFragment.this);
                    categoryHash.put(position, fragment_action);
                    return fragment_action;
                case 2:
                    FavoritListCategoryFragment fragment_shooting = FavoritListCategoryFragment.newInstance(2);
                    fragment_shooting.init();
                    fragment_shooting.setOnTitleBarButtonClickListener(FavoritListFragment.this);
                    categoryHash.put(position, fragment_shooting);
                    return fragment_shooting;
                case 3:
                    FavoritListCategoryFragment fragment_fighting = FavoritListCategoryFragment.newInstance(3);
                    fragment_fighting.init();
                    fragment_fighting.setOnTitleBarButtonClickListener(FavoritListFragment.this);
                    categoryHash.put(position, fragment_fighting);
                    return fragment_fighting;
                case 4:
                    FavoritListCategoryFragment fragment_puzzle = FavoritListCategoryFragment.newInstance(4);
                    fragment_puzzle.init();
                    fragment_puzzle.setOnTitleBarButtonClickListener(FavoritListFragment.this);
                    categoryHash.put(position, fragment_puzzle);
                    return fragment_puzzle;
                case 5:
                    FavoritListCategoryFragment fragment_sports = FavoritListCategoryFragment.newInstance(5);
                    fragment_sports.init();
                    fragment_sports.setOnTitleBarButtonClickListener(FavoritListFragment.this);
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
         * POSITION_NONE makes the pager treat every page as changed after notifyDataSetChanged, so
         * it builds the pages again instead of keeping the current ones.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Only the left title button is handled. It is passed to the page now on screen, and nothing
     * happens if that index has no recorded page.
     */
    @Override
    public void onTitleBarButtonClick(View view) {
        int currentFagmentPosition = pager.getCurrentItem();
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
     * Selecting the same page again is ignored. Otherwise the page being left has its edit mode
     * turned off, and then the new index is stored in mPrevPosition and in the shared
     * Common.cur_cate.
     */
    @Override
    public void onPageSelected(int position) {
        if (mPrevPosition == position)
            return;
        disableEditMode(mPrevPosition);
        mPrevPosition = position;
        Common.cur_cate = position;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        categoryHash.clear();
        categoryHash = null;
    }

    /**
     * Finds the page by tab index and does nothing if the adapter has not created it yet.
     */
    public void disableEditMode(int position) {
        if (categoryHash.get(position) != null) {
            categoryHash.get(position).disableEditMode();
        }
    }

}
