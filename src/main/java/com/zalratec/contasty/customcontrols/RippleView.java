/*
 * A clickable RelativeLayout that holds back its click until a short ripple has played.
 * onTouchEvent starts the animation on a release inside the bounds. The frame Runnable then
 * advances the shared timer every FRAME_RATE ms and repaints, and dispatchDraw draws the circle
 * from that timer over the children. The last frame resets the state and calls performClick.
 * Detaching cancels any pending frame.
 */
package com.zalratec.contasty.customcontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A clickable container. A touch released inside it grows a translucent circle from the touch
 * point over the whole view, and the click is performed when the ripple ends. The container takes
 * every touch itself, so its children never receive them.
 */
public class RippleView extends RelativeLayout {

    /**
     * Both values are milliseconds: a 200 ms ripple drawn in 10 ms steps gives 20 frames.
     */
    private static final int DURATION = 200;
    private static final int FRAME_RATE = 10;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean animationRunning = false;
    private int timer = 0;
    private float x, y, radiusMax;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            timer++;
            // With these constants this becomes true on the 20th tick, 200 ms after the release.
            // animationRunning is cleared first, so the final invalidate draws no circle.
            if (timer * FRAME_RATE >= DURATION) {
                animationRunning = false;
                timer = 0;
                invalidate();
                performClick();
            } else {
                invalidate();
                postDelayed(this, FRAME_RATE);
            }
        }
    };

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.WHITE);
        paint.setAlpha(90);
        setClickable(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        // A ripple starts only on a release within the bounds and only when none is running, so
        // several taps within 200 ms give one click.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !animationRunning
                && event.getX() >= 0 && event.getX() <= getWidth()
                && event.getY() >= 0 && event.getY() <= getHeight()) {
            x = event.getX();
            y = event.getY();
            // The final radius is the view's larger side, e.g. 300 for a 300x120 view.
            radiusMax = Math.max(getWidth(), getHeight());
            animationRunning = true;
            timer = 0;
            invalidate();
            postDelayed(frame, FRAME_RATE);
        }
        // Consumes every event, DOWN included, so the later UP still arrives here.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (animationRunning) {
            // The radius grows linearly; at timer 10 with a 300 px maximum it is 300*10*10/200 =
            // 150.
            canvas.drawCircle(x, y, radiusMax * timer * FRAME_RATE / DURATION, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending frame, so neither the animation nor the click runs after the view has
        // left its window.
        removeCallbacks(frame);
        animationRunning = false;
        timer = 0;
    }

}
