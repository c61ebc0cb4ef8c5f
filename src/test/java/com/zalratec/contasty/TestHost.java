package com.zalratec.contasty;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import com.facebook.StandInAccount;
import com.zalratec.contasty.ui.activity.Login;
import com.zalratec.contasty.ui.fragment.HomeNavigationDrawerFragment;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.VolleySingleton;

import stubserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part in tests: one server replacement for the whole run, the app's address
 * settings pointed at it, the main looper turned while the app's background work finishes, and
 * started services run as Android would run them.
 */
public final class TestHost {
	private static AppServer server;

	private TestHost() {
	}

	/** The server replacement, started once; its url becomes the app's server addresses. */
	public static synchronized AppServer server() {
		if (server == null) {
			try {
				server = AppServer.start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("contasty.server", server.url());
			System.setProperty("contasty.pushGateway", server.url() + "/gcm/GCMServices.aspx");
			System.setProperty("contasty.feedback", server.url() + "/app/app-xml/feedback-xml.asp");
			System.setProperty("searchsdk.server", server.url());
		}
		return server;
	}

	/**
	 * A fresh start, as a new process of the app would have: the server forgets its data and the
	 * app's Volley queue (a process-wide singleton, whose image hand-over a finished test may have
	 * left pending) is made anew, the comments cached per contest id are gone and no drawer is
	 * open.
	 */
	public static void reset() {
		server().reset();
		CConstantVariables.listFacebookComments.clear();
		HomeNavigationDrawerFragment.isDrawerOpen = false;
		try {
			java.lang.reflect.Field instance = VolleySingleton.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Signs in through the launcher as a user would: the Facebook stand-in's account is set to
	 * this user (friends as "id:Name,id:Name"), Login's Facebook button is tapped, and the call
	 * returns once the app has moved on from Login (to LanguageActivity or MainActivity), with
	 * that next screen's intent.
	 */
	public static Intent signIn(String id, String name, String friends) {
		server();
		account(id, name, friends);
		// A user signed in before logs out first (the stored login and the Facebook session end).
		CUtils.saveBooleanData(RuntimeEnvironment.getApplication(), "isLoggedIn", false);
		StandInAccount.signOut(RuntimeEnvironment.getApplication());
		return tapFacebookLogin(Robolectric.buildActivity(Login.class).setup().get());
	}

	/** The Facebook stand-in's account becomes this user (friends as "id:Name,id:Name"). */
	public static void account(String id, String name, String friends) {
		System.setProperty("facebook.user.id", id);
		System.setProperty("facebook.user.name", name);
		System.setProperty("facebook.user.email", name.toLowerCase().replace(' ', '.') + "@example.com");
		System.setProperty("facebook.friends", friends);
	}

	/** One tap on Login's Facebook button; returns the next screen's intent once the app moved on. */
	public static Intent tapFacebookLogin(Login login) {
		login.findViewById(R.id.btnFacebookLogin).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextActivity(login)) != null);
		return next[0];
	}

	/** The next activity (not service) that this activity started, or null. */
	public static Intent nextActivity(Activity activity) {
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			if (intent.getComponent() == null || !intent.getComponent().getClassName().contains("Service")) {
				return intent;
			}
		}
		return null;
	}

	/** Turns the main looper until the condition holds; fails after 60 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs each service the app has started so far, as Android would; returns how many ran. */
	@SuppressWarnings("unchecked")
	public static int runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		int count = 0;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
				Robolectric.buildService(type, intent).create().startCommand(0, ++count);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return count;
	}
}
