package com.zalratec.contasty.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.camera.CropImage;
import com.zalratec.contasty.R;
import com.zalratec.contasty.TestHost;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.ui.fragment.Frag_create;
import com.zalratec.contasty.ui.fragment.Frag_home;
import com.zalratec.contasty.ui.fragment.Frag_voting_contest;
import com.zalratec.contasty.utils.CConstantVariables;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J8: a contest of two photos made on the create tab, from the pickers through crop and upload to
 * the new contest's voting screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateContestJobTest {

	private MainActivity main;
	private View create;

	@Before
	public void setUp() {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		TestHost.server().reset();
		TestHost.signIn("8001", "Cora Maker", "");
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(0);
		tabs.getChildAt(2).performClick();
		TestHost.waitFor(() -> createFragment() != null && createFragment().getView() != null);
		create = createFragment().getView();
	}

	@Test
	public void createsContestFromGalleryAndCameraPhotos() throws Exception {
		pickFromGallery(1, Color.RED);
		takeWithCamera(2, Color.BLUE);
		type(R.id.first_name_edit_text, "Tea");
		type(R.id.second_name_edit_text, "Coffee");
		type(R.id.question_edit_text, "Which wakes you up?");
		create.findViewById(R.id.create_contest_text).performClick();

		TestHost.waitFor(() -> voting() != null && voting().getView() != null
				&& "Coffee".equals(text(voting().getView(), R.id.tvContestantName2)));
		View screen = voting().getView();
		assertEquals("Tea", text(screen, R.id.tvContestantName1));
		assertEquals("Which wakes you up?", text(screen, R.id.tvQuestionText));
		assertEquals("Your contest has been created.", ShadowToast.getTextOfLatestToast());
		// the contest's pictures are the uploaded 306x306 crops, shown on the voting screen
		String first = CConstantVariables.votingDataList.get(0).getFirstTitlePicURL();
		String second = CConstantVariables.votingDataList.get(0).getSecondTitlePicURL();
		assertPicture(CConstantVariables.url + first, Color.RED);
		assertPicture(CConstantVariables.url + second, Color.BLUE);
		ImageView shown1 = slotImage(screen, R.id.first_contestant);
		ImageView shown2 = slotImage(screen, R.id.second_contestant);
		try { TestHost.waitFor(() -> shows(shown1, Color.RED) && shows(shown2, Color.BLUE)); } catch (AssertionError e) {
			System.out.println("DBG " + shown1.getDrawable() + " " + (shown1.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) shown1.getDrawable()).getBitmap().getWidth() + " " + Integer.toHexString(centre(((BitmapDrawable) shown1.getDrawable()).getBitmap())) : "") + " " + CConstantVariables.url + first);
			throw e; }
	}

	// ---- the user's steps and the host's part ----

	/** The media provider's part: a scanned or picked file gets a media Uri that opens it. */
	public static class Media extends ContentProvider {
		private static final List<File> files = new ArrayList<>();

		static Uri add(File file) {
			files.add(file);
			return Uri.parse("content://media/external/images/media/" + files.size());
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1),
					ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private Frag_create createFragment() {
		Frag_home home = (Frag_home) main.getSupportFragmentManager().findFragmentByTag(CConstantVariables.homeFrag);
		if (home == null || home.getChildFragmentManager().getFragments() == null) {
			return null;
		}
		for (Fragment f : home.getChildFragmentManager().getFragments()) {
			if (f instanceof Frag_create) {
				return (Frag_create) f;
			}
		}
		return null;
	}

	private Fragment voting() {
		return main.getSupportFragmentManager().findFragmentByTag(CConstantVariables.votingContestFrag);
	}

	private void openPhotoPanel(int side) {
		create.findViewById(side == 1 ? R.id.first_contestant : R.id.second_contestant).findViewById(R.id.photo).performClick();
		assertEquals(View.VISIBLE, create.findViewById(R.id.rlPhotoButtons).getVisibility());
	}

	/** Gallery: the picker hands back a media Uri, which the media provider serves. */
	private void pickFromGallery(int side, int colour) throws Exception {
		openPhotoPanel(side);
		create.findViewById(R.id.btnAddPhotoFromGallery).performClick();
		Intent pick = TestHost.nextActivity(main);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri uri = Media.add(writePicture(new File(main.getCacheDir(), "gallery" + side + ".jpg"), colour));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		cropAndUpload(side);
	}

	/** Camera: it writes the picture to the EXTRA_OUTPUT file and answers RESULT_OK. */
	private void takeWithCamera(int side, int colour) throws Exception {
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		openPhotoPanel(side);
		create.findViewById(R.id.btnAddPhotoFromCamera).performClick();
		Intent capture = TestHost.nextActivity(main);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
			out.write(Files.readAllBytes(writePicture(new File(main.getCacheDir(), "camera.jpg"), colour).toPath()));
		}
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
		cropAndUpload(side);
	}

	/** Runs the crop activity the app started and hands its result back; waits for the upload. */
	private void cropAndUpload(int side) {
		Intent cropIntent = TestHost.nextActivity(main);
		assertEquals(CropImage.class.getName(), cropIntent.getComponent().getClassName());
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).create().get();
		shadowOf(main).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		ImageView slot = slotImage(create, side == 1 ? R.id.first_contestant : R.id.second_contestant);
		TestHost.waitFor(() -> slot.getVisibility() == View.VISIBLE && slot.getDrawable() != null);
	}

	private void type(int id, String text) {
		((EditText) create.findViewById(id)).setText(text);
	}

	private static ImageView slotImage(View screen, int side) {
		return (ImageView) screen.findViewById(side).findViewById(R.id.image);
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static File writePicture(File file, int colour) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	private static void assertPicture(String url, int colour) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			Bitmap picture = BitmapFactory.decodeStream(in);
			assertEquals(306, picture.getWidth());
			assertEquals(306, picture.getHeight());
			assertTrue(near(colour, centre(picture)));
		}
	}

	private static int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static boolean shows(ImageView view, int colour) {
		return view.getDrawable() instanceof BitmapDrawable
				&& near(colour, centre(((BitmapDrawable) view.getDrawable()).getBitmap()));
	}

	private static boolean near(int expected, int actual) {
		return Math.abs(Color.red(expected) - Color.red(actual)) < 24
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 24
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
	}
}
