/*
 * Binds a list of User records, shown as TV series pages, to grid cells with a cover image and a
 * trimmed title. Cells are reused through a ViewHolder stored in the view tag. Each tap opens
 * either the e-petition screen or the series profile, depending on the page id.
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
import com.garrorio.android.fragments.EPetitionFragment;
import com.garrorio.android.fragments.TVSeriesProfileFragment;
import com.garrorio.android.models.User;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

/**
 * Adapter showing TV series in a grid
 */
public class TVSeriesGridAdapter extends GarrorioBaseAdapter {
    Context context;
    ArrayList<User> arraylist;
    LayoutInflater inflater;

    public TVSeriesGridAdapter(Context context, ArrayList<User> arraylist) {
        this.context = context;
        this.arraylist = arraylist;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Holds the cell's image and title views so a recycled cell is rebound without looking them up
     * again.
     */
    public class ViewHolder {
        ImageView mTVSeriesImage;
        TextView mTVSeriesName;
    }

    @Override
    public int getCount() {
        return arraylist.size();
    }

    @Override
    public User getItem(int position) {
        return arraylist.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @SuppressLint("NewApi")
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        final User item;
        try {
            item = arraylist.get(position);
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                // Only a freshly inflated cell gets a holder and tag; a recycled cell is expected
                // to carry a ViewHolder already.
                view = inflater.inflate(R.layout.tv_series_list_item, null);
                holder.mTVSeriesImage = (ImageView) view.findViewById(R.id.tv_series_image);
                holder.mTVSeriesName = (TextView) view.findViewById(R.id.tv_series_title);
                view.setTag(holder);
            }
            // The title is trimmed of surrounding whitespace. A null title is shown as empty text
            // so the rest of the row is still bound.
            String title = item.getFanpagetitle();
            holder.mTVSeriesName.setText(title != null ? title.trim() : "");
            BitmapUtils.loadImage(item.getCover(), R.drawable.placeholder_tvseries, holder.mTVSeriesImage);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fanpage id equal to "2165", in any letter case, opens EPetitionFragment
                    // with that fixed id under the "ARTIST_PAGE" tag. Every other id opens
                    // TVSeriesProfileFragment on its seasons.
                    if (item.getFanpageid().equalsIgnoreCase("2165")) {
                        Utils.transactFragment(true, R.id.container, EPetitionFragment.newInstance("2165"), "ARTIST_PAGE");
                    } else {
                        Utils.transactFragment(true, R.id.container, TVSeriesProfileFragment.newInstance(item.getFanpageid(), "seasons"), "TV_SERIES_PROFILE");
                    }
                }
            });
        } catch (Exception e) {
            // An exception here is only logged, and the view is still returned in whatever state
            // it reached: the recycled view, or null if the throw came before a new one was
            // inflated.
            e.printStackTrace();
        }
        return view;

    }

}
