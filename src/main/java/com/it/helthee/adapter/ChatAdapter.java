/*
 * Renders a chat conversation in a ListView with three row kinds: sent messages, received messages
 * and date separators, chosen from each message's user type. getView inflates the layout for the
 * row's kind only when no recycled view is given, and keeps the views it finds in a Holder tag. It
 * then fills in the time and text, or the separator text. Message times arrive as "yyyy-MM-dd
 * HH:mm:ss" strings and are reformatted to hours and minutes in the device's 12- or 24-hour style,
 * which is read once at construction. addItem appends new messages and refreshes the list.
 */
package com.it.helthee.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.ChatDTO;
import com.it.helthee.util.AppSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@TargetApi(11)
public class ChatAdapter extends ArrayAdapter<ChatDTO> {
    /**
     * These values double as view type ids, so each must stay below the count returned by
     * getViewTypeCount.
     */
    private static final int RIGHT_TEXT = 1;
    private static final int LEFT_TEXT = 2;
    private static final int DATE_TEXT = 3;

    private static final String m12 = "h:mm a";
    /**
     * In 24-hour mode a stored time of 14:05:00 shows as 14:05.
     */
    private static final String m24 = "k:mm";
    private static final String ym12 = "dd-MMM-yyyy h:mm a";
    private static final String ym24 = "dd-MMM-yyyy h:mm";
    String mFormat;
    String ymFormat;

    Context mContext;
    AppSession appSession;
    /**
     * Shared by all getTime calls, each of which sets its time before formatting.
     */
    Calendar calendar = Calendar.getInstance();
    SimpleDateFormat DD_MMM_YYYY = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
    SimpleDateFormat curFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Static, so one inflater is shared by every instance and replaced by the most recent
     * constructor.
     */
    private static LayoutInflater inflater = null;
    ArrayList<ChatDTO> list = null;

    public ChatAdapter(Context context, ArrayList<ChatDTO> list) {
        super(context, R.layout.list_item_chat_text_left, list);
        this.mContext = context;
        this.appSession = new AppSession(context);
        this.list = list;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setFormat();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatDTO chat = getItem(position);
        int type = getItemViewType(position);
        Holder holder;
        // ListView hands back only a recycled view of the same type, so the Holder in its tag
        // already has the fields this type needs.
        if (convertView == null) {
            holder = new Holder();
            switch (type) {
                case RIGHT_TEXT:
                    convertView = inflater.inflate(R.layout.list_item_chat_text_right, null);
                    holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
                    holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                    break;
                case LEFT_TEXT:
                    convertView = inflater.inflate(R.layout.list_item_chat_text_left, null);
                    holder.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
                    holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                    break;
                case DATE_TEXT:
                    convertView = inflater.inflate(R.layout.list_item_chat_date, null);
                    holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                    break;

            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Sent and received rows fill the same fields; only the inflated layout differs.
        if (type == RIGHT_TEXT) {
            holder.tvTime.setText(getTime(chat.getDate()) + "");
            holder.tvMessage.setText(chat.getMessage());
        } else if (type == LEFT_TEXT) {
            holder.tvTime.setText(getTime(chat.getDate()) + "");
            holder.tvMessage.setText(chat.getMessage());
        }else if (type == DATE_TEXT) {
            // Date rows use the message text itself as the separator label.
            holder.tvDate.setText(chat.getMessage());
        }
        return convertView;
    }

    /**
     * Called only from the constructor, so a later change to the device's clock setting is not
     * picked up by this adapter.
     */
    private void setFormat() {
        if (get24HourMode()) {
            this.mFormat = m24;
            this.ymFormat = ym24;
        } else {
            this.mFormat = m12;
            this.ymFormat = ym12;
        }
    }


    private boolean get24HourMode() {
        return android.text.format.DateFormat.is24HourFormat(getContext());
    }

    @SuppressLint("SimpleDateFormat")
    private String getTime(String chatTime) {
        if (chatTime != null) {
            try {
                calendar.setTime(curFormatter.parse(chatTime));

                String date = (String) DateFormat.format(mFormat, calendar);
                date = date.replaceAll("am", "AM").replaceAll("pm", "PM");
                return date;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    class Holder {
        TextView tvMessage, tvTime,tvDate;

    }

    @Override
    public int getViewTypeCount() {
        // The view types in use are 1, 2 and 3, all below 4, as ListView requires.
        return 4;

    }

    @Override
    public int getItemViewType(int position) {
        // User type "1" gives a sent row, "2" a received row and "3" a date row; any other value
        // falls back to a sent row.
        return list.get(position).getUserType().equals("1") ? RIGHT_TEXT : list.get(position).getUserType().equals("2") ? LEFT_TEXT : list.get(position).getUserType().equals("3") ? DATE_TEXT : RIGHT_TEXT;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ChatDTO getItem(int position) {
        return list.get(position);

    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are not stable across inserts.
        return position;
    }

    /**
     * Appends to the list shared with the caller and redraws, so the new message becomes the last
     * row.
     */
    public void addItem(final ChatDTO item) {
        list.add(item);
        this.notifyDataSetChanged();
    }
}
