/*
 * Shows an about screen. onCreate reads the installed version name, fills the labels through
 * setAboutUsData, and wires each tappable view to a method that hands off to another app with an
 * implicit Intent. The page and follow methods each try a specific target first and fall back to a
 * general one, while sharing has no fallback. setAlpha is a separate fade helper.
 */
package com.zalratec.contasty.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.zalratec.contasty.R;
import com.zalratec.contasty.customcontrols.RippleView;

public class AboutusActivity extends Activity {

	TextView tvterms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// "?" is what the label shows when the package lookup throws, giving "Contasty: ?".
		String versionName = "?";
		try {
			String packageName = this.getPackageName();
			versionName = this.getPackageManager()
					.getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		// The layout must be set before findViewById and setAboutUsData, which look up views in
		// it.
		setContentView(R.layout.about_us_layout);

		TextView versionNameTextView = (TextView) findViewById(R.id.version_name);
		versionNameTextView.setText("Contasty: " + versionName);
		setAboutUsData();

		RippleView rippleView = (RippleView) findViewById(R.id.back_btn);
		RippleView rippleShare = (RippleView) findViewById(R.id.share);
		RippleView rippleFb = (RippleView) findViewById(R.id.fb);
		RippleView rippleGplus = (RippleView) findViewById(R.id.gplus);
		RippleView rippleTwitter = (RippleView) findViewById(R.id.twitter);
		rippleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rippleShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareThisApp();
			}
		});
		rippleFb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				likeUsOnFacebook(AboutusActivity.this);
			}
		});
		rippleGplus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				followOnGooglePlus();
			}
		});
		rippleTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				followOnTwitter();
			}
		});

		tvterms = (TextView) findViewById(R.id.tvterms);
		tvterms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ACTION_VIEW on an http URI lets the user's browser open the terms page.
				Uri uriUrl = Uri.parse("http://contest-app.example/terms.asp");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			}
		});
	}

	public void setAboutUsData() {
		TextView share_text = (TextView) findViewById(R.id.share_text);
		TextView facebook_text = (TextView) findViewById(R.id.facebook_text);
		TextView google_plus_text = (TextView) findViewById(R.id.google_plus_text);
		TextView titleTV = (TextView) findViewById(R.id.title_text);
		TextView twitter_text = (TextView) findViewById(R.id.twitter_text);
		titleTV.setText(R.string.about_us);
		share_text.setText(R.string.share_this_app);
		facebook_text.setText(R.string.like_us_on_facebook);
		google_plus_text.setText(R.string.follow_on_google_plus);
		twitter_text.setText(R.string.follow_on_twitter);
	}

	/**
	 * Sends a plain-text share message through ACTION_SEND. If no app can take it, the exception
	 * is caught and the tap does nothing.
	 */
	public void shareThisApp() {
		try {
			String shareMessage = "Contasty creates fun contests where my friends and family can vote. Give it a try! Get it now: http://go.publisher.example/app";
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
			startActivity(sendIntent);
		}catch (Exception ex){

		}
	}

	/**
	 * Opens the page in its native app through its custom URI scheme. When startActivity throws
	 * because nothing handles that scheme, it opens the web page instead.
	 */
	public void likeUsOnFacebook(Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
			context.startActivity(intent);
		} catch (Exception e) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://facebook.com/exampleapp")));
		}
	}

	public void followOnTwitter() {
		Intent intent;
		try {
			// get the Twitter app if possible
			this.getPackageManager().getPackageInfo("com.twitter.android", 0);
			// Reached only when the package lookup did not throw, so the app-specific URI and the
			// NEW_TASK flag are used only on this path.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=0000000000"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (Exception e) {
			// no Twitter app, revert to browser
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleapp"));
		}
		startActivity(intent);
	}

	/**
	 * setPackage pins the intent to one app. If that app is absent, startActivity throws, and the
	 * catch resends the same URL without a package so any handler, such as a browser, can show it.
	 */
	public void followOnGooglePlus() {
		try {
			startActivity(new Intent("android.intent.action.VIEW",
					Uri.parse("https://plus.google.com/000000000000000000000/about"))
					.setPackage("com.google.android.apps.plus"));
		} catch (Exception e) {
			startActivity(new Intent("android.intent.action.VIEW",
					Uri.parse("https://plus.google.com/000000000000000000000/about")));
		}
	}

	/**
	 * Because of REVERSE with one repeat, the fade plays 0 to 1 after a 20 ms offset, then plays
	 * once backwards from 1 to 0.
	 */
	public void setAlpha(View v) {
		// Animate the view v from 0 to fully visible
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(1);
		// Views that are neither a TextView nor a Button are left unanimated.
		if (v instanceof TextView) {
			((TextView) v).startAnimation(anim);
		} else if (v instanceof Button) {
			((Button) v).startAnimation(anim);
		}
	}
}
