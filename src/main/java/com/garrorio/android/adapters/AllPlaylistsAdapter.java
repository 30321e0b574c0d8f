/*
 * Lists radio playlists in which some entries are ad slots, marked by isAd() == 1. Playlist rows
 * show a title and cover and open a RadioPlaylistsFragment on tap. Ad rows hide the content layout
 * and hand the ad layout to AdUtils to fill, but only on API levels above Lollipop. On older
 * levels, or when the ad reports an error, the ad entry is removed from the shared list and the
 * adapter refreshes. Each holder records the item it was last bound to, so that late ad callbacks
 * can tell whether the row was recycled in the meantime.
 */
package com.garrorio.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrorio.android.R;
import com.garrorio.android.fragments.RadioPlaylistsFragment;
import com.garrorio.android.models.RadioPlaylist;
import com.garrorio.android.utils.AdUtils;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

public class AllPlaylistsAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<RadioPlaylist> arraylist;

    public AllPlaylistsAdapter(Context context,
                               ArrayList<RadioPlaylist> arraylist) {
        this.context = context;
        this.arraylist = arraylist;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arraylist.size();
    }

    @Override
    public RadioPlaylist getItem(int position) {
        return arraylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        RelativeLayout content_layout;
        LinearLayout nativeFacebookAdLayout;
        ImageView playListImage;
        TextView playListName;
        /**
         * Updated on every bind and compared by identity in the ad success callback.
         */
        RadioPlaylist boundItem;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        try {
            // The list is shared with the ad callbacks below, which may shrink it during or after
            // this bind.
            final RadioPlaylist item = arraylist.get(position);
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.all_playlist_item, null);
                holder.playListName = (TextView) convertView.findViewById(R.id.playListTitle);
                holder.playListImage = (ImageView) convertView.findViewById(R.id.playlist_img);
                holder.content_layout = (RelativeLayout) convertView.findViewById(R.id.content_layout);
                holder.nativeFacebookAdLayout = (LinearLayout) convertView.findViewById(R.id.native_facebook_ad_layout);
                convertView.setTag(holder);

            }
            // Set before any asynchronous ad work starts, so callbacks from an earlier bind see
            // the newer item.
            holder.boundItem = item;
            if (item.isAd() == 1) {
                holder.content_layout.setVisibility(View.GONE);
                // Clears any listener left over from a playlist bind of this recycled row, so
                // tapping an ad slot opens nothing.
                convertView.setOnClickListener(null);
                Log.d("Pos:"+position,"  IsAd:"+item.isAd());
                // The comparison is strictly greater, so Lollipop itself takes the removal branch.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

                    AdUtils.getInstance().initNativeFbAd(holder.nativeFacebookAdLayout, new AdUtils.NativeAdListener(position) {
                        @Override
                        protected void onError(int position) {
                            // The error can arrive after the list has shrunk, so the ad item
                            // itself is removed rather than the entry at its old position.
                            if(arraylist.remove(item)){
                                // Refreshes only when remove actually found the item, so a
                                // repeated error for an ad that is already gone does nothing.
                                notifyDataSetChanged();
                            }
                        }

                        @Override
                        protected void onSuccess(int position) {
                            // holder is captured at bind time and AdUtils has already shown the
                            // ad layout, so it is hidden again if that holder now serves a playlist.
                            if (holder.boundItem != item && holder.boundItem.isAd() != 1) {
                                holder.nativeFacebookAdLayout.setVisibility(View.GONE);
                            }
                        }
                    }, 1);

                } else {
                    // Removing by position shifts later items down. For example, with an ad at 3
                    // in a list of 10, the list becomes 9 long and the former item 4 is drawn at
                    // position 3 after the refresh.
                    arraylist.remove(position);
                    notifyDataSetChanged();
                }

            } else {
                // Both layouts are set explicitly because a recycled row may last have been an ad
                // row, with its content hidden and the ad layout shown.
                holder.content_layout.setVisibility(View.VISIBLE);
                holder.nativeFacebookAdLayout.setVisibility(View.GONE);
                holder.playListName.setText(item.getTitle());
                BitmapUtils.loadImage(item.getCover(), R.drawable.placeholder_playlist, holder.playListImage);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Utils.transactFragment(true, R.id.container, RadioPlaylistsFragment
                                .newInstance(item), "RADIO_PLAYLIST_DETAIL");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }


}
