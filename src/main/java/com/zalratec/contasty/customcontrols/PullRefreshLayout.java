package com.zalratec.contasty.customcontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one scrolling child. When the child is scrolled to its top, pulling down moves it down by
 * half the finger's travel; releasing once it has moved past the threshold shows the spinner and
 * calls OnRefreshListener.onRefresh(). setRefreshing(false) hides the spinner again.
 */
public class PullRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int THRESHOLD_DP = 64;

    private final ProgressBar spinner;
    private final int touchSlop;
    private final float threshold;
    private OnRefreshListener listener;
    private boolean refreshing = false;
    private boolean dragging = false;
    private float downY;

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = THRESHOLD_DP * getResources().getDisplayMetrics().density;
        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        spinner.setVisibility(View.GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Shows (true) or hides (false) the spinner; while it shows, pulls are ignored.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        if (refreshing) {
            // Drawn above the wrapped child, which was added after it.
            spinner.bringToFront();
        }
    }

    /* The wrapped child: the first child that is not the spinner. */
    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != spinner) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private boolean canChildScrollUp() {
        View target = getTarget();
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || refreshing) {
            return false;
        }
        View target = getTarget();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch; keep the gesture.
                downY = event.getY();
                dragging = false;
                return !canChildScrollUp();
            case MotionEvent.ACTION_MOVE:
                float offset = Math.max(0, event.getY() - downY) / 2;
                if (target != null) {
                    target.setTranslationY(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float pulled = Math.max(0, event.getY() - downY) / 2;
                dragging = false;
                if (target != null) {
                    target.setTranslationY(0);
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pulled >= threshold) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                return true;
        }
        return true;
    }

}
