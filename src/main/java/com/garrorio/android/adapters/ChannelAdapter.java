/*
 * Binds a list of User entries to rows that show a cover, an icon and a title, reusing rows
 * through a ViewHolder kept in the row tag. The title comes from the first and last name when the
 * type is "member", and otherwise from the user title or the fan page title. Tapping the cover or
 * the title leads to the same place. That is EPetitionFragment when the fan page id is "2165", and
 * otherwise the fan page's ChannelProfileFragment with "series". The follow button is hidden on
 * every bind.
 */
package com.garrorio.android.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorio.android.R;
import com.garrorio.android.fragments.ChannelProfileFragment;
import com.garrorio.android.fragments.EPetitionFragment;
import com.garrorio.android.models.User;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

public class ChannelAdapter extends GarrorioBaseAdapter {

    private final Context context;
    /**
     * Kept by reference; getCount and getItem read the caller's list directly.
     */
    private final ArrayList<User> values;
    LayoutInflater mLayoutInflater;

    private class ViewHolder {
        ImageView icon;
        ImageView cover;
        TextView title;
        Button iv_follow;
    }

    public ChannelAdapter(Context context, ArrayList<User> values) {
        super();
        this.context = context;
        this.values = values;
        mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        try {
            ViewHolder holder;
            final User item = values.get(position);
            if (convertView != null) {
                rowView = convertView;
                // A recycled row reuses the holder stored in its tag, so the view lookups below
                // run once per inflated row.
                holder = (ViewHolder) convertView.getTag();
            } else {
                rowView = mLayoutInflater.inflate(R.layout.lv_user_item_layout, null);
                // configure view holder
                holder = new ViewHolder();
                holder.icon = (ImageView) rowView.findViewById(R.id.icon);
                holder.cover = (ImageView) rowView.findViewById(R.id.cover);
                holder.title = (TextView) rowView.findViewById(R.id.title);
                holder.iv_follow = (Button) rowView.findViewById(R.id.iv_follow);
                rowView.setTag(holder);


            }

            // Hidden on every bind, for new and recycled rows alike.
            holder.iv_follow.setVisibility(View.GONE);
            // A null cover sets the placeholder directly instead of loading, which also replaces
            // any image left on a recycled row.
            if (item.getCover() != null) {
                BitmapUtils.loadImage(item.getCover(), R.drawable.placeholder_channel, holder.cover);
            } else {
                holder.cover.setImageResource(R.drawable.placeholder_channel);
            }
            if (item.getFanpagetitle() != null) {
                holder.title.setText(item.getFanpagetitle());
            }

            // A null type goes to the else branch, and the match ignores case. The joined name is
            // parsed with Html.fromHtml, so entities or tags in it are rendered rather than shown
            // literally.
            if (item.getType() != null && item.getType().equalsIgnoreCase("member")) {
                holder.title.setText(Html.fromHtml(item.getFirst_name() + " " + item.getLast_name()));

            } else {

                // The user title takes priority, and the fan page title is the fallback when it is
                // null.
                if (item.getUserTitle() != null) {
                    holder.title.setText(item.getUserTitle());
                } else {
                    holder.title.setText(item.getFanpagetitle());
                }
                // Only non-member rows set visibility here. The member branch leaves the cover and
                // icon as the layout or the previous bind left them.
                holder.cover.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);
            }

            holder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The id check runs at click time against the item captured at bind. The title
                    // listener below repeats the same routing, so both listeners must change
                    // together.
                    if (item.getFanpageid().equalsIgnoreCase("2165")) {
                        Utils.transactFragment(true, R.id.container, EPetitionFragment.newInstance("2165"), "ARTIST_PAGE");
                    } else {
                        Utils.transactFragment(true, R.id.container, ChannelProfileFragment.newInstance(item.getFanpageid(), "series"), "CHANNEL_PROFILE");
                    }


                }
            });
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (item.getFanpageid().equalsIgnoreCase("2165")) {
                        Utils.transactFragment(true, R.id.container, EPetitionFragment.newInstance("2165"), "ARTIST_PAGE");
                    } else {
                        Utils.transactFragment(true, R.id.container, ChannelProfileFragment.newInstance(item.getFanpageid(), "series"), "CHANNEL_PROFILE");
                    }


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
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

}
