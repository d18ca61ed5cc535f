/*
 * Binds applicant records to RecyclerView rows showing the name with a gender suffix, a profile
 * photo, the average rating, and either accept/reject buttons or a status text. Three caller
 * callbacks receive the row, accept and reject clicks, each built with the position of the bind.
 * Rows alternate white and light gray and get a side-bar color cycled from the nav_drawer_color
 * array. Photos come through Picasso from the session's user-image base URL joined with the
 * record's path. getItemCount treats a null list as empty.
 */
package com.it.helthee.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.ViewApplicantDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.view.ImageViewCircular;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ViewApplicantAdapter extends RecyclerView.Adapter<ViewApplicantAdapter.CustomViewHolder> {
    private Context mContext;
    private List<ViewApplicantDTO.Result> list;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;
    private OnItemClickListener.OnItemClickCallback onItemAcceptCallback;
    private OnItemClickListener.OnItemClickCallback onItemRejectCallback;
    AppSession appSession;
    /**
     * Indexed with position modulo its length, so it must not be empty; for example, with 4
     * colors, position 5 uses index 1.
     */
    private int[] navMenuColorsLeft;


    public ViewApplicantAdapter(Context context, List<ViewApplicantDTO.Result> list, OnItemClickListener.OnItemClickCallback onItemClickCallback, OnItemClickListener.OnItemClickCallback onItemAcceptCallback, OnItemClickListener.OnItemClickCallback onItemRejectCallback) {
        this.mContext = context;
        this.list = list;
        this.onItemClickCallback = onItemClickCallback;
        this.onItemAcceptCallback = onItemAcceptCallback;
        this.onItemRejectCallback = onItemRejectCallback;
        this.appSession = new AppSession(context);
        navMenuColorsLeft = mContext.getResources().getIntArray(R.array.nav_drawer_color);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_view_applicant, viewGroup, false);
        CustomViewHolder customViewHolder = new CustomViewHolder(view);
        return customViewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, final int position) {
        try {
            ViewApplicantDTO.Result dto = list.get(position);



            String name = dto.getFullName();
            String gender;
            // Only a gender matching CONST.FEMALE, ignoring case, gives the female label; null or
            // any other value is shown as male.
            if (dto.getGender() != null && dto.getGender().equalsIgnoreCase(CONST.FEMALE)) {
                gender = "(" + mContext.getResources().getString(R.string.female)+")";
            } else {
                gender = "("+mContext.getResources().getString(R.string.male)+")";
            }
            // The gender part, including its parentheses, is colored separately from the name by
            // setSpannable.
            setSpannable(customViewHolder.tv_name, name+" "+gender, gender, Color.BLACK);

            // A null or empty path loads the default icon instead. Going through Picasso in both
            // branches also replaces any earlier request tied to this recycled view.
            if (dto.getUserImage() != null && !dto.getUserImage().equals("")) {
                Picasso.with(mContext).load(appSession.getUrls().getResult().getUserImage() + dto.getUserImage())
                        .placeholder(R.drawable.icon_user).into(customViewHolder.imageView);
            }else{
                Picasso.with(mContext).load(R.drawable.icon_user).resize(110, 110).centerCrop().into(customViewHolder.imageView);
            }

            // When the hide flag equals CONST.HIDE, the status text replaces the buttons; a null
            // or empty flag shows the buttons. All three visibilities are set in each branch, so
            // recycled rows don't keep another record's state.
            if (!TextUtils.isEmpty(dto.getButtonHide()) && dto.getButtonHide().equals(CONST.HIDE)) {
                customViewHolder.tv_accept.setVisibility(View.GONE);
                customViewHolder.tv_reject.setVisibility(View.GONE);
                customViewHolder.tv_status.setVisibility(View.VISIBLE);
                customViewHolder.tv_status.setText(""+dto.getShowStatus());
            } else {
                customViewHolder.tv_accept.setVisibility(View.VISIBLE);
                customViewHolder.tv_reject.setVisibility(View.VISIBLE);
                customViewHolder.tv_status.setVisibility(View.GONE);
            }


            // Reset first, so a recycled row shows zero stars when this record's rating is missing
            // or unparsable.
            customViewHolder.ratingBar1.setRating(0);

            customViewHolder.ll_item.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
            customViewHolder.tv_accept.setOnClickListener(new OnItemClickListener(position, onItemAcceptCallback));
            customViewHolder.tv_reject.setOnClickListener(new OnItemClickListener(position, onItemRejectCallback));

            // A parse error is caught here, so it skips only the rating, and the background and
            // side-bar steps below still run.
            try {
                if (dto.getAverageRating() != null && !dto.getAverageRating().equals("")) {
                    customViewHolder.ratingBar1.setRating(Float.parseFloat(dto.getAverageRating()));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }


            if (position % 2 == 0) {
                customViewHolder.ll_item.setBackgroundColor(ContextCompat.getColor(mContext, (R.color.white)));
            } else {
                customViewHolder.ll_item.setBackgroundColor(ContextCompat.getColor(mContext, (R.color.lighter_gray)));
            }

            //set side bar color
            customViewHolder.view_side.setBackgroundColor(navMenuColorsLeft[position % navMenuColorsLeft.length]);

        } catch (Exception e) {
            // Any other exception ends binding of this row and is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return (list != null) ? list.size() : 0;
    }

   /**
    * Sets fulltext as spannable text and colors the last occurrence of subtext, so text inside the
    * name that matches subtext stays uncolored. Example: fulltext "Ab (G)" with subtext "(G)"
    * gives index 3 and a span over characters 3 to 6. subtext must occur in fulltext, since an
    * index of -1 would make setSpan fail.
    */
   private void  setSpannable(TextView  view, String fulltext, String subtext, int color) {
        view.setText(fulltext, TextView.BufferType.SPANNABLE);
        // Reading the text back gives the Spannable created by the BufferType.SPANNABLE call, so
        // spans can be added to it in place.
        Spannable str = (Spannable) view.getText();
        int i = fulltext.lastIndexOf(subtext);
        str.setSpan(new ForegroundColorSpan(color), i, i + subtext.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_item;
        ImageViewCircular imageView;
        TextView tv_name, tv_accept, tv_reject, tv_status;
        RatingBar ratingBar1;
        View view_side;

        public CustomViewHolder(View view) {
            super(view);
            view_side = view.findViewById(R.id.view_side);
            ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_accept = (TextView) view.findViewById(R.id.tv_accept);
            tv_reject = (TextView) view.findViewById(R.id.tv_reject);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            imageView = (ImageViewCircular) view.findViewById(R.id.iv_profile_img);
            ratingBar1 = (RatingBar) view.findViewById(R.id.ratingBar1);
            // The holder is also stored as the row view's tag.
            view.setTag(this);
        }
    }
}
