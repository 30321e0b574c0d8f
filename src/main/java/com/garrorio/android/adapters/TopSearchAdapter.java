/*
 * Shows a list of search strings, one per row, in a single TextView that is reused through a
 * ViewHolder kept in the row's tag.
 */
package com.garrorio.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrorio.android.R;

import java.util.ArrayList;

/**
 * Adapter listing the top searches
 */
public class TopSearchAdapter extends GarrorioBaseAdapter {

    ArrayList<String> topSearchList;
    Context context;
    LayoutInflater inflater;

    public TopSearchAdapter(Context context, ArrayList<String> topSearchList) {
        this.topSearchList = topSearchList;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class ViewHolder {
        TextView search;
    }

    @Override
    public int getCount() {
        return topSearchList.size();
    }

    @Override
    public String getItem(int position) {
        return topSearchList.get(position);

    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions, so they follow the list's current order.
        return position;
    }

    @SuppressLint("NewApi")
    public View getView(int position, View view, ViewGroup parent) {
        TopSearchAdapter.ViewHolder holder;
        final String item;
        try {
            // A position out of range throws here and is caught below, after which the unchanged
            // view, possibly null, is returned.
            item = topSearchList.get(position);
            if (view != null) {
                holder = (TopSearchAdapter.ViewHolder) view.getTag();
            } else {
                holder = new TopSearchAdapter.ViewHolder();
                view = inflater.inflate(R.layout.top_search_litem_view, null);
                // The holder is made only for a freshly inflated row, so recycled rows must
                // already carry a TopSearchAdapter.ViewHolder tag for the cast above to work.
                holder.search = (TextView) view.findViewById(R.id.search);
                view.setTag(holder);
            }
            holder.search.setText(item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;

    }

}
