/*
 * Shows the invite layout and, when the activity is created, plays the slide-in-from-top animation
 * on the invite widget.
 */
package com.zalratec.contasty.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.zalratec.contasty.R;

public class LoginInviteActivity extends Activity {
	Animation screenSlideBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_invite);

		// The animation is loaded fresh on each creation and started right after the layout is
		// set.
		screenSlideBottom = AnimationUtils.loadAnimation(this,
				R.anim.anim_slide_in_top);

		LinearLayout slideBottom = (LinearLayout) findViewById(R.id.widget_invite);
		slideBottom.startAnimation(screenSlideBottom);
	}
}
