/*
 * Shows a list of SpinnerDTO titles, one TextView per row inflated from a custom dropdown layout.
 * The first entry is drawn in white on the base color, and every later entry in black on a
 * transparent background. Rows are reused, and each row carries its ViewHolder as the view tag.
 */
package com.it.helthee.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.SpinnerDTO;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<SpinnerDTO> {
    Context context;

    public SpinnerAdapter(Context context, int resourceId, List<SpinnerDTO> objects) {
        super(context, resourceId, objects);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh view gets its holder here, so the getTag cast below always finds one.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.custom_spinner_drowdown_view, null);
            // the holder attaches itself to the view as its tag
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        SpinnerDTO item = getItem(position);
        holder.tv_title.setText(item.getTitle());

        // Both branches set the text color and the background, since a recycled view may still
        // hold the other style.
        if (position == 0) {
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.white));
            holder.tv_title.setBackgroundColor(context.getResources().getColor(R.color.base_color));
        } else {
            holder.tv_title.setTextColor(context.getResources().getColor(R.color.black));
            holder.tv_title.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_title;

        public ViewHolder(View view) {
            tv_title = (TextView) view.findViewById(R.id.text);
            view.setTag(this);
        }
    }
}
