package com.zalratec.contasty.misc;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * ViewPager that, with fading enabled, cross-fades the two pages in view while sliding. The pager
 * adapter registers each page object with setObjectForPosition from its getItem.
 */
public class TransitionViewPager extends ViewPager {

    private boolean fadeEnabled = false;
    private final HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

    public TransitionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public boolean getFadeEnabled() {
        return fadeEnabled;
    }

    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }

    /* The child view the adapter shows for the object registered at position, or null. */
    private View findViewFromObject(int position) {
        Object object = objects.get(position);
        if (object == null || getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (getAdapter().isViewFromObject(child, object)) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        if (!fadeEnabled) {
            return;
        }
        View left = findViewFromObject(position);
        View right = findViewFromObject(position + 1);
        if (left != null) {
            left.setAlpha(1 - offset);
        }
        if (right != null) {
            right.setAlpha(offset);
        }
    }

}
