/*
 * Robolectric tests that walk the create tab of MainActivity through making a two-photo contest
 * and then check the voting screen that opens for it. A photo comes from one of three places. The
 * gallery path uses the Media provider registered under MediaStore.AUTHORITY. The camera path
 * writes to the EXTRA_OUTPUT Uri. The image-search path runs the search screen. Each picture is
 * then cropped by running CropImage and handing its result back to the activity. Other checks post
 * form calls straight to the host's server and decode the uploaded pictures it serves. The fields
 * main and create are set by openCreateTab or findCreate, and every view helper reads create, so
 * those must run first.
 */
package com.zalratec.contasty.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.camera.CropImage;
import com.yahoo.mobile.client.share.search.ui.activity.SearchToLinkActivity;
import com.zalratec.contasty.R;
import com.zalratec.contasty.TestHost;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.ui.fragment.Frag_create;
import com.zalratec.contasty.ui.fragment.Frag_home;
import com.zalratec.contasty.utils.CConstantVariables;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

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

	/**
	 * The activity under test. It is rebuilt by openCreateTab or directly in a test, and all
	 * started-activity and result hand-offs go through it.
	 */
	private MainActivity main;
	/**
	 * Root view of the create fragment, set only by findCreate. Every helper that clicks or types
	 * on the create tab looks views up from here.
	 */
	private View create;

	@Before
	public void setUp() {
		TestHost.reset();
		TestHost.signIn("8001", "Cora Maker", "");
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	@Test
	public void createsContestFromGalleryAndCameraPhotos() throws Exception {
		openCreateTab();
		// The two sides get different solid colours so their crops can be told apart later by
		// centre pixel alone.
		pickFromGallery(1, Color.RED);
		takeWithCamera(2, Color.BLUE);
		type(R.id.first_name_edit_text, "Tea");
		type(R.id.second_name_edit_text, "Coffee");
		type(R.id.question_edit_text, "Which wakes you up?");
		create.findViewById(R.id.create_contest_text).performClick();

		// Polling for the second name, not just for the fragment, waits until the view is filled
		// with this contest's data rather than merely created.
		TestHost.waitFor(() -> voting() != null && voting().getView() != null
				&& "Coffee".equals(text(voting().getView(), R.id.tvContestantName2)));
		View screen = voting().getView();
		assertEquals("Tea", text(screen, R.id.tvContestantName1));
		assertEquals("Which wakes you up?", text(screen, R.id.tvQuestionText));
		assertEquals("Your contest has been created.", ShadowToast.getTextOfLatestToast());
		// the contest's pictures are the uploaded 306x306 crops, shown on the voting screen
		String first = CConstantVariables.votingDataList.get(0).getFirstTitlePicURL();
		// The stored picture paths are relative: they are appended to CConstantVariables.url to
		// fetch them from the server.
		String second = CConstantVariables.votingDataList.get(0).getSecondTitlePicURL();
		assertPicture(CConstantVariables.url + first, Color.RED);
		assertPicture(CConstantVariables.url + second, Color.BLUE);
		// The ImageViews are taken once before the wait, so every poll checks the same views.
		ImageView shown1 = slotImage(screen, R.id.first_contestant);
		ImageView shown2 = slotImage(screen, R.id.second_contestant);
		// Volley hands its pictures over after a 100 ms batching delay: let that time pass
		TestHost.waitFor(() -> {
			// Each poll moves the main looper on by 100 ms, so the delayed delivery has a chance
			// to run between checks.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return shows(shown1, Color.RED) && shows(shown2, Color.BLUE);
		});
	}

	@Test
	public void blankNamesOrMissingPhotosCreateNothing() {
		openCreateTab();
		// With nothing typed, the first complaint is the first name, so the checks run in form
		// order.
		create.findViewById(R.id.create_contest_text).performClick();
		assertEquals(str(R.string.please_enter_first_name), blankFieldMessage());
		type(R.id.first_name_edit_text, "Tea");
		// The image button submits as well. With the first name now present, the next complaint is
		// the second name.
		create.findViewById(R.id.create_contest_image).performClick();
		assertEquals(str(R.string.please_enter_second_name), blankFieldMessage());
		// the image search needs that side's name as its query
		openPhotoPanel(2);
		create.findViewById(R.id.btnAddPhotoFromYahooSearch).performClick();
		assertEquals(str(R.string.please_enter_name2_before_selecting_image), blankFieldMessage());
		// No activity was started, so the refused search opened nothing.
		assertNull(TestHost.nextActivity(main));
		type(R.id.second_name_edit_text, "Coffee");
		// a typed quote is refused with its message
		((EditText) create.findViewById(R.id.second_name_edit_text)).getText().append("\"");
		// The field still reads "Coffee" after the quote was appended, so the quote was removed as
		// it was typed.
		assertEquals("Coffee", text(create, R.id.second_name_edit_text));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry you can't use some special characters"));
		create.findViewById(R.id.create_contest_text).performClick();
		// With both names valid, a missing first picture is reported.
		assertEquals(str(R.string.please_enter_first_image_name), blankFieldMessage());
		// Pending work is idled so that a late contest creation would show up as a voting
		// fragment.
		TestHost.idle();
		assertNull(voting());
	}

	@Test
	public void securitySettingReachesCreatedContest() throws Exception {
		// the create tab as the app opens it with its title and settings button
		main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).putExtra("SelectedFragment", 2)).setup().get();
		findCreate();
		main.findViewById(R.id.btnsetting).performClick();
		AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
		ViewGroup form = (ViewGroup) settings.getWindow().getDecorView();
		((EditText) findFirst(form, EditText.class)).setText("1");
		((CheckBox) findFirst(form, CheckBox.class)).setChecked(true);
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Both sides come from the gallery. Media numbers the two files by the order they are
		// added.
		pickFromGallery(1, Color.GREEN);
		pickFromGallery(2, Color.YELLOW);
		type(R.id.first_name_edit_text, "Hill");
		type(R.id.second_name_edit_text, "Sea");
		create.findViewById(R.id.create_contest_text).performClick();
		TestHost.waitFor(() -> voting() != null && voting().getView() != null
				&& "Sea".equals(text(voting().getView(), R.id.tvContestantName2)));
		// an empty question became "A versus B"
		assertEquals("Hill  vs  Sea", text(voting().getView(), R.id.tvQuestionText));
		// The new contest's id is kept so votes can be cast on it directly through the server.
		String id = CConstantVariables.votingDataList.get(0).getContestId();
		// private: not among the newest contests
		assertEquals("3", lastResult(post("newest-contest-list-v2", "pagenum=1&pagesize=10")));
		// one vote per IP address: a second voter from the same address is refused
		post("user-signup-v2", "fbnumid=8002&name=Bea");
		assertEquals("2", lastResult(post("update-voting-data", "VoterResponse=0&IPAddress=10.0.0.7&ContestId=" + id)));
		post("user-signup-v2", "fbnumid=8003&name=Cy");
		assertEquals("3", lastResult(post("update-voting-data", "VoterResponse=1&IPAddress=10.0.0.7&ContestId=" + id)));
	}

	@Test
	public void anEndedSessionIsSignedInAgainAtUploadAndAtCreate() throws Exception {
		openCreateTab();
		// the server no longer knows the session: it refuses the upload with "2"
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		pickFromGallery(1, Color.RED);
		TestHost.idle();
		// The first slot's picker prompt is hidden, so the picture was taken even though the first
		// upload attempt was refused.
		assertEquals(View.INVISIBLE, create.findViewById(R.id.first_contestant).findViewById(R.id.select_image_layout).getVisibility());
		pickFromGallery(2, Color.BLUE);
		type(R.id.first_name_edit_text, "Tea");
		type(R.id.second_name_edit_text, "Coffee");
		// the session ends again: createcontest answers "3" and the app signs in and sends it again
		((CookieManager) CookieHandler.getDefault()).getCookieStore().removeAll();
		create.findViewById(R.id.create_contest_text).performClick();
		TestHost.waitFor(() -> voting() != null && voting().getView() != null
				&& "Coffee".equals(text(voting().getView(), R.id.tvContestantName2)));
		// The red crop is on the server, so the re-sent create carried the picture uploaded after
		// the second sign-in.
		assertPicture(CConstantVariables.url + CConstantVariables.votingDataList.get(0).getFirstTitlePicURL(), Color.RED);
	}

	@Test
	public void imageSearchFindsAnEarlierContestsPictureForTheSide() throws Exception {
		// an earlier public contest whose first side's title holds the word searched for
		byte[] green = Files.readAllBytes(writePicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "green.jpg"), Color.GREEN).toPath());
		String image = URLEncoder.encode(Base64.getEncoder().encodeToString(green), "UTF-8");
		// Both picture slots are filled before createcontest, which makes the contest from them.
		// Votes per IP of -1 and private 0 make it a public contest.
		post("image-in-buffer", "imageid=1&image=" + image);
		post("image-in-buffer", "imageid=2&image=" + image);
		post("createcontest", "contestpunchline=Which&firsttitle=Green+Tea&secondtitle=Milk&allowedvotesperip=-1&isprivatecontest=0");
		openCreateTab();
		type(R.id.first_name_edit_text, "Tea");
		openPhotoPanel(1);
		create.findViewById(R.id.btnAddPhotoFromYahooSearch).performClick();
		// The search is started only because the first name is present. It carries the intent that
		// the search screen is built from.
		Intent search = TestHost.nextActivity(main);
		SearchToLinkActivity searchScreen = Robolectric.buildActivity(SearchToLinkActivity.class, search).setup().get();
		ListView results = (ListView) searchScreen.findViewById(com.yahoo.mobile.client.android.yahoosearchlibrary.R.id.yssdk_search_results);
		// Exactly one hit is expected: the earlier contest, whose first title contains the typed
		// word.
		TestHost.waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
		results.performItemClick(null, 0, 0);
		// The search screen's result code and intent are handed back to main as if it had
		// returned.
		shadowOf(main).receiveResult(search, shadowOf(searchScreen).getResultCode(), shadowOf(searchScreen).getResultIntent());
		// the app fetches the chosen thumbnail, then crops and uploads it as the other pictures
		TestHost.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		// The fetched thumbnail goes through the same crop and wait as a gallery pick, so the slot
		// ends up green.
		cropAndUpload(1);
		assertTrue(shows(slotImage(create, R.id.first_contestant), Color.GREEN));
	}

	// ---- the user's steps and the host's part ----

	private void openCreateTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab strip is the first child of R.id.tab, and its children are the tabs in order, so
		// index 2 is the create tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(0);
		tabs.getChildAt(2).performClick();
		findCreate();
	}

	private void findCreate() {
		// The fragment is attached asynchronously after the tab click. This waits until it exists
		// and has a view before reading it.
		TestHost.waitFor(() -> createFragment() != null && createFragment().getView() != null);
		create = createFragment().getView();
	}

	private String blankFieldMessage() {
		// Reads the message of the latest dialog. Each call must directly follow the click that
		// raised that dialog, or it reads an older one.
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvFieldBlankText);
	}

	private String str(int id) {
		return main.getString(id);
	}

	/**
	 * Depth-first search for the first view of the given type. It returns null when no child
	 * matches, and a group whose subtree holds a match is searched again to return that match.
	 */
	private static View findFirst(ViewGroup group, Class<?> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (type.isInstance(child)) {
				return child;
			}
			if (child instanceof ViewGroup && findFirst((ViewGroup) child, type) != null) {
				return findFirst((ViewGroup) child, type);
			}
		}
		return null;
	}

	/** A call to the server replacement in the app's cookie store's session (the last signed up). */
	private static JSONArray post(String name, String form) throws Exception {
		// The URL is built as the server root plus /app/<name>.asp. setDoOutput turns the request
		// into a POST. HttpURLConnection takes cookies from the default CookieHandler, which is
		// where the session comes from.
		HttpURLConnection c = (HttpURLConnection) new URL(TestHost.server().url() + "/app/" + name + ".asp").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			// The whole reply is read as UTF-8 and parsed as a JSON array, so a reply that is not
			// an array throws.
			return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static String lastResult(JSONArray answer) throws Exception {
		// The Result of the array's last object. An empty array throws, because index -1 is not
		// there.
		return answer.getJSONObject(answer.length() - 1).getString("Result");
	}

	/** The media provider's part: a scanned or picked file gets a media Uri that opens it. */
	public static class Media extends ContentProvider {
		/**
		 * This list is static, so numbering continues across every add and call while the class is
		 * loaded.
		 */
		private static final List<File> files = new ArrayList<>();

		static Uri add(File file) {
			files.add(file);
			// The Uri number is the list size after the add. For example, the first file gets
			// .../media/1, and openFile maps that back to index 0.
			return Uri.parse("content://media/external/images/media/" + files.size());
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The method name is not checked. arg is taken as a file path, which is registered and
			// returned as a Uri under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The last path segment minus one indexes the file list. parseMode turns a mode string
			// such as "r" or "w" into open flags, so the same Uri serves reads and writes.
			return ParcelFileDescriptor.open(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1),
					ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Queries return no cursor, so any lookup of columns on these Uris gets null.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri reports image/jpeg, whatever file it maps to.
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
		// The create fragment is a child of the home fragment, found by its tag. It returns null
		// while home is absent or has no child fragments yet, and findCreate polls on that.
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
		// The photo buttons panel is shared by both sides. Opening it from a side's photo view
		// makes the following gallery, camera or search button act for that side.
		create.findViewById(side == 1 ? R.id.first_contestant : R.id.second_contestant).findViewById(R.id.photo).performClick();
		assertEquals(View.VISIBLE, create.findViewById(R.id.rlPhotoButtons).getVisibility());
	}

	/** Gallery: the picker hands back a media Uri, which the media provider serves. */
	private void pickFromGallery(int side, int colour) throws Exception {
		openPhotoPanel(side);
		create.findViewById(R.id.btnAddPhotoFromGallery).performClick();
		// The picker must be an ACTION_PICK intent. Its RESULT_OK answer carries the Media Uri of
		// a freshly written picture as data.
		Intent pick = TestHost.nextActivity(main);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri uri = Media.add(writePicture(new File(main.getCacheDir(), "gallery" + side + ".jpg"), colour));
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		cropAndUpload(side);
	}

	/** Camera: it writes the picture to the EXTRA_OUTPUT file and answers RESULT_OK. */
	private void takeWithCamera(int side, int colour) throws Exception {
		// The camera feature is flagged on before the panel opens, so the capture button can start
		// a camera.
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		openPhotoPanel(side);
		create.findViewById(R.id.btnAddPhotoFromCamera).performClick();
		Intent capture = TestHost.nextActivity(main);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The picture's bytes are written through the content resolver into the Uri the app put in
		// EXTRA_OUTPUT. The result then carries no intent, because the picture is already in that
		// file.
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
		// The crop activity is only created, not resumed. Its result code and intent are read from
		// its shadow right after onCreate.
		CropImage crop = Robolectric.buildActivity(CropImage.class, cropIntent).create().get();
		shadowOf(main).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		ImageView slot = slotImage(create, side == 1 ? R.id.first_contestant : R.id.second_contestant);
		// The slot counts as done once its image is visible and holds a drawable. That only
		// happens after the app has processed the cropped result.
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
		// A solid 480x360 picture saved at JPEG quality 95. It is not square, so the 306x306 check
		// on the server copy shows the crop was applied.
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
			// Uploaded pictures must be 306 pixels square, whatever size the source had.
			assertEquals(306, picture.getWidth());
			assertEquals(306, picture.getHeight());
			assertTrue(near(colour, centre(picture)));
		}
	}

	private static int centre(Bitmap bitmap) {
		// The middle pixel. For a 306x306 picture that is (153,153), away from any crop edge.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static boolean shows(ImageView view, int colour) {
		// True only for a bitmap drawable whose centre is close to the colour. Any other drawable
		// type counts as not showing it.
		return view.getDrawable() instanceof BitmapDrawable
				&& near(colour, centre(((BitmapDrawable) view.getDrawable()).getBitmap()));
	}

	private static boolean near(int expected, int actual) {
		// Each channel may differ by at most 23, which absorbs JPEG loss. For example, RED
		// (255,0,0) matches (250,3,1) but not (225,0,0).
		return Math.abs(Color.red(expected) - Color.red(actual)) < 24
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 24
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
	}
}
