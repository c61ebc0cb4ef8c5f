package com.zalratec.contasty.customcontrols;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a reference time as "N minutes ago" and rewrites the text every minute while attached.
 */
public class RelativeTimeTextView extends TextView {

    private long referenceTime;

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            updateText();
            postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
        }
    };

    public RelativeTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param referenceTime time in milliseconds since the epoch
     */
    public void setReferenceTime(long referenceTime) {
        this.referenceTime = referenceTime;
        updateText();
        if (isAttachedToWindow()) {
            removeCallbacks(updater);
            postDelayed(updater, DateUtils.MINUTE_IN_MILLIS);
        }
    }

    private void updateText() {
        setText(DateUtils.getRelativeTimeSpanString(referenceTime, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Nothing to keep current until a reference time has been set.
        if (referenceTime != 0) {
            updateText();
            removeCallbacks(updater);
            postDelayed(updater, DateUtils.MINUTE_IN_MILLIS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(updater);
    }

}
