/*
 * Collects a name, email, phone number and feedback, checks them in turn and posts them along with
 * the app's version name to the feedback URL. Sending runs in an AsyncTask behind a progress
 * dialog that cannot be cancelled. The server's reply text is shown to the user.
 */
package com.zalratec.contasty.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalratec.contasty.R;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class FeedbackActivity extends Activity{

	EditText nameEditText;
	EditText emailEditText;
	EditText feedbackEditText;
	EditText phoneEditText;
	ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_layout);

		nameEditText = (EditText) findViewById(R.id.name_editText);
		emailEditText = (EditText) findViewById(R.id.emailid_edittext);
		phoneEditText = (EditText) findViewById(R.id.phone_edittext);
		feedbackEditText = (EditText) findViewById(R.id.feedback_edittext);

		// The scale animation plays on the send button at every tap, whether or not the form
		// passes its checks.
		final Animation animScale = AnimationUtils.loadAnimation(this, R.anim.anim_scale);
		final Animation animSlide = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_bottom);
		final Animation animSlideTop = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_top);

		LinearLayout slideTop = (LinearLayout) findViewById(R.id.widget_feeback_top);
		LinearLayout slideBottom = (LinearLayout) findViewById(R.id.widget_feeback_bottom);

		slideTop.startAnimation(animSlideTop);
		Button sendFeedbackBtn = (Button) findViewById(R.id.send_feedback_btn);
		Button backBtn = (Button) findViewById(R.id.back_btn);

		slideBottom.startAnimation(animSlide);
		sendFeedbackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, showing its message. The
				// email format is tested only once the field is non-empty. Values are not trimmed,
				// so a field holding only spaces passes.
				if (nameEditText.getText().toString().equals(""))
					CUtils.onFieldsBlank(FeedbackActivity.this, getResources().getString(R.string.enter_name));
				else if (emailEditText.getText().toString().equals(""))
					CUtils.onFieldsBlank(FeedbackActivity.this, getResources().getString(R.string.enter_email));
				else if (!isValidEmail(emailEditText.getText().toString()))
					CUtils.onFieldsBlank(FeedbackActivity.this, getResources().getString(R.string.enter_valid_emailid));
				else if (phoneEditText.getText().toString().equals(""))
					CUtils.onFieldsBlank(FeedbackActivity.this, getResources().getString(R.string.enter_phone_number));
				else if (feedbackEditText.getText().toString().equals(""))
					CUtils.onFieldsBlank(FeedbackActivity.this, getResources().getString(R.string.enter_feedback));
				else{
					Map<String,String> params = new HashMap<String,String>();
					// Stays "?" if the package info cannot be found.
					String versionName = "?";
					try {
						String pkg = getPackageName();
						versionName = getPackageManager().getPackageInfo(pkg, 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
					}
					params.put("feedbackfrom","Contasty");
					params.put("appvesrion",versionName);
					params.put("feedbackpersonname", nameEditText.getText().toString());
					params.put("email", emailEditText.getText().toString());
					params.put("phoneno",phoneEditText.getText().toString());
					params.put("message",feedbackEditText.getText().toString());
					new AsyncTaskDataSendToServer().execute(params);
				}
				v.startAnimation(animScale);
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class AsyncTaskDataSendToServer extends AsyncTask<Map<String, String>, Void, String> {
		JSONArray jsonResponse;
		String feedbackResponse;
		@Override
		protected void onPreExecute() {
			// A new dialog is made for each send and shown before the request starts.
			progressDialog = new ProgressDialog(FeedbackActivity.this);
			progressDialog.setMessage("Please wait...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Map<String, String>... objects) {
			try {
				// The reply is stored in a field while doInBackground returns null, and
				// onPostExecute reads that field. An IOException leaves the field null, so no
				// message appears.
				feedbackResponse=HttpUtility.getFeedbackResponse(com.zalratec.contasty.utils.CConstantVariables.sendFeedbackUrl,objects[0],FeedbackActivity.this,0);
			} catch (IOException e) {
				Log.i("Error",e.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if(feedbackResponse!=null){
				CUtils.setMessage(FeedbackActivity.this, feedbackResponse);
				// Only the feedback text is cleared, leaving the name, email and phone ready for
				// another send.
				feedbackEditText.setText("");
			}
			progressDialog.dismiss();
		}
	}

	private boolean isValidEmail(String email) {
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();

	}
}
