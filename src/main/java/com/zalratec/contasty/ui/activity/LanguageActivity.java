/*
 * Lets the user pick Hindi or English, then forwards them to the screen the launching intent asks
 * for. onCreate records that the language step ran, wires the two language buttons, sets English
 * as the starting language and keeps the "Intent" extra for the Next button. Each language tap
 * switches the locale through CUtils.changeLang and calls onResume, which reloads the three
 * visible texts in the new language. gotoMainActivity then chooses the destination.
 */
package com.zalratec.contasty.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.zalratec.contasty.R;
import com.zalratec.contasty.ui.services.GetFacebookFriends;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.MyApplication;

public class LanguageActivity extends Activity{

	Button nextButton;
	Animation screenSlideBottom;
	TextView disscussDebate,selectLanguage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		disscussDebate= (TextView)findViewById(R.id.discussdebate);
		selectLanguage= (TextView)findViewById(R.id.selectlanguage);
		nextButton= (Button)findViewById(R.id.next);
		// Stored when the screen opens, before any language is picked.
		CUtils.saveStringData(this, "setLanguage", "language");
		// Slide from Top to Down Animation
		screenSlideBottom = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_top);
		LinearLayout slideBottom = (LinearLayout) findViewById(R.id.widget_language);
		slideBottom.startAnimation(screenSlideBottom);


		// The extra is itself an Intent carrying the original target. Its data and its Screen and
		// sendToCreateContestScreen values drive gotoMainActivity.
		final Intent intent = (Intent)getIntent().getExtras().get("Intent");
		getChangeLanguage();
		// English is applied on every create, so the screen starts in English whatever was chosen
		// before.
		CUtils.changeLang(this,"en");

		Button nextButton = (Button) findViewById(R.id.next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMainActivity(intent);
				finish();
			}
		});
	}
	/**
	 * Reads the texts again from resources, so they follow the locale set by changeLang; the click
	 * handlers call it directly for that reason.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		disscussDebate.setText(getResources().getString(R.string.discuss_debate_seek_opinion_and_compare));
		selectLanguage.setText(getResources().getString(R.string.selectlanguage));
		nextButton.setText(getResources().getString(R.string.nextafterlanguageselect));
	}
	private void getChangeLanguage(){
		final  Button hindi =(Button) findViewById(R.id.hindi);
		final  Button english =(Button) findViewById(R.id.english);
		hindi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hindi.setBackgroundResource(R.drawable.ic_radio_active);
				english.setBackgroundResource(R.drawable.ic_radio_normal);
				MyApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("language").setAction("hindi").build());
				CUtils.changeLang(LanguageActivity.this, "hi");
				onResume();
			}

		});
		english.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hindi.setBackgroundResource(R.drawable.ic_radio_normal);
				english.setBackgroundResource(R.drawable.ic_radio_active);
				MyApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("language").setAction("english").build());
				CUtils.changeLang(LanguageActivity.this,"en");
				onResume();
			}
		});
	}
	public void gotoMainActivity(Intent intent) {

		// The checks run in this order and only the first match acts, so a Web_View_Screen intent
		// opens the web view even when it also carries data.
		if(intent.getIntExtra("Screen", 0) == CConstantVariables.Web_View_Screen){
			Intent goToWebView = new Intent(this, ActWebView.class);
			goToWebView.setData(intent.getData());
			goToWebView.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			goToWebView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(goToWebView);
		}else if (intent.getData() != null) {
			CConstantVariables.listFacebookComments.clear();
			CConstantVariables.totalComments = "0";
			CConstantVariables.lastTableIdForComments = "";
			Intent goToHome = new Intent(this, MainActivity.class);
			Uri intentData = intent.getData();
			CUtils.deleteNotificationData(this, intentData.toString());
			goToHome.setData(intentData);
			goToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			goToHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(goToHome);
		}else if (intent.getIntExtra("sendToCreateContestScreen", 0) == 1) {
			Intent goToHome = new Intent(this, MainActivity.class);
			goToHome.putExtra("sendToCreateContestScreen", 1);
			goToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			goToHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(goToHome);
		}
		else if(intent.getIntExtra("Screen", 0) == CConstantVariables.InviteFriends_Screen){
			Intent inviteIntent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
					.setMessage(getString(R.string.invitation_message))
					.setDeepLink(Uri.parse(getString(R.string.invitation_deep_link)))
					.build();
			startActivityForResult(inviteIntent, 1);
		}
		else {
			Intent goToHome = new Intent(this, MainActivity.class);
			goToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			goToHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// When offline, home opens without the server fetch and without starting the
			// GetFacebookFriends service.
			if (CUtils.isConnected(this)) {
				CUtils.FetchAllRecordsFromServer(getApplicationContext(), 0);
				Intent getFacebookFriends = new Intent(getApplicationContext(), GetFacebookFriends.class);
				startService(getFacebookFriends);
			}
			startActivity(goToHome);
		}
	}
}
