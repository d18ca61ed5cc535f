/*
 * Shows reviews as list rows with the member's photo, name, comment and star rating. getView
 * builds an inline ViewHolder on the first inflate, stores it as the row tag and reads it back for
 * recycled rows. Row backgrounds alternate by position. Photos load from the session's user-image
 * base URL.
 */
package com.it.helthee.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.util.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 
 * @Description to show Info of Reviews
 */

public class ReviewAdapter extends ArrayAdapter<UserDTO> {
	Context context;
	int layoutResourceId;
	private OnItemClickListener.OnItemClickCallback onSubmitClickCallback;
	private ArrayList<UserDTO> list;
	Utilities utilities;
	AppSession appSession;
	String userType = "";
	/**
	 * Obtained once in the constructor from the system service and used for every new row.
	 */
	private LayoutInflater inflater = null;

	public ReviewAdapter(Context context, int layoutResourceId, ArrayList<UserDTO> list) {
		super(context, layoutResourceId,list);
		this.context = context;
		this.list = list;
		this.layoutResourceId = layoutResourceId;
		this.onSubmitClickCallback = onSubmitClickCallback;
		utilities = Utilities.getInstance(context);
		appSession  = new AppSession(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	private static class ViewHolder
	{
		ImageView ivImage;
		TextView tvName,tvSubmit,tvEdit,tvComment;
		RatingBar rbRating;
		LinearLayout llItem;
		RelativeLayout rlReview;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View vi = convertView;
		try
		{
			// Only fresh rows look up their child views; recycled rows take the cached holder from
			// the tag.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				vi = inflater.inflate(R.layout.review_list_item, null);
				viewHolder.ivImage = (ImageView) vi.findViewById(R.id.iv_image);
				viewHolder.tvName = (TextView) vi.findViewById(R.id.tv_name);
				viewHolder.rbRating = (RatingBar) vi.findViewById(R.id.rb_rating);
				viewHolder.llItem = (LinearLayout) vi.findViewById(R.id.ll_item);
				viewHolder.rlReview = (RelativeLayout) vi.findViewById(R.id.rl_review);
				viewHolder.tvComment = (TextView) vi.findViewById(R.id.tv_comment);
				vi.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) vi.getTag();
			}
			UserDTO dto = list.get(position);
			// A null entry leaves the row exactly as it was last bound.
			if(dto!=null) {
				// Even positions are white and odd positions light gray.
				if (position % 2 == 0) {
					viewHolder.llItem.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
				} else {
					viewHolder.llItem.setBackgroundColor(ContextCompat.getColor(context, R.color.lighter_gray));
				}
				viewHolder.tvName.setText(dto.getMemberName());
				viewHolder.tvComment.setText(dto.getMemberComment());

				// A failed load or missing image falls back to the default user icon, cropped to
				// 100x100.
				Picasso.with(context).load(appSession.getUrls().getResult().getUserImage()+dto.getMemberImage())
						.error(R.drawable.icon_user)
						.placeholder(R.drawable.icon_user)
						.resize(100, 100).centerCrop()
						.into(viewHolder.ivImage);
				// The rating is parsed only when the text is not null, empty or the literal string
				// "null". Non-numeric text throws NumberFormatException, which the general catch
				// below handles.
				if (dto.getMemberReview() != null && !dto.getMemberReview().equals("") && !dto.getMemberReview().equalsIgnoreCase("null")) {
					viewHolder.rbRating.setRating(Float.parseFloat(dto.getMemberReview()));
				}

			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vi;
	}
}
