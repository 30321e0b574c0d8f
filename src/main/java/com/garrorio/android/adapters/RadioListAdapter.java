/*
 * Lists FM radio stations and shows ad-flagged entries as native ad slots. getView reuses rows
 * through a ViewHolder kept in the view's tag, fills in the title, frequency and thumbnail, wires
 * a share button, and makes the whole row start playback. Tapping a station turns it into a
 * Content object of type "radio" for PlayerUtils to play, then records an analytics event.
 */
package com.garrorio.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.FMRadio;
import com.garrorio.android.utils.AdUtils;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

public class RadioListAdapter extends GarrorioBaseAdapter {

    Context context;
    LayoutInflater mLayoutInflater;
    ArrayList<FMRadio> values;

    public RadioListAdapter(Context context, ArrayList<FMRadio> values) {
        this.context = context;
        this.values = values;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup arg2) {
        View v = convertview;
        ViewHolder viewHolder;
        try {
            final FMRadio item = values.get(position);
            if (convertview == null) {
                v = mLayoutInflater.inflate(R.layout.fm_radio_item, null);

                viewHolder = new ViewHolder();

                viewHolder.thumbnail = v.findViewById(R.id.thumbnail);
                viewHolder.title = v.findViewById(R.id.title);
                viewHolder.frequency = v.findViewById(R.id.frequency);
                viewHolder.share = v.findViewById(R.id.share);
                viewHolder.main_layout = v.findViewById(R.id.main_layout);
                viewHolder.native_facebook_ad_layout = v.findViewById(R.id.native_facebook_ad_layout);

                v.setTag(viewHolder);

            } else {
                v = convertview;
                viewHolder = (ViewHolder) convertview.getTag();
            }

            // An ad row clears the row's click listener so that a recycled view no longer starts
            // the station it showed before.
            if (item.getIsAd() == 1) {
                v.setOnClickListener(null);
                if (viewHolder.main_layout != null)
                    viewHolder.main_layout.setVisibility(View.GONE);

                if (viewHolder.native_facebook_ad_layout != null)
                    AdUtils.getInstance().initNativeFbAd(viewHolder.native_facebook_ad_layout, 1);

            } else {
                // Both layouts are reset because a recycled view may last have shown an ad.
                viewHolder.main_layout.setVisibility(View.VISIBLE);
                viewHolder.native_facebook_ad_layout.setVisibility(View.GONE);

                viewHolder.title.setText(item.getTitle());
                viewHolder.frequency.setText(item.getFrequency());


                BitmapUtils.loadImage(item.getThumbnail(), R.drawable.placeholder_album,
                        viewHolder.thumbnail);

                // Sharing passes the station title and its link URL to the app popup. Errors are
                // caught inside the handler, so a tap never throws out of it.
                viewHolder.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AppPopups.getInstance().showSharingOptions(item.getTitle(), item.getLinkUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The row listener is replaced on every bind, so a tap always plays the station
                // bound most recently.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Content content = new Content();
                        // The id gets a "Radio-" prefix, so station id 7 becomes "Radio-7". The
                        // frequency fills the artist slot, and the stream link, not the share
                        // link, becomes the playable URL.
                        content.setId("Radio-" + item.getId());
                        content.setTitle(item.getTitle());
                        content.setType("radio");
                        content.setArtist(item.getFrequency());
                        content.setThumbnail(item.getThumbnail());
                        content.setLinkUrl(item.getStreamlink());
                        content.setIsopen("1");

                        PlayerUtils.getInstance().playRadio(content);
                        // The analytics event is sent only after playRadio returns without
                        // throwing.
                        Utils.publishGoogleAnalyticsEvent("section", "open", "Radio Player");

                    }
                });
            }
        } catch (Exception e) {
            // A failure while binding is only printed, and the row is returned as far as it got.
            e.printStackTrace();
        }

        return v;

    }

    /**
     * Caches the station row's child views so that recycled rows skip repeated lookups.
     */
    private class ViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView frequency;
        ImageView share;
        LinearLayout main_layout;
        LinearLayout native_facebook_ad_layout;

    }
}
