/*
 * Lets the user build a two-contestant contest from two names, an optional question and one
 * cropped photo per contestant, then posts it to the server and switches the same layout into a
 * share screen. A photo can come from the gallery, the camera or an image search activity. Each
 * one is copied into the internal file "someFile.jpg", cropped in place, base64-encoded and
 * uploaded, and it appears in the contestant's ImageView only after the server answers "1". The
 * pickers are started on the parent fragment, and getResultFromActivity takes their results by
 * request code. Three static fields pass state between click listeners and async tasks:
 * createContestClick holds the screen mode, imageUploading locks uploads, and
 * selectedContestantImage says which contestant is being edited. A server answer meaning the
 * session ended starts a login check that either retries the post or image upload, or opens the
 * login screen.
 */
package com.zalratec.contasty.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.camera.CropImageIntentBuilder;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.MyContestData;
import com.zalratec.contasty.beans.VotingData;
import com.zalratec.contasty.customcontrols.ContastyTextView;
import com.zalratec.contasty.lazyLoading.ImageLoader;
import com.zalratec.contasty.ui.activity.Login;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.ui.interfaces.ICreateContest;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;
import com.zalratec.contasty.utils.MyApplication;
import com.zalratec.contasty.utils.SpecialCharacterRestriction;
import com.yahoo.mobile.client.share.search.settings.SearchSDKSettings;
import com.yahoo.mobile.client.share.search.ui.activity.SearchActivity;
import com.yahoo.mobile.client.share.search.ui.activity.SearchToLinkActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Frag_create Class for creating content for Contest
 */

public class Frag_create extends OjasFragment {

    /**
     * Buttons on the sliding photo panel rlPhotoButtons. They are bound through the Button branch
     * of setOnclickForView, which dispatches on the view id and ignores the contestant number
     * passed in.
     */
    Button btnAddPhotoFromGallery, btnAddPhotoFromCamera, btnAddPhotoFromYahooSearch;
    /**
     * Holds the latest dialog built by onFieldsBlank. The timer's onFinish dismisses whatever
     * dialog this field holds when the timer ends.
     */
    AlertDialog alertBlankFields = null;
    /**
     * Timer that closes the blank-field dialog after 2000 ms. While it is non-null, onFieldsBlank
     * starts no new timer, and onFinish sets it back to null.
     */
    CountDownTimer counter = null;
    EditText questionEditText, firstContestantEditText, secondContestantEditText;
    LinearLayout firstContestantUnderLine, secondContestantUnderLine, questionUnderLine, shareLayout, container;
    ImageView versageImageView, createContestImageView;
    ImageView contestantImage1, contestantImage2;
    /**
     * Trimmed values read by createContest. The re-login task reuses them to rebuild the post, and
     * goToShareVoteContentFromVotingScreen overwrites them from the voting data.
     */
    String firstContestantName = "", secondContestantName = "", question = "";
    ImageView createContestTextView;
    /**
     * URLs read from the image search result bundle. ThumbnailDownloadTask downloads thumb_url
     * into the same internal file the crop step uses.
     */
    String full_url, thumb_url;
    LinearLayout selectImageLinearLayout1, selectImageLinearLayout2;
    private File mFileTemp;
    /**
     * Set in onAttach. Almost every method here uses this field instead of getActivity(), so it
     * must already be set when onCreateView runs.
     */
    Activity activity;
    /**
     * The attached activity cast to ICreateContest in onAttach. It is used to show the share
     * button and to update the title when the share screen opens.
     */
    ICreateContest createContest;
    /**
     * Static, so its value is shared by every instance of this fragment. onCreateView resets it to
     * 0 and goToShareVoteContentFromVotingScreen sets it to 1. Taps on the contestant ImageViews
     * act only while it is 0.
     */
    static int createContestClick = 0;//contains two value 0 mean user is in create scrren section,and 1 is in share scrren section
    int bytesDownloaded;
    /**
     * The root view inflated in onCreateView. The sharing methods and the upload task's progress
     * bar lookup also search inside it.
     */
    View view; // we will capture the screen by using its refenerce
    public final static String TEMP_PHOTO_FILE_NAME = "123b.jpg";
    /**
     * Static. createImageFromLayout sets it to the shared-images folder path ending in a slash,
     * and shareOnSocialSite appends the sharing image name to it.
     */
    public static String captureImagePath;
    public static String photoUri;
    ProgressDialog progressDialog = null;
    /**
     * Base64 text of the last cropped image. It is kept so that
     * AsyncTaskCheckLoginCredentialsFromServerForImage can resend the same image after logging in
     * again.
     */
    String base64Image = null;

