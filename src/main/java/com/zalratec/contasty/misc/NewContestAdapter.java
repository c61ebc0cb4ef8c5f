/*
 * Feeds a RecyclerView of contests, each row showing two titled pictures, and asks for more
 * contests as the user nears the end of the list. Non-null entries in the data list become contest
 * rows, with pictures loaded through the shared Volley image loader, and null entries become
 * progress-spinner rows. A scroll listener added in the constructor calls the load-more listener
 * once and then sets a loading flag, so setLoaded must be called after new data arrives or no
 * further page is requested. Scrolling also sets the shared CConstantVariables.isListScrolled
 * flag, and coming to rest rebinds every row. Tapping a contest row passes its urlId to the
 * context, which must implement IMyContest.
 */
package com.zalratec.contasty.misc;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.MyContestData;
import com.zalratec.contasty.customcontrols.ContastyTextView;
import com.zalratec.contasty.ui.interfaces.IMyContest;
import com.zalratec.contasty.ui.interfaces.OnLoadMoreListener;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.VolleySingleton;

import java.util.List;

public class NewContestAdapter extends  RecyclerView.Adapter
{

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; a null list
     * entry maps to VIEW_PROG.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    public ImageLoader imageLoader;
    Context context;
    Fragment fragment;
    private List<MyContestData> data; //List to hold contests;
    /**
     * Number of rows from the end at which the next page is requested.
     */
    private int visibleThreshold = 5;
    /**
     * Both are refreshed from the layout manager on every scroll event.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the moment a page is requested until setLoaded is called, which stops onScrolled
     * from firing onLoadMore again on each scroll event near the end.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * The list is held by reference, not copied, so changes made to it elsewhere show up once the
     * adapter is notified.
     */
    public NewContestAdapter(Context context, List<MyContestData> data,RecyclerView recyclerView,Fragment fragment)
    {
        this.data = data;
        this.context=context;
        this.fragment=fragment;
        imageLoader = VolleySingleton.getInstance(context.getApplicationContext()).getImageLoader();
        // Endless loading is wired only when the RecyclerView already has a LinearLayoutManager.
        // With any other layout manager, or with none set yet, the adapter only displays rows and
        // never calls onLoadMore.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // On idle the shared flag is cleared and all rows are rebound; any other
                    // state, such as dragging or settling, sets the flag.
                    if (newState== RecyclerView.SCROLL_STATE_IDLE){
                        CConstantVariables.isListScrolled=false;
                        notifyDataSetChanged();
                    }
                    else CConstantVariables.isListScrolled=true;
                }

                @Override
                public void onScrolled(RecyclerView recyclerView,
                                       int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();
                    // Example: with 20 items and the last visible position at 15, 20 <= 15 + 5
                    // holds, so one page is requested. The flag is set even when no listener is
                    // registered.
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
    public int getItemViewType(int position) {
        // A null entry stands for the loading row.
        return data.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.frag_my_contest_list_layout, parent, false);

            vh = new MyViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item, parent, false);

            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Progress rows need no data. Every other holder is a contest row, and its picture paths
        // are relative, so they are prefixed with CConstantVariables.url.
        if (holder instanceof MyViewHolder)
        {
            MyContestData current = data.get(position);
            ((MyViewHolder) holder).imgFirstItem.setImageUrl(CConstantVariables.url+current.getFirstTitlePicURL(), imageLoader);
            ((MyViewHolder) holder).imgSecondItem.setImageUrl(CConstantVariables.url+current.getSecondTitlePicURL(), imageLoader);
            ((MyViewHolder) holder).tvFirstItemName.setText(current.getFirstTitle());
            ((MyViewHolder) holder).tvSecondItemName.setText(current.getSecondTitle());
        } else
        {
            final ProgressViewHolder progress = (ProgressViewHolder)holder;
            progress.progressBar.setIndeterminate(true);
            Log.i("Url","else");
        }
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return (data!=null)?data.size():0;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        NetworkImageView imgFirstItem,imgSecondItem;
        ContastyTextView tvFirstItemName,tvSecondItemName;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgFirstItem = (NetworkImageView)itemView.findViewById(R.id.imgFirstItem);
            imgSecondItem = (NetworkImageView)itemView.findViewById(R.id.imgSecondItem);
            tvFirstItemName = (ContastyTextView) itemView.findViewById(R.id.tvFirstItemName);
            tvSecondItemName = (ContastyTextView) itemView.findViewById(R.id.tvSecondItemName);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's layout position indexes the data list. The context is cast to
                    // IMyContest on each tap, so a context that does not implement it throws
                    // ClassCastException.
                    if (data!=null && data.size()>0)
                    {
                        ((IMyContest) context).onMyContestRecyclerViewItemClicked(data.get(getLayoutPosition()).getUrlId());
                    }
                }
            });


        }


    }

    /**
     * Holder for the spinner row; the bar is set indeterminate when the row is bound.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

}
