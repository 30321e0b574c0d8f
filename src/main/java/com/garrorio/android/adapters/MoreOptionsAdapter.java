/*
 * Shows option entries, each a title and a drawable resource, in one of two row layouts picked by
 * a flag fixed at construction. Rows are recycled through a ViewHolder kept in the row's tag. No
 * click handling is set here.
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
import com.garrorio.android.models.MoreOptionsModel;

import java.util.ArrayList;

public class MoreOptionsAdapter extends GarrorioBaseAdapter {

	Context context;
	ArrayList<MoreOptionsModel> arraylist;
	LayoutInflater inflater;
	Boolean cameFromHome;

	public MoreOptionsAdapter(Context context, ArrayList<MoreOptionsModel> arraylist, Boolean bool) {
		this.context=context;
		this.arraylist = arraylist;
		this.cameFromHome = bool;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ViewHolder holder = null;

		try {
			final MoreOptionsModel item = arraylist.get(position);

			// The layout is chosen only when a row is first inflated; recycled rows still match
			// because the flag is set only in the constructor.
			if (row == null) {
				holder = new ViewHolder();
				
				/*
				 * If coming from home, then inflate a different layout
				 */
				if (cameFromHome) {
					row = inflater.inflate(R.layout.more_big_list_item, null);
				} else {
					row = inflater.inflate(R.layout.more_list_item, null);
				}
				
				
				// Both layouts must contain moreTitle and moreImg, since the same ids are looked
				// up whichever layout was inflated.
				holder.optionTitle	= (TextView) row.findViewById(R.id.moreTitle);
				holder.optionImage  = (ImageView) row.findViewById(R.id.moreImg);
				row.setTag(holder);
			} 
			else {
				holder = (ViewHolder) row.getTag();
			}

			holder.optionTitle.setText(item.getTitle());
			// getImage is used as a drawable resource id, not as a URL or a path.
			holder.optionImage.setImageResource(item.getImage());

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
	public MoreOptionsModel getItem(int position) {
		return arraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		TextView optionTitle;
		ImageView optionImage;
	}

}
