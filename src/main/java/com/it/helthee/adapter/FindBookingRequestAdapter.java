/*
 * Fills a ListView with booking requests, one list_item_find_booking_requests row per
 * DeliveryMapDTO result. getView reuses a recycled row when one is passed in, reads its ViewHolder
 * from the view tag, and writes the session type, location, status, start time and booking id into
 * the cached views. It then colors the row and its side strip and loads the requester's image with
 * Picasso. Three callbacks given at construction are bound per row with its position: one for the
 * whole row, one for the image and one for the title.
 */
package com.it.helthee.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.DeliveryMapDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.util.Utilities;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FindBookingRequestAdapter extends ArrayAdapter<DeliveryMapDTO.Result> {
    private int layoutID;
    private Context mContext;
    private List<DeliveryMapDTO.Result> list;
    AppSession appSession;
    Utilities utilities;
    OnItemClickListener.OnItemClickCallback onItemClickCallback, onImageClickCallbackMore, onTitleClickCallback;
    /**
     * Palette for the side strip, read once from the nav_drawer_color array resource.
     */
    private int[] navMenuColorsLeft;


    public FindBookingRequestAdapter(Context context, int layoutID, List<DeliveryMapDTO.Result> list, OnItemClickListener.OnItemClickCallback onItemClickCallback, OnItemClickListener.OnItemClickCallback onImageClickCallbackMore, OnItemClickListener.OnItemClickCallback onTitleClickCallback) {
        super(context, layoutID, list);
        this.mContext = context;
        this.layoutID = layoutID;
        this.list = list;
        appSession = new AppSession(context);
        // Shared helper used below for capitalising text and formatting the booking time.
        utilities = Utilities.getInstance(context);
        this.onItemClickCallback = onItemClickCallback;
        this.onImageClickCallbackMore = onImageClickCallbackMore;
        this.onTitleClickCallback = onTitleClickCallback;
        navMenuColorsLeft = context.getResources().getIntArray(R.array.nav_drawer_color);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row needs inflating; ViewHolder's constructor stores itself as the row's tag,
        // so the getTag call below works for new and recycled rows alike.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_find_booking_requests, null);
            holder = new ViewHolder(convertView);
        }

        holder = (ViewHolder) convertView.getTag();
        DeliveryMapDTO.Result dto = list.get(position);

        holder.tv_address.setText(dto.getBookingId());
        holder.tvTitle.setText(utilities.getFirstUpperCase(dto.getSessionType()));
        holder.tv_address.setText(mContext.getResources().getString(R.string.location_) + " " + utilities.getFirstUpperCase(dto.getAddress()));
        holder.tv_status.setText(mContext.getResources().getString(R.string.status_) + " " + utilities.getFirstUpperCase(dto.getStatus()));
        // The start time is turned into a string by concatenation before getBookingTime formats
        // it.
        holder.tv_date.setText(utilities.getBookingTime(dto.getAvailableStartTime() + ""));

        // A null booking id makes trim() throw here, and getView has no catch around it.
        holder.tv_booking_id.setText(mContext.getResources().getString(R.string.booking_id) + ": " + dto.getBookingId().trim());


        // Each clickable area gets a new listener holding this position, so recycled rows report
        // the item they now display.
        holder.ll_item.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));

        holder.ivTrainer.setOnClickListener(new OnItemClickListener(position, onImageClickCallbackMore));

        holder.tvTitle.setOnClickListener(new OnItemClickListener(position, onTitleClickCallback));


        // set item color
        if (position % 2 == 0) {
            // Striped rows: even positions are white and odd positions lighter gray, the reverse
            // of the FAQ list.
            holder.ll_item.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        } else {
            holder.ll_item.setBackgroundColor(ContextCompat.getColor(mContext, R.color.lighter_gray));
        }


        // The strip color cycles through the palette, e.g. with 6 colors position 8 uses index 2.
        holder.view_side.setBackgroundColor(navMenuColorsLeft[position % navMenuColorsLeft.length]);

        // Only a non-null, non-empty image name is loaded; it is appended to the user-image base
        // URL held in the session and cropped to 100 by 100 pixels.
        if (dto.getRequestImage() != null && !dto.getRequestImage().equals("")) {

            Picasso.with(mContext).load(appSession.getUrls().getResult().getUserImage() + dto.getRequestImage())
                    .placeholder(R.drawable.icon_user)
                    .resize(100, 100).centerCrop()
                    .into(holder.ivTrainer);
        } else {
            // Cancelling matters on a recycled row: a load still pending for its previous item
            // would otherwise replace the default icon.
            Picasso.with(mContext).cancelRequest(holder.ivTrainer);
            holder.ivTrainer.setImageResource(R.drawable.icon_user);
        }


        return convertView;
    }

    class ViewHolder {
        TextView tv_address, tv_date, tv_status, tvTitle, tv_booking_id;
        LinearLayout ll_item;
        ImageView ivTrainer;
        View view_side;

        /**
         * Caches each child view once per inflated row and tags the row with this holder for
         * reuse.
         */
        public ViewHolder(View v) {
            view_side = v.findViewById(R.id.view_side);
            ivTrainer = (ImageView) v.findViewById(R.id.iv_trainer);
            tvTitle = (TextView) v.findViewById(R.id.tv_title);
            tv_booking_id = (TextView) v.findViewById(R.id.tv_booking_id);
            tv_address = (TextView) v.findViewById(R.id.tv_address);
            tv_date = (TextView) v.findViewById(R.id.tv_date);
            tv_status = (TextView) v.findViewById(R.id.tv_status);

            ll_item = (LinearLayout) v.findViewById(R.id.ll_item);
            v.setTag(this);
        }

    }
}
