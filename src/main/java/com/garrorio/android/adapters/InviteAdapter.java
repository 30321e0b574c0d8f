/*
 * Lists contacts with a checkbox and collects the chosen email addresses in the static emails
 * list. That list is shared by every instance and outlives any one adapter. Each contact's checked
 * flag sets its checkbox when the row is bound. A checkbox click updates both the flag and the
 * list.
 */
package com.garrorio.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garrorio.android.R;
import com.garrorio.android.models.Contact;

import java.util.ArrayList;

public class InviteAdapter extends GarrorioBaseAdapter {

	Context context;
	ArrayList<Contact> arraylist;
	LayoutInflater inflater;

	/**
	 * An address is added on each check, and the first matching entry is removed on each uncheck.
	 */
	public static ArrayList<String> emails = new ArrayList<String>();
	
	public InviteAdapter(Context context, ArrayList<Contact> arraylist) {
		this.context=context;
		this.arraylist = arraylist;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ViewHolder holder = null;

		try {
			final Contact item = arraylist.get(position);

			if (row == null) {
				holder = new ViewHolder();
				row = inflater.inflate(R.layout.invite_list_item_view, null);
				holder.selectContact	= (CheckBox) row.findViewById(R.id.cbSelect);
				holder.contactName	    = (TextView) row.findViewById(R.id.tvContactName);
				row.setTag(holder);
			} 
			else {
				holder = (ViewHolder) row.getTag();
			}

			// Restored from the model on every bind, since a recycled row's checkbox still holds
			// the last contact's state.
			if (item.getIsChecked()) {
				holder.selectContact.setChecked(true);
			} else {
				holder.selectContact.setChecked(false);
			}

			// Falls back to the email when the name is empty or only spaces, so a name of "  "
			// shows the address.
			if (TextUtils.isEmpty(item.getName().trim())) {
				holder.contactName.setText(item.getEmail());
			} else {
				holder.contactName.setText(item.getName());
			}

			// Copied into a final local so the click listener below can reach this row's checkbox.
			final ViewHolder viewHolder = holder;
			holder.selectContact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					if (viewHolder.selectContact.isChecked()) {
						item.setIsChecked(true);
						emails.add(item.getEmail());
					} else {
						// The flag is cleared only when the address was found in the list and
						// removed.
						if (emails.remove(item.getEmail())) {
							item.setIsChecked(false);
						}
					}
				}
			});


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
	public Object getItem(int position) {
		return arraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		CheckBox selectContact;
		TextView contactName;
	}
}
