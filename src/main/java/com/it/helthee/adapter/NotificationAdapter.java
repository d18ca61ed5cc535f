/*
 * Shows notifications as list rows with a title, formatted date, HTML-rendered message and a
 * tinted icon. getView reuses rows through a CustomViewHolder stored as the view's tag. Row
 * backgrounds alternate by position, and the icon tint cycles through the nav_drawer_color array
 * loaded in the constructor.
 */
package com.it.helthee.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.NotificationListDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

public class NotificationAdapter extends ArrayAdapter<NotificationListDTO.Result> {
	private Context context;
	private ArrayList<NotificationListDTO.Result> list;
	private int[] navMenuColorsLeft;
	AppSession appSession;

	public NotificationAdapter(Context context, ArrayList<NotificationListDTO.Result> list) {
		super(context, R.layout.notification_list_item,list);
		this.list = list;
		this.context = context;
		appSession = new AppSession(context);
		navMenuColorsLeft = context.getResources().getIntArray(R.array.nav_drawer_color);


	}
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		// The holder's constructor tags the new row, so the getTag call below works for both fresh
		// and recycled rows.
		if (row == null) {
			row = View.inflate(context, R.layout.notification_list_item, null);
			new CustomViewHolder(row);
		}
		CustomViewHolder customViewHolder = (CustomViewHolder) row.getTag();

		// Any failure while binding is printed. The row is still returned with whatever content it
		// already had.
		try {
			NotificationListDTO.Result dto = list.get(position);

			if (position % 2 == 0) {
				customViewHolder.rl_list.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
			} else {
				customViewHolder.rl_list.setBackgroundColor(ContextCompat.getColor(context, R.color.lighter_gray));
			}
			customViewHolder.rl_list.setTag(customViewHolder);
			customViewHolder.tv_title.setText(dto.getTitle());

			// The raw date is shown in the format Utilities.getBookingTime produces.
			customViewHolder.tv_date.setText(Utilities.getInstance(context).getBookingTime(dto.getDate()));
			// The message is parsed as HTML, so markup in it is rendered as styled text.
			customViewHolder.tv_message.setText(Html.fromHtml(dto.getMessage()));
			// The icon tint is picked by position modulo the color count, e.g. 3 colors and
			// position 4 give index 1.
			customViewHolder.iv_notification.setColorFilter(navMenuColorsLeft[position % navMenuColorsLeft.length]);

		}catch (Exception e){
			e.printStackTrace();
		}
		return row;

	}

	/**
	 * Holds the row's child views and attaches itself to the row as its tag.
	 */
	static class CustomViewHolder {

		TextView tv_title, tv_date, tv_message;
		RelativeLayout rl_list;
		ImageView iv_list_arrow, iv_notification;

		public CustomViewHolder(View view) {
			tv_title     = (TextView) view.findViewById(R.id.tv_title);
			tv_date      = (TextView) view.findViewById(R.id.tv_date);
			tv_message   = (TextView) view.findViewById(R.id.tv_message);
			rl_list      = (RelativeLayout) view.findViewById(R.id.rl_list);
			iv_list_arrow      = (ImageView) view.findViewById(R.id.iv_list_arrow);
			iv_notification      = (ImageView) view.findViewById(R.id.iv_notification);
			view.setTag(this);
		}
	}
}
