// Stand-in for the android-wheel widget's AbstractWheelTextAdapter (pk.wheel.widget.adapters):
// the items of a WheelView, each made from an item layout whose root is a TextView.
package pk.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

    protected final Context context;
    protected final int itemResourceId;

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this.context = context;
        this.itemResourceId = itemResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setText(getItemText(index));
            configureTextView(textView);
        }
        return view;
    }

    /** Styles an item's text; the item layout already gives the look, so nothing is added here. */
    protected void configureTextView(TextView view) {
    }
}
