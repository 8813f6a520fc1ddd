/*
 * Feeds a dropdown field from a string array given once, and replaces the default filter with one
 * that never narrows the list.
 */
package app.core;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

/**
 * Adapter of a fixed string array for the dropdown fields of the login forms. It shows every
 * entry whatever text the field holds.
 */
public final class StringArrayAdapter extends ArrayAdapter<String> {
    private final String[] items;

    public StringArrayAdapter(Context context, int layoutId, String[] items) {
        super(context, layoutId, items);
        this.items = items;
    }

    @Override
    public Filter getFilter() {
        // A new filter is built on each call. It always reports the whole array, and
        // publishResults only redraws because the adapter's contents never change, so typing "ab"
        // still lists every entry.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = items;
                results.count = items.length;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
