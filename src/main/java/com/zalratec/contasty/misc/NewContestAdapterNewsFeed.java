/*
 * Binds a list of two-option contests to a RecyclerView feed and handles every action a row
 * offers. A null entry in the list becomes a spinner row. A scroll listener calls the load-more
 * listener once the user nears the end, and stays quiet until setLoaded is called. Voting posts to
 * the server on an AsyncTask and, on success, updates the row's counts in place and switches the
 * row to showing scores; an expired login is renewed and the vote retried. Sharing first renders
 * the row into a PNG on external storage, and comments are fetched, cached in
 * CConstantVariables.listFacebookComments and shown in FacebookComments.
 */
package com.zalratec.contasty.misc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.Comments;
import com.zalratec.contasty.beans.MyContestData;
import com.zalratec.contasty.customcontrols.ContastyTextView;
import com.zalratec.contasty.ui.activity.FacebookComments;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.ui.activity.ProfileActivity;
import com.zalratec.contasty.ui.fragment.Frag_who_voted_my_contest;
import com.zalratec.contasty.ui.interfaces.IVotingContest;
import com.zalratec.contasty.ui.interfaces.OnLoadMoreListener;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;
import com.zalratec.contasty.utils.MyApplication;
import com.zalratec.contasty.utils.RoundedImageView;
import com.zalratec.contasty.utils.VolleySingleton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter over a shared List<MyContestData> that the owner fills and this class mutates in place:
 * vote counts, voted flag, score-display flag and per-item vote-progress flag. The context passed
 * in must be an Activity that implements IVotingContest, or the constructor's casts throw
 * ClassCastException.
 */
public class NewContestAdapterNewsFeed extends RecyclerView.Adapter {
    /**
     * The host activity cast to IVotingContest, used to ask it to show the who-voted screen.
     */
    IVotingContest votingContest;
    /**
     * The same list object the owner holds, so appends by the owner show up after notify calls; a
     * null element stands for the loading-spinner row.
     */
    private List<MyContestData> data;
    Activity activity;
    Context context;
    public ImageLoader imageLoader;
    /**
     * Separate lazy loader used only for the creator's round avatar; the two contest pictures go
     * through Volley's NetworkImageView instead.
     */
    private com.zalratec.contasty.lazyLoading.ImageLoader imageLoaderLazy;
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; they only need
     * to differ from each other.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Holds the latest zoom dialog so the tap handler in showPopup can dismiss it.
     */
    AlertDialog zoomDialog;
    /**
     * Non-null only while a comments-loading dialog is open; GetCommentsFromServer creates it only
     * when it is null, and closeProgressDialog dismisses it and resets it to null.
     */
    ProgressDialog progressDialog;

    // The minimum amount of items to have below your current scroll position
// before loading more.
    private int visibleThreshold = 5;
    /**
     * Refreshed from the layout manager on every scroll event and read only inside the scroll
     * listener.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Latch set after load-more fires; it blocks further onLoadMore calls until the owner calls
     * setLoaded.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Request code for startActivityForResult on share intents, so the host activity can tell the
     * share result apart in onActivityResult.
     */
    private static int REQUEST_SHARE = 4;
    /**
     * Directory path ending in a slash, shared across instances and set by createImageFromLayout;
     * shareOnSocialSite reads it to build the file to attach, so it stays null until the first
     * successful capture.
     */
    private static String captureImagePath;
    String Tag = getClass().getName();

