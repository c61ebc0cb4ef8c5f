/*
 * Builds one ImageView tab per ViewPager page inside a horizontally scrolling LinearLayout and
 * keeps the highlight in step with the pager. setViewPager clears old tabs, registers a
 * page-change listener and fills the strip. Tab clicks and page changes both end in selectTab,
 * which marks one tab selected, dims the others and scrolls the selected tab into view. The pager
 * needs its adapter set before setViewPager, and that adapter must be an
 * ActionTabsViewPagerAdapter.
 */
package com.zalratec.contasty.misc;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Tab strip over a ViewPager whose adapter is an ActionTabsViewPagerAdapter: one icon tab per page
 * (getDrawableId(position)). Tapping a tab selects its page; the selected tab follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Converted to pixels with the screen density, e.g. 12 dp becomes 36 px at density 3.
     */
    private static final int TAB_PADDING_DP = 12;
    /**
     * Alpha for every tab except the selected one.
     */
    private static final float UNSELECTED_ALPHA = 0.6f;

    private final LinearLayout tabStrip;
    private boolean distributeEvenly;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the viewport width when the tabs are narrower, which the weighted
        // equal layout relies on.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * When true the tabs share the strip's width equally. Call before setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so calling this again does not duplicate them.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    selectTab(position);
                }
            });
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (TAB_PADDING_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView tab = new ImageView(getContext());
            // A different PagerAdapter type throws ClassCastException here, and a null adapter
            // already fails at getCount.
            tab.setImageResource(((ActionTabsViewPagerAdapter) adapter).getDrawableId(i));
            tab.setPadding(padding, padding, padding, padding);
            // A final copy of the loop index, so each click listener keeps its own page.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Even mode uses zero width with weight 1, so each tab gets an equal share, e.g. a
            // quarter of the strip each for four pages.
            LinearLayout.LayoutParams lp = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabStrip.addView(tab, lp);
        }
        // Highlights the current page at once, because onPageSelected fires only on later changes.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View tab = tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            tab.setAlpha(i == position ? 1f : UNSELECTED_ALPHA);
        }
        // getChildAt gives null for an out-of-range position, e.g. when there are no pages, and
        // the scroll is then skipped.
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // Scrolls the tab's left edge toward the strip's left edge, limited by the scroll
            // range.
            smoothScrollTo(selected.getLeft(), 0);
        }
    }

}
