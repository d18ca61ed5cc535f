/*
 * Lists saved payment cards in a ListView, each row showing a brand icon, a masked number built
 * from the last four digits, and either the cardholder name or a radio selection mark. As in the
 * other list adapters, getView reuses a holder stored in the view's tag, stripes rows by position,
 * and attaches tap and delete listeners built with that position. The type string passed in
 * chooses the layout. The profile layout shows the name and hides the image; the selection layout
 * hides the name and shows the radio mark from the card's selected flag. setCardType maps the
 * brand text to an icon and a mask format.
 */
package com.it.helthee.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.CardDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.OnItemClickListener;

import java.util.ArrayList;

public class CardListAdapter extends ArrayAdapter<CardDTO.Result> {

    private ArrayList<CardDTO.Result> list;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback, onDeleteClickCallback;
    AppSession appSession;
    private Context context;
    String type = "";

    public CardListAdapter(Context context, ArrayList<CardDTO.Result> list, String type, OnItemClickListener.OnItemClickCallback onItemClickCallback, OnItemClickListener.OnItemClickCallback onDeleteClickCallback) {
        super(context, R.layout.card_list_item, list);
        this.list = list;
        this.context = context;
        this.appSession = new AppSession(context);
        this.onItemClickCallback = onItemClickCallback;
        this.onDeleteClickCallback = onDeleteClickCallback;
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomViewHolder customViewHolder;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.card_list_item, null);
            // the holder attaches itself to the view as its tag
            new CustomViewHolder(convertView);
        }
        customViewHolder = (CustomViewHolder) convertView.getTag();

        try {
            // The delete listener is set before the item is read, so the icon is wired to this
            // position even if reading the data throws.
            customViewHolder.ivDelete.setOnClickListener(new OnItemClickListener(position, onDeleteClickCallback));

            CardDTO.Result dto = list.get(position);

            // The striping here is the reverse of the address list: even positions are white and
            // odd ones list_bg.
            if (position % 2 == 0) {
                customViewHolder.llItem.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            } else {
                customViewHolder.llItem.setBackgroundColor(ContextCompat.getColor(context, R.color.list_bg));
            }

            // Brand and last four digits are applied together, so the icon and the mask style
            // always come from the same brand branch.
            setCardType(customViewHolder.ivCard, customViewHolder.tvNumber, dto.getBrand(), dto.getLast4());
            customViewHolder.tv_name.setText(dto.getName());

            customViewHolder.llItem.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
            customViewHolder.llItem.setTag(customViewHolder);


            // A null or empty type fails this test and gets the selection layout.
            if (!TextUtils.isEmpty(type) && type.equals(context.getResources().getString(R.string.profile))) {
                customViewHolder.tv_name.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageParams.gravity = Gravity.TOP;
                customViewHolder.ivImage.setLayoutParams(imageParams);
                // The else branch never sets the image back to visible, so in selection mode the
                // radio image shows with the visibility the layout gives it.
                customViewHolder.ivImage.setVisibility(View.GONE);
            } else {
                customViewHolder.tv_name.setVisibility(View.GONE);
                if (dto.isSelect()) {
                    customViewHolder.ivImage.setImageResource(R.drawable.radio_btn_active);
                } else {
                    customViewHolder.ivImage.setImageResource(R.drawable.radio_btn_normal);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Brand names match case-insensitively, so "visa" and "VISA" both pick the Visa icon, and any
     * brand not listed gets the default card icon. A null brand makes equalsIgnoreCase throw,
     * which the catch in getView logs.
     */
    private void setCardType(ImageView ivCardImage, TextView tvCardNumber, String cardType, String last4) {

        if (cardType.equalsIgnoreCase("Visa")) {
            tvCardNumber.setText("XXXX - XXXX - XXXX - " + last4);
            ivCardImage.setImageResource(R.drawable.visa_icon);
        } else if (cardType.equalsIgnoreCase("MasterCard")) {
            tvCardNumber.setText("XXXX - XXXX - XXXX - " + last4);
            ivCardImage.setImageResource(R.drawable.mastercard_icon);
        } else if (cardType.equalsIgnoreCase("American Express")) {
            // This brand uses a shorter mask. Last4 "1005" gives "XXXX - XXXX - X1005", not the
            // four-group "XXXX - XXXX - XXXX - 1005" that every other branch builds.
            tvCardNumber.setText("XXXX - XXXX - X" + last4);
            ivCardImage.setImageResource(R.drawable.american_express_icon);
        } else if (cardType.equalsIgnoreCase("Diners Club")) {
            tvCardNumber.setText("XXXX - XXXX - XXXX - " + last4);
            ivCardImage.setImageResource(R.drawable.dinersclub_icon);
        } else if (cardType.equalsIgnoreCase("Discover")) {
            tvCardNumber.setText("XXXX - XXXX - XXXX - " + last4);
            ivCardImage.setImageResource(R.drawable.discover_icon);
        } else if (cardType.equalsIgnoreCase("JCB")) {
            tvCardNumber.setText("XXXX - XXXX - XXXX - " + last4);
            ivCardImage.setImageResource(R.drawable.jcb_icon);
        } else {
            tvCardNumber.setText("XXXX - XXXX - XXXX - " + last4);
            ivCardImage.setImageResource(R.drawable.ic_card_default);
        }

    }

    static class CustomViewHolder {
        protected ImageView ivCard, ivImage, ivDelete;
        protected TextView tvNumber, tv_name;
        protected LinearLayout llItem;

        public CustomViewHolder(View view) {
            ivCard = (ImageView) view.findViewById(R.id.iv_card_image);
            llItem = (LinearLayout) view.findViewById(R.id.ll_item);
            ivImage = (ImageView) view.findViewById(R.id.iv_image);
            ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
            tvNumber = (TextView) view.findViewById(R.id.tv_number);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            view.setTag(this);
        }
    }
}
