/*
 * Shows nearby trainers as list rows. Each row has a circular photo, a name with the gender in
 * black, a star rating, a colored side strip and alternating row backgrounds. The constructor
 * loads the side-strip colors and an AppSession; getView reads both on every bind. The image base
 * URL comes from the session. Taps on the book, profile, photo and name views go to four separate
 * callbacks, each given the row position. getView uses the ViewHolder, which attaches itself to
 * its view as a tag, to bind recycled rows.
 */
package com.it.helthee.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.NearByTrainerDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.view.ImageViewCircular;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 
 * @Description displyaing details of MoreNearByTrainer
 */
public class MoreNearByTrainerAdapter extends ArrayAdapter<NearByTrainerDTO.Result> {
    private Context mContext;
    private int layoutID;
    private List<NearByTrainerDTO.Result> list;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback,onViewProfileClickCallback,onViewImageClickCallback,onTitleClickCallBack;
    private int i = 1;
    private int[] navMenuColorsLeft;
    AppSession appSession;

    public MoreNearByTrainerAdapter(Context context, int layoutResId, List<NearByTrainerDTO.Result> list,
            OnItemClickListener.OnItemClickCallback onItemClickCallback, OnItemClickListener.OnItemClickCallback onViewProfileClickCallback,
            OnItemClickListener.OnItemClickCallback onViewImageClickCallback, OnItemClickListener.OnItemClickCallback onTitleClickCallBack) {
        super(context, layoutResId, list);
        this.mContext = context;
        this.layoutID = layoutResId;
        this.list = list;
        this.onItemClickCallback = onItemClickCallback;
        this.onViewProfileClickCallback = onViewProfileClickCallback;
        this.onViewImageClickCallback = onViewImageClickCallback;
        this.onTitleClickCallBack = onTitleClickCallBack;
        this.appSession = new AppSession(context);
        // Colors for the left strip of each row; getView picks one by row position modulo the
        // array length.
        navMenuColorsLeft = context.getResources().getIntArray(R.array.nav_drawer_color);

    }

    /**
     * Looks up the row's child views once. It stores itself as the view's tag, so getView can find
     * it again when the row is recycled.
     */
    class ViewHolder {

        RatingBar ratingBar1;
        TextView tv_name,tv_book_a_workout,tv_view_profile;
        View view_side;
        LinearLayout ll_item;
        ImageViewCircular imageView;

        public ViewHolder(View view) {
            view_side = view.findViewById(R.id.view_side);
            ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_book_a_workout = (TextView) view.findViewById(R.id.tv_book_a_workout);
            tv_view_profile = (TextView) view.findViewById(R.id.tv_view_profile);
            imageView = (ImageViewCircular) view.findViewById(R.id.iv_profile_img);
            ratingBar1 = (RatingBar) view.findViewById(R.id.ratingBar1);
            view.setTag(this);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated only when there is no recycled view. Creating the ViewHolder is
        // enough here, because its constructor sets the tag read on the next line.
        if (convertView == null) {

            convertView = View.inflate(mContext, R.layout.list_item_more_near_by_trainer, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        NearByTrainerDTO.Result dto = list.get(position);
        String name = dto.getFirstName() + " " + dto.getLastName();
        String gender = "";

        // Any gender other than a case-insensitive match with CONST.FEMALE, including null, is
        // labelled with the male string.
        if (dto.getGender() != null && dto.getGender().equalsIgnoreCase(CONST.FEMALE)) {
            gender = "(" + mContext.getResources().getString(R.string.female) + ")";
        } else {
            gender = "(" + mContext.getResources().getString(R.string.male) + ")";
        }


        setSpannable(holder.tv_name, name + " " + gender, gender, Color.BLACK);

            // With a stored image name, the photo URL is the session's user-image base plus that
            // name. Without one, only the default icon is shown, cropped to 110x110.
            if (dto.getUserImage() != null && !dto.getUserImage().equals("")) {
                Picasso.with(mContext).load(dto.getUserImage() != null && !dto.getUserImage().equals("") ? appSession.getUrls().getResult().getUserImage()+ dto.getUserImage() : "")
                        .placeholder(R.drawable.icon_user)
                        .into(holder.imageView);
            } else {
                Picasso.with(mContext).load(R.drawable.icon_user).resize(110, 110).centerCrop().into(holder.imageView);
            }

        // The rating is reset before parsing, so a recycled row never keeps the previous trainer's
        // stars.
        holder.ratingBar1.setRating(0);

        // The listeners are rebuilt on every bind so that each one carries this row's current
        // position, not the position of the item the recycled view last showed.
        holder.tv_book_a_workout.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
        holder.tv_view_profile.setOnClickListener(new OnItemClickListener(position, onViewProfileClickCallback));
        holder.imageView.setOnClickListener(new OnItemClickListener(position, onViewImageClickCallback));
        holder.tv_name.setOnClickListener(new OnItemClickListener(position, onTitleClickCallBack));
        // A non-numeric average rating throws NumberFormatException. It is caught, and the bar
        // stays at the 0 set above.
        try {
            if (dto.getAverageRating() != null && !dto.getAverageRating().equals("")) {
                holder.ratingBar1.setRating(Float.parseFloat(dto.getAverageRating()));
            }
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        // Even positions get a white background and odd positions light gray, e.g. positions 0,1,2
        // become white, gray, white.
        if (position % 2 == 0) {
            holder.ll_item.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.ll_item.setBackgroundColor(mContext.getResources().getColor(R.color.lighter_gray));
        }
        // The strip color cycles through the array: with 5 colors, position 7 uses index 2.
        holder.view_side.setBackgroundColor(navMenuColorsLeft[position % navMenuColorsLeft.length]);

        return convertView;
    }

    /**
     * Colors only the last occurrence of subText, so a name that happens to contain the same text
     * is left alone. For "Ann Lee (X)" with subText "(X)", lastIndexOf gives 8 and the span covers
     * 8 to 11.
     */
    private void setSpannable(TextView tv, String fullText, String subText, int foreGroundColor) {
        // SPANNABLE buffer type makes getText return a Spannable, which the cast on the next line
        // relies on.
        tv.setText(fullText, TextView.BufferType.SPANNABLE);
        Spannable str = (Spannable) tv.getText();
        int i = fullText.lastIndexOf(subText);
        str.setSpan(new ForegroundColorSpan(foreGroundColor), i, i + subText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
