/*
 * Shows a paged list of friends, each with a profile picture, a running number, a name and a
 * follow toggle, and asks for more rows when scrolling nears the end. The constructor adds a
 * scroll listener that calls the OnLoadMoreListener once, then sets a loading flag that stays on
 * until the owner calls setLoaded after appending data. A null list entry is drawn as a spinner
 * row instead of a friend. Tapping the toggle posts a follow or unfollow request on a background
 * task. Its reply updates the friend's model and, if the row still shows that friend, its icon.
 */
package com.zalratec.contasty.misc;

import android.content.Context;
import android.content.Intent;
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
import com.zalratec.contasty.ui.activity.ProfileActivity;
import com.zalratec.contasty.ui.interfaces.OnLoadMoreListener;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.HttpUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowListAdapter1 extends RecyclerView.Adapter {
    int[] imageId;
    Context context;
    List<FrindsScoreData> data;
    public ImageLoader imageLoader;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set to true as soon as a load is requested, even when no listener is registered, so later
     * scroll events do nothing until setLoaded clears it.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Number of rows still hidden below the last visible one at which the next page is requested.
     */
    private int visibleThreshold = 5;

    private LayoutInflater inflater = null;


    /**
     * Paging only works with a LinearLayoutManager; with any other layout manager no scroll
     * listener is added, so onLoadMore is never called.
     */
    public FollowListAdapter1(Context context, List<FrindsScoreData> data, RecyclerView recyclerView) {
        this.data = data;
        this.context = context;
        imageLoader = new ImageLoader(context.getApplicationContext());
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            recyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            // Example: with 20 items and index 15 last visible, 20 <= 15 + 5 holds
                            // and one load is fired; with index 14 last visible, 20 <= 19 fails
                            // and nothing happens.
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                // End has been reached
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                loading = true;
                            }
                        }
                    });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder vh;
        // getItemViewType picks the type, so friend rows and null spinner rows get different
        // layouts and holder classes.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_row_layout, parent, false);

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
            // Any holder that is not a friend row is treated as the progress row.
            if (holder instanceof MyViewHolder) {
                // checking the type of image
                if (data.get(position).getImage().contains("facebook.com")) {
                    imageLoader.DisplayImage(this.data.get(position).getImage(), ((MyViewHolder) holder).profilePicImgView);
                }
                else {
                    imageLoader.DisplayImage(CConstantVariables.url + this.data.get(position).getImage(), ((MyViewHolder) holder).profilePicImgView);
                }
                //Setting click lister to profile image
                ((MyViewHolder) holder).profilePicImgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callProfileActivityScreen(data.get(position).getFbId());
                    }
                });
                //Setting click lister to name (layout )
                ((MyViewHolder) holder).llname_follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callProfileActivityScreen(data.get(position).getFbId());
                    }
                });
                ((MyViewHolder) holder).fbID = this.data.get(position).getFbId();
                ((MyViewHolder) holder).serialNumber.setText(String.valueOf(position + 1));
                ((MyViewHolder) holder).friendName.setText(this.data.get(position).getFriendName());
                ((MyViewHolder) holder).ll_isfollowe.setTag(this.data.get(position));
                ((MyViewHolder) holder).imageView.setImageResource(getImageDrawableForFollowOrUnfollow(this.data.get(position).getIsloggedinuserfollowing()));
                ((MyViewHolder) holder).ll_isfollowe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FrindsScoreData friend = (FrindsScoreData) v.getTag();
                        String followOrNot = friend.getIsloggedinuserfollowing();
                        String userIdToFollowOrNot = friend.getFbId();
                        followOrUnfollowYourFriend(userIdToFollowOrNot, v, position);
                    }
                });
                // Checking the fbid of logged in user and dont display the follow button in followListScreen *
                String fbidOfloggedinUser = CUtils.getStringData(context, "fbnumid", "null");
                if (((MyViewHolder) holder).fbID.equals(fbidOfloggedinUser)){
                    ((MyViewHolder) holder).imageView.setVisibility(View.GONE);
                }else {
                    ((MyViewHolder) holder).imageView.setVisibility(View.VISIBLE);
                }
                String coins = String.valueOf(this.data.get(position).getCoins());
                String rank = this.data.get(position).getRank();
            } else {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            }
        }
        catch(Exception ex){
        }

    }

    //Function to set image for fallow unfollow
    int getImageDrawableForFollowOrUnfollow(String follow) {
        int drawable;
        if (follow.equals("1")) {
            drawable = R.drawable.ic_added_person;
        } else {
            drawable = R.drawable.ic_add_person;
        }
        return drawable;
    }

    //Function to call profile activity screen
    private void callProfileActivityScreen(String userProfileId) {
        Intent goToProfileActivity = new Intent(context, ProfileActivity.class);
        goToProfileActivity.putExtra("UserProfileId", userProfileId);
        context.startActivity(goToProfileActivity);
    }

    /**
     * The owner must call this after new rows are in place; otherwise the scroll listener never
     * requests another page.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are drawn as the spinner row; all others are friend rows.
        return data.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public void setOnLoadMoreListener(
            OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView coins, bossTextView;
        TextView serialNumber;
        TextView friendName;
        ImageView imageView;
        LinearLayout ll_isfollowe;
        RoundImageView profilePicImgView;
        LinearLayout llname_follow;
        String fbID;


        public MyViewHolder(View itemView) {
            super(itemView);
            serialNumber = (TextView) itemView.findViewById(R.id.row_number);
            friendName = (TextView) itemView.findViewById(R.id.name_follow);
            imageView = (ImageView) itemView.findViewById(R.id.isfollowe_image);
            ll_isfollowe = (LinearLayout) itemView.findViewById(R.id.ll_isfollowe);
            profilePicImgView = (RoundImageView) itemView.findViewById(R.id.profilePicImgView);
            llname_follow = (LinearLayout) itemView.findViewById(R.id.llname_follow);
            itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
    }

    /**
     * Sends the friend's id as useridtofollowunfollow, and the server's Result code decides
     * whether the friend is now followed or unfollowed. The view must be the toggle LinearLayout
     * whose first child is the icon, and postion is used to index data again when the reply
     * arrives.
     */
    public void followOrUnfollowYourFriend(String followId, final View view, final int postion) {
        new AsyncTask<String, String, String>() {
            String requestUrl = CConstantVariables.follow_unfollow_friend;
            String responseRes = "-1";
            int screenId = 0;

            @Override
            protected String doInBackground(String... strUnfollowignUserID) {
                String result = null;
                try {
                    Map<String, String> requestParam = new HashMap<>();
                    requestParam.put("useridtofollowunfollow", strUnfollowignUserID[0]);
                    //Executing request (POST) and receiving response
                    JSONArray jsonArray = HttpUtility.sendPostRequest(requestUrl, requestParam, context, screenId);
                    // A null array and any exception, including a missing Result key, both end as
                    // "-1", which onPostExecute ignores.
                    if (jsonArray != null) {
                        Log.d("DEBUG", "followOrUnfollowYourFriend method: "+jsonArray.toString());
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        result = jsonObject.getString("Result");
                    } else {
                        result = "-1";
                    }
                } catch (Exception exception) {
                    result = "-1";
                    Log.e("DEBUG", "in followOrUnfollowYourFriend method" + exception);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String followOrUnfollowResult) {
                //Result: 1 - followed, 2 - unfollowed

                if (followOrUnfollowResult.equals("1")) {

                    LinearLayout linearLayout = (LinearLayout)view;
                    // Relies on the icon being the first child of the toggle layout.
                    ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                    // The row may have been recycled for another friend meanwhile.
                    if (linearLayout.getTag() == data.get(postion))
                        imageView.setImageResource(R.drawable.ic_added_person);
                    (data.get(postion)).setIsloggedinuserfollowing("1");
                    // Both the "1" and "2" branches update the model even when the row was
                    // recycled, so the next bind of that friend shows the right icon.
                    Toast.makeText(context, R.string.followed_success, Toast.LENGTH_SHORT).show();
                } else if (followOrUnfollowResult.equals("2")) {
                    LinearLayout linearLayout = (LinearLayout)view;
                    ImageView imageView = (ImageView) linearLayout.getChildAt(0);
                    // The row may have been recycled for another friend meanwhile.
                    if (linearLayout.getTag() == data.get(postion))
                        imageView.setImageResource(R.drawable.ic_add_person);
                    (data.get(postion)).setIsloggedinuserfollowing("0");
                    Toast.makeText(context, R.string.unfollowed_success, Toast.LENGTH_SHORT).show();
                } else if (followOrUnfollowResult.equals("0")) {
                }
            }
        }.execute(followId);
    }

    /**
     * Holder for the spinner row; onBindViewHolder only switches its bar to indeterminate.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);

        }
    }

}
