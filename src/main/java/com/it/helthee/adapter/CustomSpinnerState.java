/*
 * Adapts a list of state records to a spinner, showing each state name with its first letter
 * upper-cased by Utilities. The closed spinner comes from getView with black text on the default
 * background. The open list comes from getDropDownView, which paints position 0 in the base color
 * with white text and the rest white with black text. Each builder inflates spinner_textview
 * through the Activity given as context and leaves the view in the shared row field before
 * returning it.
 */
package com.it.helthee.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.BankDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

public class CustomSpinnerState extends ArrayAdapter<BankDTO.Result.StateInfo> {

    /**
     * Last row built by either method; when a build throws, the stale value is returned instead,
     * which is null until one build has succeeded.
     */
    View row = null;
    Context mContext;
    ArrayList<BankDTO.Result.StateInfo> list;
    int layoutResourceId;
    AppSession appSession;

    public CustomSpinnerState(Context context, int resource, ArrayList<BankDTO.Result.StateInfo> listData) {
        super(context, resource, listData);

        this.mContext = context;
        this.list = listData;
        this.layoutResourceId = resource;
        appSession = new AppSession(context);
    }


    /**
     * Uses the custom builder so the first state in the open list can stand out.
     */
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

        return getCustomDropDownView(position, cnvtView, prnt);
    }

    @Override
    public int getCount() {
        // size() on a null list throws; the catch leaves 0, so the spinner then has no entries.
        int count = 0;
        try {
            count = list.size();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return count;
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        return getCustomView(pos, cnvtView, prnt);

    }


    public View getCustomView(int position, View convertView, ViewGroup parent) {
        try {
            // A context that is not an Activity makes this cast throw, and the catch keeps the
            // previous row; convertView is ignored and a new row is inflated on every call.
            row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.spinner_textview, parent, false);
            TextView label = (TextView) row.findViewById(R.id.tv_name);
            label.setTextColor(mContext.getResources().getColor(R.color.black));
            label.setText(Utilities.upperCaseFirst(list.get(position).getStateName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    public View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
        try {
            row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.spinner_textview, parent, false);
            TextView label = (TextView) row.findViewById(R.id.tv_name);
            // With five states, only the row at index 0 gets base color and white text; indices 1
            // to 4 are white with black text.
            if (position == 0) {
                label.setBackgroundColor(mContext.getResources().getColor(R.color.base_color));
                label.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                label.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                label.setTextColor(mContext.getResources().getColor(R.color.black));
            }

            label.setText(Utilities.upperCaseFirst(list.get(position).getStateName()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }
}
