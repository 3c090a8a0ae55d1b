/*
 * Builds one text tab per pager page inside a horizontally scrolling strip and keeps it in step
 * with the pager. setViewPager registers the strip as a page-change listener and creates the tabs,
 * and a tab tap calls setCurrentItem. onPageSelected recolours and scrolls the strip before
 * passing the event on. The delegate only receives events, and it may be set before or after
 * setViewPager.
 */
package com.talritro.zf.viewpagetab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.talritro.zf.R;

/**
 * A scrolling row of the pager's page titles. Tapping a title shows its page, the title of the page
 * on screen is marked, and page changes are handed on to the listener given to
 * setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        // A HorizontalScrollView holds a single child, so all tabs go into this one LinearLayout.
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    /**
     * The pager needs its adapter already set; the tabs reflect the adapter's count and titles at
     * this moment only.
     */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(this);
        // Clears the tabs of an earlier call, so they are not doubled.
        tabsContainer.removeAllViews();
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(32, 0, 32, 0);
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // No onPageSelected arrives for the page already showing, so the starting tab is coloured
        // here.
        markTab(pager.getCurrentItem());
    }

    private void markTab(int selected) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(ContextCompat.getColor(getContext(), i == selected ? R.color.tab_active_color : R.color.tab_inactive_color));
        }
    }

    @Override
    public void onPageSelected(int position) {
        markTab(position);
        // Brings the selected tab's left edge to the strip's left edge, as far as the scroll range
        // allows.
        smoothScrollTo(tabsContainer.getChildAt(position).getLeft(), 0);
        if (delegate != null) delegate.onPageSelected(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (delegate != null) delegate.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (delegate != null) delegate.onPageScrollStateChanged(state);
    }
}
