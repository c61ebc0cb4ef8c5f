/*
 * Binds score rows from a list of FrindsScoreData. A row is tinted when its fbId equals the stored
 * fbnumid. Each row shows a picture, a serial counted down from
 * Frag_who_voted_my_contest.ToatalCount, the name, coins and rank, plus a crown icon chosen by
 * rank. A row tap opens either the user's own profile tab or another user's profile in
 * MainActivity, chosen by the same fbnumid comparison.
 */
package com.zalratec.contasty.misc;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.FrindsScoreData;
import com.zalratec.contasty.lazyLoading.ImageLoader;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.ui.fragment.Frag_home;
import com.zalratec.contasty.ui.fragment.Frag_others_profile;
import com.zalratec.contasty.ui.fragment.Frag_score_contest;
import com.zalratec.contasty.ui.fragment.Frag_who_voted_my_contest;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapter extends BaseAdapter {
    /**
     * Shared with the caller; addItem appends to it without notifying the list.
     */
    List<FrindsScoreData>frindsScoreDataArrayList;
    Context context;
    int[] imageId;
    Fragment fragment;

    /**
     * Static, so the most recently built adapter's inflater serves every instance.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    Frag_home frag_home;

    public CustomAdapter(Context mainActivity, List<FrindsScoreData> frindsScoreDataArrayList,Frag_home frag_home,Fragment fragment) {
        this.frindsScoreDataArrayList=frindsScoreDataArrayList;
        this.context=mainActivity;
        imageLoader=new ImageLoader(context.getApplicationContext());
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.frag_home=frag_home;
        this.fragment=fragment;
    }
    @Override
    public int getCount() {
        return frindsScoreDataArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the data item.
        return position;
    }

    public void addItem(ArrayList<FrindsScoreData> DataList)
    {
        frindsScoreDataArrayList.addAll(DataList);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        View rowView=convertView;
        try {
            Holder holder=null;

            // Rows are inflated and given a Holder only when they are not recycled.
            if (convertView==null) {
                rowView = inflater.inflate(R.layout.score_list_item_layout, null);
                holder = new Holder();
                holder.serialNumber = (TextView) rowView.findViewById(R.id.serial_number);
                holder.friendName = (TextView) rowView.findViewById(R.id.friend_name);
                holder.bossTextView = (TextView) rowView.findViewById(R.id.boss_textview);
                holder.coins = (TextView) rowView.findViewById(R.id.coins_textview);
                holder.imageView = (ImageView) rowView.findViewById(R.id.imageView1);
                holder.crownImageView = (ImageView) rowView.findViewById(R.id.crown_image);
                rowView.setTag(holder);
            } else {
                holder = (Holder) rowView.getTag();
            }

            // Light yellow marks the current user's row. White is set otherwise, so a recycled row
            // loses an earlier highlight.
            if(frindsScoreDataArrayList.get(position).getFbId().equals(CUtils.getStringData(context,"fbnumid","")))
            {
                rowView.setBackgroundColor(context.getResources().getColor(R.color.light_yellow));
            }else{
                rowView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
           // For a facebook.com image the stored string is not used; the Graph API picture path is
           // built from fbId instead. Other images are paths appended to CConstantVariables.url.
           if (frindsScoreDataArrayList.get(position).getImage().contains("facebook.com")) {
                imageLoader.DisplayImage("https://graph.facebook.com/" + frindsScoreDataArrayList.get(position).getFbId() + "/picture", holder.imageView);
            } else {
                imageLoader.DisplayImage(CConstantVariables.url + frindsScoreDataArrayList.get(position).getImage(), holder.imageView);
            }

            // Counts down from the shared total: with ToatalCount "10", position 0 shows 10 and
            // position 9 shows 1. A non-numeric total throws NumberFormatException, caught at the
            // end, so that row's name, coins and rank are left as they were.
            holder.serialNumber.setText(String.valueOf(Integer.parseInt(Frag_who_voted_my_contest.ToatalCount)-position));
            holder.friendName.setText(frindsScoreDataArrayList.get(position).getFriendName());
            int coins = frindsScoreDataArrayList.get(position).getCoins();
            holder.coins.setText(String.valueOf(coins));

            String level = frindsScoreDataArrayList.get(position).getRank();
            holder.bossTextView.setText(level);

            // "Boss" gets the crown, "Pro" the pro icon, and any other rank the newbie icon.
            if(level.equals("Boss")){
                holder.crownImageView.setImageResource(R.drawable.crown);
            }else if(level.equals("Pro")){
                holder.crownImageView.setImageResource(R.drawable.pro);
            }else{
                holder.crownImageView.setImageResource(R.drawable.newbie);
            }

        }catch(Exception e){}

        // Set outside the try and on every bind, so the listener follows the row's current
        // position.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // The row's own position, not one read back from the shown serial and the shared
               // ToatalCount, which may have changed or failed to parse since the row was bound.
               String fbid = frindsScoreDataArrayList.get(position).getFbId();
                if(fragment instanceof Frag_score_contest) {
                    // The current user goes to tab 4. Anyone else becomes the shared profileId
                    // before the other-profile fragment is pushed, so the context must be a
                    // MainActivity.
                    if (fbid.equals(CUtils.getStringData(context, "fbnumid", ""))) {
                        ((MainActivity) context).replaceFragment(4);
                    } else {
                        CConstantVariables.profileId = fbid;
                        ((MainActivity) context).setFragment(new Frag_others_profile(), CConstantVariables.frag_others_profile);
                    }
                }else {
                    if (fbid.equals(CUtils.getStringData(context, "fbnumid", ""))) {
                        ((MainActivity) context).replaceFragment(4);
                    } else {
                        CConstantVariables.profileId = fbid;
                        ((MainActivity) context).setFragment(new Frag_others_profile(), CConstantVariables.frag_others_profile);
                    }
                }
            }
        });

        return rowView;
    }
    /**
     * Holds the row's views, found once when the row is inflated.
     */
    public class Holder
    {
        TextView serialNumber;
        TextView friendName;
        TextView coins;
        TextView bossTextView;
        ImageView imageView;
        ImageView crownImageView;
    }
}
