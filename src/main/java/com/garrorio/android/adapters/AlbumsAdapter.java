/*
 * Binds a list of album Content items to rows that show a title and a thumbnail. Recycled rows are
 * reused through a ViewHolder stored as the row's tag. Tapping a row pushes a
 * ContentListingFragment for that album's id into the container, with the "Audio" and "album"
 * arguments. Any exception while binding is logged, and the row is returned as it stands.
 */
package com.garrorio.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrorio.android.R;
import com.garrorio.android.fragments.ContentListingFragment;
import com.garrorio.android.models.Content;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

public class AlbumsAdapter extends GarrorioBaseAdapter {

    private final Context context;
    private final ArrayList<Content> values;
    /**
     * Refers to the same list object as values, not a copy.
     */
    private final ArrayList<Content> allVal;
    LayoutInflater mLayoutInflater;


    private class ViewHolder {
        RelativeLayout contentView;
        LinearLayout nativeFacebookAdLayout;
        ImageView thumbnail, next;
        TextView title, date,songs_count;
    }

    /**
     * The caller's list is kept by reference, so the count and items follow changes the caller
     * makes to it.
     */
    public AlbumsAdapter(Context context, final ArrayList<Content> values) {
        super();
        this.context = context;
        this.values = values;
        this.allVal = this.values;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        try {
            final Content item = values.get(position);
            ViewHolder holder;
            // Recycled rows already carry the holder set as their tag below, so each inflated row
            // runs findViewById only once.
            if (convertView != null) {
                rowView = convertView;
                holder = (ViewHolder) convertView.getTag();
            } else {
                rowView = mLayoutInflater.inflate(R.layout.lv_album_item_layout, null);
                // configure view holder
                holder = new ViewHolder();
                holder.contentView = (RelativeLayout) rowView.findViewById(R.id.content_layout);
                holder.nativeFacebookAdLayout = (LinearLayout) rowView.findViewById(R.id.native_facebook_ad_layout);
                holder.thumbnail = (ImageView) rowView.findViewById(R.id.thumbnail);
                holder.title = (TextView) rowView.findViewById(R.id.title);
                holder.next = (ImageView) rowView.findViewById(R.id.next);
                rowView.setTag(holder);

            }

            holder.title.setText(item.getTitle());
            // The thumbnail URL, the album placeholder resource and the target view go to
            // BitmapUtils on every bind, so a recycled row gets the current item's image.
            BitmapUtils.loadImage(item.getThumbnail(), R.drawable.placeholder_album, holder.thumbnail);

            // The listener is replaced on every bind and captures the current item, so a recycled
            // row always opens the album it now shows.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.transactFragment(true, R.id.container, ContentListingFragment.newInstance(item.getId(), "Audio", "album"), "CONTENT_ALBUM");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rowView;
    }


    @Override
    public int getCount() {

        return values.size();

    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

}
