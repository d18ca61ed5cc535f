/*
 * Lists the other members of a trainer booking, with name, status, photo and a swipe-style delete
 * mode. The rows come from its own otherMemberInfoList, not from ArrayAdapter's storage, which is
 * why getCount is overridden. Flags on each OtherMemberInfo drive the slide animation. getView
 * reads them, plays a slide at most once per state change, then updates them so that later binds
 * of the same row only restore the final offset. Taps on the row, delete icon and checkbox go to
 * separate callbacks with the position.
 */
package com.it.helthee.adapter;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.AddFriendDTO;
import com.it.helthee.dto.TrainerBookingDetailDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.CONST;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.view.ImageViewCircular;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * @Description showing other member of info of trainer
 */

public class OtherMemberInfoListAdapter extends ArrayAdapter<AddFriendDTO> {
    private Context context;
    private ArrayList<TrainerBookingDetailDTO.OtherMemberInfo> otherMemberInfoList;
    private OnItemClickListener.OnItemClickCallback onItemClickDelete, onItemViewClick,onItemClick;
    private AppSession appSession;
    /**
     * How far, in pixels, the row content slides right to expose the delete checkbox. It is also
     * the right padding applied while it is shifted.
     */
    private int width;

    public OtherMemberInfoListAdapter(Context context, ArrayList<TrainerBookingDetailDTO.OtherMemberInfo> otherMemberInfoList, OnItemClickListener.OnItemClickCallback
            onItemViewClick, OnItemClickListener.OnItemClickCallback onItemClick,OnItemClickListener.OnItemClickCallback onItemClickDelete, int width) {
        // No list goes to the superclass; getCount and getView read otherMemberInfoList directly.
        super(context, R.layout.list_item_other_member);
        this.context = context;
        this.otherMemberInfoList = otherMemberInfoList;
        this.onItemClickDelete = onItemClickDelete;
        this.onItemViewClick = onItemViewClick;
        this.onItemClick = onItemClick;
        this.width = width;
        this.appSession = new AppSession(context);
        Log.i(this.getClass().getName(), "-----------------------------------: " + otherMemberInfoList.size());
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = View.inflate(context, R.layout.list_item_other_member, null);
            new CustomViewHolder(row);
        }
        CustomViewHolder customViewHolder = (CustomViewHolder) row.getTag();
        try {
            TrainerBookingDetailDTO.OtherMemberInfo otherMember = null;

            // instanceof is false for a null entry, so a null member skips all binding below and
            // only the click listeners are set.
            if (otherMemberInfoList.get(position) instanceof TrainerBookingDetailDTO.OtherMemberInfo) {
                otherMember = otherMemberInfoList.get(position);
            }

            if (otherMember != null) {
                customViewHolder.ivDelete.setVisibility(View.VISIBLE);
                customViewHolder.tvTrainerStatus.setVisibility(View.VISIBLE);

                customViewHolder.tvTrainerName.setText(otherMember.getName());
                customViewHolder.tvTrainerStatus.setText("Status : " + otherMember.getStatus());

                Picasso.with(context).load(appSession.getUrls().getResult().getUserImage() + otherMember.getImage())
                        .resize(100, 100).centerCrop()
                        .error(R.drawable.icon_user)
                        .placeholder(R.drawable.icon_user)
                        .into(customViewHolder.ivTrainer);

                // The delete icon shows only when the member's isDelete flag equals CONST.YES.
                if (otherMember.getIsDelete().equals(CONST.YES)) {
                    customViewHolder.ivDelete.setVisibility(View.VISIBLE);
                } else {
                    customViewHolder.ivDelete.setVisibility(View.GONE);
                }

                // The checkbox state is copied from the model every time, so a recycled row does
                // not keep another member's check.
                if (otherMember.isChecked()) {
                    customViewHolder.cbDelete.setChecked(true);
                } else {
                    customViewHolder.cbDelete.setChecked(false);
                }
                // Delete mode on. The first bind after it is switched on (animation flag set)
                // slides from 0 to width. It then sets the invisible flag and clears the animation
                // flag, so later binds jump straight to width without replaying the slide.
                if (otherMember.isVisibleAnimation()) {
                    if (otherMember.isAnimation()) {
                        setAnimation(customViewHolder.rlData, 0, width);
                        // The right padding equals the shift, so after moving right by width the
                        // content still ends inside the row's original bounds.
                        customViewHolder.rlData.setPadding(0, 0, width, 0);
                        otherMember.setInVisibleAnimation(true);
                        otherMember.setAnimation(false);
                    } else {
                        customViewHolder.rlData.setPadding(0, 0, width, 0);
                        setAnimation(customViewHolder.rlData, width, width);
                    }
                } else {
                    // Delete mode off. If the row was shown shifted (invisible flag set), it
                    // slides back from width to 0 once and re-arms the animation flag for the next
                    // time delete mode is turned on. Otherwise it is placed at 0 without visible
                    // motion.
                    customViewHolder.cbDelete.setChecked(false);
                    if (otherMember.isInVisibleAnimation()) {
                        otherMember.setInVisibleAnimation(false);
                        otherMember.setAnimation(true);
                        customViewHolder.cbDelete.setChecked(false);
                        setAnimation(customViewHolder.rlData, width, 0);
                        customViewHolder.rlData.setPadding(0, 0, 0, 0);
                    } else {
                        setAnimation(customViewHolder.rlData, 0, 0);
                        customViewHolder.rlData.setPadding(0, 0, 0, 0);
                    }
                }

                // The checkbox is visible only in delete mode, and then only for members whose
                // isDelete is CONST.YES.
                if (otherMember.isVisibleAnimation()) {
                    if (otherMember.getIsDelete().equals(CONST.YES)) {

                        customViewHolder.cbDelete.setVisibility(View.VISIBLE);
                    } else {
                        customViewHolder.cbDelete.setVisibility(View.GONE);
                    }
                } else {
                    customViewHolder.cbDelete.setVisibility(View.GONE);


                }
            }
            customViewHolder.rlData.setOnClickListener(new OnItemClickListener(position, onItemViewClick));
            customViewHolder.ivDelete.setOnClickListener(new OnItemClickListener(position, onItemClickDelete));
            customViewHolder.cbDelete.setOnClickListener(new OnItemClickListener(position, onItemClick));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return row;
    }


