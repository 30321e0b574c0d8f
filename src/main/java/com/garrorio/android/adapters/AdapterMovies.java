/*
 * Adapts a list of Movies for a list view, with the count taken from the list size. Each getView
 * call inflates a new row and looks up its image and name views into a holder. getItem and
 * getItemId return null and 0 for every position.
 */
package com.garrorio.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorio.android.R;
import com.garrorio.android.models.Movies;

import java.util.ArrayList;

public class AdapterMovies extends GarrorioBaseAdapter {

	/**
	 * Holds the row's image and name views, found in getView.
	 */
	private class ViewHolder {
		ImageView movieImg;
		TextView moviename;
	}

	Context context;
	ArrayList<Movies> movies;
	LayoutInflater mLayoutInflater;

	/**
	 * The list is kept by reference, so getCount reflects later changes to it.
	 */
	public AdapterMovies(Context context, ArrayList<Movies> movies) {
		this.context = context;
		this.movies = movies;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return movies.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = mLayoutInflater
				.inflate(R.layout.abc_action_mode_bar, null);
		ViewHolder holder = new ViewHolder();
		holder.movieImg = (ImageView) rowView.findViewById(R.id.imgMovie);
		holder.moviename = (TextView) rowView.findViewById(R.id.tvMovieName);
		return rowView;
	}

}
