/*
 * Shows a checklist of certification names in a RecyclerView with striped rows. Each bind reads
 * one entry from the shared list and sets its name, plus a filled or empty check icon from the
 * entry's selected flag. It also attaches a tap listener, built with that position, for the
 * callback given at construction. The adapter itself never changes the selected flag.
 */
package com.it.helthee.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.UtilitiesDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.OnItemClickListener;

import java.util.ArrayList;

public class CertificationsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<UtilitiesDTO> list;
    private OnItemClickListener.OnItemClickCallback onClickCallback;
    AppSession appSession;
    private Context context;

    public CertificationsRecyclerViewAdapter(Context context, ArrayList<UtilitiesDTO> list, OnItemClickListener.OnItemClickCallback onClickCallback) {
        this.list = list;
        this.context = context;
        this.appSession = new AppSession(context);
        this.onClickCallback = onClickCallback;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.certifications_list_item, viewGroup, false);
        // Created as the concrete holder type, which onBindViewHolder depends on when it casts
        // back.
        RecyclerView.ViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            CustomViewHolder customViewHolder = (CustomViewHolder) viewHolder;
            // Rebuilt on every bind because holders are recycled across positions, and the
            // position is fixed when the listener is made.
            customViewHolder.llItem.setOnClickListener(new OnItemClickListener(position, onClickCallback));
            UtilitiesDTO dto = list.get(position);

            // Even positions get list_bg and odd ones white.
            if (position % 2 == 0) {
                customViewHolder.llItem.setBackgroundColor(ContextCompat.getColor(context, R.color.list_bg));
            } else {
                customViewHolder.llItem.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }

            // Concatenating "" turns the name into a String, so a null name appears as the text
            // "null".
            customViewHolder.tvName.setText(dto.getName() + "");

            // The icon is set in both branches, so a recycled holder never keeps the previous
            // row's check state.
            if (dto.isSelect()) {
                customViewHolder.ivCheck.setImageResource(R.drawable.check_fill);
            } else {
                customViewHolder.ivCheck.setImageResource(R.drawable.uncheck_fill);
            }

            customViewHolder.llItem.setTag(customViewHolder);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return (list != null ? list.size() : 0);
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView tvName;
        protected ImageView ivCheck;
        protected LinearLayout llItem;

        public CustomViewHolder(View view) {
            super(view);

            llItem = (LinearLayout) view.findViewById(R.id.ll_item);
            ivCheck = (ImageView) view.findViewById(R.id.iv_check);
            tvName = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
