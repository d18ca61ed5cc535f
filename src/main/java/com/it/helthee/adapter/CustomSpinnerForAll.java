/*
 * Adapts a list of UtilitiesDTO items to a spinner, labelling each row with the item's name, first
 * letter upper-cased by Utilities. getView builds the closed spinner's row in black text.
 * getDropDownView builds each row of the open list and marks position 0 with the base color and
 * white text, drawing the others white with black text. Both builders inflate spinner_textview
 * from the Activity passed as context, store it in the shared row field and return it.
 */
package com.it.helthee.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.it.helthee.R;
import com.it.helthee.dto.UtilitiesDTO;
import com.it.helthee.util.AppSession;
import com.it.helthee.util.Utilities;

import java.util.ArrayList;

public class CustomSpinnerForAll extends ArrayAdapter<UtilitiesDTO> {

    /**
     * Shared by both builders; after a caught failure the caller gets the row built on an earlier
     * call, or null if there was none.
     */
    View row = null;
    Context mContext;
    ArrayList<UtilitiesDTO> list;
    int layoutResourceId;
    AppSession appSession;

    public CustomSpinnerForAll(Context context, int resource, ArrayList<UtilitiesDTO> listData) {
        super(context, resource, listData);

        this.mContext = context;
        this.list = listData;
        this.layoutResourceId = resource;
        appSession = new AppSession(context);
    }


    /**
     * Sends the open list through the custom builder that colors the first position differently.
     */
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {

        return getCustomDropDownView(position, cnvtView, prnt);
    }

    @Override
    public int getCount() {
        // A null list throws inside size(); catching it keeps the count at 0, so an unset list
        // yields an empty spinner.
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
            // Requires the context to be an Activity, otherwise the cast throws and the catch
            // returns the old row; convertView is not reused, so a new row is inflated every time.
            row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.spinner_textview, parent, false);
            TextView label = (TextView) row.findViewById(R.id.tv_name);
            label.setTextColor(mContext.getResources().getColor(R.color.black));
            label.setText(Utilities.upperCaseFirst(list.get(position).getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    public View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
        try {
            row = ((Activity) mContext).getLayoutInflater().inflate(R.layout.spinner_textview, parent, false);
            TextView label = (TextView) row.findViewById(R.id.tv_name);
            // The first entry alone gets the base color, e.g. with four items only index 0 is
            // highlighted and indices 1 to 3 stay white.
            if (position == 0) {
                label.setBackgroundColor(mContext.getResources().getColor(R.color.base_color));
                label.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                label.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                label.setTextColor(mContext.getResources().getColor(R.color.black));
            }

            label.setText(Utilities.upperCaseFirst(list.get(position).getName()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }
}
