/*
 * Shows TV series seasons in one of two row layouts chosen at construction. Each row shows the
 * season title and cover and opens that season's detail screen when tapped. Rows are inflated once
 * and their views kept in a ViewHolder on the view tag. Both layouts map their differently named
 * views onto the same two holder fields, so the binding code is shared.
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
import com.garrorio.android.fragments.SeasonDetailFragment;
import com.garrorio.android.models.Season;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

public class SeasonsAdapter extends GarrorioBaseAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<Season> arraylist;
    /**
     * Read only when a row is inflated. Because it is fixed for the adapter, every recycled view
     * already has the matching layout.
     */
    Boolean isSmallLayout;

    public SeasonsAdapter(Context context, ArrayList<Season> arraylist, Boolean isSmallLayout) {
        this.context = context;
        this.arraylist = arraylist;
        this.isSmallLayout = isSmallLayout;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return arraylist.size();
    }

    @Override
    public Season getItem(int position) {

        return arraylist.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The position doubles as the row id.
        return position;
    }

    public class ViewHolder {

        TextView mSeasonName;
        ImageView mSeasonImage;

    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertview, ViewGroup arg2) {
        View v = convertview;
        ViewHolder holder;
        try {
            final Season item = arraylist.get(position);
            if (convertview == null) {
                holder = new ViewHolder();
                // The small and large layouts use different view ids, but both feed the same
                // holder fields, and everything after this block depends only on those fields.
                if (isSmallLayout) {
                    v = inflater.inflate(R.layout.tvseries_item_view, null);
                    holder.mSeasonImage = v.findViewById(R.id.season_image);
                    holder.mSeasonName = v.findViewById(R.id.season_title);
                } else {
                    v = inflater.inflate(R.layout.tv_series_list_item, null);
                    holder.mSeasonImage = v.findViewById(R.id.tv_series_image);
                    holder.mSeasonName = v.findViewById(R.id.tv_series_title);
                }


                v.setTag(holder);
            } else {
                v = convertview;
                holder = (ViewHolder) convertview.getTag();
            }

            holder.mSeasonName.setText(item.getSe_title());

            BitmapUtils.loadImage(item.getCover(), R.drawable.placeholder_tvseries, holder.mSeasonImage);

            // The listener is replaced on every bind, so a recycled row opens the season it now
            // shows, by its se_id, under the tag TV_SERIES_SEASON.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Utils.transactFragment(true, R.id.container, SeasonDetailFragment.newInstance(item.getSe_id()), "TV_SERIES_SEASON");

                }
            });

        } catch (Exception e) {
            // A binding error is printed, and the row is cleared so it neither shows nor opens
            // an earlier season.
            e.printStackTrace();
            // v is null when a fresh row failed before inflation finished. The instanceof check
            // also covers a row whose tag was never set.
            if (v != null) {
                v.setOnClickListener(null);
                Object tag = v.getTag();
                if (tag instanceof ViewHolder) {
                    ViewHolder h = (ViewHolder) tag;
                    if (h.mSeasonName != null) {
                        h.mSeasonName.setText("");
                    }
                    if (h.mSeasonImage != null) {
                        // This is the same placeholder that loadImage shows, so a cleared row
                        // looks like one whose cover has not loaded yet.
                        h.mSeasonImage.setImageResource(R.drawable.placeholder_tvseries);
                    }
                }
            }
        }

        return v;
    }

}
