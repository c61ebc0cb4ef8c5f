// Stand-in for the Facebook SDK 3.x Session: the sign-in session of the app, opened for the
// account of StandInAccount without any Facebook server. State and permissions are kept in
// memory; the "token cache" that openActiveSessionFromCache reads is the granted permission list
// in the app's SharedPreferences (written on open, cleared by closeAndClearTokenInformation).
// Callbacks are called at once on the calling thread.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Session {

    private static final String CACHE = "com.facebook.StandInTokenCache";
    private static final String CACHE_PERMISSIONS = "permissions";

    private static Session activeSession;

    private final Context applicationContext;
    private SessionState state = SessionState.CREATED;
    private final List<String> permissions = new ArrayList<String>();
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /**
     * A request for more read permissions; its result goes to the fragment's onActivityResult
     * under the request code.
     */
    public static class NewPermissionsRequest {
        final Fragment fragment;
        final List<String> permissions;
        int requestCode;

        public NewPermissionsRequest(Fragment fragment, String... permissions) {
            this.fragment = fragment;
            this.permissions = Arrays.asList(permissions);
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }

    Session(Context context) {
        this.applicationContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * The active session; a new (not opened) one when none exists yet.
     */
    public static Session getActiveSession() {
        if (activeSession == null) {
            activeSession = new Session(null);
        }
        return activeSession;
    }

    /**
     * The active session of this application, created when missing or left by another
     * application instance.
     */
    static Session activeSessionFor(Context context) {
        if (activeSession == null || activeSession.applicationContext != context.getApplicationContext()) {
            activeSession = new Session(context);
        }
        return activeSession;
    }

    /**
     * Opens the active session (the user signs in) unless it is open, then calls the callback.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = activeSessionFor(activity);
        if (!session.isOpened()) {
            session.open(Collections.singletonList("public_profile"));
        }
        if (callback != null) {
            callback.call(session, session.state, null);
        }
        return session;
    }

    /**
     * Opens the active session from the stored permissions; null when nothing is stored.
     */
    public static Session openActiveSessionFromCache(Context context) {
        Session session = activeSessionFor(context);
        if (!session.isOpened()) {
            String cached = session.cache().getString(CACHE_PERMISSIONS, null);
            if (cached == null) {
                return null;
            }
            session.open(Arrays.asList(TextUtils.split(cached, ",")));
        }
        return session;
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    /**
     * Grants the permissions and reports RESULT_OK to the requesting fragment.
     */
    public final void requestNewReadPermissions(final NewPermissionsRequest request) {
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        storeCache();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                request.fragment.onActivityResult(request.requestCode, Activity.RESULT_OK, null);
            }
        });
    }

    /**
     * No login activity is ever started, so no result belongs to the session.
     */
    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public final void closeAndClearTokenInformation() {
        permissions.clear();
        if (applicationContext != null) {
            cache().edit().clear().apply();
        }
        setState(SessionState.CLOSED);
    }

    /**
     * Opens the session with the given read permissions and stores them.
     */
    final void open(List<String> readPermissions) {
        permissions.clear();
        permissions.addAll(readPermissions);
        storeCache();
        setState(SessionState.OPENED);
    }

    final void addCallback(StatusCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    final void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void setState(SessionState newState) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, null);
        }
    }

    private void storeCache() {
        if (applicationContext != null) {
            cache().edit().putString(CACHE_PERMISSIONS, TextUtils.join(",", permissions)).apply();
        }
    }

    private SharedPreferences cache() {
        return applicationContext.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
    }
}
