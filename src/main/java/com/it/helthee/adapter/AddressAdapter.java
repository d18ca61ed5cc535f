/*
 * Lists saved addresses in a ListView, with striped rows that show the address type as the title
 * and the address as the description. The type string given at construction picks one of two row
 * modes. When it equals the profile string, rows show an edit icon; otherwise they show a radio
 * mark that reflects each address's selected flag. Row taps and edit taps go to separate
 * callbacks, each through a listener built with the row's position.
 */
package com.it.helthee.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.AddressDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.OnItemClickListener;

import java.util.ArrayList;

public class AddressAdapter extends ArrayAdapter<AddressDTO.Result> {

    private ArrayList<AddressDTO.Result> list;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;
    private OnItemClickListener.OnItemClickCallback onItemEditCallback;
    AppSession appSession;
    private Context context;
    /**
     * Compared with the profile string resource on every getView call to choose the row mode.
     */
    String type = "";

    public AddressAdapter(Context context, ArrayList<AddressDTO.Result> list, String type, OnItemClickListener.OnItemClickCallback onItemClickCallback, OnItemClickListener.OnItemClickCallback onItemEditCallback) {
        super(context, R.layout.address_list_item, list);
        this.list = list;
        this.context = context;
        this.appSession = new AppSession(context);
        this.onItemClickCallback = onItemClickCallback;
        this.onItemEditCallback = onItemEditCallback;
        this.type = type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        CustomViewHolder customViewHolder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.address_list_item, null);
            // the holder attaches itself to the view as its tag
            new CustomViewHolder(convertView);
        }
        customViewHolder = (CustomViewHolder) convertView.getTag();

        try {
            AddressDTO.Result dto = list.get(position);

            // Even positions get the list_bg colour and odd ones white, so position 0 is tinted
            // and position 1 is plain.
            if (position % 2 == 0) {
                customViewHolder.ll_item.setBackgroundColor(context.getResources().getColor(R.color.list_bg));
            } else {
                customViewHolder.ll_item.setBackgroundColor(context.getResources().getColor(R.color.white));
            }

            customViewHolder.tv_title.setText(dto.getAddressType());
            // The room prefix is added only when present. Room "12B" with address "Main Street"
            // shows "12B, Main Street", while a null or empty room shows the address alone.
            if (dto.getAppartmentRoom() != null && !dto.getAppartmentRoom().equals("")) {
                customViewHolder.tv_description.setText(dto.getAppartmentRoom() + ", " + dto.getAddress());
            } else {
                customViewHolder.tv_description.setText(dto.getAddress());
            }

            // Both listeners are rebuilt on each call because a recycled view may now hold another
            // position.
            customViewHolder.ll_item.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
            customViewHolder.ll_item.setTag(customViewHolder);
            customViewHolder.iv_edit.setOnClickListener(new OnItemClickListener(position, onItemEditCallback));


            // TextUtils.isEmpty is true for null, so a null type skips the equals call and falls
            // through to the selection mode.
            if (!TextUtils.isEmpty(type) && type.equals(context.getResources().getString(R.string.profile))) {
                customViewHolder.iv_edit.setVisibility(View.VISIBLE);
                customViewHolder.ivCheck.setVisibility(View.GONE);
            } else {
                customViewHolder.iv_edit.setVisibility(View.GONE);
                customViewHolder.ivCheck.setVisibility(View.VISIBLE);

                // The mark is read from the data object on every call, so changing the flag and
                // refreshing the adapter moves the radio selection.
                if (dto.isSelect()) {
                    customViewHolder.ivCheck.setImageResource(R.drawable.radio_btn_active);
                } else {
                    customViewHolder.ivCheck.setImageResource(R.drawable.radio_btn_normal);
                }


            }

        } catch (Exception e) {
            // On failure the row is logged and returned with whatever it showed before.
            e.printStackTrace();
        }


        return convertView;
    }

    static class CustomViewHolder {
        protected TextView tv_title, tv_description;
        LinearLayout ll_item;
        ImageView iv_edit, ivCheck;

        public CustomViewHolder(View view) {
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_description = (TextView) view.findViewById(R.id.tv_description);

            ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
            iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
            ivCheck = (ImageView) view.findViewById(R.id.iv_check);

            view.setTag(this);
        }

    }
}
