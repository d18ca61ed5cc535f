/*
 * Binds FAQ results to a RecyclerView, one faq_list_item row per question. onCreateViewHolder
 * inflates a row and its holder caches the child views. onBindViewHolder then stripes the row
 * background, renders the question text as HTML and tints the icon from the nav_drawer_color
 * array. It also wires the row click to the callback given at construction, together with that
 * row's position. The constructor casts the context, so it must be a FragmentActivity.
 */
package com.it.helthee.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.FaqListDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.OnItemClickListener;

import java.util.ArrayList;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.CustomViewHolder> {
    private ArrayList<FaqListDTO.Result> list;
    private Context context;
    AppSession appSession;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;
    FragmentActivity activity;
    private int[] navMenuColorsLeft;


    public FaqAdapter(Context context, ArrayList<FaqListDTO.Result> list, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
        this.list = list;
        this.context = context;
        // Throws ClassCastException at construction if the context is not a FragmentActivity;
        // nothing here catches it.
        this.activity = (FragmentActivity) context;
        appSession = new AppSession(context);
        this.onItemClickCallback = onItemClickCallback;

        // Read once here, so each bind only indexes into the array.
        navMenuColorsLeft = context.getResources().getIntArray(R.array.nav_drawer_color);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.faq_list_item, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(layoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int position) {
        try {
            final FaqListDTO.Result faq = list.get(position);

            // Even positions get lighter gray and odd ones white, so adjacent rows alternate.
            if (position % 2 == 0) {
                customViewHolder.rl_item.setBackgroundColor(ContextCompat.getColor(context, R.color.lighter_gray));
            } else {
                customViewHolder.rl_item.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }

            // A fresh listener on every bind carries the current position, so a recycled row
            // reports the item it now shows. The holder is stored as the tag for whoever reads it
            // from the view.
            customViewHolder.rl_item.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
            customViewHolder.rl_item.setTag(customViewHolder);


            // Questions may hold HTML markup, which fromHtml turns into styled text.
            customViewHolder.tv_matter.setText(Html.fromHtml(faq.getQuestion()));

            // Colors repeat in a cycle: with 5 colors, position 7 uses index 7 % 5 = 2.
            customViewHolder.iv_faq.setColorFilter(navMenuColorsLeft[position % navMenuColorsLeft.length]);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        return (null != list ? list.size() : 0);
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView tv_matter;
        protected RelativeLayout rl_item;
        ImageView iv_list_arrow, iv_faq;

        public CustomViewHolder(View view) {
            super(view);
            this.tv_matter = (TextView) view.findViewById(R.id.tv_matter);
            this.rl_item = (RelativeLayout) view.findViewById(R.id.rl_item);
            this.iv_list_arrow = (ImageView) view.findViewById(R.id.iv_list_arrow);
            this.iv_faq = (ImageView) view.findViewById(R.id.iv_faq);
        }
    }
}
