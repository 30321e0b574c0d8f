/*
 * Shows a chat conversation as list rows, one per message, from a single layout that holds four
 * message containers: plain and HTML variants for sent and received messages. getView picks the
 * side by comparing the logged-in user's id with the message's sender id, and the variant by
 * whether the formatted text contains something shaped like a tag. It then makes exactly one
 * container visible. The add methods change the backing list in place and do not notify the list
 * view.
 */
package com.garrorio.android.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrorio.android.AppController;
import com.garrorio.android.R;
import com.garrorio.android.models.Conversation;
import com.garrorio.android.utils.Utils;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.ArrayList;

public class ConversationAdapter extends GarrorioBaseAdapter {
	Context context;
	LayoutInflater inflater;
	/**
	 * Backing list, shared with the caller and changed in place by both add methods.
	 */
	ArrayList<Conversation.Message> arraylist;

	public ConversationAdapter(Context context, ArrayList<Conversation.Message> arraylist) {
		this.context = context;
		this.arraylist = arraylist;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Each bind sets all four container visibilities, so a recycled row never keeps the previous
	 * message's container.
	 */
	public class ViewHolder {
		RelativeLayout rlReceive, rlSend,rlWebViewReceived,rlWebViewSent;
		EmojiconTextView tvReceivedMessage, tvSentMessage;
		TextView tvReceivedTime, tvSentTime,tvWebViewSentTime,tvWebViewReceivedTime;
		WebView wvReceivedMessage,wvSentMessage;
	}

	@Override
	public int getCount() {
		return arraylist.size();
	}

	@Override
	public Conversation.Message getItem(int position) {
		return arraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void add(Conversation.Message object){
		arraylist.add(object);
	}
	/**
	 * ArrayList throws IndexOutOfBoundsException when pReceiverPosition is negative or greater
	 * than the current size.
	 */
	public void add(int pReceiverPosition, Conversation.Message object) {
		arraylist.add(pReceiverPosition, object);
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		try {
			Conversation.Message chat = arraylist.get(position);
			String getMessage, getTime, currentUserID;
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.conversation, null);
				holder.rlReceive = (RelativeLayout) view.findViewById(R.id.rlReceive);
				holder.tvReceivedMessage = (EmojiconTextView) view.findViewById(R.id.tvReceivedMessage);
				holder.tvReceivedTime = (TextView) view.findViewById(R.id.tvReceivedTime);
				holder.rlSend = (RelativeLayout) view.findViewById(R.id.rlSend);
				holder.tvSentMessage = (EmojiconTextView) view.findViewById(R.id.tvSentMessage);
				holder.tvSentTime = (TextView) view.findViewById(R.id.tvSentTime);
				holder.rlWebViewReceived = (RelativeLayout) view.findViewById(R.id.rlWebViewReceived);
				holder.wvReceivedMessage = (WebView) view.findViewById(R.id.wvReceivedMessage);
				holder.tvWebViewReceivedTime= (TextView) view.findViewById(R.id.tvWebViewReceivedTime);
				holder.rlWebViewSent = (RelativeLayout) view.findViewById(R.id.rlWebViewSent);
				holder.wvSentMessage = (WebView) view.findViewById(R.id.wvSentMessage);
				holder.tvWebViewSentTime= (TextView) view.findViewById(R.id.tvWebViewSentTime);
				view.setTag(holder);
			} else
				holder = (ViewHolder) view.getTag();
			chat.getUser_name();
			getMessage = chat.getMessage();
			// Two versions of the text are kept: the formatted one is used for the HTML check and
			// the web views, and the emoticon-parsed one for the plain text views.
			String correctMessage = Utils.formatMessage(getMessage);
			String finalMessage = Utils.parseStringForEmoticon(correctMessage);
			String fetchMessageFromId = chat.getFrom_id();
			getTime = chat.getSent();
			currentUserID = AppController.getInstance().getUser().getUserid();
			if (currentUserID.equals(fetchMessageFromId)) {
				// This is for SEND the message
				boolean isHTMLMessage = correctMessage.matches(".*\\<[^>]+>.*");
				if(isHTMLMessage){
					holder.rlSend.setVisibility(View.GONE);
					holder.rlReceive.setVisibility(View.GONE);
					holder.rlWebViewReceived.setVisibility(View.GONE);
					holder.rlWebViewSent.setVisibility(View.VISIBLE);
					holder.wvSentMessage.getSettings().setDefaultFontSize(15);
					// JavaScript stays off for message HTML, and the font size is set again on
					// every bind because the web view may be reused.
					holder.wvSentMessage.getSettings().setJavaScriptEnabled(false);
					holder.wvSentMessage.loadDataWithBaseURL("", correctMessage, "text/html", "UTF-8", "");
					holder.tvWebViewSentTime.setText(getTime);
				}else {
					holder.rlReceive.setVisibility(View.GONE);
					holder.rlWebViewSent.setVisibility(View.GONE);
					holder.rlWebViewReceived.setVisibility(View.GONE);
					holder.rlSend.setVisibility(View.VISIBLE);
					holder.tvSentMessage.setText(finalMessage);
					holder.tvSentTime.setText(getTime);
				}
			} else {
				// This is for RECEIVE the message
				boolean isHTMLMessage = correctMessage.matches(".*\\<[^>]+>.*");
				if(isHTMLMessage){
					holder.rlSend.setVisibility(View.GONE);
					holder.rlReceive.setVisibility(View.GONE);
					holder.rlWebViewSent.setVisibility(View.GONE);
					holder.rlWebViewReceived.setVisibility(View.VISIBLE);
					holder.wvReceivedMessage.getSettings().setDefaultFontSize(15);
					holder.wvReceivedMessage.getSettings().setJavaScriptEnabled(false);
					holder.wvReceivedMessage.loadDataWithBaseURL("", correctMessage, "text/html", "UTF-8", "");
					holder.tvWebViewReceivedTime.setText(getTime);
				}else {
					holder.rlSend.setVisibility(View.GONE);
					holder.rlWebViewSent.setVisibility(View.GONE);
					holder.rlWebViewReceived.setVisibility(View.GONE);
					holder.rlReceive.setVisibility(View.VISIBLE);
					// Only received plain messages turn carriage returns into line feeds; sent
					// messages are shown as parsed.
					holder.tvReceivedMessage.setText(finalMessage.replace("\r", "\n"));
					holder.tvReceivedTime.setText(getTime);
				}
			}
		}  catch (Exception e) {
			// Any failure is printed and the row is still returned, which can leave it showing the
			// previous message's content.
			e.printStackTrace();
		}
		return view;
	}
}
