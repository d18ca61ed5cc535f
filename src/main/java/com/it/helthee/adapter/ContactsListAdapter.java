package com.it.helthee.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.SelectContact;
import com.it.helthee.util.OnItemClickListener;

import java.util.ArrayList;

/**
 * Phone contacts with an e-mail address, for the friend e-mail picker. A row tap reports its
 * position to the callback.
 */
public class ContactsListAdapter extends ArrayAdapter<SelectContact> {

    private ArrayList<SelectContact> list;
    private Context context;
    private int layoutRes;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;

    public ContactsListAdapter(Context context, int layoutRes, ArrayList<SelectContact> list, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
        super(context, layoutRes, list);
        this.context = context;
        this.layoutRes = layoutRes;
        this.list = list;
        this.onItemClickCallback = onItemClickCallback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, layoutRes, null);
        }
        SelectContact contact = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(contact.getName());
        ((TextView) convertView.findViewById(R.id.tv_email)).setText(contact.getEmail());
        // A new listener each time, so a reused row reports its current position.
        convertView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
        return convertView;
    }
}
