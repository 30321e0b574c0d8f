/*
 * Shows RadioPlaylist entries as rows with a cover image and a title, and recycles rows through a
 * ViewHolder stored in each row's tag. Tapping a row opens the detail fragment for that playlist
 * in the container. Item ids are simply the positions.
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
import com.garrorio.android.fragments.RadioPlaylistsFragment;
import com.garrorio.android.models.RadioPlaylist;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

public class FeaturedPlaylistAdapter extends GarrorioBaseAdapter {

	Context context;
	ArrayList<RadioPlaylist> arraylist;
	LayoutInflater inflater;

	public FeaturedPlaylistAdapter(Context context, ArrayList<RadioPlaylist> featuredPlaylist) {
		this.context=context;
		arraylist = featuredPlaylist;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ViewHolder holder = null;
		
		try {
			// An out-of-range position or any failure while binding is caught and printed, and
			// whatever row exists at that point is returned.
			final RadioPlaylist item = arraylist.get(position);

			if (row == null) {
				holder = new ViewHolder();
				// Inflated with no parent, so the layout params of the XML root are not applied by
				// the inflater.
				row = inflater.inflate(R.layout.horizontal_content_view_playlist, null);
				holder.playListImage	   = (ImageView) row.findViewById(R.id.playlistImage);
				holder.playListName  	   = (TextView)  row.findViewById(R.id.playlistTitle);
				row.setTag(holder);
			} 
			else {
				holder = (ViewHolder) row.getTag();
			}

			// bound on every call so a recycled row opens its current playlist
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Utils.transactFragment(true, R.id.container, 
							RadioPlaylistsFragment.newInstance(item), "RADIO_PLAYLIST_DETAIL");
				}
			});

			// Title and cover are set on every call because a recycled row still shows the
			// playlist it last held.
			holder.playListName.setText(item.getTitle());
			BitmapUtils.loadImage(item.getCover(), R.drawable.placeholder_playlist, holder.playListImage);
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
	public RadioPlaylist getItem(int position) {
		return arraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the two child views found once at inflation.
	 */
	public class ViewHolder {
		ImageView playListImage;
		TextView playListName;
	}

}
