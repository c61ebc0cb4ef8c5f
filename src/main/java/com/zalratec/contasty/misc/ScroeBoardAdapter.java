/*
 * Lists friends' or voters' scores in a ListView, one row per FrindsScoreData, showing rank
 * number, name, picture, coins and a level badge. Rows are recycled through a Holder stored as the
 * view tag. The signed-in user's row is found by comparing the item's id with the stored "fbnumid"
 * value, and it gets a light yellow background. Tapping a row opens the user's own profile screen
 * when the ids match. Otherwise it stores the id in CConstantVariables.profileId and opens the
 * other-profile fragment through the MainActivity context.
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
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;

import java.util.ArrayList;
import java.util.List;

public class ScroeBoardAdapter extends BaseAdapter {
    int imageId[];
    List<FrindsScoreData> frindsScoreDataArrayList;
    public ImageLoader imageLoader;
    Context context;
    /**
     * The inflater is static, so every instance shares the one set by the most recently created
     * adapter.
     */
    private static LayoutInflater inflater = null;
    Frag_home frag_home;
    Fragment fragment;

    /**
     * The list is held by reference. addItem grows it in place but does not notify observers
     * itself.
     */
    public ScroeBoardAdapter(Context mainActivity, List<FrindsScoreData> frindsScoreDataArrayList, Frag_home frag_home,Fragment fragment) {
        this.frindsScoreDataArrayList = frindsScoreDataArrayList;
        context = mainActivity;
        imageLoader = new ImageLoader(context.getApplicationContext());
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.frag_home = frag_home;
        this.fragment=fragment;
    }

    @Override
    public int getCount() {
        return frindsScoreDataArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the data item.
        return i;
    }

    public void addItem(ArrayList<FrindsScoreData> dataList) {
        frindsScoreDataArrayList.addAll(dataList);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Cached child views of one row, stored as the row's tag so that recycled rows skip
     * findViewById.
     */
    public class Holder {
        TextView serialNumber;
        TextView friendName;
        ImageView imageView;
        TextView coins;
        TextView bossTextView;
        ImageView crownImageView;

    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        View rowView = convertView;

        try {
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.score_list_item_layout,
                        null);
                holder = new Holder();
                holder.serialNumber = (TextView) rowView
                        .findViewById(R.id.serial_number);
                holder.friendName = (TextView) rowView
                        .findViewById(R.id.friend_name);
                holder.bossTextView = (TextView) rowView
                        .findViewById(R.id.boss_textview);
                holder.coins = (TextView) rowView
                        .findViewById(R.id.coins_textview);
                holder.imageView = (ImageView) rowView
                        .findViewById(R.id.imageView1);
                holder.crownImageView = (ImageView) rowView
                        .findViewById(R.id.crown_image);
                rowView.setTag(holder);
            } else {
                holder = (Holder) rowView.getTag();
            }
            // "fbnumid" is read through CUtils.getStringData with "" as the default, and the same
            // comparison decides the click target below.
            if (frindsScoreDataArrayList.get(position).getFbId().equals(CUtils.getStringData(context,"fbnumid",""))) {
                rowView.setBackgroundColor(context.getResources().getColor(R.color.light_yellow));
            } else {
                rowView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            // A picture path containing "facebook.com" is replaced by the Graph picture URL built
            // from the user's id; any other path is relative to CConstantVariables.url.
            if (frindsScoreDataArrayList.get(position).getImage().contains("facebook.com")) {
                imageLoader.DisplayImage("https://graph.facebook.com/" + frindsScoreDataArrayList.get(position).getFbId() + "/picture", holder.imageView);
            } else {
                imageLoader.DisplayImage(CConstantVariables.url + frindsScoreDataArrayList.get(position).getImage(), holder.imageView);
            }
            // The rank shown is the one-based position. The click listener reads this text back to
            // find the item, so position 0 shows "1", which maps back to index 0.
            holder.serialNumber.setText(String.valueOf(position + 1));
            holder.friendName.setText(frindsScoreDataArrayList.get(position)
                    .getFriendName());
            int coins = frindsScoreDataArrayList.get(position).getCoins();
            holder.coins.setText(String.valueOf(coins));
            String level = frindsScoreDataArrayList.get(position).getRank();
            holder.bossTextView.setText(level);
            // The level text picks the badge: "Boss" shows the crown, "Pro" the pro icon, and any
            // other level the newbie icon.
            if (level.equals("Boss")) {
                holder.crownImageView.setImageResource(R.drawable.crown);
            } else if (level.equals("Pro")) {

                holder.crownImageView.setImageResource(R.drawable.pro);
            } else {
                holder.crownImageView.setImageResource(R.drawable.newbie);
            }

        } catch (Exception e) {

        }

        // A new listener is set each time the row is bound. It reads the holder from the tag and
        // the index from the serial number text rather than capturing position.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Holder userHolder = (Holder) v.getTag();
                String fbIdOfTheUser = frindsScoreDataArrayList.get(Integer.parseInt(userHolder.serialNumber.getText().toString()) - 1).getFbId();
                // Both branches act the same whatever fragment hosts the list. The user's own id
                // goes to replaceFragment(4), and any other id is stored in
                // CConstantVariables.profileId before the profile fragment is shown.
                if(fragment instanceof Frag_score_contest)
                {
                    if(fbIdOfTheUser.equals(CUtils.getStringData(context,"fbnumid","")))
                    {
                        ((MainActivity)context).replaceFragment(4);
                    }
                    else
                    {
                        CConstantVariables.profileId = fbIdOfTheUser;
                        ((MainActivity)context).setFragment(new Frag_others_profile(), CConstantVariables.frag_others_profile);
                    }

                }else
                {
                    if(fbIdOfTheUser.equals(CUtils.getStringData(context,"fbnumid","")))
                    {
                        ((MainActivity)context).replaceFragment(4);
                    }
                    else
                    {
                        CConstantVariables.profileId = fbIdOfTheUser;
                        ((MainActivity)context).setFragment(new Frag_others_profile(), CConstantVariables.frag_others_profile);
                    }
                }


            }

        });

        return rowView;
    }
}
