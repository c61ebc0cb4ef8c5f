/*
 * Fills the home navigation drawer with one row per menu item and turns a row tap into a call on
 * the hosting activity. The tapped position, not the item's title, picks the action, so the order
 * of the list passed in must match the fixed mapping in the click handler. After any tap, the
 * drawer fragment is told to close.
 */
package com.zalratec.contasty.misc;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.contasty.R;
import com.zalratec.contasty.ui.fragment.HomeNavigationDrawerFragment;
import com.zalratec.contasty.ui.interfaces.IHomeNavigationDrawerFragment;

import java.util.Collections;
import java.util.List;

public class HomeNavigationAdapter extends RecyclerView.Adapter<HomeNavigationAdapter.MyViewHolder> {
    IHomeNavigationDrawerFragment iHomeNavigationDrawerFragment;
    private LayoutInflater inflater;
    private List<HomeMenuItemInformation> data = Collections.emptyList();
    private Activity context;
    HomeNavigationDrawerFragment homeNavigationDrawerFragment;

    public HomeNavigationAdapter(Activity context, HomeNavigationDrawerFragment homeNavigationDrawerFragment, List<HomeMenuItemInformation> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.homeNavigationDrawerFragment = homeNavigationDrawerFragment;
        // The activity must implement IHomeNavigationDrawerFragment; otherwise this cast throws
        // when the adapter is built.
        iHomeNavigationDrawerFragment = (IHomeNavigationDrawerFragment) context;
    }

    public void notifyMe() {
        notifyDataSetChanged();
    }

    /**
     * Returns the live list entry, so changes to its fields appear once notifyMe redraws the list.
     */
    public HomeMenuItemInformation getInformationObject(int pos) {
        return data.get(pos);
    }

    /**
     * Replaces the entry in place without redrawing, so notifyMe must be called afterwards to show
     * the change; the list passed in must support set.
     */
    public void setInformationObject(HomeMenuItemInformation information, int pos) {
        data.set(pos, information);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_row, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HomeMenuItemInformation current = data.get(position);
        holder.title.setText(current.title);
        holder.icon.setImageResource(current.icon);
        // A separator is shown on rows 1 and 8 only; every other row hides it explicitly because
        // holders are reused.
        if (position == 1 || position == 8) {
            holder.viewSeparator.setVisibility(View.VISIBLE);
        } else {
            holder.viewSeparator.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        LinearLayout viewSeparator;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.listText);
            icon = (ImageView) itemView.findViewById(R.id.listIcon);
            viewSeparator = (LinearLayout) itemView.findViewById(R.id.viewSeparator);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition gives the row's current place. Rows 1 to 4 switch to
                    // layouts 2, 3, 0 and 1 in that order, so the layout index does not match the
                    // row position.
                    int position = getLayoutPosition();
                    if (position == 0) {
                        iHomeNavigationDrawerFragment.onMyContest();
                    } else if (position == 1) {
                        iHomeNavigationDrawerFragment.setLayout(2);
                    } else if (position == 2) {
                        iHomeNavigationDrawerFragment.setLayout(3);
                    } else if (position == 3) {
                        iHomeNavigationDrawerFragment.setLayout(0);
                    } else if (position == 4) {
                        iHomeNavigationDrawerFragment.setLayout(1);
                    } else if (position == 5) {
                        iHomeNavigationDrawerFragment.onPopularContest();
                    } else if (position == 6) {
                        iHomeNavigationDrawerFragment.onContestIvoted();
                    } else if (position == 7) {
                        iHomeNavigationDrawerFragment.onInviteAndEarnButtonClicked();

                    } else if (position == 8) {
                        iHomeNavigationDrawerFragment.onRedeemYourCodeClicked();
                    } else if (position == 9) {
                        iHomeNavigationDrawerFragment.onLanguageChange();
                    } else if (position == 10) {
                        iHomeNavigationDrawerFragment.onFeedbackButtonClicked();
                    } else if (position == 11) {
                        iHomeNavigationDrawerFragment.onAboutUsButtonClicked();
                    } else if (position == 12) {
                        iHomeNavigationDrawerFragment.onLogoutButtonClicked();
                    }
                    // Runs for every tap, including a position above 12 that has no action.
                    homeNavigationDrawerFragment.closeDrawer();
                }
            });
        }
    }
}
