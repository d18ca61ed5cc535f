/*
 * RecyclerView adapter for the per-day entries within one week's earnings, built like
 * MyEarningsAdapter and sharing its row layout. Each bind reads the caller's list at that
 * position, so new data appears once the caller notifies the adapter.
 */
package com.it.helthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.MyEarningsNewListDTO;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

/**
 * Days of one week's earnings (the day and its amount). It keeps the caller's list, which the caller fills in place; a row tap reports its
 * position.
 */
public class MyEarningsNewAdapter extends RecyclerView.Adapter<MyEarningsNewAdapter.CustomViewHolder> {
    /**
     * Holds the caller's list by reference, so filling it in place changes what the rows bind.
     */
    private ArrayList<MyEarningsNewListDTO.Result> list;
    private Context context;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;

    public MyEarningsNewAdapter(Context context, ArrayList<MyEarningsNewListDTO.Result> list, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
        this.context = context;
        this.list = list;
        this.onItemClickCallback = onItemClickCallback;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Reuses list_item_my_earnings, so tv_date and tv_amount must exist in that layout for
        // both adapters.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_my_earnings, viewGroup, false);
        return new CustomViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        MyEarningsNewListDTO.Result dto = list.get(position);
        customViewHolder.tv_date.setText(dto.getDatestring());
        // The amount text is the price_unit string followed by the value from Utilities.getPrice.
        customViewHolder.tv_amount.setText(context.getResources().getString(R.string.price_unit)
                + Utilities.getInstance(context).getPrice(dto.getAmount()));
        // A fresh listener holds this bind's position, because RecyclerView reuses row views for
        // other positions.
        customViewHolder.itemView.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows.
        return list == null ? 0 : list.size();
    }

    /**
     * Holds the two text views found once per row, so each later bind reuses them.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView tv_date, tv_amount;

        public CustomViewHolder(View view) {
            super(view);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_amount = (TextView) view.findViewById(R.id.tv_amount);
        }
    }
}
