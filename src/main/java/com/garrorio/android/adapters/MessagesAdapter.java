/*
 * Shows conversation threads as rows with an avatar, the sender's name and the last message, or as
 * a native ad slot when a thread is flagged as an ad. Rows are recycled through a ViewHolder held
 * in the row's tag, so each bind sets again which of the message and ad layouts is visible.
 * Tapping the avatar or the message area opens the conversation with that thread's user. The row
 * background comes from a flag fixed at construction.
 */
package com.garrorio.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrorio.android.R;
import com.garrorio.android.fragments.ConversationFragment;
import com.garrorio.android.models.Messages;
import com.garrorio.android.utils.AdUtils;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Utils;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.ArrayList;

public class MessagesAdapter extends GarrorioBaseAdapter {

	Context context;
	ArrayList<Messages.Threads> arraylist;
	LayoutInflater inflater;
	Boolean isBackgroundGray;

	public MessagesAdapter(Context context, ArrayList<Messages.Threads> arraylist, Boolean bool) {
		this.context=context;
		this.arraylist = arraylist;
		this.isBackgroundGray = bool;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ViewHolder holder = null;
		try {
			final Messages.Threads item = arraylist.get(position);

			if (row == null) {
				holder = new ViewHolder();
				row = inflater.inflate(R.layout.conversation_list_item, null);
				holder.senderImage = (ImageView) row.findViewById(R.id.Pic);
				holder.next = (ImageView) row.findViewById(R.id.next);
				holder.message_layout = (LinearLayout) row.findViewById(R.id.message_layout);
				holder.tv_senderName = (TextView) row.findViewById(R.id.name);
				holder.tv_lastMessage = (EmojiconTextView) row.findViewById(R.id.lastMsg);
				// This view may be absent from the layout, which is why it is null-checked before
				// every use.
				holder.native_facebook_ad_layout = (LinearLayout) row.findViewById(R.id.native_facebook_ad_layout);
				
				row.setTag(holder);

			} else {
				holder = (ViewHolder) row.getTag();
			}
			
			// A flag of exactly 1 makes an ad row, which hides the message area and lets AdUtils
			// fill the ad container; any other value is shown as a message.
			if (item.getIsAd() == 1) {

				if (holder.message_layout != null) {
					holder.message_layout.setVisibility(View.GONE);
				}

				if (holder.native_facebook_ad_layout != null) {
					AdUtils.getInstance().initNativeFbAd(holder.native_facebook_ad_layout, 1);
				}
				
			} else {

				// Both visibilities are reset here because the recycled row may last have shown an
				// ad.
				holder.message_layout.setVisibility(View.VISIBLE);
				if (holder.native_facebook_ad_layout != null) {
					holder.native_facebook_ad_layout.setVisibility(View.GONE);
				}

				// Trimmed so that an empty last name does not leave a trailing space, for example
				// "Ana" + " " + "" shows as "Ana".
				String senderName = item.getT_userinfo().getFirst_name() + " " + item.getT_userinfo().getLast_name();
				holder.tv_senderName.setText(senderName.trim());
				
				// The message is formatted first, and the result is then parsed for emoticons
				// before it goes into the emoji-aware view.
				String lastMessage = Utils.parseStringForEmoticon(Utils.formatMessage(item.getLast_message()));
				holder.tv_lastMessage.setText(lastMessage);

				BitmapUtils.loadRoundedImage(item.getT_userinfo().getProfile_pic(), R.drawable.member_placeholder, holder.senderImage);

				holder.senderImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Utils.transactFragment(true, R.id.container, ConversationFragment.newInstance(item.getT_userinfo()), "CONVERSATION");
					}
				});

				holder.message_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Utils.transactFragment(true, R.id.container, ConversationFragment.newInstance(item.getT_userinfo()), "CONVERSATION");
					}
				});
			}

			
			// Applied after both branches, so ad rows also get the colour, on their hidden message
			// area.
			if (isBackgroundGray) {
				holder.message_layout.setBackgroundResource(R.color.app_gray_tone2);
			} else {
				holder.message_layout.setBackgroundResource(R.color.white);
			}
			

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
	public Messages.Threads getItem(int position) {
		return arraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		ImageView senderImage;
		ImageView next;
		TextView tv_senderName;
		EmojiconTextView tv_lastMessage;
		LinearLayout message_layout;
		LinearLayout native_facebook_ad_layout;
	}

}
