/*
 * Builds comment rows for a ListView from a list of Comments. getView reuses rows through a Holder
 * stored in the view's tag and loads the commenter's picture through ImageLoader. It also fills in
 * the name and text, and gives the time view a reference time that GetCurrentDateTime computes
 * against NOW. Taps on the picture or the name go to sendToProfileActivity, whose behaviour
 * depends on which activity the adapter's context is.
 */
package com.zalratec.contasty.misc;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.contasty.R;
import com.zalratec.contasty.beans.Comments;
import com.zalratec.contasty.customcontrols.RelativeTimeTextView;
import com.zalratec.contasty.lazyLoading.ImageLoader;
import com.zalratec.contasty.ui.activity.FacebookComments;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.ui.activity.ProfileActivity;
import com.zalratec.contasty.ui.fragment.Frag_others_profile;
import com.zalratec.contasty.utils.CConstantVariables;
import com.zalratec.contasty.utils.CUtils;
import com.zalratec.contasty.utils.GetCurrentDateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    /**
     * Shared with the caller. addItem appends to it without notifying, so the caller must call
     * notifyDataSetChanged.
     */
    List<Comments> commentsArrayList;
    Context context;
    int[] imageId;

    /**
     * Static, so each new adapter replaces the inflater used by all instances.
     */
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;
    GetCurrentDateTime getCurrentDateTime;
    /**
     * Taken once when the adapter is built and passed to calculateTime for every row, so rows
     * bound later still use that instant.
     */
    long NOW;

    public CommentListAdapter(Context context, List<Comments> commentsArrayList) {
        this.commentsArrayList = commentsArrayList;
        this.context = context;
        imageLoader = new ImageLoader(context.getApplicationContext());
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        getCurrentDateTime = new GetCurrentDateTime();

        NOW = new Date().getTime();
    }

    @Override
    public int getCount() {
        return commentsArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Comments item.
        return position;
    }

    public void addItem(ArrayList<Comments> DataList) {
        commentsArrayList.addAll(DataList);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        View rowView = convertView;
        try {
            Holder holder = null;

            // Only a fresh row is inflated and given a Holder; a recycled row already carries one
            // in its tag.
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.comment_list_item_layout, null);
                holder = new Holder();
                holder.name = (TextView) rowView.findViewById(R.id.name);
                holder.time = (RelativeTimeTextView) rowView.findViewById(R.id.time_textview);
                holder.comment = (TextView) rowView.findViewById(R.id.comment_textview);
                holder.imageView = (ImageView) rowView.findViewById(R.id.imageView);
                rowView.setTag(holder);
            } else {
                holder = (Holder) rowView.getTag();
            }

            // A picture containing facebook.com is a full URL. Anything else is a path appended to
            // the server base, so a picture of uploads/a.jpg loads from CConstantVariables.url
            // followed by uploads/a.jpg.
            if (commentsArrayList.get(position).getPicture().contains("facebook.com")) {
                imageLoader.DisplayImage(commentsArrayList.get(position).getPicture(), holder.imageView);
            } else {
                imageLoader.DisplayImage(CConstantVariables.url + commentsArrayList.get(position).getPicture(), holder.imageView);
            }

            // Listeners are set on every bind, so a recycled row opens the user at its current
            // position.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendToProfileActivity(commentsArrayList.get(position).getUser_id());
                }
            });

            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendToProfileActivity(commentsArrayList.get(position).getUser_id());
                }
            });
            holder.name.setText(commentsArrayList.get(position).getName());
            holder.comment.setText(commentsArrayList.get(position).getComment());
            final Long time = getCurrentDateTime.calculateTime(commentsArrayList.get(position).getTime(), NOW);


            holder.time.setReferenceTime(time);

        } catch (Exception e) {
        }
        // Any exception while binding is swallowed, and the row is returned partly filled.
        return rowView;
    }

    /**
     * In FacebookComments, the commenter's ProfileActivity opens. Otherwise the context must be a
     * MainActivity: the user's own id, saved as "fbnumid", switches to tab 4, and other ids set the
     * shared profileId before the profile fragment is pushed.
     */
    private void sendToProfileActivity(String userId) {
        if (context instanceof FacebookComments) {
            Intent profileIntent = new Intent(context, ProfileActivity.class);
            profileIntent.putExtra("UserProfileId", userId);
            context.startActivity(profileIntent);
        } else if (userId.equals(CUtils.getStringData(context, "fbnumid", ""))) {
            ((MainActivity) context).replaceFragment(4);
        } else {
            CConstantVariables.profileId = userId;
            ((MainActivity) context).setFragment(new Frag_others_profile(), CConstantVariables.frag_others_profile);
        }
    }


    /**
     * Produces text only when the parsed time falls on the same day of month as now. The same
     * 12-hour HOUR field gives minutes, otherwise hours. For 10:05 against 10:20 it gives "15
     * minute Ago"; for 9:50 against 10:10 the hours differ and it gives "1 hour ago". Other days
     * or unparsable input give an empty string.
     */
    private String getTimeFromString(String dateInString) {
        String timestr = "";
        Calendar serverCalender = null;
        serverCalender = getDateFromString(dateInString);

        if (serverCalender != null) {
            Calendar localCalender = Calendar.getInstance();
            Log.i("serverCalender>>", "" + serverCalender);
            Log.i("localCalender>>", "" + localCalender);
            Log.i("Day", serverCalender.get(Calendar.DAY_OF_MONTH) + "  " + localCalender.get(Calendar.DAY_OF_MONTH));
            if (serverCalender.get(Calendar.DAY_OF_MONTH) == (localCalender.get(Calendar.DAY_OF_MONTH))) {
                Log.i("hour", serverCalender.get(Calendar.HOUR) + "  " + localCalender.get(Calendar.HOUR));
                if (serverCalender.get(Calendar.HOUR) == localCalender.get(Calendar.HOUR)) {
                    Log.i("Minute", serverCalender.get(Calendar.MINUTE) + "  " + localCalender.get(Calendar.MINUTE));
                    timestr = Math.abs(localCalender.get(Calendar.MINUTE) - serverCalender.get(Calendar.MINUTE)) + " minute Ago";
                } else {
                    timestr = Math.abs(localCalender.get(Calendar.HOUR) - serverCalender.get(Calendar.HOUR)) + " hour ago";
                }
            }
        }
        return timestr;
    }

    /**
     * Cuts the last two characters off and parses the rest as MM/dd/yyyy HH:mm; the cut text is
     * only logged. A parse failure returns null.
     */
    private Calendar getDateFromString(String dateInString) {
        Calendar localCalender = null;
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        String subString, dateString;
        if (dateInString.length() > 2) {
            subString = dateInString.substring(dateInString.length() - 2);
        } else {
            subString = dateInString;
        }
        // Input shorter than two characters makes substring throw StringIndexOutOfBoundsException,
        // which the ParseException catch below does not handle.
        dateString = dateInString.substring(0, dateInString.length() - 2);
        Log.i("sub string", subString);
        Log.i("dateInString", dateString);
        Date date = null;
        try {

            date = formatter.parse(dateString);
            // The calendar is created only after a successful parse, so a failed parse leaves the
            // result null.
            localCalender = Calendar.getInstance();
            localCalender.setTime(date);
            int year = localCalender.get(Calendar.YEAR);
            int month = localCalender.get(Calendar.MONTH);
            int day = localCalender.get(Calendar.DAY_OF_MONTH);
            int hour = localCalender.get(Calendar.HOUR);
            int minute = localCalender.get(Calendar.MINUTE);
            Log.i("year  month day hour >>", year + " " + month + " " + day + " " + hour + " " + minute);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return localCalender;
    }


    /**
     * Caches the row's views so findViewById runs once per inflated row.
     */
    public class Holder {
        TextView name;
        TextView comment;
        RelativeTimeTextView time;
        ImageView imageView;

    }
}
