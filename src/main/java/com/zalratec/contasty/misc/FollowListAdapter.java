/*
 * Shows a list of users with a follow toggle in a RecyclerView, where a null entry in data stands
 * for a loading row with a progress bar. A scroll listener added in the constructor asks the
 * OnLoadMoreListener for more once the last visible row is within visibleThreshold of the end,
 * then sets loading until the caller calls setLoaded. Tapping a row's picture or name opens the
 * user's own profile or another user's profile through MainActivity. Tapping the follow area posts
 * the user's id off the main thread and, on result "1" or "2", swaps the icon and the row's
 * following flag.
 */
package com.zalratec.contasty.misc;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.FrindsScoreData;
import com.zalratec.contasty.customcontrols.RoundImageView;
import com.zalratec.contasty.lazyLoading.ImageLoader;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.ui.fragment.Frag_others_profile;
import com.zalratec.contasty.ui.interfaces.OnLoadMoreListener;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowListAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType gives VIEW_ITEM for a non-null entry and VIEW_PROG for a null one, and
     * onCreateViewHolder inflates the matching layout and holder.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    List<FrindsScoreData> data;
    Context context;


    /**
     * True from the moment a load is asked for until setLoaded clears it; while true the scroll
     * listener asks for nothing more, so without setLoaded only one load is ever requested.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;


    public ImageLoader imageLoader;

    private LayoutInflater inflater = null;
    int[] imageId;
    private int lastVisibleItem, totalItemCount;
    /**
     * Example: with 20 items and the last visible position at 15, 20 <= 15 + 5 so a load is asked
     * for; with the last visible position at 14 it is not.
     */
    private int visibleThreshold = 5;

    public FollowListAdapter(Context context, List<FrindsScoreData> data, RecyclerView recyclerView) {
        this.data = data;
        this.context = context;
        imageLoader = new ImageLoader(context.getApplicationContext());
        // The listener is added only if a LinearLayoutManager is already set on the RecyclerView
        // when the adapter is built; otherwise no load-more request is ever made.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView,
                                       int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    if (!loading
                            && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // loading is set even when no listener is registered, so a listener set
                        // later is not called until setLoaded clears the flag.
                        loading = true;
                    }
                }
            });
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.follow_row_layout, parent, false);

            vh = new MyViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder instanceof MyViewHolder) {
                FrindsScoreData singleTem = data.get(position);
                // Image paths containing "facebook.com" are used as complete addresses; any other
                // path is taken as relative and prefixed with CConstantVariables.url.
                if (this.data.get(position).getImage().contains("facebook.com")) {
                    imageLoader.DisplayImage(this.data.get(position).getImage(), ((MyViewHolder) holder).profilePicImgView);
                } else {
                    imageLoader.DisplayImage(CConstantVariables.url + this.data.get(position).getImage(), ((MyViewHolder) holder).profilePicImgView);
                }
                ((MyViewHolder) holder).profilePicImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callProfileActivityScreen(FollowListAdapter.this.data.get(position).getFbId());
                    }
                });
                ((MyViewHolder) holder).llname_follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callProfileActivityScreen(FollowListAdapter.this.data.get(position).getFbId());
                    }
                });
                ((MyViewHolder) holder).fbID = this.data.get(position).getFbId();
                ((MyViewHolder) holder).serialNumber.setText(String.valueOf(position + 1));
                ((MyViewHolder) holder).friendName.setText(this.data.get(position).getFriendName());
                ((MyViewHolder) holder).ll_isfollowe.setTag(this.data.get(position));
                ((MyViewHolder) holder).imageView.setImageResource(getImageDrawableForFollowOrUnfollow(this.data.get(position).getIsloggedinuserfollowing()));

                ((MyViewHolder) holder).ll_isfollowe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        FrindsScoreData frindsScoreData = (FrindsScoreData) v.getTag();
                        frindsScoreData.getIsloggedinuserfollowing();
                        String userIdToFollowOrNot = frindsScoreData.getFbId();
                        followOrUnfollowYourFriend(userIdToFollowOrNot, v, position);
                    }
                });
                // The logged-in user's id comes from stored preferences under "fbnumid"; when it
                // equals this row's id the follow icon is hidden, so users are not offered to
                // follow themselves.
                String fbidOfloggedinUser = CUtils.getStringData(context, "fbnumid", "null");
                if (((MyViewHolder) holder).fbID.equals(fbidOfloggedinUser)) {
                    ((MyViewHolder) holder).imageView.setVisibility(View.GONE);

                } else {
                    ((MyViewHolder) holder).imageView.setVisibility(View.VISIBLE);
                }


                this.data.get(position).getCoins();
                this.data.get(position).getRank();
            } else {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Only the exact string "1" counts as following; "0" or any other value gives the add-person
     * icon.
     */
    int getImageDrawableForFollowOrUnfollow(String isloggedinuserfollowing) {
        if (isloggedinuserfollowing.equals("1"))
            return R.drawable.ic_added_person;

        return R.drawable.ic_add_person;
    }

    private void callProfileActivityScreen(String fbID) {
        // Both branches cast context to MainActivity, so the adapter must be built with that
        // activity. The own id opens fragment 4; any other id is handed over through the static
        // CConstantVariables.profileId, set before Frag_others_profile is shown.
        if (fbID.equals(CUtils.getStringData(context, "fbnumid", ""))) {
            ((MainActivity) context).replaceFragment(4);
        } else {
            //Open the other user's profile
            CConstantVariables.profileId = fbID;
            ((MainActivity) context).setFragment(new Frag_others_profile(), CConstantVariables.frag_others_profile);

        }
    }

    /**
     * Re-arms the scroll listener; call it once a requested load has finished so the next approach
     * to the end can ask for more.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        // The count includes null placeholder entries, which are bound as progress rows.
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Holds one user row's views; fbID is filled at bind time and compared with the logged-in
     * user's id to decide whether the follow icon shows.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView coins;
        TextView bossTextView;
        TextView friendName;
        ImageView imageView;
        TextView serialNumber;
        LinearLayout ll_isfollowe, llname_follow;
        RoundImageView profilePicImgView;
        String fbID;

        public MyViewHolder(View itemView) {
            super(itemView);
            serialNumber = (TextView) itemView.findViewById(R.id.row_number);
            friendName = (TextView) itemView.findViewById(R.id.name_follow);
            imageView = (ImageView) itemView.findViewById(R.id.isfollowe_image);
            ll_isfollowe = (LinearLayout) itemView.findViewById(R.id.ll_isfollowe);
            profilePicImgView = (RoundImageView) itemView.findViewById(R.id.profilePicImgView);
            llname_follow = (LinearLayout) itemView.findViewById(R.id.llname_follow);
            // Every user row gets a white background when its holder is created, whichever layout
            // colour it had.
            itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }


    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        /**
         * Used for null entries; onBindViewHolder only sets its progress bar to indeterminate.
         */
        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * The request carries only the target id, so the server decides between follow and unfollow
     * and its Result says which happened. view must be the follow LinearLayout whose first child
     * is the icon ImageView, and pos the row index it was bound at.
     */
    public void followOrUnfollowYourFriend(final String friendID, final View view, final int pos) {
        final AsyncTask<String, String, String> asynctask = new AsyncTask<String, String, String>() {
            String requestUrl = CConstantVariables.follow_unfollow_friend;
            int screenId = 0;
            String responseRes = "-1";

            @Override
            protected String doInBackground(final String... params) {
                String returnStatus;
                try {
                    Map<String, String> requestParam = new HashMap<>();
                    requestParam.put("useridtofollowunfollow", params[0]);
                    JSONArray resultArray = HttpUtility.
                            sendPostRequest(requestUrl, requestParam, context, screenId);

                    // Only the "Result" field of the first array element is read; a null array or
                    // any exception yields "-1".
                    if (resultArray != null) {
                        Log.d("DEBUG", "followOrUnfollowYourFriend method: " + resultArray.toString());
                        JSONObject jsonObj = resultArray.getJSONObject(0);
                        returnStatus = jsonObj.getString("Result");

                    } else {
                        returnStatus = responseRes;
                    }
                } catch (Exception e) {
                    returnStatus = responseRes;
                    Log.e("DEBUG", "in followOrUnfollowYourFriend method" + e);
                }
                return returnStatus;
            }

            @Override
            protected void onPostExecute(final String result) {
                // "1" and "2" update both the icon and the stored flag so a later rebind shows the
                // same state; "0" and "-1" leave the row as it was and show no message.
                if (result.equals("1")) { //followed
                    ImageView imageView = (ImageView) ((LinearLayout) view).getChildAt(0);
                    imageView.setImageResource(R.drawable.ic_added_person);
                    data.get(pos).setIsloggedinuserfollowing("1");
                    Toast.makeText(FollowListAdapter.this.context, R.string.followed_success, Toast.LENGTH_SHORT).show();
                } else if (result.equals("2")) { //unfollowed
                    ImageView imageView = (ImageView) ((LinearLayout) view).getChildAt(0);
                    imageView.setImageResource(R.drawable.ic_add_person);
                    data.get(pos).setIsloggedinuserfollowing("0");
                    Toast.makeText(FollowListAdapter.this.context, R.string.unfollowed_success, Toast.LENGTH_SHORT).show();
                } else if (result.equals("0")) { //something went wrong

                }
            }
        };
        asynctask.execute(friendID);
    }

}
