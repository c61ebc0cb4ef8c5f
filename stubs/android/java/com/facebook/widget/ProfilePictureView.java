// Stand-in for the Facebook SDK 3.x widget.ProfilePictureView: an image view that shows a plain
// grey placeholder for the profile id it is given (no picture is fetched from Facebook).
package com.facebook.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProfilePictureView extends ImageView {

    public ProfilePictureView(Context context) {
        super(context);
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfilePictureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setProfileId(String profileId) {
        setImageDrawable(new ColorDrawable(0xFFCCCCCC));
    }
}
