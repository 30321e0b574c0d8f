/*
 * Binds a list of Events to rows, picking the row layout from the type string given at
 * construction. getView fetches the event at the position and, for "grid", hands it to
 * setGridAdapter. setGridAdapter inflates a row or reuses one, keeps its child views in a
 * ViewHolder stored as the row's tag, fills in cover, date, time range and title, and wires taps
 * to the event detail or the sharing options. setListAdapter does the same binding for a list
 * layout and adds a location/organizer line.
 */
package com.garrorio.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.fragments.EventDetailFragment;
import com.garrorio.android.models.Events;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

public class EventAdapter extends GarrorioBaseAdapter {

    Context context;
    ArrayList<Events> eventsList;
    LayoutInflater mLayoutInflater;
    String type;

    public EventAdapter(final Context context, ArrayList<Events> eventsList, String type) {
        this.context = context;
        this.eventsList = eventsList;
        this.type = type;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



    @Override
    public int getCount() {
        return eventsList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup viewGroup) {

        View view = v;

        try {

            // Any exception here, an out-of-range position included, is caught below and printed,
            // and the unchanged convertView is returned.
            Events currEvent = eventsList.get(position);

            // For any type other than "grid" nothing is bound and convertView is returned as is.
            if (type.equals("grid")) {
                // Null is passed for the holder because setGridAdapter either creates one or reads
                // it from the recycled row's tag.
                return setGridAdapter(view, currEvent, null, viewGroup);
            }



        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    public View setGridAdapter(View view, final Events currEvent, ViewHolder holder, ViewGroup viewGroup) {

        if (view == null) {
            // Inflated against the parent without attaching, so the parent's layout params apply
            // to the new row.
            view = mLayoutInflater.inflate(R.layout.event_grid_item, viewGroup, false);
            holder = new ViewHolder();
            holder.cover = (ImageView) view.findViewById(R.id.img_event);
            holder.tv_date = (TextView) view.findViewById(R.id.tv_event_date);
            holder.title = (TextView) view.findViewById(R.id.tv_event_place);
            holder.time = (TextView) view.findViewById(R.id.tv_event_time);
            // In this layout the share button is the one stored as bt_detail, and detail stays
            // null because the grid item has no such line.
            holder.bt_detail = (Button) view.findViewById(R.id.iv_share_event);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        BitmapUtils.loadImage(currEvent.getCover(), R.drawable.placeholder_artist, holder.cover);
        holder.tv_date.setText(currEvent.getStart_date());
        // Builds the range from the two times, for example "10:00" and "12:00" give "10:00 to
        // 12:00".
        holder.time.setText(currEvent.getFrom_time() + " to " + currEvent.getTo_time());
        holder.title.setText(currEvent.getTitle());

        // Listeners are set on every bind, not only at inflation, so a recycled row acts on the
        // event it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.transactFragment(true, R.id.container,
                        EventDetailFragment.newInstance(currEvent.getLink(), currEvent.getTitle()), "EVENT_DETAIL");
            }
        });

        // In the grid layout this button shares the event's title and link rather than opening the
        // detail.
        holder.bt_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppPopups.getInstance().showSharingOptions(currEvent.getTitle(), currEvent.getLink());
            }
        });


        return view;
    }

    /**
     * Same recycling and binding as setGridAdapter, but for the list layout, inflated with no
     * parent, with the location/organizer line filled in; the holder argument is replaced, not
     * read.
     */
    public View setListAdapter(View view, final Events currEvent, ViewHolder holder) {

        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.event_list_item, null);
            holder = new ViewHolder();
            holder.cover = (ImageView) view.findViewById(R.id.cover);
            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.detail = (TextView) view.findViewById(R.id.detail);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.bt_detail = (Button) view.findViewById(R.id.bt_detail);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        BitmapUtils.loadImage(currEvent.getCover(), R.drawable.placeholder_artist, holder.cover);
        holder.tv_date.setText(currEvent.getStart_date());
        // Joins the two values with " - ", so "Hall" and "Club" show as "Hall - Club".
        holder.detail.setText(currEvent.getLocation() + " - " + currEvent.getOrganizer());
        holder.time.setText(currEvent.getFrom_time() + " to " + currEvent.getTo_time());
        holder.title.setText(currEvent.getTitle());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.transactFragment(true, R.id.container,
                        EventDetailFragment.newInstance(currEvent.getLink(), currEvent.getTitle()), "EVENT_DETAIL");
            }
        });

        // Unlike in the grid variant, this button opens the same detail fragment as a tap on the
        // row.
        holder.bt_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.transactFragment(true, R.id.container,
                        EventDetailFragment.newInstance(currEvent.getLink(), currEvent.getTitle()), "EVENT_DETAIL");
            }
        });


        return view;
    }

    /**
     * Holds the child views found at inflation so that rebinding a recycled row skips
     * findViewById; a field whose view is absent from the inflated layout stays null.
     */
    public class ViewHolder {
        ImageView cover;
        TextView title;
        TextView detail;
        TextView tv_date;
        TextView time;
        Button bt_detail;
    }

}
