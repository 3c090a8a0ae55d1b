/*
 * Hosts the play list as tabbed pages, one PlayListCategoryFragment per category, in a ViewPager
 * with a PagerSlidingTabStrip. The tab titles and page count come from the slidingtab string
 * array. Each page is registered in categoryHash by position, so title-bar clicks can reach the
 * page that is currently shown. Switching tabs closes edit mode on the page being left. On resume,
 * a category index saved in Prefs reopens that tab once.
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

public class PlayListFragment extends BaseFragment implements ViewPager.OnPageChangeListener, onTitleBarButtonClickListener {

	private PageSlidingTabAdapter adapter;
	private ViewPager pager;
	private PagerSlidingTabStrip tabs;

	private int category;
	private HashMap<Integer, PlayListCategoryFragment> categoryHash;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Child fragment manager, because the pages are nested inside this fragment.
		adapter = new PageSlidingTabAdapter(getChildFragmentManager());
		categoryHash = new HashMap<>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.d("DEBUG00", "[PlayListFragment] PageSlidingTabAdapter onCreateView");

		View view = inflater.inflate(R.layout.fragment_pagesliding, null);

		tabs = view.findViewById(R.id.tabs);
		tabs.setOnPageChangeListener(this);

		pager = view.findViewById(R.id.pager);
		pager.setAdapter(adapter);

		// Converts 4dp to pixels for the current screen; at density 2.0 this gives 8 pixels.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		tabs.setViewPager(pager);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		initTitleBar(TYPE_TITLE_LEFT_DEFAULT | TYPE_TITLE_RIGHT_SETTING, getResources().getString(R.string.gameList_title));
		getTitleBar().setTitleVisibility(View.VISIBLE);
		setOnTitleBarButtonClickListener(this);
		// A saved category above 0 selects that tab and is then reset to 0, so the jump happens
		// only on this resume.
		if (Prefs.getInt("cur_cate", 0) > 0) {
			pager.setCurrentItem(Prefs.getInt("cur_cate"));
			LogUtils.d("DEBUG00", "[PlayList] 카테고리 위치  : " + Prefs.getInt("cur_cate"));
			Prefs.putInt("cur_cate", 0);
		}

		LogUtils.d("DEBUG00", "[PlayListFragment]  PlayListFragment onresume");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public class PageSlidingTabAdapter extends FragmentPagerAdapter {
		/**
		 * Loaded when the adapter is constructed in onCreate, where getResources() is already
		 * usable; its length sets the number of tabs.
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

		@Override
		public Fragment getItem(int position) {
			// Only positions 0 through 5 produce a page. Each case builds the fragment for the
			// category equal to its position, calls init() so that the category field is read from
			// the arguments, routes title-bar clicks back to this fragment, and registers the page
			// in categoryHash. Any other position returns null.
			clearStack();
			LogUtils.d("DEBUG00", "[PlayListFragment] getItem position: "+position);
			switch (position) {
				case 0: {
					PlayListCategoryFragment f = PlayListCategoryFragment.newInstance(0);
					f.init();
					f.setOnTitleBarButtonClickListener(PlayListFragment.this);
					categoryHash.put(position, f);
					return f;
				}
				case 1: {
					PlayListCategoryFragment f = PlayListCategoryFragment.newInstance(1);
					f.init();
					f.setOnTitleBarButtonClickListener(PlayListFragment.this);
					categoryHash.put(position, f);
					return f;
				}
				case 2: {
					PlayListCategoryFragment f = PlayListCategoryFragment.newInstance(2);
					f.init();
					f.setOnTitleBarButtonClickListener(PlayListFragment.this);
					categoryHash.put(position, f);
					return f;
				}
				case 3: {
					PlayListCategoryFragment f = PlayListCategoryFragment.newInstance(3);
					f.init();
					f.setOnTitleBarButtonClickListener(PlayListFragment.this);
					categoryHash.put(position, f);
					return f;
				}
				case 4: {
					PlayListCategoryFragment f = PlayListCategoryFragment.newInstance(4);
					f.init();
					categoryHash.put(position, f);
					f.setOnTitleBarButtonClickListener(PlayListFragment.this);
					return f;
				}
				case 5: {
					PlayListCategoryFragment f = PlayListCategoryFragment.newInstance(5);
					f.init();
					categoryHash.put(position, f);
					f.setOnTitleBarButtonClickListener(PlayListFragment.this);
					return f;
				}
			}
			return null;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager treat every page as changed whenever the
			// adapter is notified, so the pages get recreated.
			return POSITION_NONE;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Reselecting the current tab does nothing. Otherwise edit mode is closed on the page
		// being left before the new position is recorded.
		if(mPrevPosition == position) {
			return;
		}

		disableEditMode(mPrevPosition);
		mPrevPosition = position;
		Common.cur_cate = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onTitleBarButtonClick(View v) {
		// Only the left button is handled. The current page may not be in categoryHash yet, so the
		// lookup is null-checked.
		int currentPosition = pager.getCurrentItem();
		switch (v.getId()) {
			case R.id.title_left_btn:
				if(categoryHash.get(currentPosition)!=null)
					categoryHash.get(currentPosition).leftButton();
				break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the references to the page fragments once the view hierarchy is gone.
		categoryHash.clear();
		categoryHash = null;
	}

	/**
	 * Does nothing when no page has been registered for the given position.
	 */
	public void disableEditMode(int position) {
		if(categoryHash.get(position)!=null) {
			categoryHash.get(position).disableEditMode();
		}
	}
}
