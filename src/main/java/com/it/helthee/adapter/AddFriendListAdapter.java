/*
 * Shows a read-only list of friend emails in a ListView, each row with a delete icon. getView
 * inflates a row only when no recycled view is given, and finds its holder through the view's tag.
 * It then fills the email text and sets a delete listener, built with that row's position, for the
 * callback passed in.
 */
package com.it.helthee.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.AddFriendDTO;
import com.it.helthee.util.OnItemClickListener;

import java.util.ArrayList;

public class AddFriendListAdapter extends ArrayAdapter<AddFriendDTO> {

    private ArrayList<AddFriendDTO> list;
    private OnItemClickListener.OnItemClickCallback onDeleteClickCallback;
    private Context context;

    public AddFriendListAdapter(Context context, ArrayList<AddFriendDTO> list, OnItemClickListener.OnItemClickCallback onDeleteClickCallback) {
        super(context, R.layout.card_friend_list_item, list);
        this.list = list;
        this.context = context;
        this.onDeleteClickCallback = onDeleteClickCallback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        CustomViewHolder customViewHolder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.card_friend_list_item, null);
            // the holder attaches itself to the view as its tag
            new CustomViewHolder(convertView);
        }
        // Works for both new and recycled views, since the holder constructor always stores itself
        // as the tag.
        customViewHolder = (CustomViewHolder) convertView.getTag();

        try {
            AddFriendDTO dto = list.get(position);

            // Rebuilt on each call because a recycled view may now show a different position.
            customViewHolder.ivDelete.setOnClickListener(new OnItemClickListener(position, onDeleteClickCallback));

            customViewHolder.tvEmail.setText(dto.getEmail());


        } catch (Exception e) {
            // A row whose data fails to load is logged and returned still showing whatever it
            // displayed before.
            e.printStackTrace();
        }


        return convertView;
    }

    static class CustomViewHolder {
        TextView tvEmail;
        ImageView ivDelete;


        public CustomViewHolder(View view) {
            tvEmail = (TextView) view.findViewById(R.id.tv_email);

            ivDelete = (ImageView) view.findViewById(R.id.iv_delete);

            // Storing the holder in the tag lets later getView calls skip the findViewById
            // lookups.
            view.setTag(this);
        }

    }
}
