/*
 * Binds a list of Content seasons to rows that show a season image and title. Tapping a row opens
 * the series profile for that season's sub-fanpage id. getView reuses a recycled row through the
 * ViewHolder kept in its tag and creates a holder only for a freshly inflated row.
 */
package com.garrorio.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorio.android.R;
import com.garrorio.android.fragments.TVSeriesProfileFragment;
import com.garrorio.android.models.Content;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

/**
 * Adapter listing the seasons of a TV series
 */

public class TVSeriesAdapter extends GarrorioBaseAdapter {
    LayoutInflater inflater;
    ArrayList<Content> arraylist;
    Context context;

    public TVSeriesAdapter(Context context, ArrayList<Content> arraylist) {
        this.context = context;
        this.arraylist = arraylist;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById; it is stored as the row's
     * tag.
     */
    public class ViewHolder {
        ImageView mSeasonImage;
        TextView mSeasonName;
    }

    @Override
    public int getCount() {
        return arraylist.size();
    }

    @Override
    public Content getItem(int position) {
        return arraylist.get(position);

    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so an id refers to whatever item is currently at
        // that position.
        return position;
    }

    @SuppressLint("NewApi")
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        final Content item;
        // Any exception while binding is logged and null is returned, so the row is left out
        // rather than shown half bound or with the previous item's content.
        try {
            item = arraylist.get(position);
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.tvseries_item_view, null);
                holder.mSeasonImage = (ImageView) view.findViewById(R.id.season_image);
                holder.mSeasonName = (TextView) view.findViewById(R.id.season_title);
                // Only a fresh row gets its holder here, and the recycled branch above depends on
                // that tag being a ViewHolder.
                view.setTag(holder);
            }


            holder.mSeasonName.setText(item.getFanpagetitle());
            BitmapUtils.loadImage(item.getSub_cover(), R.drawable.placeholder_tvseries, holder.mSeasonImage);
            // The click listener is replaced on every bind, so a recycled row opens the season it
            // currently shows, not the one it was first built for.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.transactFragment(true, R.id.container, TVSeriesProfileFragment.newInstance(item.getSub_fanpageid(), "seasons"), "TV_SERIES_PROFILE");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return view;

    }

}
