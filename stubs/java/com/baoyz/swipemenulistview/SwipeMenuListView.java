// Stand-in for com.baoyz.swipemenulistview's SwipeMenuListView: a ListView whose rows offer the
// menu made by the SwipeMenuCreator. A long press on a row opens its menu (the swipe of the real
// list) and a tap on a menu item is reported to the OnMenuItemClickListener. The host (a test)
// may tap an item directly with performMenuItemClick(position, index).
package com.baoyz.swipemenulistview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return openMenu(position);
            }
        });
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        onSwipeListener = listener;
    }

    /** Taps item index of the menu of the row at position. */
    public void performMenuItemClick(int position, int index) {
        if (onMenuItemClickListener != null) {
            onMenuItemClickListener.onMenuItemClick(position, createMenu(), index);
        }
    }

    private SwipeMenu createMenu() {
        SwipeMenu menu = new SwipeMenu();
        if (menuCreator != null) {
            menuCreator.create(menu);
        }
        return menu;
    }

    private boolean openMenu(final int position) {
        final SwipeMenu menu = createMenu();
        if (menu.getMenuItems().isEmpty()) {
            return false;
        }
        LinearLayout buttons = new LinearLayout(getContext());
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(buttons).create();
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            final int index = i;
            View button = menu.getMenuItems().get(i).makeView();
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs, and the listener's boolean
                    // result is ignored, unlike the real list, where returning true keeps the menu
                    // open.
                    dialog.dismiss();
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                }
            });
            buttons.addView(button);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (onSwipeListener != null) {
                    onSwipeListener.onSwipeEnd(position);
                }
            }
        });
        if (onSwipeListener != null) {
            onSwipeListener.onSwipeStart(position);
        }
        dialog.show();
        return true;
    }
}
