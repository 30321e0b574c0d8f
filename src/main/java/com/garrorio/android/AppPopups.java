/*
 * Builds and shows the app's pop-ups (custom dialogs, AlertDialogs, progress dialogs, toasts and
 * the share chooser) through one lazily created AppPopups instance, plus a static create-playlist
 * dialog. Each show method inflates a layout or builds an AlertDialog, then wires click listeners
 * that dismiss it and hand the work to NetworkUtils, PlayerUtils, PaymentUtils or
 * Utils.transactFragment. A long click reaches showMenuOptions, whose grid taps go to moreClick.
 * The add-to-playlist path fetches playlists with a Volley POST, fills the list in
 * playlistsDataReceived and passes the chosen playlist to NetworkUtils. The instance's dialog
 * fields are shared state: several methods return early while a field's dialog is showing, and
 * many handlers null the field after dismissing it. Most methods catch and print exceptions rather
 * than throwing them.
 */
package com.garrorio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.adapters.InviteAdapter;
import com.garrorio.android.adapters.MoreOptionsAdapter;
import com.garrorio.android.adapters.PlaylistAdapter;
import com.garrorio.android.events.SendEmailEvent;
import com.garrorio.android.fragments.AccountSettingsFragment;
import com.garrorio.android.fragments.ArtistDetailFragment;
import com.garrorio.android.fragments.ArtistStatisticsFragment;
import com.garrorio.android.fragments.ContentViewFragment;
import com.garrorio.android.fragments.EPetitionFragment;
import com.garrorio.android.fragments.EditFanPageFragment;
import com.garrorio.android.fragments.FanPageFragment;
import com.garrorio.android.fragments.MembersFragment;
import com.garrorio.android.fragments.MovieDetailFragment;
import com.garrorio.android.fragments.NowPlayingFragment;
import com.garrorio.android.fragments.ProfilePlaylistFragment;
import com.garrorio.android.fragments.TVSeriesProfileFragment;
import com.garrorio.android.models.Contact;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.Fanpage;
import com.garrorio.android.models.MoreOptionsModel;
import com.garrorio.android.models.NewsFeed;
import com.garrorio.android.models.Playlist;
import com.garrorio.android.network.GarrorioStringRequest;
import com.garrorio.android.receiver.SuccessListener;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PaymentUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.Utils;
import com.garrorio.android.utils.VideoUtils;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class AppPopups {
	/**
	 * Add button of the current add-to-playlist dialog. showAddToPlaylistsOptions stores it here
	 * so playlistsDataReceived can give it a click handler once the playlists response arrives.
	 */
	TextView add;
	/**
	 * Backing list for the add-to-playlist ListView. It is replaced with an empty list each time
	 * that dialog opens and filled by playlistsDataReceived, and item taps index into it by list
	 * position.
	 */
	ArrayList<Playlist> mPlaylists;
	private static AppPopups mInstance;
	/**
	 * Static so the static createPlaylist and its click handlers can reach it. Each call to
	 * createPlaylist overwrites it with a new dialog.
	 */
	public static Dialog createPlayListDialogue;
	/**
	 * Set by showCustomDownloadDialogue, which builds a new dialog on every call.
	 */
	public Dialog downloadDialogue;
	/**
	 * alertDialog is shared by showMessageDialog, showDownloadDialog, showPremiumDialog and
	 * showPermissionDialog. Those methods and the three network dialogs return early while it is
	 * showing. mNetworkDialog holds the current network or offline-mode dialog, and any earlier
	 * one is dismissed before a new one is built.
	 */
	private AlertDialog alertDialog,mNetworkDialog;
	/**
	 * Shared by both loading-dialog methods. It is dismissed and cleared by hideLoadingAlertDialog
	 * and onDestroy.
	 */
	private ProgressDialog progressDialog;
	/**
	 * dialog is shared by the long-click options menu and both invite dialogs. While any of them
	 * is showing, the long-click and invite entry points return without opening another.
	 */
	private Dialog dialog, addSongsToPlayListDialogue,commentDialog,postiveNagativeDialog;
	/**
	 * movieDetailDialog is reused by showMovieMenuOptions and showChannelMenuOptions, so opening
	 * either one replaces the field's reference to the other.
	 */
	private Dialog messageDialog,artistDetailDialog,movieDetailDialog;
	/**
	 * Appended to the text of a shared song or video, and used as the share intent's subject.
	 */
	private String szExtra = "Play, Listen & Share your favourite Music, Movies & TV Series only on garrorio";

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private AppPopups() {
	}

	/**
	 * Creates the instance on the first call and returns the same one afterwards. The dialog
	 * fields therefore persist across screens for the life of the process.
	 */
	public static AppPopups getInstance() {
		if (mInstance == null) {
			mInstance = new AppPopups();
		}
		return mInstance;
	}

	/**
	 * Shows a dialog asking for a playlist name. On a valid submit, type and bAddToPlayList are
	 * passed unchanged to NetworkUtils.createPlaylist.
	 */
	public static void createPlaylist(final Context context,final String type,final boolean bAddToPlayList) {

		try {
			createPlayListDialogue = new Dialog(context);
			createPlayListDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
			createPlayListDialogue.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			createPlayListDialogue.setContentView(R.layout.create_playlist_dialog_layout);
			// The null check covers windows with no framework title view. When the view exists, it
			// is limited to one line with an end ellipsis.
			TextView tv = (TextView) createPlayListDialogue.findViewById(android.R.id.title);
			if (tv != null) {
				tv.setSingleLine(true);
				tv.setEllipsize(TruncateAt.END);
			}
			final TextView cancel = (TextView) createPlayListDialogue.findViewById(R.id.loCancle);
			final TextView add = (TextView) createPlayListDialogue.findViewById(R.id.create_playlist);
			final TextView title = (TextView) createPlayListDialogue.findViewById(R.id.ttl_song);
			final EditText playlist_name = (EditText) createPlayListDialogue.findViewById(R.id.et_create_list);
			title.setText("Create Playlist");

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createPlayListDialogue.dismiss();
				}
			});

			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The trimmed name must be non-empty and must not consist only of digits. For
					// example, "  123 " trims to "123", which matches [0-9]+ and is rejected,
					// while "Mix 1" is accepted. On rejection only a toast is shown, so the dialog
					// stays open for editing.
					String szPlaylistName = playlist_name.getText().toString().trim();
					if (!TextUtils.isEmpty(szPlaylistName)) {
						// String.matches tests the whole string, so a name containing any
						// non-digit character passes this check.
						if(!szPlaylistName.matches("[0-9]+")) {
							NetworkUtils.getInstance().createPlaylist(szPlaylistName, type, bAddToPlayList);
							// The dialog closes only after the create request has been issued. The
							// request's result is not awaited here.
							Utils.dismissDialog(createPlayListDialogue);
						}
						else{
							AppPopups.getInstance().showMessage(context,"Playlist name should contain at least one alphabet.",Toast.LENGTH_LONG);
						}
					}
					else {
						AppPopups.getInstance().showMessage(context,"Enter Playlist name to create Playlist. Try Again.",Toast.LENGTH_LONG);
					}
				}
			});

			if (createPlayListDialogue != null) {
				createPlayListDialogue.show();
			}

		} catch (Exception e) {
			// A failure anywhere while building the dialog is printed, and no dialog is shown.
			e.printStackTrace();
		}
	}

	/**
	 * Only the progress dialog and the shared alertDialog are closed here. The custom dialogs held
	 * in the other fields are left as they are.
	 */
	public void onDestroy() {
		Utils.dismissDialog(progressDialog);
		progressDialog = null;
		Utils.dismissDialog(alertDialog);
		alertDialog = null;
	}

	/**
	 * Opens the options menu for the content that the feed item wraps, using the same guards as
	 * contentLongClick.
	 */
	public void newsFeedLongClick(Context context, NewsFeed item) {
		if (context == null) {
			return;
		}
		// Returns while the long-click menu or an invite dialog is on screen, so repeated long
		// clicks do not stack menus.
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		try {
			// The context must be an Activity. Any other context throws ClassCastException, which
			// is caught and printed, so no menu appears.
			if (!((Activity) context).isFinishing()) {
				showMenuOptions(context, item.getContent_info(), -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the options menu for a content item, after the same null, already-showing and
	 * finishing-Activity checks as the overload below.
	 */
	public void contentLongClick(Context context, Content item, int index) {
		if (context == null) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		try {
			if (!((Activity) context).isFinishing()) {
				showMenuOptions(context, item, index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as the indexed overload, passing -1 as the position.
	 */
	public void contentLongClick(Context context, Content item) {
		if (context == null) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		try {
			if (!((Activity) context).isFinishing()) {
				showMenuOptions(context, item, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Shows the add-to-playlist dialog at once with an empty list, and the request started by
	 * getPlayLists fills it in later. A type of "song" (any case) selects audio playlists, and any
	 * other type selects video playlists.
	 */
	public void showAddToPlaylistsOptions(Context context, final String type, final Content mContent) {
		try {
			mPlaylists = new ArrayList<Playlist>();
			addSongsToPlayListDialogue = new Dialog(context);
			addSongsToPlayListDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
			addSongsToPlayListDialogue.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			addSongsToPlayListDialogue.setContentView(R.layout.playlist_dialog);
			TextView tv = (TextView) addSongsToPlayListDialogue.findViewById(android.R.id.title);
			if (tv != null) {
				tv.setSingleLine(true);
				tv.setEllipsize(TruncateAt.END);
			}
			ListView lv = (ListView) addSongsToPlayListDialogue.findViewById(R.id.lv);
			TextView cancel = (TextView) addSongsToPlayListDialogue.findViewById(R.id.loCancle);
			// Until the playlists response is parsed, this Add button has no click handler.
			add = (TextView) addSongsToPlayListDialogue.findViewById(R.id.loAdd);
			TextView title = (TextView) addSongsToPlayListDialogue.findViewById(R.id.ttl_song);
			TextView noItem = (TextView) addSongsToPlayListDialogue.findViewById(R.id.tvNoItem);
			// to add the playlists to the listview
			getPlayLists(5, 0, lv, noItem, type, mContent);
			title.setText("Add to Playlist");

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addSongsToPlayListDialogue.dismiss();
					// Clears the adapter that playlistsDataReceived placed on
					// ProfilePlaylistFragment's static field.
					ProfilePlaylistFragment.mPlaylistAdapter=null;
				}
			});

			if (addSongsToPlayListDialogue != null) {
				addSongsToPlayListDialogue.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * POSTs the user's token, user id, limit and offset to the getPlaylistsUser URL. An OK
	 * response goes to playlistsDataReceived. Both the success and the error callbacks hide the
	 * two progress bars that are shown before the request is queued.
	 */
	private void getPlayLists(final int limit, final int offset, final ListView litView, final TextView noItemView, final String type, final Content mContent) {
		try {
			GarrorioStringRequest request = new GarrorioStringRequest(Request.Method.POST, Utils.getUrl("getPlaylistsUser"), new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// For a response that isNotResponseOk rejects, the list stays empty and the
					// no-item view keeps its layout default. The progress bars are still hidden.
					if (NetworkUtils.getInstance().isResponseOk(response)) {
						playlistsDataReceived(response,litView,noItemView,type,mContent);
					}
					GarrorioBaseActivity.hideProgressBar();
					GarrorioBaseActivity.hideProgressBarCentral();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Utils.processRequestError(error);
					GarrorioBaseActivity.hideProgressBar();
					GarrorioBaseActivity.hideProgressBarCentral();
				}
			}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("token", AppController.getInstance().getUser().getToken());
					params.put("userid", AppController.getInstance().getUser().getUserid());
					params.put("limit", String.valueOf(limit));
					params.put("offset", String.valueOf(offset));
					return Utils.checkParams(params);
				}
			};
			// Shown before queuing, so that each callback's hide call has a matching show.
			GarrorioBaseActivity.showProgressBar();
			GarrorioBaseActivity.showProgressBarCentral();
			// The request is queued under ProfilePlaylistFragment's class name as its tag.
			AppController.getInstance().addToRequestQueue(request, ProfilePlaylistFragment.class.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * Parses the playlists response into mPlaylists, binds the list view and attaches the
	 * Add-button and item-tap handlers. A missing array key throws JSONException. It is caught and
	 * printed, and the dialog is left without items or handlers.
	 */
	private void playlistsDataReceived(String response, ListView litView, TextView noItemView, final String type, final Content mContent) {
		Playlist mPlaylist;
		JSONArray mAudioPlaylists = null;
		Gson gson = new Gson();
		try {
			JSONObject jsonObject = new JSONObject(response);
			// Type "song" (any case) reads "audioplaylists", and every other type reads
			// "videoplaylists".
			if (type.equalsIgnoreCase("song")) {
				mAudioPlaylists = jsonObject.getJSONArray("audioplaylists");
			} else {
				mAudioPlaylists = jsonObject.getJSONArray("videoplaylists");
			}
			// Each array element is converted to a Playlist with Gson and appended. mPlaylists was
			// emptied when this dialog opened, so list positions match adapter positions.
			for (int i = 0; i < mAudioPlaylists.length(); i++) {
				mPlaylist = gson.fromJson(mAudioPlaylists.get(i).toString(), Playlist.class);
				mPlaylists.add(mPlaylist);
			}

			// An empty array makes the no-item text visible, and at least one playlist hides it.
			if (mPlaylists.size() < 1) {
				noItemView.setVisibility(View.VISIBLE);
			} else {
				noItemView.setVisibility(View.GONE);
			}

			if (type.equalsIgnoreCase("song")) {
				// The adapter is stored on ProfilePlaylistFragment's static field and built with
				// Constants.context instead of the dialog's context. Its last argument labels the
				// list "Audio" or "Video".
				ProfilePlaylistFragment.mPlaylistAdapter = new PlaylistAdapter(Constants.context, mPlaylists, true, "Audio");
				litView.setAdapter(ProfilePlaylistFragment.mPlaylistAdapter);
			} else {
				ProfilePlaylistFragment.mPlaylistAdapter = new PlaylistAdapter(Constants.context, mPlaylists, true, "Video");
				litView.setAdapter(ProfilePlaylistFragment.mPlaylistAdapter);
			}

			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The playlist dialog closes before the create-playlist dialog opens, with
					// true passed as its add flag and the same type.
					addSongsToPlayListDialogue.dismiss();
					AppPopups.createPlaylist(Constants.context,type,true);
					ProfilePlaylistFragment.mPlaylistAdapter=null;
				}
			});

			litView.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
					AppPopups.getInstance().showMessage(Constants.context,"Adding to the playlist",Toast.LENGTH_SHORT);
					// Maps "song" to "Audio" and everything else to "Video", then sends the tapped
					// playlist's id and title with the content. The dialog closes right away,
					// without waiting for the result.
					NetworkUtils.getInstance().addToPlaylist(type.equalsIgnoreCase("song") ? "Audio" : "Video",mPlaylists.get(position).getId(),mPlaylists.get(position).getTitle(),mContent);
					addSongsToPlayListDialogue.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Shows a two-button dialog. The confirm button calls mListener.onSuccess and the cancel
	 * button calls onError, each after dismissing. Closing the dialog any other way calls neither.
	 * A null buttonName keeps the layout's own label on the confirm button.
	 */
	public void positiveNegativeDialog(final Context context, String title, String message, String buttonName,final SuccessListener mListener) {

		try {
			postiveNagativeDialog = new Dialog(context);
			postiveNagativeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			postiveNagativeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			postiveNagativeDialog.setContentView(R.layout.dialogue_small_credits);
			TextView ttl_song = (TextView) postiveNagativeDialog.findViewById(R.id.title);
			TextView ttlmessage = (TextView) postiveNagativeDialog.findViewById(R.id.message);
			TextView cancel = (TextView) postiveNagativeDialog.findViewById(R.id.loCancle);
			TextView get = (TextView) postiveNagativeDialog.findViewById(R.id.getCredits);

			if(buttonName!=null)
				get.setText(buttonName);
			if (ttl_song != null) {
				ttl_song.setSingleLine(true);
				ttl_song.setEllipsize(TruncateAt.END);
			}
			ttlmessage.setText(message);
			ttl_song.setText(title);

			get.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					postiveNagativeDialog.dismiss();
					mListener.onSuccess();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					postiveNagativeDialog.dismiss();
					mListener.onError();
				}
			});

			if (postiveNagativeDialog != null) {
				postiveNagativeDialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


		/**
		 * Dismisses any message dialog still showing, so only one is on screen at a time. A true
		 * showIcon shows the tick with an "Ok" button, and false hides it with a "Cancel" button.
		 */
		public void messageDialog(Context context, String title, String message, int icon , String button,Boolean showIcon) {

			try {
				if (messageDialog != null && messageDialog.isShowing()) messageDialog.dismiss();
				messageDialog = new Dialog(context);
				messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				messageDialog.setContentView(R.layout.dialog_message_detail);
				TextView ttl_song = (TextView) messageDialog.findViewById(R.id.title);
				TextView ttlmessage = (TextView) messageDialog.findViewById(R.id.message);
				TextView cancel = (TextView) messageDialog.findViewById(R.id.loCancle);
				ImageView tick = (ImageView)messageDialog.findViewById(R.id.tick);

				if(showIcon){
					tick.setVisibility(View.VISIBLE);
					cancel.setText("Ok");
				}
				else{
					tick.setVisibility(View.GONE);
					cancel.setText("Cancel");
				}

				if (ttl_song != null) {
					ttl_song.setSingleLine(true);
					ttl_song.setEllipsize(TruncateAt.END);
				}
				ttlmessage.setText(message);
				ttl_song.setText(title);
				

				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						messageDialog.dismiss();
					}
				});

				if (messageDialog != null) {
					messageDialog.show();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}



	/**
	 * Shows an artist menu with three actions. Details opens ArtistDetailFragment with the bio.
	 * Statistics passes the whole Fanpage as JSON to ArtistStatisticsFragment. Comments opens the
	 * fan page's comment view. Each action dismisses the dialog and nulls the field before
	 * navigating.
	 */
	public void showArtistMenuOptions(Context context, final Fanpage item){

		try {
			artistDetailDialog = new Dialog(context);
			artistDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			artistDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			artistDetailDialog.setContentView(R.layout.dialog_artist_detail);
			artistDetailDialog.setTitle(item.getTitle());

			LinearLayout detailLayout = (LinearLayout)artistDetailDialog.findViewById(R.id.artist_detail_layout);
			LinearLayout commentLayout = (LinearLayout)artistDetailDialog.findViewById(R.id.comments_layout);
			LinearLayout statisticsLayout = (LinearLayout)artistDetailDialog.findViewById(R.id.artist_statistics_layout);
			TextView title = (TextView) artistDetailDialog.findViewById(R.id.ttl_song);
			TextView cancle = (TextView) artistDetailDialog.findViewById(R.id.loCancle);
			if (title != null) {
				title.setSingleLine(true);
				title.setEllipsize(TruncateAt.END);
			}
			title.setText(item.getTitle());

			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					artistDetailDialog.dismiss();
				}
			});

			detailLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.dismissDialog(artistDetailDialog);
					artistDetailDialog=null;
					Utils.transactFragment(true, R.id.container, ArtistDetailFragment.newInstance(item.getBio()), "ARTIST_PAGE_DETAIL");
				}
			});

			statisticsLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.dismissDialog(artistDetailDialog);
					artistDetailDialog=null;
					Utils.transactFragment(true, R.id.container, ArtistStatisticsFragment.newInstance(new Gson().toJson(item)),
							"ARTIST_STATISTICS_DETAIL");
				}
			});


			commentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.dismissDialog(artistDetailDialog);
					artistDetailDialog=null;
					// The player is hidden before the guest check, so it is hidden even when the
					// login screen opens.
					PlayerUtils.getInstance().hidePlayer();
					if (Utils.isGuestUser()) {
						Utils.startLoginActivity(false);
					} else {
						// A Content of type "fanpage" is built from the page's id and title, so
						// ContentViewFragment can load the page's comments.
						Content mContent  = new Content();
						mContent.setId(item.getId());
						mContent.setTitle(item.getTitle());
						mContent.setType("fanpage");
						Utils.transactFragment(true, R.id.container, ContentViewFragment.newInstance(mContent), "CONTENT_DETAIL");
					}

				}
			});

			if (artistDetailDialog != null) {
				artistDetailDialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * The three flags choose the content type and detail mode. For example, with isFromMovie true
	 * and the others false, a like rates type "video" using getForRateId, comments open as
	 * "fanpage", and the detail opens in "movie" mode. With isFromSeason true, like and comments
	 * use "season" and keep the page's own id.
	 */
	public void showMovieMenuOptions(final Context context, final Fanpage item,final Boolean isFromMovie,final Boolean isFromSeason,final Boolean isFromTvSeries){


		try {
			movieDetailDialog = new Dialog(context);
			movieDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			movieDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			movieDetailDialog.setContentView(R.layout.movie_menu_dialogue);
			movieDetailDialog.setTitle(item.getTitle());

			LinearLayout like = (LinearLayout)movieDetailDialog.findViewById(R.id.like_layout);
			LinearLayout share = (LinearLayout)movieDetailDialog.findViewById(R.id.share_layout);
			LinearLayout detailLayout = (LinearLayout)movieDetailDialog.findViewById(R.id.movie_detail_layout);
			LinearLayout commentLayout = (LinearLayout)movieDetailDialog.findViewById(R.id.comment_layout);
			ImageView likeImageView = (ImageView)movieDetailDialog.findViewById(R.id.iv_like);
			TextView likeText = (TextView)movieDetailDialog.findViewById(R.id.likebtn);
			TextView cancel = (TextView)movieDetailDialog.findViewById(R.id.cancel);
			TextView title = (TextView)movieDetailDialog.findViewById(R.id.title);
			title.setText(item.getTitle());

			// Seeded with the page's id, title and like state. The comment and like handlers set
			// its type, and sometimes its id, at tap time.
			final Content mContent = new Content();
			mContent.setId(item.getId());
			mContent.setTitle(item.getTitle());
			mContent.setLiked(item.getLiked());
			mContent.setLikes(item.getLikes());

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					movieDetailDialog.dismiss();
				}
			});
			commentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.dismissDialog(movieDetailDialog);
					movieDetailDialog=null;
					// Comments use type "season" for a season and "fanpage" for everything else.
					if(isFromSeason)
						mContent.setType("season");
					else
					mContent.setType("fanpage");

					if (Utils.isGuestUser()) {
						Utils.startLoginActivity(false);
					} else {
						if (Constants.isOfflineMode) {
							getInstance().showMessage(context,"You are currently in offline mode of the app. Therefore, this option is not available.",Toast.LENGTH_LONG);
						} else {
							Utils.transactFragment(true, R.id.container, ContentViewFragment.newInstance(mContent), "CONTENT_DETAIL");
						}
					}
				}
			});

			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.dismissDialog(movieDetailDialog);
					movieDetailDialog=null;
					try {
						// The share is logged under "share_fanpage" with the fan page id before
						// the chooser opens. A null alias makes showSharingOptions return without
						// a chooser, but the log call has already been made.
						NetworkUtils.getInstance().userCreditsLogs("share_fanpage",item.getFan_page_id(),item.getTitle());
						AppPopups.getInstance().showSharingOptions(item.getTitle(),item.getAlias());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// A liked value of "1" (any case) shows the selected icon with "Liked". Null or any
			// other value shows "Like".
			if ((item.getLiked() != null) && ("1".equalsIgnoreCase(item.getLiked()))){
				likeImageView.setImageResource(R.drawable.ic_victory_selected);
				likeText.setText("Liked");
			}
			else {
				likeImageView.setImageResource(R.drawable.ic_victory);
				likeText.setText("Like");
			}

			like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.dismissDialog(movieDetailDialog);
					movieDetailDialog=null;
					// Guests are sent to login before any type is chosen or any rating request is
					// made.
					if (Utils.isGuestUser()) {
						Utils.startLoginActivity(false);
						return;
					}
					else if (isFromSeason) {
						mContent.setType("season");
					}
					else if (isFromTvSeries) {
						mContent.setType("tvseries");
						mContent.setId(item.getForRateId());
					}
					else{
						mContent.setType("video");
						mContent.setId(item.getForRateId());
					}
					if (Constants.isOfflineMode) {
						getInstance().showMessage(context,"You are currently in offline mode of the app. Therefore, this option is not available.",Toast.LENGTH_LONG);
					} else {
						if (Utils.isGuestUser()) {
							Utils.startLoginActivity(false);
						} else {
							// This overload receives both the built Content and the original
							// Fanpage.
							NetworkUtils.getInstance().rateContent(mContent, item);
						}
					}
				}
			});

			detailLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.dismissDialog(movieDetailDialog);
					movieDetailDialog=null;
					// Detail mode is checked in order: movie, then season, and anything else is
					// treated as "tvseries".
					if(isFromMovie)
					Utils.transactFragment(true, R.id.container, MovieDetailFragment.newInstance(new Gson().toJson(item),"movie"), "MOVIES_PROFILE_DETAIL");
					else if(isFromSeason)
						Utils.transactFragment(true, R.id.container, MovieDetailFragment.newInstance(new Gson().toJson(item),"season"), "MOVIES_PROFILE_DETAIL");
					else
						Utils.transactFragment(true, R.id.container, MovieDetailFragment.newInstance(new Gson().toJson(item),"tvseries"), "MOVIES_PROFILE_DETAIL");
				}
			});
			if (movieDetailDialog != null) {
				movieDetailDialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Channel menu with comments, share and details. It reuses movieDetailDialog with a channel
	 * layout. Comments always use type "fanpage", and details open ArtistDetailFragment with the
	 * channel's bio.
	 */
	public void showChannelMenuOptions(final Context context, final Fanpage item) {
		try {
			movieDetailDialog = new Dialog(context);
			movieDetailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			movieDetailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			movieDetailDialog.setContentView(R.layout.channel_menu_dialogue);
			movieDetailDialog.setTitle(item.getTitle());

			LinearLayout share = (LinearLayout)movieDetailDialog.findViewById(R.id.share_layout);
			LinearLayout detailLayout = (LinearLayout)movieDetailDialog.findViewById(R.id.movie_detail_layout);
			LinearLayout commentLayout = (LinearLayout)movieDetailDialog.findViewById(R.id.comment_layout);
			ImageView likeImageView = (ImageView)movieDetailDialog.findViewById(R.id.iv_like);
			TextView likeText = (TextView)movieDetailDialog.findViewById(R.id.likebtn);
			TextView cancel = (TextView)movieDetailDialog.findViewById(R.id.cancel);
			TextView title = (TextView)movieDetailDialog.findViewById(R.id.title);
			title.setText(item.getTitle());

			final Content mContent = new Content();
			mContent.setTitle(item.getTitle());
			mContent.setId(item.getId());
			mContent.setType("fanpage");

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					movieDetailDialog.dismiss();
				}
			});
			commentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog closes before the guest and offline checks, so a blocked action
					// still closes the menu.
					Utils.dismissDialog(movieDetailDialog);
					movieDetailDialog=null;
					if (Utils.isGuestUser()) {
						Utils.startLoginActivity(false);
					} else {
						if (Constants.isOfflineMode) {
							getInstance().showMessage(context,"You are currently in offline mode of the app. Therefore, this option is not available.",Toast.LENGTH_LONG);
						} else {
							Utils.transactFragment(true, R.id.container, ContentViewFragment.newInstance(mContent), "CONTENT_DETAIL");
						}
					}
				}
			});

			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.dismissDialog(movieDetailDialog);
					movieDetailDialog=null;
					try {
						NetworkUtils.getInstance().userCreditsLogs("share_fanpage",item.getFan_page_id(),item.getTitle());
						AppPopups.getInstance().showSharingOptions(item.getTitle(),item.getAlias());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			detailLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.dismissDialog(movieDetailDialog);
					movieDetailDialog=null;
					Utils.transactFragment(true, R.id.container, ArtistDetailFragment.newInstance(item.getBio()), "ARTIST_PAGE_DETAIL");
				}
			});
			if (movieDetailDialog != null) {
				movieDetailDialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Builds the options grid for a content item. Items are added in a fixed order, and moreClick
	 * maps grid positions back to actions by that same order, so any insertion or reordering here
	 * must be mirrored there.
	 */
	public void showMenuOptions(final Context context, final Content item, int position) {

		try {
			// The platform line separator splits the "Add to Playlist" label over two lines in its
			// grid cell.
			String line = System.getProperty("line.separator");
			dialog = new Dialog(context);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_long_clicklist);
			TextView tv = (TextView) dialog.findViewById(android.R.id.title);
			if (tv != null) {
				tv.setSingleLine(true);
				tv.setEllipsize(TruncateAt.END);
			}
			
			LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.more_options);
		 	// Forces the options container to wrap its content, so it sizes to the number of grid
		 	// items.
		 	LayoutParams params = layout.getLayoutParams();
			params.height = LayoutParams.WRAP_CONTENT;
			layout.setLayoutParams(params);
			GridView lv = (GridView) dialog.findViewById(R.id.lv);
			TextView cancel = (TextView) dialog.findViewById(R.id.cancle);
			TextView title = (TextView) dialog.findViewById(R.id.ttl_song);
			title.setText(item.getTitle());

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null)
						dialog.dismiss();
				}
			});

			ArrayList<MoreOptionsModel> moreOptionsModels = new ArrayList<>();
			// The download icon defaults to the selected variant. It switches to the plain one
			// when the type is set, is not "video", and isopen is not "1". For example, a song
			// with isopen "0" gets the plain icon, and one with isopen "1" keeps the selected
			// icon.
			int drawableid = R.drawable.ic_more_download_selected_gray;
			if (item.getType() != null && !("video".equalsIgnoreCase(item.getType())) && (item.getIsopen() == null || !("1".equalsIgnoreCase(item.getIsopen())))) {
				drawableid = R.drawable.ic_more_download_gray;
			}
			// A case-sensitive "song" prepends Download and Add to Queue, giving nine items, while
			// every other type gets seven. moreClick makes the same case-sensitive test.
			if(item.getType()!=null && item.getType().equals("song")) {
				moreOptionsModels.add(new MoreOptionsModel(drawableid, "Download", -1));
				moreOptionsModels.add(new MoreOptionsModel(R.drawable.ic_more_addtoqueue_gray, "Add to Queue", -1));
			}

			String goto_string;

			// Movie and trailer map to the movie label, episode maps to the TV-series label, and
			// any other or null video type maps to the artist label. The last case in moreClick
			// routes with the same mapping.
			if (item.getVideo_type()!=null) {
				switch (item.getVideo_type()) {
					case "movie":
						goto_string = context.getResources().getString(R.string.go_to_movie);
						break;
					case "episode":
						goto_string = context.getResources().getString(R.string.go_to_tv_series);
						break;
					case "trailer":
						goto_string = context.getResources().getString(R.string.go_to_movie);
						break;
					default:
						goto_string = context.getResources().getString(R.string.go_to_artist);
						break;
				}
			} else {
				goto_string = context.getResources().getString(R.string.go_to_artist);
			}

			String repost="Repost";
			int drawableRepost=R.drawable.ic_more_repost_gray;
			// For a non-null type other than "ringtone", a reposted value of "0" gives "Reposted"
			// with the selected icon. Any other value, a "ringtone" type or a null type leaves
			// "Repost".
			if(item.getType()!=null && !"ringtone".equalsIgnoreCase(item.getType())){
				if ((item.getReposted() != null) && ("0".equalsIgnoreCase(item.getReposted()))) {
					repost="Reposted";
					drawableRepost = R.drawable.ic_more_repost_selected_gray;
				}else{
					repost="Repost";
					drawableRepost = R.drawable.ic_more_repost_gray;
				}
			}


			String liked="Like";
			int drawableLiked=R.drawable.ic_more_like_gray;
			if ((item.getLiked() != null) && ("1".equalsIgnoreCase(item.getLiked()))){
				liked="Liked";
				drawableLiked = R.drawable.ic_more_like_selected_gray;
			}


			String playlistTxt="Add to"+line+" Playlist";


			// From here on, these seven items follow any song-only items. Their index is the grid
			// position that moreClick switches on.
			moreOptionsModels.add(new MoreOptionsModel(R.drawable.ic_more_addtoplaylist_gray, playlistTxt, -1));
			moreOptionsModels.add(new MoreOptionsModel(drawableLiked, liked, -1));
			moreOptionsModels.add(new MoreOptionsModel(R.drawable.ic_more_dedicate_gray, "Dedicate", -1));
			moreOptionsModels.add(new MoreOptionsModel(drawableRepost, repost, -1));
			moreOptionsModels.add(new MoreOptionsModel(R.drawable.ic_more_share_gray, "Share", -1));
			moreOptionsModels.add(new MoreOptionsModel(R.drawable.ic_more_comment_gray, "Comments", -1));
			moreOptionsModels.add(new MoreOptionsModel(R.drawable.ic_more_gotoartist_gray, goto_string, -1));


			lv.setAdapter(new MoreOptionsAdapter(context, moreOptionsModels, false));
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View arg1, int postion, long arg3) {
					// The tapped grid position, together with the context and item, goes to
					// moreClick, which performs the action and closes the menu.
					moreClick(postion, context, item);
				}
			});

			if (dialog != null) {
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a tapped grid position to its action. The first branch follows the seven-item layout
	 * used for every type except "song", and the other branch the nine-item song layout from
	 * showMenuOptions. Offline and guest
	 * checks return early without dismissing the menu, so the user stays on it. Every completed
	 * action dismisses the menu and clears the dialog field so the next long click can open a
	 * fresh one.
	 */
	public void moreClick(int position, Context context,  Content item) {
		// Uses the same case-sensitive test as showMenuOptions, so a type of "Song" gets both the
		// seven-item menu and the seven-item mapping.
		if (!"song".equals(item.getType())) {
			switch (position) {

				// Add to Playlist. Video opens the add-to-playlist dialog for video playlists.
				// Other types only show a success toast and send no request.
				case 0:
					if (Constants.isOfflineMode) {
						getInstance().showMessage(context,"You are currently in offline mode of the app. Therefore, this option is not available.",Toast.LENGTH_LONG);
						return;
					}
					// The player is hidden before the guest check, so it stays hidden even if
					// login opens instead.
					PlayerUtils.getInstance().hidePlayer();
					if (Utils.isGuestUser()) {
						Utils.startLoginActivity(false);
						return;
					}
					if ("video".equalsIgnoreCase(item.getType())) {
						showAddToPlaylistsOptions(context, "video", item);
					} else {
						AppPopups.getInstance().showMessage(context,"Added Successfully....",Toast.LENGTH_LONG);
					}
					Utils.dismissDialog(dialog);
					dialog = null;
					break;

				// Like: sends a rating for the item, after the offline and guest checks.
				case 1:
					if (Constants.isOfflineMode) {
						getInstance().showMessage(context,"You are currently in offline mode of the app. Therefore, this option is not available.",Toast.LENGTH_LONG);
						return;
					} else {
						if (Utils.isGuestUser()) {
							Utils.startLoginActivity(false);
							return;
						} else {
							NetworkUtils.getInstance().rateContent(item);
						}
					}
					Utils.dismissDialog(dialog);
					dialog = null;
					break;
				// Dedicate: opens MembersFragment with the item serialised to JSON and the
				// "isDedicated" flag.
				case 2:
					if (Constants.isOfflineMode) {
						getInstance().showMessage(context,"You are currently in offline mode of the app. Therefore, this option is not available.",Toast.LENGTH_LONG);
						return;
					} else {
						if (Utils.isGuestUser()) {
							Utils.startLoginActivity(false);
							return;
						} else {
							Utils.transactFragment(true, R.id.container,MembersFragment.newInstance("member",new Gson().toJson(item),"isDedicated"),"MEMBERS");
						}
					}
					Utils.dismissDialog(dialog);
					dialog = null;
					break;
				// Repost: sends a repost request for the item, after the offline and guest checks.
				case 3:
					if (Constants.isOfflineMode) {
						getInstance().showMessage(context,"You are currently in offline mode of the app. Therefore, this option is not available.",Toast.LENGTH_LONG);
						return;
					} else {
						if (Utils.isGuestUser()) {
							Utils.startLoginActivity(false);
							return;
						} else {
							NetworkUtils.getInstance().repostContent(item);
						}
					}
					Utils.dismissDialog(dialog);
					dialog = null;
					break;
				// Share has no offline or guest check and logs and shares directly.
				case 4:
					PlayerUtils.getInstance().hidePlayer();
					showSharingOptions(item);
					Utils.dismissDialog(dialog);
					dialog = null;
					break;
				// Comments: guests are sent to login, and there is no offline check.
				case 5:
					PlayerUtils.getInstance().hidePlayer();
					if (Utils.isGuestUser()) {
						Utils.startLoginActivity(false);
						return;
					} else {
						Utils.transactFragment(true, R.id.container, ContentViewFragment.newInstance(item), "CONTENT_DETAIL");
					}
					Utils.dismissDialog(dialog);
					dialog = null;
					break;
				// Go to: with a null user id nothing opens, but the menu still closes.
				case 6:
					PlayerUtils.getInstance().hidePlayer();
					if (item.getUserId() != null) {

						if(item.getVideo_type() != null) {
							switch (item.getVideo_type()) {
								case "movie":
									Utils.transactFragment(true, R.id.container, FanPageFragment.newInstance(item.getUserId()), "ARTIST_PAGE");
									break;
								case "episode":
									Utils.transactFragment(true, R.id.container, TVSeriesProfileFragment.newInstance(item.getUserId(), "seasons"), "TV_SERIES_PROFILE");
									break;
								case "trailer":
									Utils.transactFragment(true, R.id.container, FanPageFragment.newInstance(item.getUserId()), "ARTIST_PAGE");
									break;
								default:
									// User id 2165 opens EPetitionFragment under the "ARTIST_PAGE"
									// tag, and any other id opens FanPageFragment.
									if(item.getUserId().equalsIgnoreCase("2165")){
										Utils.transactFragment(true, R.id.container, EPetitionFragment.newInstance("2165"), "ARTIST_PAGE");
									}else{
										Utils.transactFragment(true, R.id.container, FanPageFragment.newInstance(item.getUserId()), "ARTIST_PAGE");
									}
									break;
							}
						} else {
							if(item.getUserId().equalsIgnoreCase("2165")){
								Utils.transactFragment(true, R.id.container, EPetitionFragment.newInstance("2165"), "ARTIST_PAGE");
							}else{
								Utils.transactFragment(true, R.id.container, FanPageFragment.newInstance(item.getUserId()), "ARTIST_PAGE");
							}
						}

					}
					Utils.dismissDialog(dialog);
					dialog = null;
					break;

			}
		} else {
			switch (position) {
				// Download: requires online mode. The item downloads when it is open or the user
				// is subscribed, and otherwise the payment flow starts.
				case 0:
					if (Constants.isOfflineMode) {
						getInstance().showMessage(context,"You are currently in offline mode of the app. Therefore, this option is not available.",Toast.LENGTH_LONG);
						return;
					} else {
						PlayerUtils.getInstance().hidePlayer();
						// && binds tighter than ||, so this reads as (isopen is "1") or
						// subscribed. For example, isopen "0" with a subscribed user still
						// downloads.
						if((item.getIsopen() != null) && ("1".equalsIgnoreCase(item.getIsopen())) || AppController.getInstance().getUser().isSubscribed()) {
							NetworkUtils.getInstance().downloadContent(item.getDownloadUrl(), item.getTitle(), item.getType());
						} else {
							PaymentUtils.getInstance().payForItem(context, item);
						}
					}
					Utils.dismissDialog(dialog);
					dialog = null;
					break;

				case 1: // add to queue
					// Add to Queue works offline and for guests. An empty queue starts playback of
					// the song at once, and otherwise the song is appended.
					if ("song".equalsIgnoreCase(item.getType())) {
						if (PlayerUtils.getInstance().getQueueLength() == 0) {
							PlayerUtils.getInstance().playSong(item);
						} else {
							PlayerUtils.getInstance().enqueue(item);
							// The now-playing list is refreshed only when that fragment is the
							// current one, so the new queue entry shows without reopening it.
							if("NOW_PLAYING".equalsIgnoreCase(Utils.getCurrentFragmentTag())){
								NowPlayingFragment.getNowPlaying();
							}
							getInstance().showMessage(context,"Song added to the Queue list successfully.",Toast.LENGTH_LONG);
						}
					}

					Utils.dismissDialog(dialog);
					dialog = null;
					break;
				// Add to Playlist for songs opens the dialog with the "song" type, which selects
				// audio playlists.
				case 2:
					if (Constants.isOfflineMode) {
						getInstance().showMessage(context,"You are currently in offline mode of the app. Therefore, this option is not available.",Toast.LENGTH_LONG);
						return;
					} else {
						PlayerUtils.getInstance().hidePlayer();
						if (Utils.isGuestUser()) {
							Utils.startLoginActivity(false);
							return;
						} else{
							if ("song".equalsIgnoreCase(item.getType())) {
								showAddToPlaylistsOptions(context, "song", item);
							} else{
								AppPopups.getInstance().showMessage(context,"Added Successfully....",Toast.LENGTH_LONG);
							}
						}
					}
					Utils.dismissDialog(dialog);
					dialog = null;
					break;
				// Like: same rating request as position 1 of the seven-item layout.
				case 3:
					if (Constants.isOfflineMode) {
						getInstance().showMessage(context,"You are currently in offline mode of the app. Therefore, this option is not available.",Toast.LENGTH_LONG);
						return;
					} else {
						if (Utils.isGuestUser()) {
							Utils.startLoginActivity(false);
							return;
						} else {
							NetworkUtils.getInstance().rateContent(item);
						}
					}
					Utils.dismissDialog(dialog);
					dialog = null;
					break;
				// Dedicate: same MembersFragment navigation as the seven-item layout.
				case 4:
					if (Constants.isOfflineMode) {
						getInstance().showMessage(context,"You are currently in offline mode of the app. Therefore, this option is not available.",Toast.LENGTH_LONG);
						return;
					} else {
						if (Utils.isGuestUser()) {
							Utils.startLoginActivity(false);
							return;
						} else {
							Utils.transactFragment(true, R.id.container,MembersFragment.newInstance("member",new Gson().toJson(item),"isDedicated"),"MEMBERS");
						}
					}
					Utils.dismissDialog(dialog);
					dialog = null;
					break;
				// Repost: same repost request as the seven-item layout.
				case 5:
					if (Constants.isOfflineMode) {
						getInstance().showMessage(context,"You are currently in offline mode of the app. Therefore, this option is not available.",Toast.LENGTH_LONG);
						return;
					} else {
						if (Utils.isGuestUser()) {
							Utils.startLoginActivity(false);
							return;
						} else {
							NetworkUtils.getInstance().repostContent(item);
						}
					}
					Utils.dismissDialog(dialog);
					dialog = null;
					break;
				// Share: no offline or guest check, the same as the seven-item layout.
				case 6:
					PlayerUtils.getInstance().hidePlayer();
					showSharingOptions(item);
					Utils.dismissDialog(dialog);
					dialog = null;
					break;
				// Comments: guests are sent to login, and there is no offline check.
				case 7:
					PlayerUtils.getInstance().hidePlayer();
					if (Utils.isGuestUser()) {
						Utils.startLoginActivity(false);
						return;
					} else {
						Utils.transactFragment(true, R.id.container, ContentViewFragment.newInstance(item), "CONTENT_DETAIL");
					}
					Utils.dismissDialog(dialog);
					dialog = null;
					break;
				// Go to: same video-type routing and user-id 2165 handling as position 6 of the
				// seven-item layout.
				case 8:
					PlayerUtils.getInstance().hidePlayer();
					if (item.getUserId() != null) {
						if (item.getVideo_type() != null) {
							switch (item.getVideo_type()) {
								case "movie":
									Utils.transactFragment(true, R.id.container, FanPageFragment.newInstance(item.getUserId()), "ARTIST_PAGE");
									break;
								case "episode":
									Utils.transactFragment(true, R.id.container, TVSeriesProfileFragment.newInstance(item.getUserId(), "seasons"), "TV_SERIES_PROFILE");
									break;
								case "trailer":
									Utils.transactFragment(true, R.id.container, FanPageFragment.newInstance(item.getUserId()), "ARTIST_PAGE");
									break;
								default:
									if(item.getUserId().equalsIgnoreCase("2165")){
										Utils.transactFragment(true, R.id.container, EPetitionFragment.newInstance("2165"), "ARTIST_PAGE");
									}else{
										Utils.transactFragment(true, R.id.container, FanPageFragment.newInstance(item.getUserId()), "ARTIST_PAGE");
									}

									break;
							}
						} else {
							if(item.getUserId().equalsIgnoreCase("2165")){
								Utils.transactFragment(true, R.id.container, EPetitionFragment.newInstance("2165"), "ARTIST_PAGE");
							}else {
								Utils.transactFragment(true, R.id.container, FanPageFragment.newInstance(item.getUserId()), "ARTIST_PAGE");
							}
						}
					}
					Utils.dismissDialog(dialog);
					dialog = null;
					break;

			}
		}
	}


	/**
	 * Shows an email field. On send the dialog closes first and the address is validated
	 * afterwards. A valid address is posted as a SendEmailEvent on the default EventBus, and an
	 * invalid one only shows a toast, so the user must reopen the dialog.
	 */
	public void inviteDialog(final Context context) {
		if (context == null) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		try {
			if (!((Activity) context).isFinishing()) {
				dialog = new Dialog(context);
				dialog.setContentView(R.layout.dialogue_invite);
				dialog.setTitle("Invite friends");
				Button send = (Button) dialog.findViewById(R.id.btInvite);
				final EditText etInvite = (EditText) dialog.findViewById(R.id.etEmail);
				send.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String toEmail = etInvite.getText().toString().trim();
						Utils.dismissDialog(dialog);
						dialog = null;
						if (Utils.checkEmail(toEmail)) {
							SendEmailEvent event = new SendEmailEvent();
							event.setEmail(toEmail);
							EventBus.getDefault().post(event);
						} else {
							getInstance().showMessage(context, "Invalid Email", Toast.LENGTH_LONG);
						}
					}
				});
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Lists the given contacts through InviteAdapter. The selected addresses are read from
	 * InviteAdapter's static emails collection, not from the dialog.
	 */
	public void inviteGplusDialog(final Context context, final ArrayList<Contact> filterlist) {
		if (context == null) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		try {
			if (!((Activity) context).isFinishing()) {
				dialog = new Dialog(context);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.invite_gplus_dialog);
				TextView btnInvite = (TextView) dialog.findViewById(R.id.btnInvite);
				TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
				final ListView listView = (ListView) dialog.findViewById(R.id.lvContacts);
				 btnInvite.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog closes before the selection is checked, so an empty selection
						// also closes it and shows a toast.
						Utils.dismissDialog(dialog);
						dialog = null;
						if (InviteAdapter.emails.size() > 0) {
							String toEmail = InviteAdapter.emails.toString();
							if (toEmail.startsWith(",")) {
								toEmail = toEmail.substring(1);
							} else if (toEmail.endsWith(",")) {
								toEmail = toEmail.substring(0, toEmail.length() - 1);
							}
							SendEmailEvent event = new SendEmailEvent();
							event.setEmail(toEmail);
							EventBus.getDefault().post(event);
							// After sending, every contact in the list is unchecked, a credits
							// award is requested under "invite", and the adapter is rebuilt from
							// the reset list.
							for(int i=0;i<filterlist.size();i++){
								filterlist.get(i).setIsChecked(false);
							}
							NetworkUtils.getInstance().requestCreditsAward("invite");
							 InviteAdapter mAdapter = new InviteAdapter(context,filterlist);
							 listView.setAdapter(mAdapter);

						} else {
							getInstance().showMessage(context, "Please select At-least 1 contact.", Toast.LENGTH_SHORT);
						}
					}
				});
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.dismissDialog(dialog);
						dialog = null;
					}
				});
				// The list view is bound before show, so the contacts are visible when the dialog
				// opens.
				InviteAdapter mAdapter = new InviteAdapter(context,filterlist);
				listView.setAdapter(mAdapter);
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Logs the share as "share_video" for video and "share_song" otherwise, then shares "title by
	 * artist - szExtra" with the trimmed title and artist. For example, title " Song A " and
	 * artist "B " give "Song A by B - " followed by szExtra.
	 */
	public void showSharingOptions(Content item) {
		if (item == null) {
			return;
		}
		NetworkUtils.getInstance().userCreditsLogs(("video".equalsIgnoreCase(item.getType()))?"share_video":"share_song",item.getId(),item.getTitle().trim());
		showSharingOptions(item.getTitle().trim() + " by " + item.getArtist().trim() + " - " + szExtra, item.getShareUrl());
	}

	/**
	 * A null url returns before the analytics event and the chooser. Otherwise the text is message
	 * + " - " + url with szExtra as subject, and the chooser starts from Constants.context rather
	 * than any caller's context.
	 */
	public void showSharingOptions(String message, String url) {
		if (url == null) {
			return;
		}
		try {
			Utils.publishGoogleAnalyticsEvent("section", "share",message);
			String szMessage = message + " - " + url;
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, szExtra);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, szMessage);
			Constants.context.startActivity(Intent.createChooser(sharingIntent, "Share using..."));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showLoadingAlertDialog(Context context) {
		// Uses a default loading message.
		showLoadingAlertDialog(context, "Loading. Please wait...");
	}

	/**
	 * Shows a non-cancelable progress dialog with the given message. The dialog is kept in
	 * progressDialog so hideLoadingAlertDialog can close it.
	 */
	public void showLoadingAlertDialog(Context context, String message) {
		if (context == null) {
			return;
		}
		try {
			if (!((Activity) context).isFinishing()) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(message);
				progressDialog.setCancelable(false);
				progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						// onShow fires after show returns, so the field may already be cleared by
						// hideLoadingAlertDialog, and the null check covers that case.
						if (progressDialog != null) {
							Utils.updateProgressBarStyle((ProgressBar) progressDialog.findViewById(android.R.id.progress));
						}
					}
				});
				progressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as the plain loading dialog, but adds a Cancel button that calls cancel(true) on
	 * whichever of the two upload fields in AccountSettingsFragment and EditFanPageFragment is
	 * set.
	 */
	public void showLoadingAlertDialogWithButton(Context context, String message) {
		if (context == null) {
			return;
		}
		try {
			if (!((Activity) context).isFinishing()) {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage(message);
				progressDialog.setCancelable(false);
				progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Cancel",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(AccountSettingsFragment.uploadImage !=null)
								AccountSettingsFragment.uploadImage.cancel(true);
								if(EditFanPageFragment.uploadImage != null)
								EditFanPageFragment.uploadImage.cancel(true);
								Utils.dismissDialog(dialog);
							}
						});

				progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						// Styles the progress bar through the dialog passed to onShow instead of
						// through the field.
						Utils.updateProgressBarStyle((ProgressBar) ((ProgressDialog) dialog).findViewById(android.R.id.progress));
					}
				});
				progressDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clearing the field also makes a pending onShow from the plain loading dialog skip styling.
	 */
	public void hideLoadingAlertDialog() {
		Utils.dismissDialog(progressDialog);
		progressDialog = null;
	}

	/**
	 * Shows a toast on the given context. duration is one of the Toast length constants passed by
	 * callers.
	 */
	public void showMessage(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	/**
	 * Offline-mode prompt that cannot be cancelled. Go Online switches to online mode when
	 * Utils.isOnline reports a connection, and otherwise opens system settings with a fade. Cancel
	 * only dismisses. It is blocked by a showing alertDialog, not by mNetworkDialog.
	 */
	public void showOfflineModeDialog(final Context context, String title, String message) {
		if (context == null) {
			return;
		}
		if (alertDialog != null && alertDialog.isShowing()) {
			return;
		}
		try {
			if (!((Activity) context).isFinishing()) {
				// Any earlier network dialog is closed first, so only one of the three network
				// prompts is on screen.
				Utils.dismissDialog(mNetworkDialog);
				mNetworkDialog = null;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(title)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("Go Online", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Utils.dismissDialog(dialog);
								mNetworkDialog = null;
								if (Utils.isOnline()) {
									Utils.startOnlineMode(true);
								} else {
									Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
									context.startActivity(intent);
									((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
								}
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Utils.dismissDialog(dialog);
							}
						});

				mNetworkDialog = builder.create();
				mNetworkDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No-connection prompt, skipped entirely in offline mode. Go Online opens system settings, and
	 * Go Offline switches the app to offline mode.
	 */
	public void showNetworkErrorMessageDialog(final Context context) {
		if (context == null) {
			return;
		}
		if (Constants.isOfflineMode) {
			return;
		}
		if (alertDialog != null && alertDialog.isShowing()) {
			return;
		}
		try {
			if (!((Activity) context).isFinishing()) {
				Utils.dismissDialog(mNetworkDialog);
				mNetworkDialog = null;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("No Internet Connection!")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("Please check your Internet Connection and try again later.")
					.setPositiveButton("Go Online", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Utils.dismissDialog(dialog);
							Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						}
					})
					.setNegativeButton("Go Offline", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Utils.dismissDialog(dialog);
							mNetworkDialog = null;
							Utils.startOfflineMode(true);
						}
					});

				mNetworkDialog = builder.create();
				mNetworkDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showWelcomeMessageDialog(Context context, String message) {
		String title = "Congratulations!";
		// With a null button, showMessageDialog makes a non-cancelable dialog with only an OK
		// button.
		showMessageDialog(context, title, message, android.R.drawable.ic_dialog_alert, null);
	}

	/**
	 * Error dialog with the fixed title "Error!", an alert icon and only an OK button.
	 */
	public void showErrorMessageDialog(Context context, String message) {
		String title = "Error!";
		showMessageDialog(context, title, message, android.R.drawable.ic_dialog_alert, null);
	}

	/**
	 * Like showErrorMessageDialog, with a caller-chosen title.
	 */
	public void showErrorMessageDialogWithCustomTitle(Context context, String title, String message) {
		showMessageDialog(context, title, message, android.R.drawable.ic_dialog_alert, null);
	}

	public void showInfoMessageDialog(Context context, String title, String message,Boolean showTick) {
		// Uses the custom messageDialog instead of an AlertDialog, so a showing alertDialog does
		// not block it.
		messageDialog(context, title, message, android.R.drawable.ic_dialog_info, null,showTick);
	}

	public void showInfoMessageDialogWithButton(Context context, String title, String message, String button) {
		// The button label is passed through, and a label of "Retry" retries the last request when
		// tapped.
		showMessageDialog(context, title, message, android.R.drawable.ic_dialog_info, button);
	}


	/**
	 * Shows a comment in a custom dialog, guarded by its own field so one comment dialog shows at
	 * a time. EmojiconTextView renders the message, and OK dismisses and clears the field.
	 */
	public void showCommentsDialog(Context context, String subject, String message) {
		if (context == null) {
			return;
		}
		if (commentDialog != null && commentDialog.isShowing()) {
			return;
		}
		try {
			if (!((Activity) context).isFinishing()) {
				commentDialog = new Dialog(context);
				commentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				commentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				commentDialog.setContentView(R.layout.dialogue_comment);
				TextView title = (TextView) commentDialog.findViewById(R.id.ttl_comment);
				Button ok = (Button) commentDialog.findViewById(R.id.ok);
				EmojiconTextView messageView = (EmojiconTextView) commentDialog.findViewById(R.id.comment);
				messageView.setText(message);
				title.setText(subject);
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.dismissDialog(commentDialog);
						commentDialog = null;
					}
				});
				commentDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Custom download prompt with no already-showing guard. Its action button plays video items,
	 * shows an unlock notice for type "album", and downloads every other type through
	 * NetworkUtils.
	 */
	public void showCustomDownloadDialogue(final Context context, final String title, final String message,final Content item) {

		try {
			downloadDialogue = new Dialog(context);
			downloadDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
			downloadDialogue.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			downloadDialogue.setContentView(R.layout.custom_download_dialogue);
			TextView tv = (TextView) downloadDialogue.findViewById(android.R.id.title);
			if (tv != null) {
				tv.setSingleLine(true);
				tv.setEllipsize(TruncateAt.END);
			}
			TextView cancel = (TextView) downloadDialogue.findViewById(R.id.loCancle);
			TextView download = (TextView) downloadDialogue.findViewById(R.id.download);
			TextView tvTitle = (TextView) downloadDialogue.findViewById(R.id.ttl_song);
			TextView tvMessage = (TextView) downloadDialogue.findViewById(R.id.tv_message);

			"video".equalsIgnoreCase(item.getType());
			tvMessage.setText(message);
			tvTitle.setText(title);

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					downloadDialogue.dismiss();
				}
			});

			download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					downloadDialogue.dismiss();
						// Video is matched case-insensitively, but "album" uses a case-sensitive
						// equals.
						if ("video".equalsIgnoreCase(item.getType())) {
							PlayerUtils.getInstance().playVideo(context, item);
						}
						else if(item.getType().equals("album")){
							showInfoMessageDialog(Constants.context,"GARRORIO","Album is unlocked you can individually download songs from Album in Purchased content.",false);
						}
						else {
							NetworkUtils.getInstance().downloadContent(item.getDownloadUrl(), item.getTitle(), item.getType());
						}
				}
			});


			if (downloadDialogue != null) {
				downloadDialogue.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * AlertDialog download prompt whose positive label is "Watch" for video and "Download"
	 * otherwise. Video plays, and anything else downloads. Both buttons clear alertDialog so later
	 * prompts are not blocked.
	 */
	public void showDownloadDialog(final Context context, String title, String message, final Content item) {
		if (context == null) {
			return;
		}
		if (alertDialog != null && alertDialog.isShowing()) {
			return;
		}
		try {
			if (!((Activity) context).isFinishing()) {
				String positiveButton;
				if ("video".equalsIgnoreCase(item.getType())) {
					positiveButton = "Watch";
				} else {
					positiveButton = "Download";
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(title)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Utils.dismissDialog(alertDialog);
								alertDialog = null;
								if ("video".equalsIgnoreCase(item.getType())) {
									PlayerUtils.getInstance().playVideo(context, item);
								} else {
									NetworkUtils.getInstance().downloadContent(item.getDownloadUrl(), item.getTitle(), item.getType());
								}
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Utils.dismissDialog(alertDialog);
								alertDialog = null;
							}
						});

				alertDialog = builder.create();
				alertDialog.show();
				// On KitKat and older the positive button is recoloured. This must follow show(),
				// because AlertDialog.getButton returns null before the dialog has been created.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
					Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
					button.setBackgroundColor(context.getResources().getColor(R.color.app_secondary_blue_selected));
					button.setTextColor(Color.WHITE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Premium-content prompt. Purchase starts payment for the item, and Previous and Next play the
	 * neighbouring videos from VideoUtils, each after dismissing and clearing alertDialog.
	 */
	public void showPremiumDialog(final Context context, String title, String message, final Content item) {
		if (context == null) {
			return;
		}
		if (alertDialog != null && alertDialog.isShowing()) {
			return;
		}
		try {
			if (!((Activity) context).isFinishing()) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(title)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Utils.dismissDialog(alertDialog);
								alertDialog = null;
									// If the video controller has a context, that Activity is
									// finished before payment starts from Constants.context.
									Context videoContext = VideoUtils.getInstance().getVideoController().getContext();
									if (videoContext != null) {
										((Activity)videoContext).finish();
									}
									PaymentUtils.getInstance().payForItem(Constants.context,item);
							}
						})
						.setNegativeButton("Previous", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Utils.dismissDialog(alertDialog);
								alertDialog = null;
								PlayerUtils.getInstance().playVideo(context, VideoUtils.getInstance().getPreviousVideo(), true);
							}
						})
				.setNeutralButton("Next", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.dismissDialog(alertDialog);
						alertDialog = null;
						PlayerUtils.getInstance().playVideo(context, VideoUtils.getInstance().getNextVideo(), true);
					}
				});
				alertDialog = builder.create();
				alertDialog.show();
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
					Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
					button.setBackgroundColor(context.getResources().getColor(R.color.app_secondary_blue_selected));
					button.setTextColor(Color.WHITE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same no-connection prompt as showNetworkErrorMessageDialog, but shown even in offline mode,
	 * with a Cancel button in place of Go Offline.
	 */
	public void showNetworkErrorOffline(final Context context) {
		if (context == null) {
			return;
		}

		if (alertDialog != null && alertDialog.isShowing()) {
			return;
		}
		try {
			if (!((Activity) context).isFinishing()) {
				Utils.dismissDialog(mNetworkDialog);
				mNetworkDialog = null;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("No Internet Connection!")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("Please check your Internet Connection and try again later.")
					.setPositiveButton("Go Online", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Utils.dismissDialog(dialog);
							Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Utils.dismissDialog(dialog);
							mNetworkDialog.dismiss();
						}
					});

				mNetworkDialog = builder.create();
				mNetworkDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Standard AlertDialog message. A null button gives a non-cancelable dialog with only OK.
	 * Otherwise the dialog is cancelable with the caller's label, and a label equal to "Retry"
	 * (any case) retries the last request before dismissing. The dialog is stored in alertDialog,
	 * which blocks the other alert prompts while it shows.
	 */
	public void showMessageDialog(final Context context, String title, String message, int icon, final String button) {
		if (context == null) {
			return;
		}
		if (alertDialog != null && alertDialog.isShowing()) {
			return;
		}
		try {
			if (!((Activity) context).isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle(title)
						.setIcon(icon)
						.setMessage(message);
				if (button == null) {
					builder.setCancelable(false);
					builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Utils.dismissDialog(alertDialog);
							alertDialog = null;
						}
					});
				} else {
					builder.setCancelable(true);
					builder.setNegativeButton(button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if ("Retry".equalsIgnoreCase(button)) {
								AppController.getInstance().retryLastRequest();
							}
							Utils.dismissDialog(alertDialog);
							alertDialog = null;
						}
					});
				}
				alertDialog = builder.create();
				alertDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the dialog on Constants.context with caller-supplied button texts and listeners. The
	 * result is stored in alertDialog, but those listeners do not clear the field, so the guard at
	 * the top relies on isShowing returning false after the dialog is closed.
	 */
	public void showPermissionDialog(String title, String message, @StringRes int positiveButton,
									 DialogInterface.OnClickListener positiveButtonClickListener,
									 @StringRes int negativeButton,
									 DialogInterface.OnClickListener negativeButtonClickListener,
									 boolean setCancelable) {
		if (Constants.context == null) {
			return;
		}
		if (alertDialog != null && alertDialog.isShowing()) {
			return;
		}
		try {
			if (!((Activity) Constants.context).isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Constants.context);
				builder.setTitle(title);
				builder.setCancelable(setCancelable);
				builder.setMessage(message);
				builder.setPositiveButton(positiveButton, positiveButtonClickListener);
				builder.setNegativeButton(negativeButton, negativeButtonClickListener);
				alertDialog = builder.create();
				alertDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
