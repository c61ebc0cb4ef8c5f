// Stand-in for the Facebook SDK 3.x UiLifecycleHelper: ties an activity's status callback to the
// active Session through the activity's lifecycle.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Activity activity;
    private final Session.StatusCallback callback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        Session.activeSessionFor(activity).addCallback(callback);
    }

    public void onResume() {
        Session.activeSessionFor(activity).addCallback(callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Session.activeSessionFor(activity).onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Empty in this stub; the SDK's helper saves the active session into outState.
     */
    public void onSaveInstanceState(Bundle outState) {
    }

    public void onPause() {
    }

    public void onDestroy() {
        Session.activeSessionFor(activity).removeCallback(callback);
    }
}
