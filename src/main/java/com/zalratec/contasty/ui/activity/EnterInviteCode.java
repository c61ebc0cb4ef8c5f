/*
 * Redeems an invite code typed by the user and reports the outcome in a dialog. showCustomAlert
 * checks the input and starts RedemptionAsyncTask, whose "Result" string is mapped to a message
 * resource. A "0" result starts a sign-in task, and on success that task redeems again. The code
 * is kept in the codeRecieved field so the retry can resend it after the first task has finished.
 */
package com.zalratec.contasty.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalratec.contasty.R;
import com.zalratec.contasty.customcontrols.ContastyTextView;
import com.zalratec.contasty.customcontrols.RippleView;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Redeems an invite code. The code is trimmed, length-checked and sent URL-encoded as a GET
 * appended to the redemption URL.
 */
public class EnterInviteCode extends FragmentActivity {

    Animation screenSlideBottom;
    Button enterInviteCode;
    EditText editTextPromoCode;
    String codeRecieved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_invite_code);

        screenSlideBottom = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_top);
        LinearLayout slideBottom = (LinearLayout) findViewById(R.id.widget_Invite_Code);
        slideBottom.startAnimation(screenSlideBottom);

       // Tapping this view closes the screen without redeeming.
       RippleView rippleView = (RippleView) findViewById(R.id.back_btn);

        enterInviteCode = (Button) findViewById(R.id.btn_enter_code);
        enterInviteCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomAlert();
            }
        });
        editTextPromoCode = (EditText) findViewById(R.id.editTextPromoCode);
        rippleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void showCustomAlert() {

        // "  AB12  " becomes "AB12", length 4, and is sent. "ABCDEF", length 6, gets the
        // wrong_refer_code error and no request is made.
        codeRecieved = editTextPromoCode.getText().toString().trim();
        int lengthOfCode = codeRecieved.length();
        if (codeRecieved.equals("")) {
            editTextPromoCode.setError(getResources().getString(R.string.please_enter_code));
        } else if (lengthOfCode > 5) {
            editTextPromoCode.setError(getResources().getString(R.string.wrong_refer_code));
        } else {
            new RedemptionAsyncTask().execute(codeRecieved);
        }
    }

    /**
     * Shows a message resource inside the inflated error layout. The transparent window background
     * removes the default dialog backdrop, so only the layout is drawn. isCancellable goes to
     * setCancelable, and every caller here passes true.
     */
    private void showMessage(int msg, boolean isCancellable) {
        View dialogLayout = getLayoutInflater().inflate(R.layout.lay_error_dialog, null);
        ContastyTextView tvFieldBlankText = (ContastyTextView) dialogLayout.findViewById(R.id.tvFieldBlankText);
        tvFieldBlankText.setText(msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout).setCancelable(isCancellable);
        Dialog messageDialog = builder.create();
        messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        messageDialog.show();
    }

    /**
     * Runs the redemption request off the UI thread behind a non-cancelable progress dialog, which
     * onPostExecute dismisses before it handles the result.
     */
    class RedemptionAsyncTask extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(EnterInviteCode.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... code) {
            JSONArray redemptionResult = null;
            // Local codes are "-1" for an empty array, "-2" for a null response, and "-3" when
            // encoding, the request or JSON parsing throws. None matches a server code, so each
            // one shows server_error.
            String result = "-1";
            try {
                String urlForRedemption = CConstantVariables.redeemRefralCode + URLEncoder.encode(code[0], "UTF-8");
                redemptionResult = HttpUtility.sendGetRequest(urlForRedemption, EnterInviteCode.this);
                if (redemptionResult != null) {
                    for (int i = 0; i < redemptionResult.length(); i++) {
                        // The last object's "Result" wins. Unlike the sign-in loop, an object
                        // without "Result" throws here, and the whole result becomes "-3".
                        result = redemptionResult.getJSONObject(i).getString("Result");
                    }

                } else {
                    result="-2";
                }

            } catch (JSONException jsonException) {
                result = "-3";
                Log.i("Error", jsonException.getMessage());
            } catch (IOException ex) {
                result = "-3";
                Log.i("Error", ex.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Starts at server_error, so any unrecognised result, including the local negative
            // codes, shows that text.
            int messageToBeShown = R.string.server_error;
            progressDialog.dismiss();
            Resources resources = getResources();
            if (result.equals("0")) {
                Map<String,String> params= CUtils.getLoginDetails(getApplicationContext());
                new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
                return;
            } else if (result.equals("1")) {
                messageToBeShown = R.string.successfully_applied;
                // On success, it also starts CUtils.FetchAllRecordsFromServer with
                // Id_For_Getting_Coins before the message is shown.
                CUtils.FetchAllRecordsFromServer(EnterInviteCode.this,CConstantVariables.Id_For_Getting_Coins);
            } else if (result.equals("2")) {
                messageToBeShown = R.string.already_redeemed;
            }else if (result.equals("4")) {
                messageToBeShown = R.string.cannot_refer_urself;
            } else if (result.equals("3")) {
                messageToBeShown = R.string.wrong_refer_code;
            } else {
                messageToBeShown = R.string.server_error;
            }

            // Runs for every result but "0", whose sign-in retry shows the retried redemption's
            // message, or the server-error text when signing in again fails.
            showMessage(messageToBeShown, true);
        }
    }

    /**
     * Same sign-in retry as in the profile screen. On "1" it redeems codeRecieved again; otherwise
     * the server-error message is shown.
     */
    private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {
        /**
         * Stays "0" when the request throws or returns nothing, and onPostExecute treats that as a
         * failure.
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
                    // Each readable "Result" overwrites the previous one, so the last wins. An
                    // object that fails to parse is skipped.
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        try {
                            result = jsonResponse.getJSONObject(i).getString("Result");
                        } catch (JSONException e) {

                        }

                    }

                }
            } catch (Exception e) {
                Log.i("Error", "Signing in again failed", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("1")) {
                // A new task object is needed because an AsyncTask instance can execute only once.
                new RedemptionAsyncTask().execute(codeRecieved);
            } else {
                showMessage(R.string.server_error, true);
            }
        }
    }
}