    public ImageLoader imageLoader;
    /**
     * Request codes matched in getResultFromActivity: 1 for the search activity, 2 for the crop
     * activity, 3 for the gallery and 4 for the camera.
     */
    private static int REQUEST_PICTURE = 1;
    private static int REQUEST_CROP_PICTURE = 2;
    private static int REQUEST_GALLERY_PICTURE = 3;
    private static int REQUEST_CAMERA_PICTURE = 4;
    RelativeLayout rlPhotoButtons;
    /**
     * Mirrors the visibility of rlPhotoButtons. slideUpAndDownOfPhotoButtons decides whether to
     * open or close the panel from this flag alone, so it must match what the screen shows.
     */
    boolean isPhotoButtonPanelShown = false;
    File croppedImageFile;
    /**
     * For the camera, set to the temp.jpg URI before launch so the result handler knows where the
     * photo was written. A gallery result replaces it with the picked URI.
     */
    Uri selectedImageUri = null;
    /**
     * Set to 1 in AsyncTaskImageSendToServer.onPreExecute and back to 0 at the end of its
     * onPostExecute.
     */
    static int imageUploading = 0; // 0 false, 1 true. if value of 1 then user cannot upload the Image..
    Animation dialogSlideDown;
    /**
     * A new instance is created in each onCreateView. createContest fills in the titles and punch
     * line, and the successful post adds the URL id.
     */
    MyContestData myContestData;
    /**
     * Holds 1 or 2, set by the contestant click listeners. It is then read when an image is opened
     * in search, uploaded, retried or displayed, so it must be set before the photo panel opens.
     */
    static int selectedContestantImage;
    String tag = "CreateContestFrag";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup con, Bundle savedInstanceState) {
        // Builds the create screen. It resets the screen mode, chooses a temp file location, looks
        // up the views and binds every click and focus listener.
        myContestData = new MyContestData();
        // The profile id comes from stored data under "fbnumid" and is empty when nothing is
        // stored.
        CConstantVariables.profileId = CUtils.getStringData(activity, "fbnumid", "");
        CConstantVariables.currentScreenOfUser = CConstantVariables.CreateContest_Screen;
        // createContest was set in onAttach, which runs before this method.
        createContest.shareButtonVisibility(true);
        Log.i("Oncreateview>>", "Oncreateview");
        createContestClick = 0;
        view = inflater.inflate(R.layout.frag_create, con, false);
        String state = Environment.getExternalStorageState();
        // Uses external storage when it is mounted for reading and writing, and otherwise uses the
        // app's internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            // Load another directory, probably local memory
            mFileTemp = new File(getActivity().getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }
        // Both contestant blocks reuse the same child ids, such as select_image_layout, image,
        // plus and photo. Each lookup therefore goes through first_contestant or second_contestant
        // first to reach the right block.
        selectImageLinearLayout1 = (LinearLayout) view.findViewById(R.id.first_contestant).findViewById(R.id.select_image_layout);
        contestantImage1 = (ImageView) view.findViewById(R.id.first_contestant).findViewById(R.id.image);
        selectImageLinearLayout2 = (LinearLayout) view.findViewById(R.id.second_contestant).findViewById(R.id.select_image_layout);
        contestantImage2 = (ImageView) view.findViewById(R.id.second_contestant).findViewById(R.id.image);
        firstContestantEditText = (EditText) view.findViewById(R.id.first_name_edit_text);
        // setFilters replaces any filters declared in the layout, so SpecialCharacterRestriction
        // is the only input filter on these fields.
        firstContestantEditText.setFilters(new InputFilter[]{new SpecialCharacterRestriction(activity)});
        secondContestantEditText = (EditText) view.findViewById(R.id.second_name_edit_text);
        secondContestantEditText.setFilters(new InputFilter[]{new SpecialCharacterRestriction(activity)});
        questionEditText = (EditText) view.findViewById(R.id.question_edit_text);
        questionEditText.setFilters(new InputFilter[]{new SpecialCharacterRestriction(activity)});
        shareLayout = (LinearLayout) view.findViewById(R.id.share_text_layout);
        firstContestantUnderLine = (LinearLayout) view.findViewById(R.id.first_contestant_underline_layout);
        secondContestantUnderLine = (LinearLayout) view.findViewById(R.id.second_contestant_underline_layout);
        questionUnderLine = (LinearLayout) view.findViewById(R.id.question_underline_layout);
        versageImageView = (ImageView) view.findViewById(R.id.versage_image);
        container = (LinearLayout) view.findViewById(R.id.contestant_input_container);
        createContestTextView = (ImageView) view.findViewById(R.id.create_contest_text);
        TextView firstContestantPlusText = (TextView) view.findViewById(R.id.first_contestant).findViewById(R.id.plus);
        TextView secondContestantPlusText = (TextView) view.findViewById(R.id.second_contestant).findViewById(R.id.plus);
        ImageView firstContestantPhotoImage = (ImageView) view.findViewById(R.id.first_contestant).findViewById(R.id.photo);
        ImageView secondContestantPhotoImage = (ImageView) view.findViewById(R.id.second_contestant).findViewById(R.id.photo);
        createContestImageView = (ImageView) view.findViewById(R.id.create_contest_image);
        // The second contestant's photo icon gets its own drawable, photo_2.
        secondContestantPhotoImage.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.photo_2));
        rlPhotoButtons = (RelativeLayout) view.findViewById(R.id.rlPhotoButtons);
        btnAddPhotoFromGallery = (Button) view.findViewById(R.id.btnAddPhotoFromGallery);
        btnAddPhotoFromCamera = (Button) view.findViewById(R.id.btnAddPhotoFromCamera);
        btnAddPhotoFromYahooSearch = (Button) view.findViewById(R.id.btnAddPhotoFromYahooSearch);
        // The contestant number passed here is ignored by the Button branch. The panel actions
        // read selectedContestantImage when they are clicked.
        setOnclickForView(btnAddPhotoFromGallery, selectedContestantImage);
        setOnclickForView(btnAddPhotoFromCamera, selectedContestantImage);
        setOnclickForView(btnAddPhotoFromYahooSearch, selectedContestantImage);
        // Focus moving to or from any text field closes the photo panel if it is open.
        questionEditText.setOnFocusChangeListener(new EditTextFocusChangeListener());
        secondContestantEditText.setOnFocusChangeListener(new EditTextFocusChangeListener());
        firstContestantEditText.setOnFocusChangeListener(new EditTextFocusChangeListener());

        // 1 and 2 tie each view to its contestant. The 0 passed for the two create views is never
        // used, because the ImageView branch sends every id other than image and photo to
        // createContest.
        setOnclickForView(firstContestantPlusText, 1);
        setOnclickForView(secondContestantPlusText, 2);
        setOnclickForView(firstContestantPhotoImage, 1);
        setOnclickForView(secondContestantPhotoImage, 2);
        setOnclickForView(createContestTextView, 0);
        setOnclickForView(createContestImageView, 0);
        setOnclickForView(contestantImage1, 1);
        setOnclickForView(contestantImage2, 2);

        // The ImageLoader is built with the application context and is used only to display server
        // pictures on the share screen.
        imageLoader = new ImageLoader(activity.getApplicationContext());
        return view;
    }

    /**
     * Hides the photo buttons when the focus of an input field changes
     */
    private class EditTextFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // stopPhotoButtons acts only when the panel is shown, so it runs both when a field
            // gains focus and when it loses focus.
            stopPhotoButtons();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.i("Onresume>>", "onresume");
            // Reopens the share screen only when the arguments carry backToSharedContest == 1 and
            // votingDataList has at least one entry.
            if (getArguments() != null && !CConstantVariables.votingDataList.isEmpty() && getArguments().getInt("backToSharedContest", 0) == 1)
                goToShareVoteContentFromVotingScreen();
        } catch (Exception ex) {
            // Any exception raised while checking or switching screens is shown to the user as a
            // message.
            CUtils.setMessage(activity, ex.getMessage().toString());
        }
    }


    @Override
    public void onAttach(Activity activity) {
        Log.i("onAttach>>", "onAttach");
        super.onAttach(activity);
        this.activity = activity;
        // Throws ClassCastException if the host activity does not implement ICreateContest.
        createContest = (ICreateContest) activity;
        dialogSlideDown = AnimationUtils.loadAnimation(activity, R.anim.error_dialog_slide_left);
        // goToShareVoteContentFromVotingScreen sets this flag to true, so attaching starts again
        // with it false.
        CConstantVariables.doYouWantToDiscard = false;
    }

    private void disableSoftKeys() {
        //Hide the keyboard
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }


    private void setOnclickForView(View view, final int selectedContestant) {
        // Button is a subclass of TextView, so the Button check must come before the TextView
        // branch or buttons would get the TextView listener.
        if (view instanceof Button) {
            ((Button) view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int viewId = view.getId();
                    switch (viewId) {
                        case R.id.btnAddPhotoFromGallery:
                            // Each panel button first sends an analytics event with category
                            // "image-selected" and the source as the action, then runs its action.
                            MyApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("image-selected").setAction("gallery").build());
                            onAddPhotoFromGalleryClicked();
                            break;
                        case R.id.btnAddPhotoFromCamera:
                            MyApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("image-selected").setAction("camera").build());
                            onAddPhotoFromCameraClicked();
                            break;
                        case R.id.btnAddPhotoFromYahooSearch:
                            MyApplication.tracker.send(new HitBuilders.EventBuilder().setCategory("image-selected").setAction("search").build());
                            buttonClickedForYahooSearch();
                            break;
                        default:
                            break;
                    }
                }
            });
        } else if (view instanceof ImageView) {
            ((ImageView) view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two contestant images and their photo icons open the photo panel. Every
                    // other ImageView bound here starts contest creation.
                    if (v.getId() == R.id.image || v.getId() == R.id.photo) {
                        // In share mode, when createContestClick is 1, taps on contestant images
                        // do nothing.
                        if (createContestClick == 0) {
                            if (imageUploading == 0) {
                                // Set before the panel opens, so the gallery, camera and search
                                // actions that follow apply to this contestant. While an upload
                                // runs, the previous value is kept, so the upload in progress
                                // still targets the right slot.
                                selectedContestantImage = selectedContestant;
                                doActionOnSelectImage();
                            } else
                                CUtils.setMessage(activity, "Image is uploading. Please wait.");
                        }
                    } else {
                        // Runs whether or not validation passes. selectedFragment is set to 2 in
                        // every case, even when a blank-field dialog was shown.
                        createContest();
                        CConstantVariables.selectedFragment = 2;
                    }
                }
            });

        } else if (view instanceof TextView) {
            ((TextView) view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the ImageView branch, this branch does not check createContestClick.
                    // It sets selectedContestantImage even for ids that the switch ignores.
                    if (imageUploading == 0) {
                        int viewId = v.getId();
                        selectedContestantImage = selectedContestant;
                        switch (viewId) {
                            case R.id.plus:
                            case R.id.photo:
                                doActionOnSelectImage();
                                break;
                            default:
                                break;
                        }
                    } else
                        CUtils.setMessage(activity, "Image is uploading. Please wait.");
                }
            });
        }
    }

    /**
     * Captures an image from the camera
     */
    private void onAddPhotoFromCameraClicked() {
        //Try capturing image from the camera
        stopPhotoButtons();
        // Only starts the capture when the device reports a camera. Otherwise it shows a message.
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The camera app writes the full photo to temp.jpg at the root of external storage.
            // The same URI is kept in selectedImageUri so the result handler can copy it.
            File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            selectedImageUri = Uri.fromFile(file);
            // Started on the parent fragment, so the result is delivered there and passed on to
            // getResultFromActivity under REQUEST_CAMERA_PICTURE.
            getParentFragment().startActivityForResult(intent, REQUEST_CAMERA_PICTURE);
        } else {
            CUtils.setMessage(activity, "You do not have camera On this device.");
        }
    }

    private void onAddPhotoFromGalleryClicked() {
        stopPhotoButtons();
        // Picks an image from the external media store. The chosen content URI comes back in the
        // result's data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getParentFragment().startActivityForResult(intent, REQUEST_GALLERY_PICTURE);
    }

    private void buttonClickedForYahooSearch() {
        try {
            // Requires a connection. Without one, only the internet error message is shown and the
            // panel stays as it is.
            if (CUtils.isConnected(activity)) {
                stopPhotoButtons();
                boolean error = false;
                // The selected contestant's name must be filled in, because it becomes the search
                // query. The check is on the untrimmed text, so a name made only of spaces passes.
                if (selectedContestantImage == 1) {
                    if (firstContestantEditText.getText().toString().equals("")) {
                        onFieldsBlank(R.string.please_enter_name1_before_selecting_image);
                        error = true;
                    }
                } else if (selectedContestantImage == 2) {
                    if (secondContestantEditText.getText().toString().equals("")) {
                        onFieldsBlank(R.string.please_enter_name2_before_selecting_image);
                        error = true;
                    }
                }
                if (!error) {
                    // Builds a search intent with suggestions on, image results enabled and the
                    // contestant name as the query. Its result is handled under REQUEST_PICTURE,
                    // where the "share_bundle" extra holds the image URLs.
                    SearchSDKSettings.setSearchSuggestEnabled(true);
                    SearchActivity.IntentBuilder builder = new SearchToLinkActivity.IntentBuilder();
                    builder.addImageVertical();
                    if (selectedContestantImage == 1) {
                        builder.setQueryString(firstContestantEditText.getText().toString());
                    } else if (selectedContestantImage == 2) {
                        builder.setQueryString(secondContestantEditText.getText().toString());
                    }
                    Intent i = builder.buildIntent(this.activity);
                    getParentFragment().startActivityForResult(i, REQUEST_PICTURE);
                }
            } else
                CUtils.setMessage(activity, this.activity.getResources().getString(R.string.error_internet_problem));
        } catch (Exception e) {
            // Any failure while building or starting the search shows the generic error string.
            CUtils.setMessage(activity, this.getResources().getString(R.string.error));
        }
    }

    private void stopPhotoButtons() {
        // Only closes the panel. When it is already hidden, nothing happens.
        if (isPhotoButtonPanelShown) {
            slideUpAndDownOfPhotoButtons(rlPhotoButtons);
        }
    }

    public void doActionOnSelectImage() {
        try {
            // Toggles the panel, so tapping a contestant while the panel is open closes it instead
            // of reopening it.
            slideUpAndDownOfPhotoButtons(rlPhotoButtons);
        } catch (Exception e) {
            CUtils.setMessage(activity, this.getResources().getString(R.string.error));
        }
    }

    public void slideUpAndDownOfPhotoButtons(View view) {
        // Opening hides the keyboard first and then slides the panel in. Closing slides it out and
        // makes it INVISIBLE, which keeps its space in the layout.
        if (!isPhotoButtonPanelShown) {
            disableSoftKeys();
            Animation bottomUp = AnimationUtils.loadAnimation(activity, R.anim.slide_in_up);
            view.startAnimation(bottomUp);
            view.setVisibility(View.VISIBLE);
            isPhotoButtonPanelShown = true;
        } else {
            Animation bottomDown = AnimationUtils.loadAnimation(activity, R.anim.slide_out_up);
            view.startAnimation(bottomDown);
            view.setVisibility(View.INVISIBLE);
            isPhotoButtonPanelShown = false;
        }
    }

    /**
     * Extra keys for the crop image UI
     */

    interface Extra {
        public final static String ASPECT_X = "aspect_x";
        public final static String ASPECT_Y = "aspect_y";
        public final static String MAX_X = "max_x";
        public final static String MAX_Y = "max_y";
        public final static String ERROR = "error";
    }

    private void requestForCropImage() {
        try {
            // The same URI is both the source and the output, so the crop result overwrites the
            // copied original in croppedImageFile. Every later decode and upload reads that file.
            Uri croppedImage = Uri.fromFile(croppedImageFile);
            // The builder gets 306 and 306 with the output URI, and the crop activity is started
            // on the parent fragment under REQUEST_CROP_PICTURE.
            CropImageIntentBuilder cropImage = new CropImageIntentBuilder(306, 306, croppedImage);
            cropImage.setOutlineColor(0xFF03A9F4);
            cropImage.setSourceImage(croppedImage);
            getParentFragment().startActivityForResult(cropImage.getIntent(this.activity), REQUEST_CROP_PICTURE);
        } catch (Exception e) {
        }
    }

    /**
     * Validates the input and sends the new contest to the server
     */
    public void createContest() {
        // Checks fields in a fixed order: first name, second name, first image, then second image.
        // Only the first missing item is reported in the dialog.
        firstContestantName = firstContestantEditText.getText().toString().trim();
        secondContestantName = secondContestantEditText.getText().toString().trim();
        question = questionEditText.getText().toString().trim();
        if (TextUtils.isEmpty(firstContestantName)) {
            onFieldsBlank(R.string.please_enter_first_name);
        } else if (TextUtils.isEmpty(secondContestantName)) {
            onFieldsBlank(R.string.please_enter_second_name);
        } else if (contestantImage1.getDrawable() == null) {
            onFieldsBlank(R.string.please_enter_first_image_name);
        } else if (contestantImage2.getDrawable() == null) {
            onFieldsBlank(R.string.plaese_enter_second_image_name);
        } else {
            if (CUtils.isConnected(activity)) {
                myContestData.setFirstTitle(firstContestantName);
                myContestData.setSecondTitle(secondContestantName);
                if (TextUtils.isEmpty(question))
                    question = firstContestantName + "  " + getResources().getString(R.string.versus) + "  " + secondContestantName;
                myContestData.setContestPunchLine(question);
                Map<String, String> params = new HashMap<>();
                params.put("contestpunchline", question);
                params.put("firsttitle", firstContestantName);
                params.put("secondtitle", secondContestantName);
                // useridentity falls back to an empty string. allowedvotesperip falls back to "-1"
                // when settingSecurity was never saved. isprivatecontest comes from the static
                // flag that onDestroyView resets to "0".
                params.put("useridentity", CUtils.getStringData(activity, "useridentity", ""));
                params.put("allowedvotesperip", CUtils.getStringData(activity, "settingSecurity", "-1"));
                params.put("isprivatecontest", CConstantVariables.privateContest);
                Log.i("Value>>", CConstantVariables.privateContest);
                // The post, the progress dialog and the response codes are all handled by
                // AsyncTaskDataSendToServer.
                new AsyncTaskDataSendToServer().execute(params);
            } else {
                CUtils.setMessage(activity, getResources().getString(R.string.error_internet_problem));
            }
        }
    }


    private void viewYourContestForVote(String url) {
        try {
            ((MainActivity) activity).setFragmentLayout("");
        } catch (Exception ex) {
            Log.i(tag, "error -> " + ex.getMessage().toString());
        }
    }

    /**
     * @param msg Dialog while some field is blank
     */
    private void onFieldsBlank(int msg) {
        // The dialog uses the app's error layout with the message resource, a transparent window
        // background and the dialog_animation style. It can be cancelled by touch or Back.
        final View dialogLayout = activity.getLayoutInflater().inflate(R.layout.lay_error_dialog, null);
        ContastyTextView tvFieldBlankText = (ContastyTextView) dialogLayout.findViewById(R.id.tvFieldBlankText);
        tvFieldBlankText.setText(msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogLayout).setCancelable(true);
        alertBlankFields = builder.create();
        alertBlankFields.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertBlankFields.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        alertBlankFields.show();
        if (counter == null) {
            // A 2000 ms timer with a 1000 ms tick. onTick does nothing, so only the finish, which
            // dismisses the dialog, matters.
            counter = new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                //count finishes and do the following
                public void onFinish() {
                    alertBlankFields.dismiss();
                    counter = null;
                }
            }.start();
        }
    }

    /**
     * Method for shareing content on social site
     *
     * @param packageName just share content on perticular package or share on all package
     */

    public void shareOnSocialSite(String packageName) {
        try {
            File file = null;
            // Renders the current layout and the app-name image into the sharing file first, so
            // the file exists before it is attached.
            createImageFromLayout(view.findViewById(R.id.image_container_layout));
            // no image file is shared to whatsapp
            if (!packageName.equals(activity.getResources().getString(R.string.whatsUpPackage)))
                file = new File(captureImagePath + CUtils.getNameOfSharingImage(activity));
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // for whatsapp only text is shared
            if (packageName.equals(activity.getResources().getString(R.string.whatsUpPackage)))
                sendIntent.setType("text/plain");
            else {
                // a blank package name shares text to any app, otherwise the image is sent
                if (!packageName.equals("")) {
                    sendIntent.setType("image/*");
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                } else
                    sendIntent.setType("text/plain");

                // The twitter and Google Plus packages get the tagged subject and text. All other
                // packages get the plain forms built on the share screen.
                if (packageName.equals(activity.getResources().getString(R.string.twitterPackage)) || packageName.equals(activity.getResources().getString(R.string.googlePlusPackage))) {
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, CConstantVariables.dataSubjectWithTag);
                } else {
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, CConstantVariables.dataSubject);
                }
            }

            if (packageName.equals(activity.getResources().getString(R.string.twitterPackage)) || packageName.equals(activity.getResources().getString(R.string.googlePlusPackage))) {
                sendIntent.putExtra(Intent.EXTRA_TEXT, CConstantVariables.dataToShareWithTag);
            } else {
                sendIntent.putExtra(Intent.EXTRA_TEXT, CConstantVariables.dataToShare);
            }

            // Without a package name the intent has no target package, so the system decides which
            // app handles it.
            if (!packageName.equals(""))
                sendIntent.setPackage(packageName);
            // If the named app is missing, starting the intent throws, and the catch below shows
            // that package's error message. Unknown packages get no message.
            startActivityForResult(sendIntent, 4);
        } catch (Exception e) {
            if (packageName.equals(activity.getResources().getString(R.string.whatsUpPackage)))
                CUtils.setMessage(activity, activity.getResources().getString(R.string.whatsUpPackage_error));
            else if (packageName.equals(activity.getResources().getString(R.string.twitterPackage))) {
                CUtils.setMessage(activity, activity.getResources().getString(R.string.twitterPackage_error));
            } else if (packageName.equals(activity.getResources().getString(R.string.googlePlusPackage))) {
                CUtils.setMessage(activity, activity.getResources().getString(R.string.googlePlusPackage_error));
            } else if (packageName.equals(activity.getResources().getString(R.string.gmailPackage))) {
                CUtils.setMessage(activity, activity.getResources().getString(R.string.gmailPackage_error));
            }
        }

    }


    public void getResultFromActivity(int requestCode, int resultCode, Intent data) {
        // Takes the results of the picker, search and crop activities. Every result except
        // RESULT_OK is ignored.
        File filesDir = activity.getFilesDir();
        // Every crop and upload step works on this one internal file. ThumbnailDownloadTask downloads into
        // the same "someFile.jpg", so a search result reaches the crop step through it.
        croppedImageFile = new File(filesDir, "someFile.jpg");
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICTURE && resultCode == Activity.RESULT_OK) {
                // A search result carries its URLs in the "share_bundle" extra.
                // constructImageResultView downloads the thumbnail, and that download then opens
                // the crop step.
                Bundle bundle = data.getBundleExtra("share_bundle");
                constructImageResultView(bundle, data);
            } else if (requestCode == REQUEST_CROP_PICTURE && resultCode == Activity.RESULT_OK) {
                if (CUtils.isConnected(activity)) {
                    // Decodes the cropped file and base64-encodes it. imageid is "1" or "2" from
                    // selectedContestantImage, and the text is also kept in base64Image for a
                    // retry.
                    base64Image = CUtils.encodeToBase64((BitmapFactory.decodeFile(croppedImageFile.getAbsolutePath())));
                    Map<String, String> params = new HashMap<>();
                    params.put("image", base64Image);
                    params.put("imageid", String.valueOf(selectedContestantImage));
                    new AsyncTaskImageSendToServer().execute(params);
                } else {
                    CUtils.setMessage(activity, getResources().getString(R.string.error_internet_problem));
                }
            } else if (requestCode == REQUEST_GALLERY_PICTURE && resultCode == Activity.RESULT_OK) {
                // A gallery result gives a content URI. It is copied into croppedImageFile before
                // cropping, because the crop step reads from and writes to that file.
                selectedImageUri = data.getData();
                saveTempDataInSDCard(selectedImageUri);
                requestForCropImage();
            } else if (requestCode == REQUEST_CAMERA_PICTURE && resultCode == Activity.RESULT_OK) {
                try {
                    // selectedImageUri still points at temp.jpg from the camera launch. A copy or
                    // crop failure is only logged.
                    saveTempDataInSDCard(selectedImageUri);
                    requestForCropImage();
                } catch (Exception e) {
                    Log.i("Error", e.getMessage().toString());
                }
            }
        }
    }



    private void saveTempDataInSDCard(Uri selectedImage) {
        // Copies the stream behind selectedImage into croppedImageFile in 1024-byte reads and
        // stops when read returns 0 or less.
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];

        InputStream is = null;
        OutputStream os = null;
        try {
            is = activity.getContentResolver().openInputStream(selectedImage);
            os = new FileOutputStream(croppedImageFile);
            while (true) {
                int count = is.read(bytes);
                if (count <= 0) {
                    break;
                }
                // Writes only the bytes actually read. For example, a last read of 300 bytes
                // writes 300 bytes, not the whole 1024-byte buffer.
                os.write(Arrays.copyOfRange(bytes, 0, Math.max(0, count)));
            }
        } catch (Exception e) {
            // A failure to open or copy is only logged. The crop step still runs afterwards on
            // whatever the file holds.
            Log.i("errororororo", e.getMessage().toString());
        } finally {
            // Both streams are closed in finally whether the copy worked or not. Errors while
            // closing are ignored.
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the shared flags so the next create screen starts as a public contest with no
        // voting source.
        CConstantVariables.privateContest = "0"; // resetting value of private contest.. dont change the value
        CConstantVariables.votingFrom = "-1"; // resetting votingFrom ("-1");
    }

    public void goToShareVoteContentFromVotingScreen() {
        try {
            // Switches to share mode using the first entry of votingDataList. If the list is
            // empty, only the navigation fields change.
            CConstantVariables.currentScreenOfUser = CConstantVariables.ShareContest_Screen;
            CConstantVariables.doYouWantToDiscard = true;
            // Records the share screen at index 2 of navigationPath and clears indexes 3 and 4.
            CConstantVariables.navigationPath[2] = CConstantVariables.ShareContest_Screen;
            CConstantVariables.navigationPath[3] = 0;
            CConstantVariables.navigationPath[4] = 0;
            List<VotingData> lstData = CConstantVariables.votingDataList;
            if (!lstData.isEmpty()) {
                VotingData votingData = lstData.get(0);
                // Mode 1 stops contestant image taps from opening the photo panel.
                createContestClick = 1;
                createContest.shareButtonVisibility(true);
                // Builds four share strings from one entry. With punch line "Who?", titles "Cat"
                // and "Dog" and stored URL U, the text is "Who? - Cat or Dog. Vote now - U" and
                // the tagged text is "Who? - #Cat or #Dog. Vote now - U".
                CConstantVariables.dataToShare = votingData.getContestPunchLine() + " - " + votingData.getFirstTitle() + " or " + votingData.getSecondTitle() + ". Vote now - " + CUtils.getStringData(activity,"contestUrlForVote","");
                CConstantVariables.dataToShareWithTag = votingData.getContestPunchLine() + " - #" + votingData.getFirstTitle() + " or #" + votingData.getSecondTitle() + ". Vote now - " + CUtils.getStringData(activity,"contestUrlForVote","");
                CConstantVariables.dataSubject = votingData.getContestPunchLine() + " - " + votingData.getFirstTitle() + " or " + votingData.getSecondTitle();
                CConstantVariables.dataSubjectWithTag = votingData.getContestPunchLine() + " - #" + votingData.getFirstTitle() + " or #" + votingData.getSecondTitle();
                createContest.onCreateContestButtonClickedToUpdateTitle();
                question = votingData.getContestPunchLine().toString();
                firstContestantName = votingData.getFirstTitle().toString();
                secondContestantName = votingData.getSecondTitle().toString();
                // Hides the question, the versus image, the name inputs and the create image,
                // shows the share text, and turns the create button into the vote button.
                shareLayout.setVisibility(View.VISIBLE);
                questionEditText.setVisibility(View.GONE);
                questionUnderLine.setVisibility(View.GONE);
                versageImageView.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
                createContestImageView.setVisibility(View.GONE);
                createContestTextView.setImageResource(R.drawable.button_vote);
                selectImageLinearLayout1.setVisibility(View.INVISIBLE);
                contestantImage1.setVisibility(View.VISIBLE);
                selectImageLinearLayout2.setVisibility(View.INVISIBLE);
                contestantImage2.setVisibility(View.VISIBLE);

                // Each picture URL is the server's relative path appended to
                // CConstantVariables.url.
                imageLoader.DisplayImage(CConstantVariables.url + votingData.getFirstTitlePicURL(), contestantImage1);
                imageLoader.DisplayImage(CConstantVariables.url + votingData.getSecondTitlePicURL(), contestantImage2);
            }
        } catch (Exception ex) {
            Log.i(tag, ex.getMessage().toString());
        }
    }

    public void createImageFromLayout(View view) {
        // Combines the app name image and the given layout into the image file used for sharing
        ImageView imgAppName = (ImageView) activity.findViewById(R.id.imgAppName);
        if (view != null && imgAppName != null) {
            // Drawing caches are turned on and read. They are not turned off again, so later calls
            // may reuse the cached bitmaps.
            imgAppName.setDrawingCacheEnabled(true);
            Bitmap appNameBitmap = imgAppName.getDrawingCache();
            view.setDrawingCacheEnabled(true);

            Bitmap layoutBitmap = view.getDrawingCache();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The app-name image is stacked over the layout and encoded as PNG at quality 100 into
            // memory, before any file is opened.
            combineImages(appNameBitmap, layoutBitmap).compress(Bitmap.CompressFormat.PNG, 100, bytes);
            boolean mkdirSuccess = true; // to create directory contasty images in device storage
            File file = new File(Environment.getExternalStorageDirectory() + "/Contasty");
            // Creates the parent folder and then its images subfolder on external storage. If a
            // mkdir fails, the method stops without writing or telling the user.
            if (!file.exists()) {
                mkdirSuccess = file.mkdir();
            }
            if (mkdirSuccess) {
                file = new File(Environment.getExternalStorageDirectory() + "/Contasty/Contasty Images");
                if (!file.exists()) {
                    mkdirSuccess = file.mkdir();
                }
                if (mkdirSuccess) {
                    String captureImageName = CUtils.getNameOfSharingImage(activity);
                    file = new File(Environment.getExternalStorageDirectory() + "/Contasty/Contasty Images", captureImageName);
                    // captureImagePath is updated even when the file already exists, so
                    // shareOnSocialSite always gets the folder path when the folders are there.
                    captureImagePath = Environment.getExternalStorageDirectory() + "/Contasty/Contasty Images/";
                    // An existing file with the same name is kept unchanged. Write errors are
                    // ignored.
                    if (!file.exists()) {
                        file = new File(captureImagePath, captureImageName);
                        try {
                            FileOutputStream fo = new FileOutputStream(file);
                            fo.write(bytes.toByteArray());
                            fo.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    public Bitmap combineImages(Bitmap c, Bitmap s) {
        // Stacks c on top of s. The width is the larger of the two widths, the height is their
        // sum, c is centred horizontally and s starts at x 0.
        Bitmap cs = null;
        int width, height = 0;
        int startImageFrom = 0;

        if (c.getWidth() > s.getWidth()) {
            width = c.getWidth();
            height = c.getHeight() + s.getHeight();
        } else {
            width = s.getWidth();
            height = c.getHeight() + s.getHeight();
        }
        // Example: c 200x50 and s 600x800 give a 600x850 bitmap, with c drawn at x (600-200)/2 =
        // 200. When c is wider, s stays left-aligned.
        startImageFrom = (width - c.getWidth()) / 2;
        cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        //fill the background
        int[] allpixels = new int[cs.getHeight() * cs
                .getWidth()];
        cs.getPixels(allpixels, 0, cs.getWidth(), 0, 0, cs.getWidth(), cs.getHeight());

        // Every pixel is set to one constant value before drawing, so any area neither bitmap
        // covers keeps that value. The values read by getPixels are overwritten.
        for (int i = 0; i < allpixels.length; i++) {
            allpixels[i] = 0xEEEEEEEE;
        }

        cs.setPixels(allpixels, 0, cs.getWidth(),
                0, 0, cs.getWidth(), cs.getHeight());
        Canvas comboImage = new Canvas(cs);
        comboImage.drawBitmap(c, startImageFrom, 0f, null);
        // s is drawn at y equal to c's height, directly below c.
        comboImage.drawBitmap(s, 0f, c.getHeight(), null);
        return cs;
    }

    private void goToLoginScreen() {
        Intent goToLogin = new Intent(activity, Login.class);
        // The extra logoutByUser set to 1 is passed to the Login activity.
        goToLogin.putExtra("logoutByUser", 1); // this is to identify that we have manually logout from app.
        startActivity(goToLogin);
        // Finishing the activity removes it from the back stack, so Back does not return to this
        // screen.
        activity.finish();
    }

    private void constructImageResultView(Bundle bundle, Intent data) {
        try {
            // A null bundle throws, and the catch shows the generic error message.
            full_url = bundle.getString("full_url");
            thumb_url = bundle.getString("thumbnail_url");
            // A download starts only when a thumbnail URL exists and the device is connected. The
            // full URL is only stored.
            if (thumb_url != null) {
                if (CUtils.isConnected(activity)) {
                    ThumbnailDownloadTask myWebFetch = new ThumbnailDownloadTask();
                    myWebFetch.execute();
                } else {
                    CUtils.setMessage(activity, getResources().getString(R.string.error_internet_problem));
                }
            }
        } catch (Exception e) {
            CUtils.setMessage(activity, getResources().getString(R.string.error));
        }
    }


    public void publishFeedDialog() {
        // The vote link is read from stored contestUrlForVote, which the successful contest post
        // saved.
        final Activity current = activity;
        final String link = CUtils.getStringData(activity, "contestUrlForVote", "");
        // Passing true lets the session open a login UI when needed. The feed dialog is built only
        // inside the callback, once the session is open.
        Session.openActiveSession(current, true, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (session.isOpened()) {
                    Bundle params = new Bundle();
                    // The feed post uses the name "Contasty", the tagged share text as its
                    // description and the vote link.
                    params.putString("name", "Contasty");
                    params.putString("description", CConstantVariables.dataToShareWithTag);
                    params.putString("link", link);
                    WebDialog feedDialog = (
                            new WebDialog.FeedDialogBuilder(current,
                                    Session.getActiveSession(),
                                    params))
                            .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                                @Override
                                public void onComplete(Bundle values,
                                                       FacebookException error) {
                                    // No error with a post_id means posted. No error without a
                                    // post_id, or a cancel exception, means cancelled. Any other
                                    // error is reported as a failed post.
                                    if (error == null) {
                                        // When the story is posted, report the success
                                        final String postId = values.getString("post_id");
                                        if (postId != null) {
                                            CUtils.setMessage(activity, "Successfully Posted");
                                        } else {
                                            // User clicked the Cancel button
                                            CUtils.setMessage(activity, "Publish cancelled");
                                        }
                                    } else if (error instanceof FacebookOperationCanceledException) {
                                        // User clicked the "x" button
                                        CUtils.setMessage(activity, "Publish cancelled");
                                    } else {
                                        // Generic, ex: network error
                                        CUtils.setMessage(activity, "Error posting story");
                                    }
                                }
                            })
                            .build();
                    feedDialog.show();
                }
            }
        });
    }


    public void saveImageToShare() {
        // Writes the same combined image as createImageFromLayout, but under a name taken from the
        // vote URL, and it overwrites any existing file.
        boolean mkdirSuccess = true; // to create directory contasty images in device storage
        File file = new File(Environment.getExternalStorageDirectory() + "/Contasty");
        if (!file.exists()) {
            mkdirSuccess = file.mkdir();
        }
        if (mkdirSuccess) {
            file = new File(Environment.getExternalStorageDirectory() + "/Contasty/Contasty Images");
            if (!file.exists()) {
                mkdirSuccess = file.mkdir();
            }
            if (mkdirSuccess) {
                LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.image_container_layout);
                ImageView imgAppName = (ImageView) activity.findViewById(R.id.imgAppName);
                imgAppName.setDrawingCacheEnabled(true);
                Bitmap appNameBitmap = imgAppName.getDrawingCache();
                linearLayout.setDrawingCacheEnabled(true);
                Bitmap layoutBitmap = linearLayout.getDrawingCache();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                combineImages(appNameBitmap, layoutBitmap).compress(Bitmap.CompressFormat.PNG, 100, bytes);
                String captureImagePathForShare = Environment.getExternalStorageDirectory() + "/Contasty/Contasty Images";
                // Needs the stored URL to contain "=". The text between the first "=" and any next
                // "=" becomes the name, so "a?id=ab12" gives "ab12.jpg".
                String strArray[] = CUtils.getStringData(activity, "contestUrlForVote", "").split("=");
                String fineName = strArray[1];
                fineName += ".jpg";

                file = new File(captureImagePathForShare, fineName);
                try {
                    FileOutputStream fo = new FileOutputStream(file);
                    fo.write(bytes.toByteArray());
                    fo.close();
                    // After writing, the path goes to CUtils.mediaMount and a success message is
                    // shown. A write failure shows nothing.
                    CUtils.mediaMount(activity, (captureImagePathForShare + "/" + fineName));
                    CUtils.setMessage(activity, "Image Successfully Saved.");
                } catch (Exception e) {
                }
            }
        }
    }

    public void setData() {
        // Reapplies the hints and panel button labels from the string resources.
        questionEditText.setHint(R.string.question_hint);
        firstContestantEditText.setHint(R.string.fist_name_hint);
        secondContestantEditText.setHint(R.string.second_name_hint);
        btnAddPhotoFromGallery.setText(R.string.create_contest_photo_from_gallery);
        btnAddPhotoFromCamera.setText(R.string.create_contest_photo_from_camera);
        btnAddPhotoFromYahooSearch.setText(R.string.create_contest_photo_from_yahoo_search);
    }

    public void setShareScreenData() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("Oncreateview>>", "Oncreateview");
    }

    /**
     * @return true if all field is blank ,else return false
     */
    public boolean isAllFieldsBlank() {
        // True only when all three untrimmed texts are empty. A single space in any field makes it
        // false.
        return (questionEditText.getText().toString().equals("") && firstContestantEditText.getText().toString().equals("") && secondContestantEditText.getText().toString().equals("")) ? true : false;
    }

    class ThumbnailDownloadTask extends AsyncTask<Void, Void, Void> {
        TextView tv;
        /**
         * The dialog is created when the task is constructed, on the thread that builds it, using
         * the attached activity.
         */
        public ProgressDialog dialog = new ProgressDialog(activity);

        ThumbnailDownloadTask() {
            // A non-cancellable, indeterminate dialog covers the screen for the whole download.
            dialog.setMessage("Loading Please Wait...");
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setIndeterminate(true);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                dialog.dismiss();
                // After dismissing the dialog, starts the crop activity on the downloaded file.
                // Any failure here shows the generic error message.
                requestForCropImage();
            } catch (Exception e) {
                CUtils.setMessage(activity, Frag_create.this.getResources().getString(R.string.error));
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                dialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(thumb_url);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Connect and read timeouts are each 1000 * 15 = 15000 ms.
                urlConnection.setConnectTimeout(1000 * 15);
                urlConnection.setReadTimeout(1000 * 15);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.connect();
                File filesDir = activity.getFilesDir();
                // Writes to "someFile.jpg" in the files directory, the same file
                // getResultFromActivity placed in croppedImageFile.
                if (filesDir.exists()) {
                    File file = new File(filesDir, "someFile.jpg");
                    FileOutputStream fileOutput = new FileOutputStream(file);
                    InputStream inputStream = urlConnection.getInputStream();
                    int totalSize = urlConnection.getContentLength();
                    int downloadedSize = 0;
                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    // Copies until read returns 0 or less, writing only the bytes returned by each
                    // read.
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, bufferLength);
                        downloadedSize += bufferLength;
                    }
                    fileOutput.close();
                }
            } catch (MalformedURLException e) {
                // Malformed URLs and I/O errors show the generic error message.
                CUtils.setMessage(activity, Frag_create.this.getResources().getString(R.string.error));
            } catch (IOException e) {
                CUtils.setMessage(activity, Frag_create.this.getResources().getString(R.string.error));
            }
            urlConnection.disconnect();
            return null;
        }
    }

    private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {
        /**
         * Starts at "-1", so a null response, a parse failure or any exception counts as a failed
         * login.
         */
        String result = "-1";

        @Override
        protected String doInBackground(Map<String, String>... params) {
            try {
                // Posts the stored login details to signInInfoUrl. When the array holds several
                // objects, the last one's Result wins.
                JSONArray jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, params[0], activity, CConstantVariables.Login_Screen);
                if (jsonResponse != null) {
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        try {
                            JSONObject jsonResponceObject = jsonResponse.getJSONObject(i);
                            result = jsonResponceObject.getString("Result");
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
            // "1" means login worked. The contest post is rebuilt from the fields saved by
            // createContest and sent again, while the original progress dialog stays up.
            if (s.equals("1")) {
                Map<String, String> params = new HashMap<>();
                params.put("contestpunchline", question);
                params.put("firsttitle", firstContestantName);
                params.put("secondtitle", secondContestantName);
                params.put("useridentity", CUtils.getStringData(activity, "useridentity", ""));
                params.put("allowedvotesperip", CUtils.getStringData(activity, "settingSecurity", "-1"));
                params.put("isprivatecontest", CConstantVariables.privateContest);
                new AsyncTaskDataSendToServer().execute(params);
            } else {
                // Any other answer closes the progress dialog and opens the login screen, which
                // finishes the activity.
                if (progressDialog.isShowing() || progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                goToLoginScreen();
            }
        }
    }

    private class AsyncTaskDataSendToServer extends AsyncTask<Map<String, String>, Void, String> {
        /**
         * result "1" means created and "0" means failed. serverUrl keeps the raw Result, which
         * onPostExecute uses to pick the message.
         */
        String result = "0", serverUrl = "";

        @Override
        protected void onPreExecute() {
            // A dialog is created only when none exists. A retry after login reuses the dialog
            // that is already shown.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Please wait...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }

        }

        @Override
        protected String doInBackground(Map<String, String>... params) {
            try {
                // Posts the contest fields to dataUrl, with the create screen id passed to
                // HttpUtility.
                JSONArray jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.dataUrl, params[0], activity, CConstantVariables.CreateContest_Screen);
                if (jsonResponse != null) {
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        try {
                            JSONObject jsonResponceObject = jsonResponse.getJSONObject(i);
                            serverUrl = jsonResponceObject.getString("Result");
                            // The server answers "0", "1" or "2" for a failed creation and "3"
                            // for an ended session. Any other Result is taken as the new contest's
                            // URL id. When the array holds several objects, the last one decides.
                            if (serverUrl.equals("0") || serverUrl.equals("1") || serverUrl.equals("2") || serverUrl.equals("3")) {
                                result = "0";
                            } else
                                result = "1";
                        } catch (JSONException e) {
                            result = "0";
                        }
                    }
                } else
                    result = "0";
            } catch (IOException e) {
                // Only an IOException is caught here, and it is also treated as a failure.
                result = "0";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            boolean needToReLogin = false;
            if (result.equals("0")) {
                if (serverUrl.equals("0")) {
                    CUtils.setMessage(activity, getResources().getString(R.string.error_image_upload_0));
                } else if (serverUrl.equals("1")) {
                    CUtils.setMessage(activity, getResources().getString(R.string.error_image_upload_1));
                } else if (serverUrl.equals("2")) {
                    CUtils.setMessage(activity, getResources().getString(R.string.error_image_upload_2));
                } else if (serverUrl.equals("3")) {
                    // Result "3" keeps the progress dialog open and starts a login check that
                    // reposts the contest if it succeeds.
                    needToReLogin = true;
                } else {
                    CUtils.setMessage(activity, getResources().getString(R.string.error));
                }
                if (needToReLogin) {
                    Map<String, String> params = CUtils.getLoginDetails(activity);
                    new AsyncTaskCheckLoginCredentialsFromServer().execute(params);
                } else {
                    if (progressDialog.isShowing() || progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // Every failure other than "3" puts both slots back to their select-image
                    // layout and hides the contestant images. The images' drawables are kept.
                    selectImageLinearLayout1.setVisibility(View.VISIBLE);
                    contestantImage1.setVisibility(View.INVISIBLE);
                    selectImageLinearLayout2.setVisibility(View.VISIBLE);
                    contestantImage2.setVisibility(View.INVISIBLE);
                }
            } else {
                if (progressDialog.isShowing() || progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // On success, the contest URL id is saved as contestUrlForVote for sharing and
                // saving. Records are refreshed, and MainActivity is told to show the new contest.
                CUtils.saveStringData(activity, "contestUrlForVote", serverUrl);
                CUtils.setMessage(activity, "Your contest has been created.");
                CUtils.FetchAllRecordsFromServer(activity, CConstantVariables.Id_For_Getting_Coins);
                myContestData.setUrlId(serverUrl);
                ((MainActivity) activity).setFragmentLayout(serverUrl);
            }
        }

    }

    private class AsyncTaskImageSendToServer extends AsyncTask<Map<String, String>, Void, String> {
        ProgressBar progressBar = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Locks further image taps until onPostExecute. The progress bar shown is in the first
            // contestant's block for 1 and in the second's for any other value.
            imageUploading = 1;
            if (selectedContestantImage == 1) {
                progressBar = (ProgressBar) view.findViewById(R.id.first_contestant).findViewById(R.id.progressBarForImageUpload);
            } else {
                progressBar = (ProgressBar) view.findViewById(R.id.second_contestant).findViewById(R.id.progressBarForImageUpload);
            }
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Map<String, String>... params) {
            String data = "-1";
            try {
                // The screen id passed to HttpUtility depends on the contestant. It stays 0 if
                // neither 1 nor 2 is selected.
                int image_id = 0;
                if (selectedContestantImage == 1) {
                    image_id = CConstantVariables.CreateContest_image1_Screen;
                } else if (selectedContestantImage == 2) {
                    image_id = CConstantVariables.CreateContest_image2_Screen;
                }
                JSONArray jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.imageUrl, params[0], activity, image_id);
                if (jsonResponse != null) {
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        try {
                            JSONObject jsonResponceObject = jsonResponse.getJSONObject(i);
                            // The last object's Result is returned. "-1" stays when the response
                            // is null or anything fails.
                            data = jsonResponceObject.getString("Result");
                        } catch (JSONException e) {
                        }
                    }
                }
            } catch (Exception e) {
            }
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                progressBar = null;
            }
            boolean needToReLogin = false;
            // Image answers differ from contest answers: "1" means uploaded, "0" has its own
            // message, and "2" means the session ended.
            if (s.equals("1")) {
                if (selectedContestantImage == 1) {
                    selectImageLinearLayout1.setVisibility(View.INVISIBLE);
                    contestantImage1.setVisibility(View.VISIBLE);
                    // The displayed bitmap is decoded again from the cropped file, which is the
                    // same image that was uploaded.
                    contestantImage1.setImageBitmap(BitmapFactory.decodeFile(croppedImageFile.getAbsolutePath()));
                } else if (selectedContestantImage == 2) {
                    selectImageLinearLayout2.setVisibility(View.INVISIBLE);
                    contestantImage2.setVisibility(View.VISIBLE);
                    contestantImage2.setImageBitmap(BitmapFactory.decodeFile(croppedImageFile.getAbsolutePath()));
                }
            } else {
                if (s.equals("0")) {
                    CUtils.setMessage(activity, getResources().getString(R.string.error_image_session_0));
                } else if (s.equals("2")) {
                    needToReLogin = true;
                } else {
                    CUtils.setMessage(activity, getResources().getString(R.string.error));
                }
                if (needToReLogin) {
                    Map<String, String> params = CUtils.getLoginDetails(activity);
                    new AsyncTaskCheckLoginCredentialsFromServerForImage().execute(params);
                } else {
                    // Any failure other than "2" puts both slots back to their select-image
                    // layout, not only the slot being uploaded.
                    selectImageLinearLayout1.setVisibility(View.VISIBLE);
                    contestantImage1.setVisibility(View.INVISIBLE);
                    selectImageLinearLayout2.setVisibility(View.VISIBLE);
                    contestantImage2.setVisibility(View.INVISIBLE);
                }
            }
            // The lock is cleared even when a re-login retry is pending, so the retried upload
            // starts with imageUploading back at 0 and sets it again itself.
            imageUploading = 0;
        }
    }

    private class AsyncTaskCheckLoginCredentialsFromServerForImage extends AsyncTask<Map<String, String>, String, String> {
        /**
         * "-1" stays as the answer when the login request or parsing fails, and that leads to the
         * login screen.
         */
        String result = "-1";

        @Override
        protected String doInBackground(Map<String, String>... params) {
            try {
                JSONArray jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, params[0], activity, CConstantVariables.Login_Screen);
                if (jsonResponse != null) {
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        try {
                            JSONObject jsonResponceObject = jsonResponse.getJSONObject(i);
                            result = jsonResponceObject.getString("Result");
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
            // After a good login, sends the saved base64Image again, using the value
            // selectedContestantImage holds when the retry starts.
            if (s.equals("1")) {
                Map<String, String> params = new HashMap<>();
                params.put("image", base64Image);
                params.put("imageid", String.valueOf(selectedContestantImage));
                new AsyncTaskImageSendToServer().execute(params);
            } else
                goToLoginScreen();
        }
    }
}
