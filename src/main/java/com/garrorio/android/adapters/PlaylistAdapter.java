/*
 * Shows playlists as list rows, using a video or a standard row layout chosen by the type string,
 * and shows ad-flagged entries as native ad slots. Rows are inflated once, and their child views
 * are cached in a ViewHolder on the view's tag for reuse. Each playlist row shows its title, cover
 * and song count. Unless the adapter was built for a dialogue, both the cover and the next arrow
 * open the playlist through openPlaylist, which picks an audio or a video content listing from the
 * playlist's play type.
 */
package com.garrorio.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrorio.android.R;
import com.garrorio.android.fragments.ContentListingFragment;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.Playlist;
import com.garrorio.android.utils.AdUtils;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

public class PlaylistAdapter extends GarrorioBaseAdapter {

    private final Context context;
    String id;
    /**
     * When true, the next arrow is hidden and no click listeners are attached, so the rows only
     * display. getView unboxes it, so a null value throws there and lands in the catch.
     */
    Boolean cameFromDialogue;
    Content content;
    private final ArrayList<Playlist> values;
    LayoutInflater mLayoutInflater;
    /**
     * Compared case-insensitively with "video" only when a row is inflated. Because it is fixed
     * for the adapter's lifetime, every row uses the same layout and a recycled view always
     * matches.
     */
    private final String type;

    public PlaylistAdapter(Context context, ArrayList<Playlist> values, Boolean cameFromDialogue, String type) {
        this.type = type;
        this.context = context;
        this.cameFromDialogue = cameFromDialogue;
        this.values = values;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        return values.size();
    }

    @Override
    public Object getItem(int arg0) {

        return values.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the row id.
        return arg0;
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView count;
        private ImageView next;
        private Button btn_play_all;
        private RelativeLayout main_layout;
        private LinearLayout native_facebook_ad_layout;
    }

    @Override
    public View getView(int postion, View convertview, ViewGroup arg2) {
        View v = convertview;
        ViewHolder viewHolder;
        try {
            final Playlist item = values.get(postion);
            if (convertview == null) {
                // Any type other than "video", in any letter case, gets the standard playlist
                // layout.
                if (type.equalsIgnoreCase("video")) {

                    v = mLayoutInflater.inflate(
                            R.layout.lv_playlistvideo_item_layout, null);
                } else {
                    v = mLayoutInflater.inflate(
                            R.layout.lv_playlist_item_layout, null);
                }


                viewHolder = new ViewHolder();
                viewHolder.icon = v.findViewById(R.id.icon);
                viewHolder.title = v.findViewById(R.id.title);
                viewHolder.count = v.findViewById(R.id.songCount);
                viewHolder.next = v.findViewById(R.id.next);
                viewHolder.main_layout = v.findViewById(R.id.main_layout);
                viewHolder.native_facebook_ad_layout = v.findViewById(R.id.native_facebook_ad_layout);

                v.setTag(viewHolder);


            } else {
                v = convertview;
                viewHolder = (ViewHolder) convertview.getTag();
            }

            // The arrow's visibility is set on every bind, ad rows included, so a recycled view
            // always matches this adapter's dialogue setting.
            if (cameFromDialogue) {
                viewHolder.next.setVisibility(View.GONE);
            } else {
                viewHolder.next.setVisibility(View.VISIBLE);
            }

            // An isAd value of 1 hides the playlist content and lets AdUtils fill the ad layout.
            // The playlist fields and click listeners are left untouched for that row.
            if (item.getIsAd() == 1) {
                if (viewHolder.main_layout != null)
                    viewHolder.main_layout.setVisibility(View.GONE);

                if (viewHolder.native_facebook_ad_layout != null)
                    AdUtils.getInstance().initNativeFbAd(viewHolder.native_facebook_ad_layout, 1);

            } else {
                // Both layouts are reset because a recycled view may last have shown an ad.
                viewHolder.native_facebook_ad_layout.setVisibility(View.GONE);
                viewHolder.main_layout.setVisibility(View.VISIBLE);

                viewHolder.title.setText(item.getTitle());

                BitmapUtils.loadImage(item.getCover(), R.drawable.placeholder_album, viewHolder.icon);
                // The count is followed by a fixed suffix, so a count of 12 reads "12 Songs".
                viewHolder.count.setText(item.getSongsCount() + " Songs");


                // Listeners are attached only outside a dialogue. Since the flag never changes for
                // this adapter, rows in a dialogue never pick up a listener from an earlier bind.
                if (!cameFromDialogue) {
                    viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openPlaylist(item);
                        }
                    });

                    viewHolder.next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openPlaylist(item);
                        }
                    });
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }


    /**
     * A play type equal to "Audio", ignoring case, opens the audio listing under the tag
     * CONTENT_PLAYLIST_AUDIO. Any other value opens the video listing. A null play type throws
     * inside the try and is only printed, so nothing opens.
     */
    private void openPlaylist(Playlist playlist) {
        try {

            if (playlist.getPlayType().equalsIgnoreCase("Audio")) {
                Utils.transactFragment(true, R.id.container, ContentListingFragment.newInstance(playlist.getId(), "Audio", "playlist"), "CONTENT_PLAYLIST_AUDIO");

            } else {
                Utils.transactFragment(true, R.id.container, ContentListingFragment.newInstance(playlist.getId(), "Video", "playlist"), "CONTENT_PLAYLIST_VIDEO");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
