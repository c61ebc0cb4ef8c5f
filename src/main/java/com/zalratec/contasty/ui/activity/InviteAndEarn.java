/*
 * Shows the user's referral code; a tap copies it to the clipboard and the invite button shares it
 * with fixed text through the system share intent. The code comes from the "PromoCode" entry of
 * the "CommonPrefs" preferences. Only when that entry is empty does onCreate start
 * AsyncTaskFetchCodeFromServer, which saves any code it receives there. A "-1" from that fetch
 * starts one login re-check through AsyncTaskCheckLoginCredentialsFromServer, which runs the fetch
 * again on success, and signedInAgain limits this to a single retry.
 */
package com.zalratec.contasty.ui.activity;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.contasty.R;
import com.zalratec.contasty.customcontrols.RippleView;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class InviteAndEarn extends FragmentActivity{

    TextView referralCodeView;
    Button button;
    Button inviteFriend;
    private ClipboardManager myClipboard;
    private ClipData myClip;
    Animation screenSlideBottom;
    /** Set once the fetch has signed in again, so a second "-1" ends in an error, not another sign-in. */
    boolean signedInAgain;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_and_earn);
        screenSlideBottom = AnimationUtils.loadAnimation(this, R.anim.anim_slide_in_top);
        LinearLayout slideBottom = (LinearLayout) findViewById(R.id.widget_Invite_Earn);
        slideBottom.startAnimation(screenSlideBottom);
        referralCodeView = (TextView)findViewById(R.id.referral_code);
        button = (Button)findViewById(R.id.invite_friend);

        // A tap copies the view's current text, not a stored value.
        myClipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        referralCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = referralCodeView.getText().toString();
                myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);
                showCustomAlert();
            }
        });

        RippleView rippleView = (RippleView) findViewById(R.id.back_btn);
        inviteFriend = (Button)findViewById(R.id.invite_friend);
        inviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareThisApp();
            }
        });

        rippleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        // The map stays empty; the fetch task never reads its parameters and sends a GET request.
        Map<String, String> params = new HashMap<>();
        String promoCode = getApplicationContext().getSharedPreferences("CommonPrefs", MODE_PRIVATE).getString("PromoCode", "");
        // A stored code skips the network; the empty-string default means none has been saved yet.
        if (promoCode.equals("")) {
            new AsyncTaskFetchCodeFromServer().execute(params);
        } else {
            referralCodeView.setText(promoCode);
        }
    }

    /**
     * Shows the custom_toast layout as a long toast at the bottom centre, offset 40 pixels up from
     * the edge.
     */
    public void showCustomAlert(){
        Context context = getApplicationContext();
        // Inflate the custom toast layout
        LayoutInflater inflater = getLayoutInflater();

        View toastRoot = inflater.inflate(R.layout.custom_toast, null);
        Toast toast = new Toast(context);
        toast.setView(toastRoot);
        toast.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.BOTTOM, 0, 40);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();

    }
    /**
     * The shared text joins three string resources, with the code between the second and third.
     * The system picks the receiving app, and any failure, such as no app accepting the intent, is
     * ignored.
     */
    public void shareThisApp() {
        try {
            String shareString = getResources().getString(R.string.msg_share_string);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String msg2 = getString(R.string.msg_share_string2);
            String msg3 = getString(R.string.msg_share_string3);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareString + "\n" + msg2 + "  " + referralCodeView.getText().toString() + "\n" + msg3);
            startActivity(sendIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Re-sends the stored login details. A Result of "1" starts a new code fetch; any other shows
     * a server error.
     */
    private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String,String>,String,String> {
        /**
         * Stays "0" if the request fails or no element carries a Result, which counts as a failed
         * login.
         */
        String result = "0";

        @Override
        protected void onPreExecute(){
        }
        @Override
        protected String doInBackground(Map<String,String>... params){
            try {
                JSONArray jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, params[0], getApplicationContext(), CConstantVariables.Login_Screen);
                if(jsonResponse != null){
                    for(int i=0; i<jsonResponse.length(); i++) {
                        try{
                            result = jsonResponse.getJSONObject(i).getString("Result");
                        } catch(JSONException e) {}
                    }
                }
            } catch(Exception e) {}

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            if(s.equals("1")){
                // The retry fetch runs without parameters, which doInBackground never reads.
                new AsyncTaskFetchCodeFromServer().execute();
            } else {
                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Each run shows its own dialog that cannot be cancelled and closes it in onPostExecute,
     * whatever the result.
     */
    private class AsyncTaskFetchCodeFromServer extends AsyncTask<Map<String,String>,Void,String> {
        JSONArray jsonResponse;
        String refCode ="";
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute(){
            progressDialog = new ProgressDialog(InviteAndEarn.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        @Override
        protected String doInBackground(Map<String,String>... params){
            // "-1" is kept when the reply array is empty. The loop keeps the Result of the last
            // element, and an element without Result throws, which becomes "-3".
            String result = "-1";
            try {
                JSONArray referralCodeJsonArr = HttpUtility.sendGetRequest(CConstantVariables.generateReferalCode, InviteAndEarn.this);
                if (referralCodeJsonArr != null) {

                    for (int i = 0; i < referralCodeJsonArr.length(); i++) {
                        result = referralCodeJsonArr.getJSONObject(i).getString("Result");
                    }
                } else {
                    // A null reply becomes "-2", which shows a server error without a login retry.
                    result = "-2";
                }
            } catch (JSONException jsonException) {
                // Parsing and I/O failures both become "-3", which shows a generic error toast.
                result = "-3";
                Log.i("Error",jsonException.getMessage());
            }
            catch (IOException ex) {
                result = "-3";
                Log.i("Error",ex.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A first "-1" result is treated as an expired login. It re-checks the credentials,
            // which fetch again on success; a "-1" after that is a server error.
            if (result.equals("-1") && !signedInAgain) {
                signedInAgain = true;
                Map<String, String> params = CUtils.getLoginDetails(getApplicationContext());
                new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
            } else if (result.equals("-1") || result.equals("-2")) {
                Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
            } else if (result.equals("-3")) {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
            } else {
                // Any other Result is taken as the code itself. It is shown, then saved under
                // PromoCode, so later visits skip the fetch.
                referralCodeView.setText(result);
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("CommonPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("PromoCode", result);
                editor.commit();
            }
            // The dialog is closed on every path, including the one that starts the login
            // re-check; that check's retry fetch opens a new dialog.
            progressDialog.dismiss();
        }
    }

}