    /**
     * Animates translationX from x to y over 400 ms. When x equals y, the view is just set to that
     * offset.
     */
    public void setAnimation(View viewToAnimate, int x, int y) {
        AnimatorSet animatorSet = new AnimatorSet();
        new ObjectAnimator();
        Animator animX = ObjectAnimator.ofFloat(viewToAnimate, "translationX", x, y);
        animatorSet.playTogether(animX);
        animatorSet.setDuration(400);
        animatorSet.start();

    }

    @Override
    public int getCount() {
        // The list size sets how many rows the ListView asks for.
        return otherMemberInfoList.size();

    }

    /**
     * Holds the row's child views and tags the row with itself so getView can reuse them.
     */
    static class CustomViewHolder {
        ImageView ivDelete;
        CheckBox cbDelete;
        ImageViewCircular ivTrainer;
        RatingBar rbReview;
        TextView tvTrainerName;
        TextView tvTrainerStatus;
        RelativeLayout rlData;

        public CustomViewHolder(View view) {
            ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            rlData = (RelativeLayout) view.findViewById(R.id.rl_data);
            cbDelete = (CheckBox) view.findViewById(R.id.cb_delete);
            ivTrainer = (ImageViewCircular) view.findViewById(R.id.iv_trainer);
            rbReview = (RatingBar) view.findViewById(R.id.rb_your_review);
            tvTrainerName = (TextView) view.findViewById(R.id.tv_trainer_name);
            tvTrainerStatus = (TextView) view.findViewById(R.id.tv_trainer_status);
            view.setTag(this);


        }
    }


}
