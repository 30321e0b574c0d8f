/*
 * Binds User entries to rows that show either a round member picture or a channel cover, plus a
 * title and a follow button. A missing type is stored back on the item as "member", so that entry
 * stays a member on later binds. The type picks the title, which image view is visible, whether
 * the follow button shows and where a tap leads. Taps on the picture or the title open a profile,
 * petition, TV series or fan page fragment. The follow button calls NetworkUtils with this
 * adapter.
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

import com.garrorio.android.AppController;
import com.garrorio.android.R;
import com.garrorio.android.fragments.EPetitionFragment;
import com.garrorio.android.fragments.FanPageFragment;
import com.garrorio.android.fragments.ProfileFragment;
import com.garrorio.android.fragments.TVSeriesProfileFragment;
import com.garrorio.android.models.User;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

public class ChannelViewAdapter extends GarrorioBaseAdapter {
	private final Context context;

	private final ArrayList<User> values;
	LayoutInflater mLayoutInflater;
	/**
	 * Points at this adapter; inside the anonymous listeners plain this would be the listener, so
	 * this field is what NetworkUtils receives.
	 */
	ChannelViewAdapter mInstance;

	public ChannelViewAdapter(Context context, ArrayList<User> values) {
		this.context = context;
		this.values = values;

		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInstance = this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;

		try {

			final User item = values.get(position);

			ViewHolder holder = null;

			// A fresh row is inflated and its four child views are cached in a holder set as the
			// tag; recycled rows reuse that holder.
			if (rowView == null) {
				rowView = mLayoutInflater.inflate(
						R.layout.lv_user_item_layout, null);
				holder = new ViewHolder();

				holder.icon = (ImageView) rowView.findViewById(R.id.icon);
				holder.cover = (ImageView) rowView.findViewById(R.id.cover);

				holder.title = (TextView) rowView.findViewById(R.id.title);
				holder.iv_follow = (Button) rowView.findViewById(R.id.iv_follow);

				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
      // The title is chosen before the type default below. On a first bind, a null type takes the
      // else branch and shows the user title or fan page title. The image, button and click
      // handling then treat the same item as a member.
      if(item.getType()!=null && item.getType().equalsIgnoreCase("member")){
        holder.title.setText(Html.fromHtml(item.getFirst_name() +" "+item.getLast_name()));
      }else {
        if (item.getUserTitle() != null) {
          holder.title.setText(item.getUserTitle());
        } else {
          holder.title.setText(item.getFanpagetitle());
        }
      }
      if(item.getType()==null){
        // This writes into the User held in the list, so later binds of this position also take
        // the member title branch.
        item.setType("member");
      }
      // Each branch sets both the cover and icon visibility, because a recycled row may have last
      // shown the other kind of entry.
      if (item.getType() != null && item.getType().equalsIgnoreCase("member")){
        holder.cover.setVisibility(View.GONE);
        holder.icon.setVisibility(View.VISIBLE);
        // A picture URL containing "default-profile", or a null one, uses the local placeholder.
        if(item.getProfile_pic() == null || item.getProfile_pic().contains("default-profile")){
          BitmapUtils.loadRoundedImage(R.drawable.member_placeholder, R.drawable.member_placeholder, holder.icon);
        }else {
          BitmapUtils.loadRoundedImage(item.getProfile_pic(), R.drawable.member_placeholder, holder.icon);
        }

      }else{
        holder.cover.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.GONE);
        // Non-members use the same profile_pic field for the cover; a null URL or one containing
        // "default-cover" sets the channel placeholder directly, without BitmapUtils.
        if(item.getProfile_pic() == null || item.getProfile_pic().contains("default-cover")){
          holder.cover.setImageResource(R.drawable.placeholder_channel);
        }else {
          BitmapUtils.loadImage(item.getProfile_pic(), R.drawable.placeholder_channel, holder.cover);
        }
      }

      // For members, the follow button is hidden when the userid matches that of AppController's
      // getUser().
      if(item.getType() != null && item.getType().equalsIgnoreCase("member")) {
        // The item's user id and AppController's user must both be non-null here. Otherwise the
        // outer catch ends the bind, and this row keeps stale listeners and follow text.
        if (item.getUserid().equalsIgnoreCase(AppController.getInstance().getUser().getUserid())) {
          holder.iv_follow.setVisibility(View.GONE);
        } else {
          holder.iv_follow.setVisibility(View.VISIBLE);
        }
      } else {
        holder.iv_follow.setVisibility(View.VISIBLE);
      }

			// Members open ProfileFragment with the user id. For other types, fan page id "2165"
			// is checked first, so even a "channel" with that id opens EPetitionFragment. Type
			// "channel" opens TVSeriesProfileFragment with "series", and anything else opens
			// FanPageFragment.
			holder.cover.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

          if(item.getType().equalsIgnoreCase("member")){
            Utils.transactFragment(true, R.id.container, ProfileFragment.newInstance(item.getUserid()), "USER_PROFILE");
          } else{
            if (item.getFanpageid().equalsIgnoreCase("2165")) {
              Utils.transactFragment(true, R.id.container,
                  EPetitionFragment.newInstance("2165"), "ARTIST_PAGE");
            } else if (item.getType().equalsIgnoreCase("channel")) {
              Utils.transactFragment(true, R.id.container,
                  TVSeriesProfileFragment.newInstance(
                      item.getFanpageid(), "series"),
                  "TV_SERIES_PROFILE");
            } else {
              Utils.transactFragment(true, R.id.container,
                  FanPageFragment.newInstance(item.getFanpageid()),
                  "ARTIST_PAGE");
            }
          }
				}
			});

			// The icon routes exactly like the cover, since only one of the two is visible for a
			// given item.
			holder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

          if(item.getType().equalsIgnoreCase("member")){
            Utils.transactFragment(true, R.id.container, ProfileFragment.newInstance(item.getUserid()), "USER_PROFILE");
          } else{
            if (item.getFanpageid().equalsIgnoreCase("2165")) {
              Utils.transactFragment(true, R.id.container,
                  EPetitionFragment.newInstance("2165"), "ARTIST_PAGE");
            } else if (item.getType().equalsIgnoreCase("channel")) {
              Utils.transactFragment(true, R.id.container,
                  TVSeriesProfileFragment.newInstance(
                      item.getFanpageid(), "series"),
                  "TV_SERIES_PROFILE");
            } else {
              Utils.transactFragment(true, R.id.container,
                  FanPageFragment.newInstance(item.getFanpageid()),
                  "ARTIST_PAGE");
            }
          }
				}
			});

			// The title routes the same way, so a tap anywhere on the entry leads to the same
			// place.
			holder.title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

          if(item.getType().equalsIgnoreCase("member")){
            Utils.transactFragment(true, R.id.container, ProfileFragment.newInstance(item.getUserid()), "USER_PROFILE");
          } else{
            if (item.getFanpageid().equalsIgnoreCase("2165")) {
              Utils.transactFragment(true, R.id.container,
                  EPetitionFragment.newInstance("2165"), "ARTIST_PAGE");
            } else if (item.getType().equalsIgnoreCase("channel")) {
              Utils.transactFragment(true, R.id.container,
                  TVSeriesProfileFragment.newInstance(
                      item.getFanpageid(), "series"),
                  "TV_SERIES_PROFILE");
            } else {
              Utils.transactFragment(true, R.id.container,
                  FanPageFragment.newInstance(item.getFanpageid()),
                  "ARTIST_PAGE");
            }
          }
				}
			});

			// When the followed flag is null, the button shows "Follow".
			if ("1".equalsIgnoreCase(item.getIsAlreadyFollowed())) {
				holder.iv_follow.setText("Unfollow");
			} else {
				holder.iv_follow.setText("Follow");
			}

			// The constant comes first, so a null type would go to the fan page call rather than
			// throw. Both calls get this adapter and a null button, the reverse of what
			// ChannelListingAdapter passes.
			holder.iv_follow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
          if("member".equalsIgnoreCase(item.getType())){
            NetworkUtils.getInstance().followUnFollowUserProfile(item, mInstance,null);
          }else {
            NetworkUtils.getInstance().followUnFollowFanPage(item, mInstance,null);
          }

				}
			});
		} catch (Exception e) {
			// Printed only; the row is returned as far as it was bound.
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
		return position;
	}

	/**
	 * Holds the row's two image views, of which only one is visible per item, plus the title and
	 * the follow button.
	 */
	private class ViewHolder {
		ImageView icon, cover;

		TextView title;

		Button iv_follow;
	}

}
