/*
 * Binds a list of User entries to list rows, each showing a cover image, a title and a follow
 * button. Recycled rows keep their child views in a ViewHolder stored as the row's tag. getView
 * picks the title, loads the cover through BitmapUtils and sets the click handlers. The cover and
 * title open a fragment through Utils.transactFragment, and the button passes the user to
 * NetworkUtils. getCount, getItem and getItemId index straight into the caller's list.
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
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

public class ChannelListingAdapter extends GarrorioBaseAdapter {
	private final Context context;

	/**
	 * The caller's list, held by reference; every position given to getView or getItem indexes
	 * straight into it.
	 */
	private final ArrayList<User> values;
	LayoutInflater mLayoutInflater;

	public ChannelListingAdapter(Context context, ArrayList<User> values) {
		this.context = context;
		this.values = values;

		// Looked up once here so getView can inflate rows without fetching the service each time.
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		try {

			final User item = values.get(position);

			ViewHolder viewHolder = null;

			// Only a fresh row looks up its children; the holder is then kept as the tag so a
			// recycled row skips findViewById.
			if (rowView == null) {
				rowView = mLayoutInflater.inflate(R.layout.chanel_item_view,
						null);

				viewHolder = new ViewHolder();

				viewHolder.cover = (ImageView) rowView
						.findViewById(R.id.chanelimg);

				viewHolder.title = (TextView) rowView.findViewById(R.id.name);
				viewHolder.iv_follow = (Button) rowView
						.findViewById(R.id.btFollow);

				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) rowView.getTag();
			}

			// Only "1", compared ignoring case, counts as followed; null or any other value shows
			// "Follow". Both branches set the text because a recycled row still carries the
			// previous item's label.
			if ("1".equalsIgnoreCase(item.getIsAlreadyFollowed())) {
				viewHolder.iv_follow.setText("Unfollow");
			} else {
				viewHolder.iv_follow.setText("Follow");
			}

			if (item.getCover() != null) {
				BitmapUtils.loadImage(item.getCover(),
						R.drawable.placeholder_channel, viewHolder.cover);
			} else {
				viewHolder.cover.setImageResource(R.drawable.placeholder_channel);
			}

			// A non-null fan page title is set first, then the member check overrides it. For type
			// "Member" with first "Ann" and last "Lee" the title becomes "Ann Lee". Any other type
			// uses the user title, or else the fan page title.
			if (item.getFanpagetitle() != null) {
				viewHolder.title.setText(item.getFanpagetitle());
			}
      if(item.getType()!=null && item.getType().equalsIgnoreCase("member")){
        viewHolder.title.setText(Html.fromHtml(item.getFirst_name() +" "+item.getLast_name()));
      }else {
        if (item.getUserTitle() != null) {
          viewHolder.title.setText(item.getUserTitle());
        } else {
          viewHolder.title.setText(item.getFanpagetitle());
        }
        // Only non-members force the cover visible; the member branch leaves its visibility
        // unchanged.
        viewHolder.cover.setVisibility(View.VISIBLE);
      }

			// Handlers are set again on every bind so each closure captures the current item, not
			// the one the recycled row first showed.
			viewHolder.cover.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Fan page id "2165" opens EPetitionFragment with that id under tag
					// "ARTIST_PAGE". Any other id opens ChannelProfileFragment with the id and
					// "series".
					if (item.getFanpageid().equalsIgnoreCase("2165")) {
						Utils.transactFragment(true, R.id.container,
								EPetitionFragment.newInstance("2165"),
								"ARTIST_PAGE");
					} else {
						Utils.transactFragment(true, R.id.container,
								ChannelProfileFragment.newInstance(
										item.getFanpageid(), "series"),
								"CHANNEL_PROFILE");
					}
				}
			});

			viewHolder.title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item.getFanpageid().equalsIgnoreCase("2165")) {
						Utils.transactFragment(true, R.id.container,
								EPetitionFragment.newInstance("2165"),
								"ARTIST_PAGE");
					} else {
						Utils.transactFragment(true, R.id.container,
								ChannelProfileFragment.newInstance(
										item.getFanpageid(), "series"),
								"CHANNEL_PROFILE");
					}
				}
			});
      // viewHolder is assigned in two branches, so it is not effectively final; this copy lets the
      // anonymous listener capture it.
      final ViewHolder viewHolder1 = viewHolder;
			viewHolder.iv_follow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

          // Passes the item and this row's button, with null as the middle argument.
          NetworkUtils.getInstance().followUnFollowFanPage(item, null,viewHolder1.iv_follow);

				}
			});
		} catch (Exception e) {
			// The exception is only printed, and whatever rowView holds at that point is returned.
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
		// The row id is simply the position.
		return position;
	}

	private class ViewHolder {
		ImageView cover;

		TextView title;

		Button iv_follow;
	}

}
