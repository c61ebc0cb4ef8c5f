/*
 * Robolectric test that launches the app as the launcher would. It starts the server replacement,
 * resolves the single MAIN/LAUNCHER activity of the app's own package from the manifest, builds
 * and shows it with that intent, lets the main looper settle, then draws the window's decor view
 * into a bitmap and writes it as a PNG.
 */
package com.zalratec.contasty;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as Android does: the server replacement runs and the app points at it, the
 * launcher activity named in the manifest is launched, and the screen is saved as
 * target/app-start.png. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void startsAndSavesScreen() throws Exception {
		// Runs first because server() sets the system properties that point the app at it.
		TestHost.server();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// The manifest must declare exactly one launcher activity in this package.
		assertEquals(1, found.size());
		ActivityInfo info = found.get(0).activityInfo;
		// An explicit component makes the intent match what Android delivers at launch.
		main.setComponent(new ComponentName(info.packageName, info.name));
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
		Activity activity = Robolectric.buildActivity(type, main).setup().visible().get();
		// Runs work posted during startup so the screen is complete before drawing.
		TestHost.idle();

		View screen = activity.getWindow().getDecorView();
		// Native graphics mode makes the draw produce real pixels at the laid-out window size.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("user.dir") + "/target/app-start.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(png.length() > 0);
	}
}
