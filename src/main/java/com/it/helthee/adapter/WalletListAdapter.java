/*
 * Shows a wallet as one RecyclerView: position 0 is a header with the current balance and a redeem
 * button, and each later position is one transaction. getItemViewType picks header or item by
 * position, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills it,
 * mapping adapter position p to list index p - 1. The balance string is kept in walletAmnt and can
 * be replaced through setWalletAmnt.
 */
package com.it.helthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.UserDTO;
import com.it.helthee.dto.WalletDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.OnItemClickListener;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

public class WalletListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private AppSession appSession;
    private ArrayList<WalletDTO.Result> list;
    private OnItemClickListener.OnItemClickCallback onItemClickCallback;
    /**
     * Text type that marks a credit: items whose text type equals it get the plus icon in green,
     * and all others get the minus icon in red.
     */
    String type = "+";
    String walletAmnt = "";
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    UserDTO user;
    Utilities utilities;

    public WalletListAdapter(Context context, String walletBalance, ArrayList<WalletDTO.Result> list, OnItemClickListener.OnItemClickCallback onItemClickCallback) {
        this.list = list;
        this.context = context;
        this.appSession = new AppSession(context);
        this.onItemClickCallback = onItemClickCallback;
        utilities = new Utilities();
        user = appSession.getUser();
        this.walletAmnt = walletBalance;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // getItemViewType returns only TYPE_HEADER or TYPE_ITEM, so the exception branch is not
        // reached by this adapter's own types.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wallet_header, viewGroup, false);
            viewHolder = new WalletHeader(view);
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wallet_list_items, viewGroup, false);
            viewHolder = new CustomViewHolder(view);
        } else {
            throw new RuntimeException("Invalid view type " + viewType);
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderObj, final int position) {

        int i = getItemViewType(position);
        if (i == TYPE_HEADER) {
            Log.i(getClass().getName(), "========WALLETBALANCE+++++" + walletAmnt);
            WalletHeader headerHolder = (WalletHeader) holderObj;
            // The header text is price_unit followed by utilities.getPrice applied to the stored
            // balance string.
            headerHolder.tv_walletHeaderAmount.setText(context.getResources().getString(R.string.price_unit) + utilities.getPrice(walletAmnt));
            // The redeem listener is built with position 0, the header's position.
            headerHolder.tv_Reddem.setOnClickListener(new OnItemClickListener(position, onItemClickCallback));
        } else if (i == TYPE_ITEM) {
            // Exceptions while filling a transaction row are printed, and the row is left partly
            // filled.
            try {
                Log.i(getClass().getName(), "========position=========" + position);
                // item rows follow the header, so shift the index by one
                WalletDTO.Result dto = list.get(position - 1);
                CustomViewHolder customViewHolder = (CustomViewHolder) holderObj;

                customViewHolder.tv_wallet.setText(dto.getType());
                customViewHolder.tv_walletAmount.setText(dto.getTextType() + " " + context.getResources().getString(R.string.price_unit) + dto.getWalletAmount());
                customViewHolder.tv_wallet_msg.setText(dto.getDescription());
                customViewHolder.tv_date.setText(utilities.formatWalletDate(dto.getDate()));

                // equals is called on the constant, so a null text type raises no error and counts
                // as a debit.
                if (type.equals(dto.getTextType())) {
                    customViewHolder.ivWallet.setImageResource(R.drawable.ic_plus);
                    customViewHolder.tv_walletAmount.setTextColor(context.getResources().getColor(R.color.green));
                } else {
                    customViewHolder.ivWallet.setImageResource(R.drawable.ic_minus);
                    customViewHolder.tv_walletAmount.setTextColor(context.getResources().getColor(R.color.red));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; for example, with 3 transactions, positions 1 to 3 are
        // items, and position 2 shows list index 1.
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the header: 3 transactions give 4 items, and an empty list shows
        // the header alone.
        return (list.size()) + 1;
    }

    /**
     * The header reads walletAmnt only when it is bound, so a new value appears only after the
     * header is bound again.
     */
    public void setWalletAmnt(String walletAmnt) {
        this.walletAmnt = walletAmnt;
    }

    static class CustomViewHolder extends RecyclerView.ViewHolder {
        TextView tv_wallet, tv_walletAmount, tv_date, tv_wallet_msg;
        LinearLayout ll_item;
        ImageView ivWallet;

        public CustomViewHolder(View view) {
            super(view);
            tv_wallet = (TextView) view.findViewById(R.id.tv_wallet_used);
            tv_walletAmount = (TextView) view.findViewById(R.id.tv_wallet_amount_used);
            tv_date = (TextView) view.findViewById(R.id.tv_wallet_date);
            tv_wallet_msg = (TextView) view.findViewById(R.id.tv_wallet_msg);
            ll_item = (LinearLayout) view.findViewById(R.id.ll_wallet_item);
            ivWallet = (ImageView) view.findViewById(R.id.iv_add);
        }
    }

    static class WalletHeader extends RecyclerView.ViewHolder {
        TextView tv_walletHeaderAmount;
        TextView tv_Reddem;

        public WalletHeader(View view) {
            super(view);
            tv_walletHeaderAmount = (TextView) view.findViewById(R.id.wallet_amount);
            tv_Reddem = (TextView) view.findViewById(R.id.redeem_apply);
        }
    }
}
