/*
 * Binds booking records to RecyclerView rows, filling in session type, booking id, formatted start
 * time, status and address. It wires three caller callbacks: one for the row, one for the image
 * and one for the view-applicants link. The list is only read here, and getItemCount reports its
 * size, or zero for a null list. Each row gets a side-bar color cycled from the nav_drawer_color
 * array and a white or light gray background by position. Images load through Picasso from the
 * session's user-image base URL joined with the record's image path.
 */
package com.it.helthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.TrainerBookingDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.util.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class TrainerBookingAdapter extends RecyclerView.Adapter<TrainerBookingAdapter.CustomViewHolder> {
    private ArrayList<TrainerBookingDTO.Result> list;
    private Context context;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;
    private OnItemClickListener.OnItemClickCallback onItemApplicantCallback;
    private OnItemClickListener.OnItemClickCallback onImageClickCallback;
    String type;
    String userType;
    private AppSession appSession;
    /**
     * Read once in the constructor and indexed with position modulo its length, so it must not be
     * empty; for example, with 4 colors, position 6 uses index 2.
     */
    private int[] navMenuColorsLeft;


    public TrainerBookingAdapter(Context context, ArrayList<TrainerBookingDTO.Result> list, OnItemClickListener.OnItemClickCallback onItemClickCallback, OnItemClickListener.OnItemClickCallback onItemApplicantCallback, String user, String type, OnItemClickListener.OnItemClickCallback onImageClickCallback) {
        this.list = list;
        this.context = context;
        this.type = type;
        this.userType = user;
        this.onItemClickCallback = onItemClickCallback;
        this.onImageClickCallback = onImageClickCallback;
        this.onItemApplicantCallback = onItemApplicantCallback;
        navMenuColorsLeft = context.getResources().getIntArray(R.array.nav_drawer_color);
        appSession = new AppSession(context);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_bookings_current_fragment, viewGroup, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int position) {
        // Any exception while binding, such as a null field read below, stops the remaining steps
        // for this row and is only printed. Those fields keep whatever the recycled view last
        // showed.
        try {
            TrainerBookingDTO.Result dto = list.get(position);
            customViewHolder.tv_group.setText(Utilities.getInstance(context).getFirstUpperCase(dto.getSessionType()));
            // Trainers never see the applicants link, and members see it only when the record's
            // flag equals CONST.SHOW, ignoring case.
            if (userType.equalsIgnoreCase(CONST.PN_TRAINER)) {
                customViewHolder.tv_view_applicants.setVisibility(View.GONE);
            } else if (userType.equalsIgnoreCase(CONST.PN_MEMBER)) {
                if (dto.getViewApplicants().equalsIgnoreCase(CONST.SHOW))
                    customViewHolder.tv_view_applicants.setVisibility(View.VISIBLE);
                else
                    customViewHolder.tv_view_applicants.setVisibility(View.GONE);
            }

            customViewHolder.tv_booking_id.setText(context.getResources().getString(R.string.booking_id_) + " " + dto.getBookingId());
            // Concatenating with "" turns the start time into a String first, so a null value
            // becomes the text "null".
            customViewHolder.tv_time.setText(Utilities.getInstance(context).getBookingTime("" + dto.getAvailableStartTime()));
            customViewHolder.tv_show_status.setText(context.getResources().getString(R.string.status) + ": " + dto.getShowStatus());
            customViewHolder.tv_location.setText(context.getResources().getString(R.string.location) + ": " + dto.getAddress());

            //set side bar color
            customViewHolder.view_side.setBackgroundColor(navMenuColorsLeft[position % navMenuColorsLeft.length]);


            // Even positions get white and odd ones lighter_gray, so adjacent rows differ.
            if (position % 2 == 0) {
                customViewHolder.ll_item.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                customViewHolder.ll_item.setBackgroundColor(context.getResources().getColor(R.color.lighter_gray));
            }

            // Each listener is built with this bind's position, so a click reports the position
            // the row had when it was last bound.
            customViewHolder.ivTrainer
                    .setOnClickListener(new OnItemClickListener(position, onImageClickCallback));
            customViewHolder.ll_item
                    .setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
            customViewHolder.ll_item.setTag(customViewHolder);

            customViewHolder.tv_view_applicants
                    .setOnClickListener(new OnItemClickListener(position, onItemApplicantCallback));

            // A null or empty image path falls to the else branch.
            if (dto.getRequestImage() != null && !dto.getRequestImage().equals("")) {
                Picasso.with(context)
                        .load(appSession.getUrls().getResult().getUserImage()
                                + dto.getRequestImage())
                        .placeholder(R.drawable.icon_user).resize(100, 100).centerCrop()
                        .into(customViewHolder.ivTrainer);
            } else {
                // Cancelling first stops a Picasso load started for an earlier item on this
                // recycled view from replacing the default icon after it is set.
                Picasso.with(context).cancelRequest(customViewHolder.ivTrainer);
                customViewHolder.ivTrainer.setImageResource(R.drawable.icon_user);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        return (list != null) ? list.size() : 0;
    }


    /**
     * Looks up every row view once at creation, so binding does not search the layout again.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView tv_group, tv_booking_id, tv_time, tv_show_status, tv_location;
        LinearLayout ll_item;
        TextView tv_view_applicants;
        ImageView ivTrainer;
        View view_side;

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
