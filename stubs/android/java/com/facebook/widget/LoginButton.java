// Stand-in for the Facebook SDK 3.x widget.LoginButton: a Button that signs in and out without
// Facebook. A tap on a closed session opens the active Session with the read permissions for the
// account of com.facebook.StandInAccount and delivers that user to the UserInfoChangedCallback; a
// tap on an open session closes it (clearing its stored permissions) and delivers null. A callback
// set while the session is open gets that session's user.
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.StandInAccount;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginButton extends Button {

    private static final String LOG_IN = "Log in with Facebook";
    private static final String LOG_OUT = "Log out";

    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    private List<String> readPermissions = Collections.singletonList("public_profile");
    private UserInfoChangedCallback userInfoChangedCallback;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setText(StandInAccount.isSignedIn(getContext()) ? LOG_OUT : LOG_IN);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StandInAccount.signOut(getContext())) {
                    setText(LOG_IN);
                    deliver(null);
                } else {
                    setText(LOG_OUT);
                    deliver(StandInAccount.signIn(getContext(), readPermissions));
                }
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = new ArrayList<String>(permissions);
    }

    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
        userInfoChangedCallback = callback;
        // As the SDK does, an already open session reports its user to the new callback.
        if (StandInAccount.isSignedIn(getContext())) {
            deliver(StandInAccount.user());
        }
    }

    private void deliver(GraphUser user) {
        if (userInfoChangedCallback != null) {
            userInfoChangedCallback.onUserInfoFetched(user);
        }
    }
}
