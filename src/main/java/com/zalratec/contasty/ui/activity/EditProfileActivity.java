/*
 * Lets the user edit a profile passed in as the "currentUser" extra and saves it to the server.
 * onCreate fills the form and the gender spinner from that user. The save button and back
 * navigation both run validateAndSaveUserInfo, which copies the form into editedUserInfo,
 * validates it and posts it from an AsyncTask. A "1" result hands the saved user back to the
 * caller with RESULT_OK. A "0" result starts a sign-in task that repeats the save on success. The
 * screen closes when the save or the sign-in finishes, but stays open while validation fails.
 */
package com.zalratec.contasty.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.UserInfo;
import com.zalratec.contasty.customcontrols.ContastyCustomButton;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class EditProfileActivity extends Activity{

    EditText phone_edittxt, email_edittxt,livingcity_editText,name_edittxt,website_edittxt,
            bio_edittxt;
    Spinner spinner;
    /**
     * editedUserInfo holds the values last read from the form and is reused by the sign-in retry.
     * saveduserinfo is the user sent by the running save and is returned to the caller on success.
     */
    UserInfo editedUserInfo,currentUser,saveduserinfo ;
    Button save_btn;
    ArrayAdapter<CharSequence> adapter;

    Animation screenSlideBottom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_edit_profile);

        screenSlideBottom = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_top);
        LinearLayout slideBottom = (LinearLayout) findViewById(R.id.widget_feeback_top);
        slideBottom.startAnimation(screenSlideBottom);

        ContastyCustomButton rippleView = (ContastyCustomButton) findViewById(R.id.back_btn);

        rippleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The caller must supply this extra, because every field below is filled from it.
        currentUser = getIntent().getParcelableExtra("currentUser");
        spinner = (Spinner) findViewById(R.id.spinner);
        adapter = ArrayAdapter.createFromResource(this, R.array.gender_arrays,
                android.R.layout.simple_list_item_1);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setPrompt("GENDER");
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        name_edittxt = (EditText) findViewById(R.id.name_edittxt);
        website_edittxt = (EditText) findViewById(R.id.website_edittxt);
        bio_edittxt = (EditText) findViewById(R.id.bio_edittxt);
        email_edittxt = (EditText) findViewById(R.id.email_edittxt);
        phone_edittxt = (EditText) findViewById(R.id.phone_edittxt);
        livingcity_editText = (EditText) findViewById(R.id.livingcity_editText);

        name_edittxt.setText(currentUser.getName());
        website_edittxt.setText(currentUser.getWebsite());
        bio_edittxt.setText(currentUser.getBio());
        email_edittxt.setText(currentUser.getEmail());
        phone_edittxt.setText(currentUser.getPhone());
        livingcity_editText.setText(currentUser.getCity());
        // Gender maps to spinner positions as "M" to 1, "F" to 2 and anything else to 0.
        // validateAndSaveUserInfo maps them back the same way, with 0 giving "".
        if (currentUser.getGender().equals("M"))
            spinner.setSelection(1);
        else if (currentUser.getGender().equals("F"))
            spinner.setSelection(2);
        else
            spinner.setSelection(0);
        save_btn = (Button) findViewById(R.id.save_btn);
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndSaveUserInfo();
            }
        });

    }

    /**
     * Builds a fresh UserInfo from the form on every call, so editedUserInfo matches the latest
     * save attempt.
     */
    private void validateAndSaveUserInfo() {
        editedUserInfo = new UserInfo();
        editedUserInfo.setName(name_edittxt.getText().toString());
        editedUserInfo.setBio(bio_edittxt.getText().toString());
        editedUserInfo.setCity(livingcity_editText.getText().toString());
        editedUserInfo.setWebsite(website_edittxt.getText().toString());
        int positionSelected = (spinner.getSelectedItemPosition());
        if (positionSelected == 1) {
            editedUserInfo.setGender("M");
        } else if (positionSelected == 2) {
            editedUserInfo.setGender("F");
        } else {
            editedUserInfo.setGender("");
        }
        editedUserInfo.setEmail(email_edittxt.getText().toString());
        editedUserInfo.setPhone(phone_edittxt.getText().toString());
        // When validation fails, nothing is sent and the screen stays open with an error on the
        // offending field.
        if (validateProfileInput(editedUserInfo)) {
            saveUserInformation(editedUserInfo);
        }
    }


    private void saveUserInformation(final UserInfo info) {
        new AsyncTask<UserInfo, String, String>() {
            ProgressDialog progressDialog;
            @Override
            protected void onPreExecute() {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(EditProfileActivity.this);

                    progressDialog.setMessage("Please wait...");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);

                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }

            @Override
            protected String doInBackground(UserInfo... params) {
                // Set here on the worker thread and read in onPostExecute, which AsyncTask runs on
                // the UI thread after this method returns.
                saveduserinfo = params[0];

                // Stays "-1" when the response is null or when the request or parsing throws, and
                // onPostExecute then shows operationFailed.
                String result = "-1";
                Map<String, String> param = new HashMap<String, String>();
                param.put("username", saveduserinfo.getName());
                param.put("websiteurl", saveduserinfo.getWebsite());
                param.put("bioinfo", saveduserinfo.getBio());
                param.put("emailadd", saveduserinfo.getEmail());
                param.put("phoneno", saveduserinfo.getPhone());
                param.put("gender", saveduserinfo.getGender());
                param.put("livingcity", saveduserinfo.getCity());
                String requestURL = CConstantVariables.editUserProfile;

                try {
                    JSONArray jsonArrayResponse = HttpUtility.sendPostRequest(requestURL, param, getApplicationContext(), 1);
                    if (jsonArrayResponse != null) {
                        // Only the last object's "Result" is read. For a response of three
                        // objects, that is index 2.
                        result = jsonArrayResponse.getJSONObject(jsonArrayResponse.length() - 1).getString("Result");
                    }
                } catch (Exception e) {
                }
                return result;

            }

            @Override
            protected void onPostExecute(String result) {
                progressDialog.dismiss();
                // The intent carries data only on success. For every other result setResult is not
                // called here, so the caller gets the default canceled result.
                Intent i=new Intent();
                if (result.equals("1")) {
                    Toast.makeText(getApplicationContext(), R.string.successfullyUpdated, Toast.LENGTH_LONG).show();
                    i.putExtra("savedUser",saveduserinfo);
                    setResult(Activity.RESULT_OK,i);
                } else if (result.equals("4")) {
                    Toast.makeText(getApplicationContext(), R.string.operationFailed, Toast.LENGTH_LONG).show();
                } else if (result.equals("3")) {
                    Toast.makeText(getApplicationContext(), R.string.wrongInput, Toast.LENGTH_LONG).show();
                } else if (result.equals("2")) {
                    Toast.makeText(getApplicationContext(), R.string.operationFailed, Toast.LENGTH_LONG).show();
                }
                // not logged in on the server: sign in again, then retry the save
                else if (result.equals("0")) {
                    // Signs in again with the stored login details. The return below skips
                    // finish() so the screen stays open until the retry ends.
                    Map<String,String> params= CUtils.getLoginDetails(getApplicationContext());
                    new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), R.string.operationFailed, Toast.LENGTH_LONG).show();

                }
                // The screen closes on every other outcome; for "0" the sign-in task's retry or
                // failure closes it. RESULT_OK with "savedUser" is set only for "1".
                finish();

            }
        }.execute(info);
    }


    /**
     * Checks the fields in order and stops at the first failure, so only one error shows at a
     * time. The name must be 1–100 characters. Website and email may be at most 100, bio at most
     * 200 and city at most 50. A non-empty email must match the email pattern, and a non-empty
     * phone must be exactly 10 characters. For example, a phone of "12345" fails with err_phone,
     * while an empty phone passes.
     */
    boolean validateProfileInput(UserInfo info) {
        if ((info.getName().equals("")) || (info.getName().length() > 100)) {
            name_edittxt.setError(getString(R.string.err_user_name));
        } else if (info.getWebsite().length() > 100) {
            website_edittxt.setError(getString(R.string.err_website));
        } else if (info.getBio().length() > 200) {
            bio_edittxt.setError(getString(R.string.err_bio));
        } else if (info.getEmail().length() > 100) {
            email_edittxt.setError(getString(R.string.err_email));
        } else if (info.getEmail().length() > 0 && !isValidEmail(info.getEmail())) {
            email_edittxt.setError(getString(R.string.err_email2));
        } else if (info.getPhone().length() > 0 && info.getPhone().length() != 10) {
            phone_edittxt.setError(getString(R.string.err_phone));
        } else if (info.getCity().length() > 50) {
            livingcity_editText.setError(getString(R.string.err_city));
        } else {
            return true;
        }
        return false;
    }


    public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Back navigation saves instead of leaving. A valid form is posted and the screen closes when
     * that finishes, while an invalid form keeps the user here with the field error.
     */
    @Override
    public void onBackPressed() {
        validateAndSaveUserInfo();
    }

    /**
     * Signs in again with the stored credentials. On "1" it repeats the save using editedUserInfo,
     * the values last read from the form; otherwise the screen closes unsaved.
     */
    private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {
        /**
         * Stays "0" when the request throws or returns nothing, and onPostExecute then closes the
         * screen.
         */
        String result = "0";

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Map<String, String>... params) {
            try {
                JSONArray jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, params[0], getApplicationContext(), CConstantVariables.Login_Screen);
                if (jsonResponse != null) {
                    // Each object that has "Result" overwrites the value, so the last readable one
                    // wins. Objects without it are skipped.
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        try {
                            result = jsonResponse.getJSONObject(i).getString("Result");
                        } catch (JSONException e) {

                        }

                    }

                }
            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            // Calls saveUserInformation directly and skips validation, since editedUserInfo
            // already passed it.
            if (s.equals("1")) {
                saveUserInformation(editedUserInfo);
            } else {
                finish();
            }
        }
    }
}
