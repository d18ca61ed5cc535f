/*
 * Keeps two lists: items, the full set given by the caller, and shown, the current matches, which
 * getCount, getItem and getView read. The Filter that getFilter returns builds a new match list in
 * performFiltering, which Android runs on a worker thread, and publishResults swaps it into shown
 * on the UI thread.
 */
package com.it.helthee.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Suggestion adapter for an AutoCompleteTextView. Unlike ArrayAdapter's own filter, which
 * matches word prefixes, an item matches when its text contains the typed text as a whole,
 * spaces included. A Map item (a place suggestion) shows and matches its "description"; any
 * other item its toString(). The caller's list is never changed.
 */
public class FilterWithSpaceAdapter<T> extends ArrayAdapter<T> {

    /**
     * The full set, read by the filter and never written to here.
     */
    private final List<T> items;
    /**
     * Replaced as a whole by each filter result, never edited in place.
     */
    private List<T> shown;
    private final int textViewResourceId;

    public FilterWithSpaceAdapter(Context context, int resource, int textViewResourceId, List<T> items) {
        super(context, resource, textViewResourceId, items);
        this.items = items;
        // A copy, so every item shows before the first filter runs.
        this.shown = new ArrayList<T>(items);
        this.textViewResourceId = textViewResourceId;
    }

    private String textOf(Object item) {
        if (item instanceof Map) {
            Object description = ((Map<?, ?>) item).get("description");
            return description == null ? "" : description.toString();
        }
        return String.valueOf(item);
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public T getItem(int position) {
        return shown.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass binds toString(); the line below overwrites it so Map items show their
        // description.
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(textViewResourceId)).setText(textOf(getItem(position)));
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<T> matches = new ArrayList<T>();
                // A null constraint becomes the empty string, which every text contains, so all
                // items match.
                String typed = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                // Loops over a snapshot copy of the list rather than the list itself.
                for (T item : new ArrayList<T>(items)) {
                    // Case is ignored, so typing "new y" matches "New York" but not "Newark".
                    if (textOf(item).toLowerCase(Locale.getDefault()).contains(typed)) {
                        matches.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (List<T>) results.values;
                // Invalidated on zero matches, so the drop-down closes rather than showing an
                // empty list.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // When a suggestion is picked, the field gets its description rather than the
                // Map's toString().
                return textOf(resultValue);
            }
        };
    }
}
