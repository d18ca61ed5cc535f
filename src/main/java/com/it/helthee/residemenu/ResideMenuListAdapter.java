/*
 * Feeds the side menu's list with two row layouts chosen by each item's menu type: type 1 shows a
 * title, type 2 an icon, a title and a marker view. getView inflates a layout only when no
 * recycled row is given and caches its child views in a ViewHolder tag, then fills the row from
 * the item at that position. mMenuSelected, set through setMenuSelected, holds the id of the
 * selected item; type 2 rows whose item id matches get the highlight colors and other type 2 rows
 * are cleared.
 */
package com.it.helthee.residemenu;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.it.helthee.R;

import java.util.ArrayList;

public class ResideMenuListAdapter extends BaseAdapter {

    /**
     * These values must match what each ResideMenuItem returns from getMenuType, since that value
     * picks the row layout.
     */
    public static final int RESIDE_MENU_ITEM1 = 1;
    public static final int RESIDE_MENU_ITEM2 = 2;

    /**
     * -1 selects nothing as long as no item has id -1.
     */
    public int mMenuSelected = -1;
    /** menu items */
    private ArrayList<ResideMenuItem> resideMenuItems;

    private Context context;

    public ResideMenuListAdapter(Context context, ArrayList<ResideMenuItem> resideMenuItems) {
        this.context = context;
        this.resideMenuItems = resideMenuItems;
    }

    @Override
    public int getCount() {
        return resideMenuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return resideMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case RESIDE_MENU_ITEM1:
                    convertView = View.inflate(context, R.layout.reside_menu_item1, null);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    break;
                case RESIDE_MENU_ITEM2:
                    convertView = View.inflate(context, R.layout.reside_menu_item2, null);
                    holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                    holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.vSelect = convertView.findViewById(R.id.v_request);
                    break;
                default:

                    break;

            }
            convertView.setTag(holder);
        } else {
            // A recycled row comes back with the holder it was built with, so its cached views
            // match its type only because getItemViewType keeps rows of different types from being
            // swapped.
            holder = (ViewHolder) convertView.getTag();
        }
        /*
         * set content
         */
        if(type==RESIDE_MENU_ITEM1){

            holder.tvTitle.setText(resideMenuItems.get(position).getTitle());

        }
        else if(type==RESIDE_MENU_ITEM2){
            holder.ivIcon.setImageResource(resideMenuItems.get(position).getIcon());
            holder.tvTitle.setText(resideMenuItems.get(position).getTitle());

        }
        else {
            Toast.makeText(context,"INVALID ITEM LAYOUT TYPE : "+type,Toast.LENGTH_LONG).show();
        }
        // Only type 2 rows carry the marker view, so the highlight is applied to them alone.
        if(type==RESIDE_MENU_ITEM2 ) {
            if (resideMenuItems.get(position).getId() == mMenuSelected) {
                convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.select_color));
                holder.vSelect.setBackgroundColor(ContextCompat.getColor(context, R.color.base_color));
            } else {
                // Recycled rows keep their old background, so non-selected rows are reset to 0
                // (fully transparent) explicitly.
                convertView.setBackgroundColor(0);
                holder.vSelect.setBackgroundColor(0);
            }
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return resideMenuItems.get(position).getMenuType();
    }

    @Override
    public int getViewTypeCount() {
        // View types must lie in 0 to count minus 1; with menu types 1 and 2, a count of 3 covers
        // both (type 0 stays unused).
        return 3;
    }

    /**
     * Only stores the id; rows already on screen show the change the next time getView runs for
     * them.
     */
    public void setMenuSelected(int i) {
        mMenuSelected = i;
    }

    /**
     * Type 1 rows fill only tvTitle; ivIcon and vSelect stay null for them.
     */
    class ViewHolder {
        // Menu type 1  Only title
        // Menu type 2  Icon  title

        TextView tvTitle;
        ImageView ivIcon;
        View vSelect;
    }
}
