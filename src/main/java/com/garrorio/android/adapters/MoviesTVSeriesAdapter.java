/*
 * Shows TV-series entries, held as User objects with fan-page data, as rows with a cover and a
 * title using the play_list_item layout. Rows are recycled through a ViewHolder in the tag, and
 * their contents are set again on every call. Tapping a row opens the series profile at its
 * seasons view. One fixed page id goes to the petition fragment instead.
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

public class MoviesTVSeriesAdapter extends GarrorioBaseAdapter {

	Context context;
	ArrayList<User> arraylist;
	LayoutInflater inflater;

	public MoviesTVSeriesAdapter(Context context, ArrayList<User> showList) {
		this.context=context;
		this.arraylist = showList;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ViewHolder holder = null;
		
		try {
			
			// An out-of-range position or a failure while binding is caught and printed, and the
			// row is still returned, possibly only partly bound.
			final User item = arraylist.get(position);

			if (row == null) {
				holder = new ViewHolder();
				row = inflater.inflate(R.layout.play_list_item, null);
				holder.playListImage   = (ImageView) row.findViewById(R.id.playlistImage);
				holder.playListName    = (TextView)  row.findViewById(R.id.playlistTitle);
				row.setTag(holder);
			} 
			else {
				holder = (ViewHolder) row.getTag();
			}

			// bound on every call so a recycled row opens its current show
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The check runs at click time on the item captured at the latest bind;
					// "2165", compared ignoring case, goes to EPetitionFragment, and any other id
					// goes to TVSeriesProfileFragment with "seasons".
					if (item.getFanpageid().equalsIgnoreCase("2165")) {
						Utils.transactFragment(true, R.id.container,
								EPetitionFragment.newInstance("2165"), "ARTIST_PAGE");
					} else {
						Utils.transactFragment(true, R.id.container,
								TVSeriesProfileFragment.newInstance(item.getFanpageid(), "seasons"), "TV_SERIES_PROFILE");
					}
				}
			});

			holder.playListName.setText(item.getFanpagetitle());
			BitmapUtils.loadImage(item.getCover(), R.drawable.placeholder_generic, holder.playListImage);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return row;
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

	/**
	 * Holds the image and title views found at inflation.
	 */
	public class ViewHolder {
		ImageView playListImage;
		TextView playListName;
	}

}
