/*
 * Shows member reviews in a RecyclerView, one list_item_member_profile row per ReviewDTO result.
 * onCreateViewHolder inflates a row and caches its name, comment, rating bar and circular image
 * views in the holder. onBindViewHolder fills those views from the review at that position and
 * loads the member's picture from the session's user-image base URL with Picasso. Any exception
 * while binding is caught and printed, so the rest of that row stays as it was.
 */
package com.it.helthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.ReviewDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.view.ImageViewCircular;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MemberProfileAdapter extends RecyclerView.Adapter<MemberProfileAdapter.CustomViewHolder> {
    private List<ReviewDTO.Result> list;
    AppSession appSession;
    private Context context;

    public MemberProfileAdapter(Context context, List<ReviewDTO.Result> reviews) {
        this.list = reviews;
        // The session supplies the base URL that member image names are appended to.
        appSession = new AppSession(context);
        this.context = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_member_profile, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(layoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int i) {
        try {
            final ReviewDTO.Result review = list.get(i);
            customViewHolder.tv_name.setText(review.getMember_name());
            customViewHolder.tv_status.setText(review.getMember_comment());
            // A null rating or the exact text "0.0" gives zero stars; any other value is parsed,
            // so "4.5" shows four and a half stars.
            if (review.getMember_review() != null && !review.getMember_review().equals("0.0")) {

                // Text that is not a number throws here; the catch then skips the image and log
                // steps for this row.
                customViewHolder.ratingBar.setRating(Float.parseFloat(review.getMember_review()));
            } else {
                customViewHolder.ratingBar.setRating(0);
            }


            // A non-empty image name is loaded from the base URL and cropped to 100 by 100 pixels;
            // otherwise the default icon is shown.
            if (review.getMember_image() != null && !review.getMember_image().equals("")) {

                Picasso.with(context).load(appSession.getUrls().getResult().getUserImage() + review.getMember_image())
                        .placeholder(R.drawable.icon_user)
                        .resize(100, 100).centerCrop()
                        .into(customViewHolder.iv_profile_img);
            } else {
                // Stops any load still pending from the row's previous item, so it cannot
                // overwrite the default icon.
                Picasso.with(context).cancelRequest(customViewHolder.iv_profile_img);
                customViewHolder.iv_profile_img.setImageResource(R.drawable.icon_user);
            }

            // Logs the full image URL built for this review, even when the image name is empty or
            // null.
            Log.i(this.getClass().getName(), "=====================:" + appSession.getUrls().getResult().getUserImage() + review.getMember_image());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Calls size() directly, so the list passed in must not be null.
        return list.size();
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageViewCircular iv_profile_img;
        TextView tv_name;
        TextView tv_status;
        RatingBar ratingBar;

        public CustomViewHolder(View view) {
            super(view);
            this.tv_name = (TextView) view.findViewById(R.id.tv_name);
            this.tv_status = (TextView) view.findViewById(R.id.tv_status);
            this.ratingBar = (RatingBar) view.findViewById(R.id.ratingBar1);
            this.iv_profile_img = (ImageViewCircular) view.findViewById(R.id.iv_profile_img);
        }
    }
}
