/*
 * Binds User entries that carry fan-page data to grid cells showing a cover and a title, and
 * recycles cells through a ViewHolder kept in the tag. Tapping a cell opens that page's movie
 * profile fragment in the container. One fixed page id opens a petition fragment instead.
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
import com.garrorio.android.fragments.MovieProfileFragment;
import com.garrorio.android.models.User;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Utils;

import java.util.ArrayList;

public class MoviesGridAdapter extends GarrorioBaseAdapter {

	Context context;
	ArrayList<User> movielist;
	LayoutInflater inflater;
	
	public MoviesGridAdapter(Context context, ArrayList<User> old_movielist) {
		this.context	= context;
		movielist 	    = old_movielist;
		inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = convertView;
		ViewHolder holder = null;
		try{
			final User item = movielist.get(position);
			
			if(row == null){
				holder = new ViewHolder();
				// Inflated without a parent, so the inflater does not apply the XML root's layout
				// params.
				row = inflater.inflate(R.layout.movies_item, null);
				holder.movieImage	   = (ImageView) row.findViewById(R.id.movie_image);
				holder.movieTitle  	   = (TextView)  row.findViewById(R.id.movie_title);
				row.setTag(holder);
			}
			else{
				holder = (ViewHolder)row.getTag();
			}
			
			// Text and cover are bound again on each call because a recycled cell still shows its
			// previous entry.
			holder.movieTitle.setText(item.getFanpagetitle());
			BitmapUtils.loadImage(item.getCover(), R.drawable.placeholder_generic, holder.movieImage);
			
			// Replaced on every bind so that a click uses the item the recycled cell now shows.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Compared ignoring case; a match goes to EPetitionFragment under the
					// "ARTIST_PAGE" tag, and any other id goes to MovieProfileFragment with
					// "movies" under "MOVIES_PROFILE".
					if (item.getFanpageid().equalsIgnoreCase("2165")) {
						Utils.transactFragment(true, R.id.container,
								EPetitionFragment.newInstance("2165"), "ARTIST_PAGE");
					} else {
						Utils.transactFragment(true, R.id.container,
								MovieProfileFragment.newInstance(item.getFanpageid(), "movies"), "MOVIES_PROFILE");	
					}
				}
			});
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return row;
	}

	@Override
	public int getCount() {
		return movielist.size();
	}

	@Override
	public User getItem(int position) {
		return movielist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder{
		ImageView movieImage;
		TextView  movieTitle;
	}

}
