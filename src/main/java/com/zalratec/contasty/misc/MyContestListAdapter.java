/*
 * Lists the user's contests; each row shows two pictures, loaded through a shared Volley image
 * loader, and two titles. A tap passes the contest's url id to the hosting activity, which must
 * implement IMyContest.
 */
package com.zalratec.contasty.misc;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.MyContestData;
import com.zalratec.contasty.customcontrols.ContastyTextView;
import com.zalratec.contasty.ui.interfaces.IMyContest;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.VolleySingleton;

import java.util.Collections;
import java.util.List;

public class MyContestListAdapter extends RecyclerView.Adapter<MyContestListAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private List<MyContestData> data = Collections.emptyList();
    private Activity context;
    public ImageLoader imageLoader;

    public MyContestListAdapter(Activity context, List<MyContestData> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        imageLoader = VolleySingleton.getInstance(context.getApplicationContext()).getImageLoader();
        // Publishes the same list object in a static field, so code elsewhere sees the adapter's
        // data and any later changes to it.
        CConstantVariables.listUserContestsData = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.frag_my_contest_list_layout, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        MyContestData current = data.get(position);
        // Picture paths are relative and get the server base URL as a prefix; NetworkImageView
        // then fetches them through the shared loader.
        holder.imgFirstItem.setImageUrl(CConstantVariables.url + current.getFirstTitlePicURL(), imageLoader);
        holder.imgSecondItem.setImageUrl(CConstantVariables.url + current.getSecondTitlePicURL(), imageLoader);
        holder.tvFirstItemName.setText(current.getFirstTitle());
        holder.tvSecondItemName.setText(current.getSecondTitle());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        NetworkImageView imgFirstItem, imgSecondItem;
        ContastyTextView tvFirstItemName, tvSecondItemName;

        public MyViewHolder(View itemView) {
            super(itemView);
            imgFirstItem = (NetworkImageView) itemView.findViewById(R.id.imgFirstItem);
            imgSecondItem = (NetworkImageView) itemView.findViewById(R.id.imgSecondItem);
            tvFirstItemName = (ContastyTextView) itemView.findViewById(R.id.tvFirstItemName);
            tvSecondItemName = (ContastyTextView) itemView.findViewById(R.id.tvSecondItemName);
            // The cast to IMyContest happens at click time, so an activity without that interface
            // fails only when a row is tapped; getLayoutPosition picks the entry at the row's
            // current place.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((IMyContest) context).onMyContestRecyclerViewItemClicked(data.get(getLayoutPosition()).getUrlId());
                }
            });

        }
    }
}