    /**
     * The recyclerView is used only to attach the scroll listener; the adapter does not set itself
     * on it, so the caller must still call setAdapter.
     */
    public NewContestAdapterNewsFeed(Context context, List<MyContestData> data
            , RecyclerView recyclerView) {
        this.data = data;
        this.context = context;
        // Both casts need an Activity context: the activity is later used for startActivity,
        // resources, dialogs and the MainActivity fragment switch.
        this.activity = (Activity) context;
        imageLoader = VolleySingleton.getInstance(context.getApplicationContext()).getImageLoader();
        imageLoaderLazy = new com.zalratec.contasty.lazyLoading.ImageLoader(context.getApplicationContext());
        votingContest = (IVotingContest) activity;
        // Load-more works only with a LinearLayoutManager or a subclass of it; with any other
        // layout manager no scroll listener is added and onLoadMore is never called.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {


            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView,
                                               int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // Counts include the trailing null spinner item, since getItemCount
                            // returns data.size().
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // Example: with 20 items and item 15 the last one visible, 20 <= 15 +
                            // 5, so load-more fires; at item 14 it does not yet.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // End has been reached
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is registered, so with no listener
                                // further scrolling never triggers anything until setLoaded.
                                loading = true;
                            }
                        }
                    });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // A null slot gives the progress type, so the owner shows a spinner by appending null and
        // must remove it before adding the real items.
        return data.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Any type other than VIEW_ITEM inflates the spinner layout.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.frag_my_contest_list_layout_news_feed, parent, false);

            vh = new MyViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }


    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Spinner rows only get their bar set indeterminate; contest rows are fully rebound,
        // because a recycled holder keeps the listeners and texts of its previous row.
        if (holder instanceof MyViewHolder) {
            // Final so the anonymous and listener objects built below can keep the item and holder
            // for later clicks.
            final MyContestData current = data.get(position);
            final RecyclerView.ViewHolder viewHolder = holder;
            // Both picture paths are relative and joined to CConstantVariables.url before loading
            // and before being passed to the zoom listener.
            Log.i("Url", CConstantVariables.url + current.getFirstTitlePicURL());
            Log.i("Url", CConstantVariables.url + current.getSecondTitlePicURL());

            ((MyViewHolder) holder).imgFirstItem.setImageUrl(CConstantVariables.url + current.getFirstTitlePicURL(), imageLoader);
            ((MyViewHolder) holder).imgSecondItem.setImageUrl(CConstantVariables.url + current.getSecondTitlePicURL(), imageLoader);

            ((MyViewHolder) holder).imgFirstItem.setOnClickListener(new OnButtonClickListener(CConstantVariables.url + current.getFirstTitlePicURL()));
            ((MyViewHolder) holder).imgSecondItem.setOnClickListener(new OnButtonClickListener(CConstantVariables.url + current.getSecondTitlePicURL()));
            ((MyViewHolder) holder).tvFirstItemName.setText(current.getFirstTitle());
            ((MyViewHolder) holder).tvSecondItemName.setText(current.getSecondTitle());
            ((MyViewHolder) holder).tvQuestionText.setText(current.getContestPunchLine());
            ((MyViewHolder) holder).txtCreatedBy.setText(current.getContestCreatorName());

            // Creator avatars whose path contains "facebook.com" are used as absolute URLs; all
            // others are joined to the base URL like the contest pictures. A null image URL throws
            // here.
            if (current.getContestCreatorImageUrl().contains("facebook.com")) {
                imageLoaderLazy.DisplayImage(current.getContestCreatorImageUrl(), ((MyViewHolder) holder).imgCreatedBy);
            } else {
                imageLoaderLazy.DisplayImage(CConstantVariables.url + current.getContestCreatorImageUrl(), ((MyViewHolder) holder).imgCreatedBy);
            }


            ((MyViewHolder) holder).tvUserCoins.setText(current.getUserCoins());
            ((MyViewHolder) holder).imgCreatedBy.setOnClickListener(new OnButtonClickListener(current.getContestCreatorUserId()));
            ((MyViewHolder) holder).txtCreatedBy.setOnClickListener(new OnButtonClickListener(current.getContestCreatorUserId()));

            // Any voted value other than "1" leaves the row in vote mode: both halves get vote
            // backgrounds and "VOTE" labels, and taps send option "1" or "2".
            if (!current.getIsUserAlreadyVoted().equals("1")) {
                ((MyViewHolder) holder).llVoteImage1.setBackground(context.getResources().getDrawable(R.drawable.voting_l));
                ((MyViewHolder) holder).llVoteImage2.setBackground(context.getResources().getDrawable(R.drawable.voting_r));
                ((MyViewHolder) holder).thumbVoteImage1.setText("VOTE");
                ((MyViewHolder) holder).thumbVoteImage2.setText("VOTE");
                ((MyViewHolder) holder).thumbVoteImage1.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
                ((MyViewHolder) holder).thumbVoteImage2.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
                ((MyViewHolder) holder).llVoteImage1.setOnClickListener(new OnButtonClickListener("1", position, viewHolder));
                ((MyViewHolder) holder).llVoteImage2.setOnClickListener(new OnButtonClickListener("2", position, viewHolder));
                // A recycled holder may still carry a voted row's score toggle here.
                ((MyViewHolder) holder).llThumbVote.setOnClickListener(null);
            } else {
                // Already-voted rows wire the "-1" toggle listeners, then draw the scores.
                // setVisibilityOfScores flips the item's percentage/number flag each time it runs,
                // so every rebind of a voted row switches between percentages and counts.
                seListenerToShowPercentageOfVotes(position, holder);
                setVisibilityOfScores(position, holder);
            }

            ((MyViewHolder) holder).btnWhatsApp.setOnClickListener(new OnButtonClickListener(position, viewHolder));
            ((MyViewHolder) holder).btnFacebook.setOnClickListener(new OnButtonClickListener(position));
            ((MyViewHolder) holder).btnGooglePlus.setOnClickListener(new OnButtonClickListener(position, viewHolder));
            ((MyViewHolder) holder).btnTwitter.setOnClickListener(new OnButtonClickListener(position, viewHolder));
            ((MyViewHolder) holder).btnGmail.setOnClickListener(new OnButtonClickListener(position, viewHolder));
            ((MyViewHolder) holder).imgComments.setOnClickListener(new OnButtonClickListener(position));
            ((MyViewHolder) holder).totalComments.setText(current.getTotalCommentsOfContests() + " Comments");
            ((MyViewHolder) holder).totalComments.setOnClickListener(new OnButtonClickListener(position));
            // Called on every bind and again after a successful vote, so the text always matches
            // the current counts in data.
            setWohVotedInMyContestText(viewHolder, position);
            ((MyViewHolder) holder).tvWhoVotedThisContest.setOnClickListener(new OnButtonClickListener(position));
            ((MyViewHolder) holder).imgVotedBy.setOnClickListener(new OnButtonClickListener(position));
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Sums both option counts parsed as ints; a non-numeric count throws NumberFormatException out
     * of onBindViewHolder.
     */
    private void setWohVotedInMyContestText(RecyclerView.ViewHolder holder, int position) {
        int totalVote = Integer.parseInt(data.get(position).getTotalVoteCountFirstOption())
                + Integer.parseInt(data.get(position).getTotalVoteCountSecondOption());

        // Totals of 0 and 1 get one wording, and 2 or more get the other.
        if (totalVote == 0 || totalVote == 1) {
            ((MyViewHolder) holder).tvWhoVotedThisContest.setText(totalVote + " People voted in your contest");
        } else {
            ((MyViewHolder) holder).tvWhoVotedThisContest.setText(totalVote + " People's voted in your contest");
        }
    }

    /**
     * Puts a voted row into score mode. Both halves and the thumb area send "-1", which
     * voteOnContestant treats as "toggle the score display" rather than a vote. The text is set
     * white for the coloured voted backgrounds.
     */
    private void seListenerToShowPercentageOfVotes(int position, RecyclerView.ViewHolder holder) {
        ((MyViewHolder) holder).llVoteImage1.setOnClickListener(null);
        ((MyViewHolder) holder).llVoteImage2.setOnClickListener(null);
        ((MyViewHolder) holder).thumbVoteImage1.setTextColor(activity.getResources().getColor(R.color.white));
        ((MyViewHolder) holder).thumbVoteImage2.setTextColor(activity.getResources().getColor(R.color.white));
        ((MyViewHolder) holder).llVoteImage1.setOnClickListener(new OnButtonClickListener("-1", position, holder));
        ((MyViewHolder) holder).llVoteImage2.setOnClickListener(new OnButtonClickListener("-1", position, holder));
        ((MyViewHolder) holder).llThumbVote.setOnClickListener(new OnButtonClickListener("-1", position, holder));
    }

    /**
     * The owner must call this after it has added the next page (or given up), otherwise the
     * load-more latch stays set and no further pages are requested.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        // Counts the null spinner entries as well as contests.
        return data.size();
    }

    /**
     * Can be set after construction; the scroll listener reads the field each time it fires.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    // "positionOfData" is the item position in data; toggles between percentages and vote counts
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setVisibilityOfScores(int positionOfData, RecyclerView.ViewHolder holder) {
        // Any exception (a non-numeric count, a bad index) is swallowed, leaving the row's texts
        // and backgrounds as they were.
        try {
            String votesOfFirstOption = data.get(positionOfData).getTotalVoteCountFirstOption();
            String votesOfSecondOption = data.get(positionOfData).getTotalVoteCountSecondOption();

            // Counts are parsed as doubles so the percentage division below is not integer
            // division.
            double totalVotes = Double.parseDouble(votesOfFirstOption) + Double.parseDouble(votesOfSecondOption);
            double firstContestantVotes = Double.parseDouble(votesOfFirstOption);
            double secondContestantVotes = Double.parseDouble(votesOfSecondOption);

            // Flag "1" shows percentages and flips the flag to "2"; any other value shows raw
            // counts and flips it to "1", so each call alternates the display. Example: 3 and 1
            // votes give getPercentage(3, 4) = "75", so "75%" and "25%". With 0 and 0, 0/0 is NaN,
            // Math.round gives 0, and the display reads "0%" and "100%".
            if (data.get(positionOfData).getShowPercentageOrNumber().equals("1")) {
                int firstContestantVotesPercentage = Integer.parseInt(getPercentage(firstContestantVotes, totalVotes));
                // The second share is taken as the remainder so the two always add up to 100
                // despite rounding.
                int secondContestantVotesPercentage = 100 - firstContestantVotesPercentage;
                ((MyViewHolder) holder).thumbVoteImage1.setText(firstContestantVotesPercentage + "%");
                ((MyViewHolder) holder).thumbVoteImage2.setText(secondContestantVotesPercentage + "%");
                data.get(positionOfData).setShowPercentageOrNumber("2");
            } else {
                ((MyViewHolder) holder).thumbVoteImage1.setText(String.valueOf(firstContestantVotes).split("\\.")[0]);
                ((MyViewHolder) holder).thumbVoteImage2.setText(String.valueOf(secondContestantVotes).split("\\.")[0]);
                data.get(positionOfData).setShowPercentageOrNumber("1");
            }

            // The half with more votes gets the green background and the other red; a tie,
            // including 0 to 0, makes both green.
            if (firstContestantVotes > secondContestantVotes) {
                ((MyViewHolder) holder).llVoteImage1.setBackground(context.getResources().getDrawable(R.drawable.voted_green_l));
                ((MyViewHolder) holder).llVoteImage2.setBackground(context.getResources().getDrawable(R.drawable.voted_red_r));
            } else if (firstContestantVotes < secondContestantVotes) {
                ((MyViewHolder) holder).llVoteImage1.setBackground(context.getResources().getDrawable(R.drawable.voted_red_l));
                ((MyViewHolder) holder).llVoteImage2.setBackground(context.getResources().getDrawable(R.drawable.voted_green_r));
            } else {
                ((MyViewHolder) holder).llVoteImage1.setBackground(context.getResources().getDrawable(R.drawable.voted_green_l));
                ((MyViewHolder) holder).llVoteImage2.setBackground(context.getResources().getDrawable(R.drawable.voted_green_r));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Math.round returns a long, which is stored as a double, so String.valueOf gives for example
     * "75.0"; the split keeps "75", which the caller parses back to int.
     */
    private String getPercentage(double numerator, double denominator) {
        double result = Math.round((numerator / denominator) * 100);
        return String.valueOf(result).split("\\.")[0];
    }


    /**
     * The contest's URL id is saved under "contestUrlForVote" before the host activity is asked to
     * show screen 7; in MainActivity, which shows nothing for it, the who-voted screen is pushed as
     * the voting screen does.
     */
    private void openWhoVotedMyContestFrag(int position) {
        // The contest's URL id is stored under "contestUrlForVote" so the who-voted screen can
        // read it after the switch.
        CUtils.saveStringData(context, "contestUrlForVote", data.get(position).getUrlId());
        // The cast on the next step needs the host to be MainActivity; any other IVotingContest
        // host throws ClassCastException after this call.
        votingContest.whoVotedMyApp(7);
        ((MainActivity) activity).setFragment(new Frag_who_voted_my_contest(),
                "com.zalratec.contasty.ui.fragment.Frag_who_voted_my_contest");
    }

    /**
     * Builds and sends an ACTION_SEND for one contest. packageName chooses the target app by the
     * string resources compared below, and an empty name leaves the target open. Any failure,
     * including no app for the package, shows that package's error text.
     */
    private void shareOnSocialSite(String packageName, int position, RecyclerView.ViewHolder holder) {
        try {
            File file = null;
            LinearLayout view = ((MyViewHolder) holder).lay_image_container;
            // Rendering must come first: it writes the PNG and sets captureImagePath, which the
            // file path on the next step is built from.
            createImageFromLayout(view, position);
            // The whatsUpPackage target shares text only, so no image file is looked up for it.
            if (!packageName.equals(context.getResources().getString(R.string.whatsUpPackage))) {
                // If the capture failed before captureImagePath was ever set, this path starts
                // with "null" and the attachment points at a file that does not exist.
                file = new File(captureImagePath + CUtils.getNameOfSharingImageNewsFeed(context, data.get(position).getUrlId()));
            }
            // The with-tag strings put "#" before each option title; only the twitterPackage and
            // googlePlusPackage targets get them, and all others get the plain strings.
            String dataWithTag = data.get(position).getContestPunchLine().toString() + "\n 1) #" + data.get(position).getFirstTitle().toString() + "\n 2) #" + data.get(position).getSecondTitle().toString() + "\n" + activity.getResources().getString(R.string.vote_now) + data.get(position).getUrlId();
            String dataWithoutTag = data.get(position).getContestPunchLine().toString() + "\n 1) " + data.get(position).getFirstTitle().toString() + "\n 2) " + data.get(position).getSecondTitle().toString() + "\n" + activity.getResources().getString(R.string.vote_now) + data.get(position).getUrlId();
            String subjectWithTag = data.get(position).getContestPunchLine().toString() + " - #" + data.get(position).getFirstTitle().toString() + " or #" + data.get(position).getSecondTitle().toString();
            String subjectWithoutTag = data.get(position).getContestPunchLine().toString() + " - " + data.get(position).getFirstTitle().toString() + " or " + data.get(position).getSecondTitle().toString();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The whatsUpPackage target gets plain text with no subject and no stream.
            if (packageName.equals(context.getResources().getString(R.string.whatsUpPackage))) {
                sendIntent.setType("text/plain");
            } else {
                // A named package other than the whatsUpPackage target gets the PNG as
                // EXTRA_STREAM; an empty package falls back to text only.
                if (!packageName.equals("")) {
                    sendIntent.setType("image/*");
                    sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
                } else {
                    sendIntent.setType("text/plain");
                }
                if (packageName.equals(context.getResources().getString(R.string.twitterPackage)) || packageName.equals(context.getResources().getString(R.string.googlePlusPackage))) {
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectWithTag);
                } else {
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subjectWithoutTag);
                }
            }

            if (packageName.equals(context.getResources().getString(R.string.twitterPackage)) || packageName.equals(context.getResources().getString(R.string.googlePlusPackage))) {
                sendIntent.putExtra(Intent.EXTRA_TEXT, dataWithTag);
            } else {
                sendIntent.putExtra(Intent.EXTRA_TEXT, dataWithoutTag);
            }

            // An empty package name leaves the intent without a package, so the system picks or
            // offers the receiving app.
            if (!packageName.equals("")) {
                sendIntent.setPackage(packageName);
            }
            ((Activity) context).startActivityForResult(sendIntent, REQUEST_SHARE);
        } catch (Exception e) {
            // Only the four known packages get a specific error; an empty package name or any
            // other value fails with no message.
            if (packageName.equals(context.getResources().getString(R.string.whatsUpPackage))) {
                CUtils.setMessage(context, context.getResources().getString(R.string.whatsUpPackage_error));
            } else if (packageName.equals(context.getResources().getString(R.string.twitterPackage))) {
                CUtils.setMessage(context, context.getResources().getString(R.string.twitterPackage_error));
            } else if (packageName.equals(context.getResources().getString(R.string.googlePlusPackage))) {
                CUtils.setMessage(context, context.getResources().getString(R.string.googlePlusPackage_error));
            } else if (packageName.equals(context.getResources().getString(R.string.gmailPackage))) {
                CUtils.setMessage(context, context.getResources().getString(R.string.gmailPackage_error));
            }
        }
    }

    /**
     * Snapshots the given view with the app logo above it, encodes the result as PNG and writes it
     * to the Contasty/Contasty Images folder on external storage under a name built from the
     * contest's URL id. It does nothing for a null view and returns early if a folder cannot be
     * made. Storage errors are swallowed.
     */
    public void createImageFromLayout(View view, int position) {
        if (view != null) {

            try {
                Bitmap bmpLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_name);

                // Turning on the drawing cache lets getDrawingCache return a bitmap of the view as
                // last drawn; it stays enabled afterwards.
                view.setDrawingCacheEnabled(true);
                Bitmap originalBitmap = view.getDrawingCache();
                // The snapshot is scaled to the logo's width and to a height of the logo's width
                // minus 500 pixels, so the logo bitmap must be wider than 500 pixels, or
                // createScaledBitmap throws and the outer catch logs it.
                Bitmap bMapScaledTop = Bitmap.createScaledBitmap(originalBitmap, bmpLogo.getWidth(), bmpLogo.getWidth() - 500, true);

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The logo goes on top and the snapshot below it; the snapshot was just scaled to
                // the logo's width, so combineImages centres the logo with no offset.
                Bitmap bitmap = combineImages(bmpLogo, bMapScaledTop);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

                // mkdir makes only one level, so the parent folder is created before the child.
                File wallpaperDirectory = new File(Environment.getExternalStorageDirectory()
                        + "/Contasty");
                if (!wallpaperDirectory.exists()) {
                    boolean isSuccess = wallpaperDirectory.mkdir();
                    if (!isSuccess)
                        return;
                }
                File wallpaperDirectory1 = new File(Environment.getExternalStorageDirectory()
                        + "/Contasty/Contasty Images");
                if (!wallpaperDirectory1.exists()) {
                    boolean isSuccess = wallpaperDirectory1.mkdir();
                    if (!isSuccess)
                        return;
                }

                // The same CUtils helper with the same URL id is used in shareOnSocialSite, so
                // both build the same file name.
                String filenameTemp = CUtils.getNameOfSharingImageNewsFeed(context, data.get(position).getUrlId());
                File mediaFile = new File(Environment.getExternalStorageDirectory() + "/"
                        + "Contasty/Contasty Images" + "/" + filenameTemp);
                // captureImagePath is only set once both folders exist, and keeps its last value
                // when a later capture fails earlier.
                captureImagePath = Environment.getExternalStorageDirectory() + "/"
                        + "Contasty/Contasty Images" + "/";
                // Any earlier image for this contest is removed so the new capture replaces it.
                if (mediaFile.exists()) {
                    mediaFile.delete();
                }

                File file = new File(captureImagePath, filenameTemp);
                // Write errors are swallowed here, so a failed write still reaches the share
                // intent with a missing or partial file.
                try {
                    FileOutputStream fo = new FileOutputStream(file);

                    fo.write(bos.toByteArray());
                    fo.flush();
                    fo.close();
                } catch (Exception e) {
                }
            } catch (Exception e) {
                // Failures before the write (decode, scaling, combining) are only logged.
                Log.i("Exception 1", e.getMessage().toString());
            }
        }
    }


    /**
     * Stacks topImage above bottomImage on a new ARGB_8888 bitmap as wide as the wider of the two
     * and as tall as both heights added together.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public Bitmap combineImages(Bitmap topImage, Bitmap bottomImage) {
        Bitmap bmp1, bmp2, bmp3;
        bmp1 = topImage;
        bmp2 = bottomImage;
        int width;
        int height;

        if (bmp1.getWidth() > bmp2.getWidth()) {
            width = bmp1.getWidth();
            height = bmp1.getHeight() + bmp2.getHeight();
        } else {
            width = bmp2.getWidth();
            height = bmp1.getHeight() + bmp2.getHeight();
        }

        // The top image is centred horizontally. Example: width 1080 with a 720-wide top image
        // gives an offset of (1080 - 720) / 2 = 180. The bottom image is always drawn at x 0.
        int startImageFrom = (width - bmp1.getWidth()) / 2;

        bmp3 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel is set to the same fixed ARGB value before drawing, so any area the two
        // images do not cover keeps that fill.
        int[] allpixels = new int[bmp3.getHeight() * bmp3.getWidth()];
        bmp3.getPixels(allpixels, 0, bmp3.getWidth(), 0, 0, bmp3.getWidth(), bmp3.getHeight());

        for (int i = 0; i < bmp3.getHeight() * bmp3.getWidth(); i++) {
            allpixels[i] = 0xeeffffff;
        }

        bmp3.setPixels(allpixels, 0, bmp3.getWidth(), 0, 0, bmp3.getWidth(), bmp3.getHeight());
        Canvas comboImage = new Canvas(bmp3);
        comboImage.drawBitmap(bmp1, startImageFrom, 0f, null);
        // The bottom image starts right below the top image, at y equal to the top image's height.
        comboImage.drawBitmap(bmp2, 0f, bmp1.getHeight(), null);

        return bmp3;
    }


    /**
     * The data argument here is the listener's code, which hides the list field of the same name;
     * "-1" only toggles the score display, while "1" or "2" casts a vote. A vote needs a
     * connection and no vote already running for the item, then goes to AsyncTaskDataSendToServer.
     */
    private void voteOnContestant(String data, int position, RecyclerView.ViewHolder holder) {
        if (data.equals("-1")) {
            setVisibilityOfScores(position, holder);
        } else {
            // Any code other than "-1" must be a number, or parseInt throws out of the click
            // handler.
            int whichContestantClicked = Integer.parseInt(data);
            String contestId = this.data.get(position).getContestId();
            if (CUtils.isConnected(context)) {
                // The per-item flag stops a second tap from sending another request before the
                // first returns; onPostExecute clears it.
                if (this.data.get(position).isProgressBarRunningForVote()) {
                    CUtils.setMessage(context, "Please wait!");
                } else {
                    this.data.get(position).setProgressBarRunningForVote(true);
                    Map<String, String> params = new HashMap<>();

                    // The server takes "0" for the first option and "1" for the second, one less
                    // than the click code.
                    if (whichContestantClicked == 1) {
                        params.put("VoterResponse", "0");
                    } else {
                        params.put("VoterResponse", "1");
                    }

                    params.put("ContestId", contestId);
                    String getIPAddress = CUtils.getIPAddress(true); // IPv4
                    // If the IPv4 lookup gives an empty string, the IPv6 address is sent instead.
                    if (getIPAddress.equals("") || getIPAddress == null) {
                        getIPAddress = CUtils.getIPAddress(false);//IPv6
                    }

                    params.put("IPAddress", getIPAddress);
                    params.put("voterrequestheader", "Mobile");
                    params.put("longitude", "0.0");
                    params.put("latitude", "0.0");
                    params.put("TIMEZONE", "5.5");
                    // The click code, not the server value, is handed to the task so that on
                    // success it knows which local count to increase.
                    new AsyncTaskDataSendToServer(data, position, holder).execute(params);
                }
            } else {
                CUtils.setMessage(context, context.getResources().getString(R.string.error_internet_problem));
            }
        }
    }

    /**
     * Opens ProfileActivity for the given user id, passed under the extra key "UserProfileId".
     */
    private void sendToProfileScreen(String userId) {
        Intent profileIntent = new Intent(context, ProfileActivity.class);
        profileIntent.putExtra("UserProfileId", userId);
        context.startActivity(profileIntent);
    }

    /**
     * Posts one vote and applies the reply on the UI thread. Result codes per reply element: "0"
     * means the login must be renewed, "1" missing parameters, "2" vote saved, "3" save failed,
     * "4" already voted, and anything else is an error. A renewed login re-runs the vote through
     * voteOnContestant.
     */
    private class AsyncTaskDataSendToServer extends AsyncTask<Map<String, String>, String, JSONArray> {
        /**
         * Flags gathered over all reply elements and acted on once, after the loop.
         */
        int needToReLogin = 0;
        String optionCode;
        RecyclerView.ViewHolder holder;
        int position, error = 0, isAlreadyVoted = 0;

        AsyncTaskDataSendToServer(String optionCode, int position, RecyclerView.ViewHolder holder) {
            this.optionCode = optionCode;
            this.holder = holder;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the row's spinner on the holder captured when the row was bound.
            setVisibilityOfProgressBar(1, holder);
        }

        @Override
        protected JSONArray doInBackground(Map<String, String>... maps) {
            JSONArray jsonResponse = null;
            try {

                // On any exception the result stays null, which onPostExecute reports as an error.
                jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.dataSendFromVotingUrl, maps[0], context, 0);
            } catch (Exception e) {
            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            // The spinner is hidden and the item's in-progress flag cleared before the reply is
            // read, so the user can vote again even after an error.
            setVisibilityOfProgressBar(2, holder);
            NewContestAdapterNewsFeed.this.data.get(position).setProgressBarRunningForVote(false);
            if (jsonArray != null) {
                String result;

                // Every element of the reply is handled, so one reply can set several flags and
                // show several messages.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        result = jsonArray.getJSONObject(i).getString("Result");
                        if (result.equals("1")) {
                            CUtils.setMessage(context, "All parameters are required");
                            error = 1;
                        } else if (result.equals("0")) {
                            needToReLogin = 1;
                        } else if (result.equals("2")) {
                            CUtils.setMessage(context, "Thanks for voting");

                            String ContestId = jsonArray.getJSONObject(i).getString("ContestId");
                            String ContestCreatorUserId = jsonArray.getJSONObject(i).getString("ContestCreatorUserId");
                            String VoterUserId = jsonArray.getJSONObject(i).getString("VoterUserId");
                            int sum;

                            // Only the local count of the chosen option goes up by one; for
                            // example, a first option at "4" becomes "5". The server's totals are
                            // not read back.
                            if (optionCode.equals("1")) { // 1- means 1st image is clicked

                                sum = Integer.parseInt(NewContestAdapterNewsFeed.this.data.get(position).getTotalVoteCountFirstOption());
                                sum++;
                                NewContestAdapterNewsFeed.this.data.get(position).setTotalVoteCountFirstOption(String.valueOf(sum));

                            } else {
                                sum = Integer.parseInt(NewContestAdapterNewsFeed.this.data.get(position).getTotalVoteCountSecondOption());
                                sum++;
                                NewContestAdapterNewsFeed.this.data.get(position).setTotalVoteCountSecondOption(String.valueOf(sum));

                            }

                            // Marks the item voted so later binds take the score-mode branch.
                            NewContestAdapterNewsFeed.this.data.get(position).setIsUserAlreadyVoted("1");
                            setWohVotedInMyContestText(holder, position);
                            // Sends the vote ids on for the coin and notification step.
                            gettingCoinsAndSendNotificationToServer(VoterUserId, ContestId, ContestCreatorUserId);
                            isAlreadyVoted = 1;

                        } else if (result.equals("3")) {
                            CUtils.setMessage(context, "Sorry voting update failed.");
                            error = 1;
                        } else if (result.equals("4")) {
                            CUtils.setMessage(context, "Hey! You already voted.");
                            isAlreadyVoted = 1;
                        } else {
                            CUtils.setMessage(context, context.getResources().getString(R.string.error));
                            error = 1;
                        }
                    } catch (Exception e) {
                        CUtils.setMessage(context, context.getResources().getString(R.string.error));
                        error = 1;
                    }
                }
            } else {
                CUtils.setMessage(context, context.getResources().getString(R.string.error) + "3");
                error = 1;
            }

            // Renewing the login takes priority; the score view is shown only when no renewal was
            // asked for.
            if (needToReLogin == 1) {
                Map<String, String> params = CUtils.getLoginDetails(context);
                new AsyncTaskCheckLoginCredentialsFromServerForDataSendToServer(optionCode, position, holder).execute(params);
            } else {
                // Both a new vote and an already-voted reply switch the row to score mode: scores
                // are drawn first, then the toggle listeners replace the vote listeners.
                if (isAlreadyVoted == 1) {
                    setVisibilityOfScores(position, holder);
                    seListenerToShowPercentageOfVotes(position, holder);
                }
            }
        }
    }

    /**
     * Signs in again with the stored login details and, if the last Result in the reply is "1",
     * repeats the same vote. Any other outcome drops the vote without a message.
     */
    private class AsyncTaskCheckLoginCredentialsFromServerForDataSendToServer extends AsyncTask<Map<String, String>, String, String> {
        /**
         * Starts at "-1", so a null reply or a failed request never counts as a successful login.
         */
        String result = "-1";
        RecyclerView.ViewHolder holder;
        int position;
        String data;

        AsyncTaskCheckLoginCredentialsFromServerForDataSendToServer(String data, int position, RecyclerView.ViewHolder holder) {
            this.data = data;
            this.position = position;
            this.holder = holder;
        }

        @Override
        protected String doInBackground(Map<String, String>... params) {
            try {
                JSONArray jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, params[0], context, 0);
                if (jsonResponse != null) {
                    // Each element overwrites result, so only the last element's Result is used.
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        try {
                            result = jsonResponse.getJSONObject(i).getString("Result");
                        } catch (JSONException e) {
                        }
                    }
                }
            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            // A successful login re-enters voteOnContestant with the original click code, position
            // and holder.
            if (response.equals("1")) {
                voteOnContestant(data, position, holder);
            }
        }
    }

    /**
     * Code 1 shows the row's vote spinner; any other code makes it INVISIBLE, so it keeps its
     * space in the layout.
     */
    private void setVisibilityOfProgressBar(int num, RecyclerView.ViewHolder holder) {
        if (num == 1) {
            ((MyViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
        } else {
            ((MyViewHolder) holder).progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When the stored "fbnumid" equals CConstantVariables.Created_Contest_USER_PROFILE_ID, only
     * the coin refresh runs. Otherwise the voter, contest and creator ids go into the shared
     * CConstantVariables.paramsForSendPushNotification, which must be set before the fetch with
     * the notification-and-coins id runs.
     */
    private void gettingCoinsAndSendNotificationToServer(String VoterUserId, String ContestId, String ContestCreatorUserId) {
        if (CConstantVariables.Created_Contest_USER_PROFILE_ID.equals(CUtils.getStringData(
                context, "fbnumid", ""))) {
            CUtils.FetchAllRecordsFromServer(context, CConstantVariables.Id_For_Getting_Coins);
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("voteruserid", VoterUserId);
            params.put("contestid", ContestId);
            params.put("contestcreatoruserid", ContestCreatorUserId);
            params.put("isapicall", "1");
            CConstantVariables.paramsForSendPushNotification = params;
            CUtils.FetchAllRecordsFromServer(context, CConstantVariables.Id_For_Send_Push_Notification_To_Server_And_Getting_Coins);
        }
    }

    /**
     * Looks up every row view once when the holder is made. OnButtonClickListener dispatches on
     * the clicked view's id, so these ids must stay the ones used in its switch.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView imgFirstItem, imgSecondItem;
        ContastyTextView tvFirstItemName, tvSecondItemName, tvQuestionText, txtCreatedBy, tvUserCoins, thumbVoteImage1, thumbVoteImage2;
        RoundedImageView imgCreatedBy, imgVotedBy;
        LinearLayout llVoteImage1, llVoteImage2, llThumbVote, llProgressBar, lay_image_container;
        ProgressBar progressBar;
        ContastyTextView btnWhatsApp, btnFacebook, btnGooglePlus, btnTwitter, btnGmail, tvWhoVotedThisContest, totalComments;
        ImageView imgComments;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgFirstItem = (NetworkImageView) itemView.findViewById(R.id.imgFirstItem);
            imgSecondItem = (NetworkImageView) itemView.findViewById(R.id.imgSecondItem);
            tvFirstItemName = (ContastyTextView) itemView.findViewById(R.id.tvFirstItemName);
            tvSecondItemName = (ContastyTextView) itemView.findViewById(R.id.tvSecondItemName);
            tvQuestionText = (ContastyTextView) itemView.findViewById(R.id.tvQuestionText);
            imgCreatedBy = (RoundedImageView) itemView.findViewById(R.id.imgCreatedBy);
            txtCreatedBy = (ContastyTextView) itemView.findViewById(R.id.txtCreatedBy);
            tvUserCoins = (ContastyTextView) itemView.findViewById(R.id.tvUserCoins);
            thumbVoteImage1 = (ContastyTextView) itemView.findViewById(R.id.thumbVoteImage1);
            thumbVoteImage2 = (ContastyTextView) itemView.findViewById(R.id.thumbVoteImage2);
            llVoteImage1 = (LinearLayout) itemView.findViewById(R.id.llVoteImage1);
            llVoteImage2 = (LinearLayout) itemView.findViewById(R.id.llVoteImage2);
            llThumbVote = (LinearLayout) itemView.findViewById(R.id.llThumbVote);
            llProgressBar = (LinearLayout) itemView.findViewById(R.id.llProgressBar);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            btnWhatsApp = (ContastyTextView) itemView.findViewById(R.id.btnWhatsApp);
            btnFacebook = (ContastyTextView) itemView.findViewById(R.id.btnFacebook);
            btnGooglePlus = (ContastyTextView) itemView.findViewById(R.id.btnGooglePlus);
            btnTwitter = (ContastyTextView) itemView.findViewById(R.id.btnTwitter);
            btnGmail = (ContastyTextView) itemView.findViewById(R.id.btnGmail);
            lay_image_container = (LinearLayout) itemView.findViewById(R.id.lay_image_container);
            imgComments = (ImageView) itemView.findViewById(R.id.imgComments);
            tvWhoVotedThisContest = (ContastyTextView) itemView.findViewById(R.id.tvWhoVotedThisContest);
            imgVotedBy = (RoundedImageView) itemView.findViewById(R.id.imgVotedBy);
            totalComments = (ContastyTextView) itemView.findViewById(R.id.totalComments);
        }
    }

    /**
     * Holder for the spinner row inflated from progress_item; its bar has the id progressBar1.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Opens or restores a Facebook SDK session, asking for login if needed, and once it is open
     * shows a feed dialog with the contest text and its URL id as the link. The callback can run
     * on every state change, and each call that finds the session open builds and shows a new
     * dialog.
     */
    public void publishFeedDialog(final int position) {
        final Activity current = (Activity) context;
        // The contest's URL id is used as the link in both the "link" field and the description's
        // "Vote now" text.
        final String link = data.get(position).getUrlId();
        Session.openActiveSession(current, true, new Session.StatusCallback() {

            // callback when session changes state
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                if (session.isOpened()) {
                    Bundle params = new Bundle();
                    params.putString("name", "Contasty");
                    // Builds the same tagged text as the share subject, followed by the link.
                    String desc = data.get(position).getContestPunchLine().toString() + " - #" + data.get(position).getFirstTitle().toString() + " or #" + data.get(position).getSecondTitle().toString() + ". Vote now - " + link;
                    params.putString("description", desc);
                    params.putString("link", link);
                    WebDialog feedDialog = new WebDialog.FeedDialogBuilder(current,
                            Session.getActiveSession(),
                            params)
                            .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                                @Override
                                public void onComplete(Bundle values,
                                                       FacebookException error) {
                                    if (error == null) {
                                        // When the story is posted, a post id is returned
                                        final String postId = values.getString("post_id");
                                        // A missing post id with no error means the dialog was
                                        // closed without posting.
                                        if (postId != null) {
                                            CUtils.setMessage(context, "Successfully Posted");
                                        } else {
                                            // User clicked the Cancel button
                                            CUtils.setMessage(context, "Publish cancelled");
                                        }
                                    } else if (error instanceof FacebookOperationCanceledException) {
                                        // User clicked the "x" button
                                        CUtils.setMessage(context, "Publish cancelled");
                                    } else {
                                        // Generic, ex: network error
                                        CUtils.setMessage(context, "Error posting story");
                                    }
                                }

                            })
                            .build();
                    feedDialog.show();
                }


            }
        });


    }

    /**
     * Opens the comments screen for the row's contest. A cached list is used directly; otherwise
     * the whole shared cache and the comment counters are reset and page 1 is fetched. Since this
     * class clears the cache on every miss and adds only after a fetch, its own paths keep at most
     * one contest's list in it.
     */
    private void goToCommentsBox(int position) {
        String idForComment = data.get(position).getContestId();
        if (!CConstantVariables.listFacebookComments.isEmpty() && CConstantVariables.listFacebookComments.containsKey(idForComment)) {
            goToComment(CConstantVariables.listFacebookComments.get(idForComment), position);
        } else {
            CConstantVariables.listFacebookComments.clear();
            CConstantVariables.totalComments = "0";
            CConstantVariables.lastTableIdForComments = "";

            Map<String, String> params = new HashMap<>();
            params.put("contestid", idForComment);
            params.put("pagenum", "1");
            // Page size comes from the shared constant CConstantVariables.totalFetchedRecords.
            params.put("pagesize", CConstantVariables.totalFetchedRecords);
            new GetCommentsFromServer(position).execute(params);
        }
    }

    /**
     * Fetches page 1 of comments behind a modal, non-cancelable progress dialog. The reply's last
     * element holds Result: "0" renews the login and retries, "1" stores the totals and opens the
     * list, "2" reports a blank parameter, "3" opens an empty list, and anything else shows an
     * empty message.
     */
    private class GetCommentsFromServer extends AsyncTask<Map<String, String>, String, JSONArray> {
        JSONArray jsonResponse;
        int position;

        GetCommentsFromServer(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only one dialog is created at a time; a fetch started while one is open reuses it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Please wait...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }

        @Override
        protected JSONArray doInBackground(Map<String, String>... objects) {
            try {
                // On any exception the result stays null and onPostExecute does nothing beyond
                // closing the dialog.
                jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.getComments, objects[0], context, 8);
            } catch (Exception e) {
            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(JSONArray jsonResponse) {
            String resultStr;
            closeProgressDialog();
            try {

                if (jsonResponse != null) {
                    // Throws for an empty array, which the catch below swallows with no message.
                    resultStr = jsonResponse.getJSONObject(jsonResponse.length() - 1).getString("Result");
                    ArrayList<Comments> commentsArryList = new ArrayList<>();

                    if (resultStr.equals("0")) {
                        // Access token not matched: log in again with the stored login details, then fetch the comments
                        Map<String, String> params = CUtils.getLoginDetails(context);
                        new AsyncTaskCheckLoginCredentialsFromServer(position).execute(params);
                    } else if (resultStr.equals("1")) {
                        // got comments lists with success call
                        CConstantVariables.totalComments = jsonResponse.getJSONObject(jsonResponse.length() - 3).getString("TotalRecordCount");
                        CConstantVariables.lastTableIdForComments = jsonResponse.getJSONObject(jsonResponse.length() - 2).getString("MaxTblId");
                        // Passes the whole array to parseCommentData, which reads elements until
                        // one is missing the comment keys.
                        commentsArryList = parseCommentData(jsonResponse);
                        Log.i("commentsArryList-0", "" + commentsArryList.size());
                        goToComment(commentsArryList, position);
                    } else if (resultStr.equals("2")) {
                        //parameter can not be blank
                        CUtils.setMessage(context, "parameter can not be blank");
                    } else if (resultStr.equals("3")) {
                        //No Record Found

                        CConstantVariables.totalComments = "0";

                        // "No record" still opens the comments screen, with an empty list so the
                        // user can write the first comment.
                        goToComment(commentsArryList, position);
                    } else {
                        // Unknown result codes show an empty message.
                        CUtils.setMessage(context, "");
                    }


                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Renews the login for the comments flow and, if the last Result in the reply is "1", runs
     * GetCommentsFromServer again for the same row; any other result shows the generic error.
     */
    private class AsyncTaskCheckLoginCredentialsFromServer extends AsyncTask<Map<String, String>, String, String> {
        String result = "-1";
        int position;

        AsyncTaskCheckLoginCredentialsFromServer(int position) {
            this.position = position;
        }

        @Override
        protected String doInBackground(Map<String, String>... params) {
            try {
                // Passes CConstantVariables.Login_Screen as the last argument, where the
                // vote-retry login task passes 0.
                JSONArray jsonResponse = HttpUtility.sendPostRequest(CConstantVariables.signInInfoUrl, params[0], context, CConstantVariables.Login_Screen);
                if (jsonResponse != null) {
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        try {
                            result = jsonResponse.getJSONObject(i).getString("Result");
                        } catch (JSONException e) {
                        }
                    }
                }
            } catch (Exception e) {

            }
            return result;
        }

        @Override
        protected void onPostExecute(String response) {

            if (response.equals("1")) {
                String idForComment = data.get(position).getContestId();
                Map<String, String> params = new HashMap<>();
                params.put("contestid", idForComment);
                params.put("pagenum", "1");
                params.put("pagesize", CConstantVariables.totalFetchedRecords);
                new GetCommentsFromServer(position).execute(params);
            } else {
                CUtils.setMessage(context, context.getResources().getString(R.string.error));
            }
        }
    }

    /**
     * Caches a non-empty list under the contest id unless that id is already cached, then starts
     * FacebookComments with the contest id and the list as returned by CUtils.reverseListData.
     * putExtra treats the ArrayList as Serializable, so Comments objects must be serializable for
     * the intent to be delivered.
     */
    private void goToComment(ArrayList<Comments> commentsArryList, int position) {
        String idForComment = data.get(position).getContestId();
        ArrayList<Comments> commentsArryListReverse = new ArrayList<>();

        if (!commentsArryList.isEmpty() && !CConstantVariables.listFacebookComments.containsKey(idForComment)) {
            CConstantVariables.listFacebookComments.put(idForComment, commentsArryList);
        }
        commentsArryListReverse = CUtils.reverseListData(commentsArryList);
        Intent goToCommentsBox = new Intent(activity, FacebookComments.class);
        goToCommentsBox.putExtra("contestId", idForComment);
        goToCommentsBox.putExtra("commentsList", commentsArryListReverse);
        activity.startActivity(goToCommentsBox);
        // Slides the comments screen in from the bottom while the current screen stays in place.
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    /**
     * Builds a Comments object from each element's Name, PicURL, CommentText, CommentTime and
     * UserId, looking at every element but the last. An element missing one of these keys throws;
     * the catch logs it and the comments read so far are returned.
     */
    private ArrayList<Comments> parseCommentData(JSONArray jsonArray) {
        JSONObject jsonObject;
        ArrayList<Comments> commentsArryList = null;
        try {
            commentsArryList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length() - 1; i++) {
                jsonObject = jsonArray.getJSONObject(i);
                Comments comments = new Comments();
                comments.setName(jsonObject.getString("Name"));
                comments.setPicture(jsonObject.getString("PicURL"));
                comments.setComment(jsonObject.getString("CommentText"));
                comments.setTime(jsonObject.getString("CommentTime"));
                comments.setUser_id(jsonObject.getString("UserId"));
                Log.i("Name>>>>", jsonObject.getString("Name"));
                commentsArryList.add(comments);
            }
        } catch (Exception e) {
            Log.i("error", e.getMessage().toString());
        }

        return commentsArryList;
    }

    /**
     * Resets the field to null after dismissing, so the next GetCommentsFromServer creates a new
     * dialog.
     */
    private void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * One listener class serves every clickable view in a row and picks the action by the clicked
     * view's id. Each constructor fills only the fields its caller needs and leaves the rest at
     * null or 0, so a listener must be attached to a view whose case reads only the fields it was
     * given.
     */
    private class OnButtonClickListener implements View.OnClickListener{
        String data;
        int position;
        RecyclerView.ViewHolder holder;

        OnButtonClickListener(String data) {
            this.data = data;
        }

        OnButtonClickListener(int position) {
            this.position = position;
        }

        OnButtonClickListener(int position, RecyclerView.ViewHolder holder) {
            this.holder = holder;
            this.position = position;

        }

        OnButtonClickListener(String data, int position, RecyclerView.ViewHolder holder) {
            this.data = data;
            this.holder = holder;
            this.position = position;

        }

        @Override
        public void onClick(View view) {
            // For the two pictures, data is the full image URL; for the creator views it is the
            // creator's user id; for the vote halves it is the code "1", "2" or "-1".
            switch (view.getId()) {
                case R.id.imgFirstItem:
                    showPopup(1, data);
                    break;
                case R.id.imgSecondItem:
                    showPopup(2, data);
                    break;
                case R.id.txtCreatedBy:
                    sendToProfileScreen(data);
                    break;
                case R.id.imgCreatedBy:
                    sendToProfileScreen(data);
                    break;
                case R.id.llVoteImage1:
                    voteOnContestant(data, position, holder);
                    break;
                case R.id.llVoteImage2:
                    voteOnContestant(data, position, holder);
                    break;
                // llThumbVote toggles the score display directly, the same as a "-1" vote code.
                case R.id.llThumbVote:
                    setVisibilityOfScores(position, holder);
                    break;
                case R.id.btnWhatsApp:
                    // Each share button sends an analytics "goal/shared" event labelled with the
                    // target before the share starts.
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("shared")
                            .setLabel("whatsapp").build());
                    shareOnSocialSite(context.getResources().getString(R.string.whatsUpPackage), position, holder);
                    break;
                case R.id.btnFacebook:
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("shared")
                            .setLabel("facebook").build());
                    // The Facebook button posts through the SDK feed dialog instead of a share
                    // intent, so no image is rendered for it.
                    publishFeedDialog(position);
                    break;
                case R.id.btnGooglePlus:
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("shared")
                            .setLabel("googleplus").build());
                    shareOnSocialSite(context.getResources().getString(R.string.googlePlusPackage), position, holder);
                    break;
                case R.id.btnTwitter:
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("shared")
                            .setLabel("twitter").build());
                    shareOnSocialSite(context.getResources().getString(R.string.twitterPackage), position, holder);
                    break;
                case R.id.btnGmail:
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("shared")
                            .setLabel("email").build());
                    shareOnSocialSite(context.getResources().getString(R.string.gmailPackage), position, holder);
                    break;

                // Both comment views log a "goal/comment" event and open the same comments flow.
                case R.id.imgComments:
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("comment").build());
                    goToCommentsBox(position);
                    break;
                case R.id.totalComments:
                    MyApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("goal")
                            .setAction("comment").build());
                    goToCommentsBox(position);
                    break;

                case R.id.imgVotedBy:
                    openWhoVotedMyContestFrag(position);
                    break;
                case R.id.tvWhoVotedThisContest:
                    openWhoVotedMyContestFrag(position);
                    break;
            }
        }
    }

    /**
     * Shows the tapped image full size in a dialog. The spinner hides once the image has a
     * drawable, and tapping anywhere closes the dialog. zoomDialog always holds the most
     * recent dialog.
     */
    private void showPopup(final int imageNum, String url) {

        // The imageNum argument is not read; only the URL decides which picture is shown.
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.lay_show_zoom_image, null);
        final NetworkImageView image = (NetworkImageView) dialogLayout.findViewById(R.id.imageZoom);
        final ProgressBar progressBarForZoomImage = (ProgressBar) dialogLayout.findViewById(R.id.progressBarForZoomImage);
        image.setImageUrl(url, imageLoader);
        // NetworkImageView sets its drawable once the image arrives, which triggers a layout
        // change; that is when the spinner is hidden.
        image.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (image.getDrawable() != null) {
                    progressBarForZoomImage.setVisibility(View.GONE);
                }
            }
        });

        // A tap anywhere on the dialog's layout closes it.
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (zoomDialog != null) {
                    zoomDialog.dismiss();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogLayout)
                .setCancelable(true);
        zoomDialog = builder.create();
        // A transparent window background leaves only the image and spinner visible over the
        // dimmed screen.
        zoomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        zoomDialog.show();
    }
}
