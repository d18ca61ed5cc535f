/*
 * Feeds a RecyclerView of booking requests. Each card shows the session type, booking id, start
 * time, member name, the payout line and the member photo. The constructor loads the side-strip
 * colors and an AppSession. onBindViewHolder fills a CustomViewHolder from the list entry at that
 * position, using Utilities for text formatting and the session for the image base URL. Tapping
 * the photo reports the position through the single callback.
 */
package com.it.helthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.TrainerBookingDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.util.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyBookingRequestAdapter extends RecyclerView.Adapter<MyBookingRequestAdapter.CustomViewHolder> {
    private ArrayList<TrainerBookingDTO.Result> list;
    private Context context;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;
    private int[] navMenuColorsLeft;
    private AppSession appSession;

    public MyBookingRequestAdapter(Context context, ArrayList<TrainerBookingDTO.Result> list, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
        this.list = list;
        this.context = context;
        this.onItemClickCallback = onItemClickCallback;
        this.navMenuColorsLeft = context.getResources().getIntArray(R.array.nav_drawer_color);
        appSession =  new AppSession(context);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflated with the parent but attachToRoot false, so the RecyclerView adds the view
        // itself and the layout params from the parent still apply.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_bookings_current_fragment, viewGroup, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int position) {
        try {
            final TrainerBookingDTO.Result dto = list.get(position);
            customViewHolder.tv_group.setText(Utilities.getInstance(context).getFirstUpperCase(dto.getSessionType()));
            // The applicants link is always hidden on these cards.
            customViewHolder.tv_view_applicants.setVisibility(View.GONE);
            customViewHolder.tv_booking_id.setText(context.getResources().getString(R.string.booking_id_) + " " + dto.getBookingId());
            customViewHolder.tv_time.setText(Utilities.getInstance(context).getBookingTime(dto.getAvailableStartTime() + "").toUpperCase());
            customViewHolder.tv_show_status.setText(dto.getMemberName());

            // Builds the payout text. For amount 40 and total 50 it gives "$40 (" plus the
            // commission formatted by getPrice plus "% of  $50)", with a double space after "of".
            customViewHolder.tv_location.setText("$" + dto.getAmount() + " (" + Utilities.getInstance(context).getPrice(dto.getCommission()) + "% of " + " $" + dto.getTotalAmount() + ")");

            customViewHolder.view_side.setBackgroundColor(navMenuColorsLeft[position % navMenuColorsLeft.length]);
            // Unlike the other list adapters, even positions here are light gray and odd positions
            // white.
            if (position % 2 == 0) {
                customViewHolder.ll_item.setBackgroundColor(context.getResources().getColor(R.color.lighter_gray));
            } else {
                customViewHolder.ll_item.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            customViewHolder.ll_item.setTag(customViewHolder);
            // A new listener per bind keeps the position in step with the data the recycled holder
            // now shows.
            customViewHolder.ivTrainer.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));


            // With a member image name, the photo loads from the session's user-image base plus
            // that name, cropped to 100x100.
            if (dto.getMemberImage() != null && !dto.getMemberImage().equals("")) {
                Picasso.with(context).load(appSession.getUrls().getResult().getUserImage()+dto.getMemberImage())
                        .placeholder(R.drawable.icon_user)
                        .resize(100, 100).centerCrop()
                .into(customViewHolder.ivTrainer);
            } else {
                // Cancelling first stops a pending load for this recycled holder from later
                // replacing the default icon.
                Picasso.with(context).cancelRequest(customViewHolder.ivTrainer);
                customViewHolder.ivTrainer.setImageResource(R.drawable.icon_user);
            }

            Log.i(this.getClass().getName(),"=============================>"+appSession.getUrls().getResult().getUserImage()+dto.getMemberImage());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no items.
        return (null != list ? list.size() : 0);
    }


    /**
     * Caches the card's child views so onBindViewHolder does no lookups.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {

        TextView tv_group, tv_booking_id, tv_time, tv_show_status, tv_location, tv_view_applicants;
        LinearLayout ll_item;
        View view_side;
        ImageView ivTrainer;

        public CustomViewHolder(View view) {
            super(view);

            view_side = view.findViewById(R.id.view_side);
            tv_group = (TextView) view.findViewById(R.id.tv_group);
            tv_booking_id = (TextView) view.findViewById(R.id.tv_booking_id);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_show_status = (TextView) view.findViewById(R.id.tv_show_status);
            tv_location = (TextView) view.findViewById(R.id.tv_location);
            ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            tv_view_applicants = (TextView) view.findViewById(R.id.tv_view_applicants);
            ivTrainer = (ImageView) view.findViewById(R.id.iv_trainer);
        }
    }


}
