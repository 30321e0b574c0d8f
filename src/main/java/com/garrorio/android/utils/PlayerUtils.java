/*
 * Keeps one app-wide handle on the bound music service and drives playback, the play queue, the
 * player panel, suggestions and video launch through it. bindPlayer binds MusicService through the
 * application context. onServiceConnected stores the service and, unless the bind was marked
 * silent, opens the player activity; a disconnect triggers a fresh bind. Until the service is
 * bound, most wrappers call through a null player and return 0, false or null from their catch
 * block. List loads (a tapped list, suggestions, play-all) queue songs on a background AsyncTask
 * guarded by mLoadingSongList, then skip to a chosen index on the UI thread and open the player
 * panel.
 */
package com.garrorio.android.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.GarrorioBaseActivity;
import com.garrorio.android.activities.VideoPlayerActivity;
import com.garrorio.android.activities.VideoWebPlayerActivity;
import com.garrorio.android.fragments.NowPlayingFragment;
import com.garrorio.android.fragments.PlayerFragment;
import com.garrorio.android.models.Content;
import com.garrorio.android.music.MusicService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerUtils extends Utils implements ServiceConnection {

	/**
	 * Lazily created singleton; the private constructor leaves getInstance as the only way to
	 * obtain it.
	 */
	private static PlayerUtils mInstance;
	/**
	 * Created on first use by getPlayerFragment and kept for the life of the singleton.
	 */
	private PlayerFragment mPlayerFragment;
	/**
	 * Null until onServiceConnected runs and again after unbind or disconnect, so every call
	 * through getPlayer must tolerate null.
	 */
	private MusicService mPlayer;
	/**
	 * Incremented by play() and skipTo(), reset to 0 only by destroyPlayerFragment.
	 */
	private int mCount = 0;
	/**
	 * True between bindService and onServiceConnected, so repeated bindPlayer calls in that window
	 * do not bind twice.
	 */
	private boolean mBindingPlayer = false;
	/**
	 * One-shot flag: once a bind or reuse has consumed it, it is set back to false, so only the
	 * next bind stays silent.
	 */
	private boolean mBindSilently = false;
	/**
	 * Set while a list load runs in the background; a list load requested while it is set is
	 * dropped, not queued.
	 */
	private boolean mLoadingSongList = false;
	private Gson mGson = new Gson();

	private ArrayList<Content> mSuggestions = new ArrayList<>();
	private ArrayList<Content> mDefaultMusic = new ArrayList<>();

	private PlayerUtils() {
	}

	/**
	 * Synchronized so two threads calling at once cannot each create an instance.
	 */
	public static synchronized PlayerUtils getInstance() {
		if (mInstance == null) {
			mInstance = new PlayerUtils();
		}
		return mInstance;
	}

	/**
	 * The flag must be set before bindPlayer() runs, because onServiceConnected reads it later to
	 * decide whether to open the player activity.
	 */
	public void bindPlayer(boolean bindSilently) {
		mBindSilently = bindSilently;
		bindPlayer();

	}

	public void bindPlayer() {
		try {
			// Only binds when no service is held and no bind is pending; a call made mid-bind does
			// nothing and leaves the activity launch to onServiceConnected.
			if (mPlayer == null && !mBindingPlayer) {
				mBindingPlayer = true;
				// Binding through the application context ties the connection to the application
				// rather than to one activity.
				Context ctx = context.getApplicationContext();
				ctx.bindService(new Intent(ctx, MusicService.class), this,
						Context.BIND_AUTO_CREATE);
			} else {
				// Already bound, so the existing service is reused: open the activity now unless
				// this call was silent.
				if (mPlayer != null && !mBindingPlayer) {
					if (!mBindSilently) {
						Utils.startActivityWithSingleInstanceCheck();
					}
					mBindSilently = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Clears the pending flag so a later call can try binding again.
			mBindingPlayer = false;
		}
	}

	public void releasePlayer() {
		try {
			getPlayer().release();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only acts when a service is held, so a bind that is still pending is not cancelled; the
	 * reference is cleared before unbinding.
	 */
	void unBindPlayer() {
		try {
			if (mPlayer != null) {
				mPlayer = null;
				mBindingPlayer = false;
				context.getApplicationContext().unbindService(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		GarrorioLogUtils.d("GarrorioPlayer", "onServiceConnected");
		mBindingPlayer = false;
		// The binder is cast to MusicService.MSBinder, so this connection only works with that
		// service's binder.
		mPlayer = ((MusicService.MSBinder) binder).getService();

		// Opens the player activity for a normal bind; a silent bind just consumes the flag.
		if (!mBindSilently) {
			Utils.startActivityWithSingleInstanceCheck();
		} else {
			mBindSilently = false;
		}

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		GarrorioLogUtils.d("GarrorioPlayer", "onServiceDisconnected");
		// Resets all bind state, then rebinds with the silent flag cleared, so a successful
		// reconnect also opens the player activity.
		mPlayer = null;
		mBindingPlayer = false;
		mBindSilently = false;
		bindPlayer();
	}

	public void emptyQueue() {
		try {
			getPlayer().emptyQueue();
			getPlayerFragment().notifyPlayerQueuePagerAdapterDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MusicService getPlayer() {
		return mPlayer;
	}

	/**
	 * Muting only applies while something is playing; on a paused or unbound player the call is
	 * ignored.
	 */
	public void setMute(boolean bMute) {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.mute(bMute);
		}
	}

	public void playRadio(Content playRadio) {
		playSong(playRadio);
	}

	public void playSong(Content content) {
		try {

			// With no network and offline mode off, all progress indicators are closed and a
			// network error dialog is shown instead of playing.
			if (!isOnline() && !Constants.isOfflineMode) {
				GarrorioBaseActivity.hideProgressBar();
				GarrorioBaseActivity.hideProgressBarCentral();
				AppPopups.getInstance().hideLoadingAlertDialog();
				AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
				return;
			}
			// Tapping the content already loaded resumes it through the fragment if paused, and
			// leaves it alone if already playing.
			if (isCurrentlyPlayingContent(content)) {
				if (!isPlaying()) {
					getPlayerFragment().play();

				}
			} else {
				// A locked song uses up a free stream; with none left the limit dialog shows and nothing starts.
				if (!NetworkUtils.getInstance().canStreamMore(content)) {
					return;
				}

				// Holds a queue index, or -1 when the content is not queued yet.
				int bContains = isAlreadyInQueue(content);
				if (bContains == -1) {
					int oldQueueLength = getQueueLength();
					enqueue(content);
					// Enqueue adds nothing for ads, discover-more items or an unbound player. In
					// that case the queue does not grow, and play() is tried instead.
					if (getQueueLength() > oldQueueLength) {
						// New songs are appended, so the last index is the one just added: a queue
						// of 4 grows to 5 and playback skips to index 4.
						skipTo(getQueueLength() - 1);
					} else {
						play();
					}
				} else {
					skipTo(bContains);
				}

			}

			// The player panel is opened on every path that reaches here, including the resume
			// case.
			showPlayer();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void playSong(Content song, int id, ArrayList<Content> listSongs) {
		try {
			// On the now-playing screen, id is a list position mapped to its queue index and nothing
			// is queued.
			if (Utils.getCurrentFragmentTag().equalsIgnoreCase("NOW_PLAYING")) {
				// Nothing is queued on this path; a load already running in the background is not
				// checked here.
				skipTo(NowPlayingFragment.getQueueIndex(id));
			} else if (!mLoadingSongList) {
				mLoadingSongList = true;
				// Queue the whole list off the UI thread, then start the selected song
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						AppPopups.getInstance().showLoadingAlertDialog(
								Constants.context);
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						// A null or empty list returns false, and onPostExecute then starts
						// nothing.
						if (listSongs != null && listSongs.size() != 0) {
							for (int i = 0; i < listSongs.size(); i++) {
								Content song = listSongs.get(i);
								int bContains = isAlreadyInQueue(song);
								if (bContains == -1) {
									// Duplicates are skipped, and the adapter refresh is held back
									// until after the loop so the whole list updates the UI once.
									enqueue(song, false);
								}
							}

							getPlayerFragment()
									.notifyPlayerQueuePagerAdapterDataSetChanged();

							return true;
						}
						return false;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						AppPopups.getInstance().hideLoadingAlertDialog();
						try {
							if (result) {
								// Runs on the UI thread after queueing; the selected song is now
								// in the queue, so playSong skips to its index.
								playSong(song);
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Cleared in finally so a failure while starting playback does not
							// block later list loads.
							mLoadingSongList = false;
						}
					}

				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when the service is unbound, because the null player throws and the catch
	 * supplies the result.
	 */
	public boolean play() {
		boolean flag = false;
		try {
			mCount++;
			flag = getPlayer().play();
			updateContentAdapters();
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;

	}

	/**
	 * Adds the item and calls play() without skipping to it; if enqueue skips the item, play()
	 * still runs.
	 */
	public void play(Content radio) {
		try {
			enqueue(radio);
			play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean pause() {
		boolean flag = false;
		try {
			flag = getPlayer().pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public boolean stop(boolean clearQueue) {
		boolean flag = false;
		try {
			// Explicit null check: an unbound player returns false without logging an exception.
			if (getPlayer() != null)
				flag = getPlayer().stop(clearQueue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public void skipNext() {
		try {
			// Skips are ignored while the service is loading, so rapid taps cannot stack skips on
			// top of a pending load.
			if (!getPlayer().isLoading()) {
				getPlayer().skip();
				updateContentAdapters();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void skipBack() {
		try {
			if (!getPlayer().isLoading()) {
				getPlayer().skipBack();
				updateContentAdapters();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void skipTo(int index) {

		try {
			if (!getPlayer().isLoading()) {

				mCount++;
				getPlayer().skipTo(index);
				updateContentAdapters();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void enqueue(Content radio) {
		enqueue(radio, true);
	}

	/**
	 * When bRefreshPlayerQueueAdapter is false the caller must refresh the queue adapter itself,
	 * as the background list loads do after their loops.
	 */
	public void enqueue(Content song, boolean bRefreshPlayerQueueAdapter) {
		try {
			// Ads and "discover more" entries are never queued
			if (song.isAd() == 0 && song.isDiscoverMore() == 0) {
				mPlayer.enqueue(Utils.getSongObjFromMusic(song));
			}
			if (bRefreshPlayerQueueAdapter)
				getPlayerFragment()
						.notifyPlayerQueuePagerAdapterDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean seekTo(int position) {
		try {
			// Seeking is only forwarded while playing; paused or unbound players return false and
			// keep their position.
			if (isPlaying()) {
				getPlayer().seekTo(position);
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isQueueFirstSong() {
		try {
			// An unbound player yields position 0 from getQueuePosition, so this returns true even
			// with no queue.
			return getQueuePosition() == 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isQueueLastSong() {
		try {
			// With position 4 in a queue of 5, 4 + 1 == 5 is true; unbound gives 0 + 1 == 0,
			// false.
			return getQueuePosition() + 1 == getQueueLength();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Linear scan of the service queue comparing ids case-insensitively; returns the first match's
	 * index or -1, and ads never match on either side.
	 */
	public int isAlreadyInQueue(Content s) {
		try {
			int size = getQueueLength();

			GarrorioLogUtils.i("GarrorioPlayer", "Queue Size:" + size);
			// A null or ad item, or an empty queue, returns -1, which callers treat as not queued.
			if (size > 0 && s != null && s.isAd() == 0) {
				for (int i = 0; i < size; i++) {
					Content c = getQueueSong(i);
					if (c != null && c.isAd() == 0) {

						if (c.getId().equalsIgnoreCase(s.getId())) {
							return i;
						}
					}
				}
			}
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}


	/**
	 * The id is passed to the service unchanged; the queue adapter is refreshed whether or not
	 * anything was removed.
	 */
	public boolean removeFromQueue(int id) {
		try {
			boolean isRemoved = getPlayer().removeFromQueue(id);
			getPlayerFragment().notifyPlayerQueuePagerAdapterDataSetChanged();
			return isRemoved;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public int getCurrentPosition() {
		try {
			return getPlayer().getCurrentPosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int getQueuePosition() {
		try {
			return getPlayer().getQueuePosition();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public Content getNowPlaying() {
		try {
			return getPlayer().nowPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Content getQueueSong(int id) {
		try {
			return getPlayer().getQueueSong(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getDuration() {
		try {
			return getPlayer().getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public boolean isLoading() {
		try {
			return getPlayer().isLoading();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean isPlaying() {
		try {
			return getPlayer().isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void shuffle() {
		try {
			getPlayer().shuffle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void repeat() {
		try {
			getPlayer().repeat();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public boolean isShuffle() {
		try {
			return getPlayer().isShuffle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public int getRepeatState() {
		try {
			return getPlayer().getRepeatState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Created lazily, so callers get the same fragment instance on every call until the singleton
	 * itself is gone.
	 */
	public PlayerFragment getPlayerFragment() {
		if (mPlayerFragment == null) {
			mPlayerFragment = PlayerFragment.newInstance();
		}
		return mPlayerFragment;
	}

	/**
	 * Resets the play counter together with removing the player fragment's container content.
	 */
	void destroyPlayerFragment() {
		mCount = 0;

		removeFragment(R.id.player);
	}

	public void hidePlayer() {

		try {
			// The fragment's timer is stopped whenever the panel is collapsed or hidden.
			getPlayerFragment().stopPlayerTimer();
			// An empty queue also disables dragging the panel and stops the service with the queue
			// cleared; a non-empty queue keeps dragging enabled. Both cases collapse the panel.
			if (getQueueLength() == 0) {
				if (GarrorioBaseActivity.getPlayerSlidingLayout() != null
						&& GarrorioBaseActivity.getPlayerSlidingLayout()
						.isTouchEnabled()) {
					GarrorioBaseActivity.getPlayerSlidingLayout().setTouchEnabled(
							false);
				}
				if (GarrorioBaseActivity.getPlayerSlidingLayout() != null
						&& GarrorioBaseActivity.getPlayerSlidingLayout()
						.getPanelState() != PanelState.COLLAPSED) {
					GarrorioBaseActivity.getPlayerSlidingLayout().setPanelState(
							PanelState.COLLAPSED);
				}
				stop(true);

			} else {
				if (GarrorioBaseActivity.getPlayerSlidingLayout() != null
						&& !GarrorioBaseActivity.getPlayerSlidingLayout()
						.isTouchEnabled()) {
					GarrorioBaseActivity.getPlayerSlidingLayout().setTouchEnabled(
							true);
				}
				if (GarrorioBaseActivity.getPlayerSlidingLayout() != null
						&& GarrorioBaseActivity.getPlayerSlidingLayout()
						.getPanelState() != PanelState.COLLAPSED) {

					GarrorioBaseActivity.getPlayerSlidingLayout().setPanelState(
							PanelState.COLLAPSED);
				}
			}

			getPlayerFragment().updatePlayer();
		} catch (Exception e) {
			e.printStackTrace();

			// On any failure the panel is hidden entirely, not just collapsed.
			if (GarrorioBaseActivity.getPlayerSlidingLayout() != null
					&& GarrorioBaseActivity.getPlayerSlidingLayout()
					.getPanelState() != PanelState.HIDDEN) {
				GarrorioBaseActivity.getPlayerSlidingLayout().setPanelState(
						PanelState.HIDDEN);
			}
		}

	}

	public void showPlayer() {
		Utils.setBottomTabSelected("PLAYER");
		try {
			// With nothing queued, opening the player instead tries to load the default music
			// list, which reopens the player itself once queued.
			if (getQueueLength() == 0) {
				addDefaultMusicToPlayer();
			} else {
				if (GarrorioBaseActivity.getPlayerSlidingLayout() != null) {
					if (!GarrorioBaseActivity.getPlayerSlidingLayout()
							.isTouchEnabled()) {
						GarrorioBaseActivity.getPlayerSlidingLayout()
								.setTouchEnabled(true);
					}
					if (GarrorioBaseActivity.getPlayerSlidingLayout()
							.getPanelState() != PanelState.EXPANDED) {
						GarrorioBaseActivity.getPlayerSlidingLayout()
								.setPanelState(PanelState.EXPANDED);
					}
				}
				getPlayerFragment().updatePlayer();
			}
		} catch (Exception e) {
			e.printStackTrace();
			{
				// Its return value is not used.
				GarrorioBaseActivity.getContainer();
				if (GarrorioBaseActivity.getPlayerSlidingLayout() != null
						&& GarrorioBaseActivity.getPlayerSlidingLayout()
						.getPanelState() != PanelState.HIDDEN) {
					GarrorioBaseActivity.getPlayerSlidingLayout().setPanelState(
							PanelState.HIDDEN);
				}
			}
		}
	}

	/**
	 * hidePlayer already updates the fragment; for an empty queue the fragment is updated a second
	 * time after the stop.
	 */
	public void updatePlayer() {
		hidePlayer();
		if (getQueueLength() == 0) {
			getPlayerFragment().updatePlayer();
		}
	}

	public void playVideo(Context context, Content content) {
		playVideo(context, content, false);
	}

	public void playVideo(Context context, Content content, boolean autoPlay) {
		try {
			if (!isOnline() && !Constants.isOfflineMode) {
				GarrorioBaseActivity.hideProgressBar();
				GarrorioBaseActivity.hideProgressBarCentral();
				AppPopups.getInstance().hideLoadingAlertDialog();
				AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
				return;
			}
			if (content == null) {
				return;
			}
			// Audio playback is stopped and its queue cleared before any video starts.
			if (getPlayer() != null) {
				hidePlayer();
				stop(true);
			}

			Gson gson = new Gson();
			// Items without embed code open the native video player; items with embed code always
			// open the web player, with no payment or ad check.
			if (TextUtils.isEmpty(content.getEmbeded_code())) {
				Intent intent = new Intent(context, VideoPlayerActivity.class);
				intent.putExtra("content", gson.toJson(content));

				// Branch order matters: type "video" plays at once even if it is unpaid or flagged
				// for ads, and the ad check runs before the purchase check.
				if (!TextUtils.isEmpty(content.getVideo_type())
						&& "video".equalsIgnoreCase(content.getVideo_type())) {
					// The context is cast to Activity for the transition, so callers must pass an
					// Activity.
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.fade_in, R.anim.fade_out);
				} else if (content.getShowAdOnVideo() > 0
						|| "episode".equalsIgnoreCase(content.getVideo_type())) {
					// The video starts once the interstitial is dismissed
					AdUtils.getInstance().setPendingVideoIntent(intent);
					AdUtils.getInstance().showInterstitial();
				} else if ("0".equalsIgnoreCase(content.getIsPurchased())) {

					if ("1".equalsIgnoreCase(content.getIsopen())) {
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								R.anim.fade_in, R.anim.fade_out);
					} else {
						PaymentUtils.getInstance().payForItem(context,
								content, autoPlay);
					}
				} else {
					// Any other purchase value: an explicit "0" for open requires payment, any
					// other value plays.
					if ("0".equalsIgnoreCase(content.getIsopen())) {
						PaymentUtils.getInstance().payForItem(context,
								content, autoPlay);
					} else {
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(
								R.anim.fade_in, R.anim.fade_out);
					}
				}
			} else {
				Intent intent = new Intent(context,
						VideoWebPlayerActivity.class);
				intent.putExtra("content", gson.toJson(content));
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.fade_in,
						R.anim.fade_out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null array keeps the old suggestions, but an empty one clears them, since the clear runs
	 * before the loop.
	 */
	public void prepareSuggestions(JSONArray sugJSONon) {
		if (sugJSONon == null) {
			return;
		}
		try {
			if (mSuggestions == null) {
				return;
			}
			if (mSuggestions.size() > 0) {
				mSuggestions.clear();
			}
			for (int i = 0; i < sugJSONon.length(); i++) {
				JSONObject itemObj = null;
				try {
					// A malformed element is logged and skipped; parsing continues with the next
					// index.
					itemObj = sugJSONon.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (itemObj != null) {
					Content video = mGson.fromJson(itemObj.toString(),
							Content.class);
					if (video != null) {
						// Each parsed item is forced to type "song" whatever the JSON said.
						video.setType("song");
						mSuggestions.add(video);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces the default list only with a non-empty one; null or empty input keeps the current
	 * list.
	 */
	public void addDefaultMusic(ArrayList<Content> defaultMusic) {
		if (mDefaultMusic == null) {
			return;
		}
		if (defaultMusic != null && defaultMusic.size() > 0) {
			if (mDefaultMusic.size() > 0) {
				mDefaultMusic.clear();
			}
			mDefaultMusic.addAll(defaultMusic);
		}
	}

	public void clearDefaultMusic() {
		if (mDefaultMusic == null) {
			return;
		}
		if (mDefaultMusic.size() > 0) {
			mDefaultMusic.clear();
		}
	}

	public String getFirstCoverFromDefaultMusic() {
		String res = null;
		try {
			if (mDefaultMusic == null) {
				return res;
			}
			if (mDefaultMusic.size() == 0) {
				return res;
			}
			// Thumbnail of the first default item, or null when there is no default music.
			res = mDefaultMusic.get(0).getThumbnail();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Unlike the JSON overload, a null or empty list leaves the existing suggestions untouched.
	 */
	public void prepareSuggestions(ArrayList<Content> suggestions) {
		if (mSuggestions == null) {
			return;
		}
		if (suggestions != null && suggestions.size() > 0) {
			if (mSuggestions.size() > 0) {
				mSuggestions.clear();
			}
			mSuggestions.addAll(suggestions);
		}
	}

	public void playSuggestions(final boolean bShowMessage) {
		try {

			if (!mLoadingSongList) {
				// Nothing happens while shuffle is on or another list load is running; no message
				// is shown in either case.
				if (!isShuffle()) {
					mLoadingSongList = true;
					new AsyncTask<Void, Void, Integer>() {

						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							if (bShowMessage) {
								AppPopups.getInstance().showMessage(
										Constants.context,
										"Suggesting more music...", Toast.LENGTH_SHORT);
							} else {
								AppPopups.getInstance().showLoadingAlertDialog(
										Constants.context);
							}
						}

						// Returns the queue index to start from, or -1 when there are no suggestions
						@Override
						protected Integer doInBackground(Void... params) {
							if (mSuggestions != null
									&& mSuggestions.size() != 0) {
								int plactIndex = -1;

								int curQueueLenght = getQueueLength();

								int beginFrom = -1;
								// Example: queue length 5, suggestions A (new) and B (already at
								// index 2). A is appended at 5, B gives plactIndex 2, so playback
								// starts at 2. With no suggestion already queued, start is the old
								// length 5, the first appended item.
								for (int i = 0; i < mSuggestions.size(); i++) {
									Content song = mSuggestions.get(i);
									int bContains = isAlreadyInQueue(song);
									if (bContains == -1) {
										enqueue(song, false);
									} else if (plactIndex == -1) {
										plactIndex = bContains;
									}
								}
								if (plactIndex != -1) {
									beginFrom = plactIndex;
								} else {
									beginFrom = curQueueLenght;

								}

								getPlayerFragment()
										.notifyPlayerQueuePagerAdapterDataSetChanged();

								// Suggestions are consumed once; a repeat call without new
								// suggestions returns -1.
								mSuggestions.clear();

								return beginFrom;
							}
							return -1;
						}

						@Override
						protected void onPostExecute(Integer result) {
							super.onPostExecute(result);
							try {
								if (result >= 0) {
									if (bShowMessage) {
										AppPopups
												.getInstance()
												.showMessage(
														Constants.context,
														"Done! Enjoy listening",
														Toast.LENGTH_LONG);
									} else {
										AppPopups.getInstance()
												.hideLoadingAlertDialog();
									}

									if ("NOW_PLAYING"
											.equalsIgnoreCase(Utils
													.getCurrentFragmentTag())) {
										// Called only when the now-playing screen is showing,
										// before the skip.
										NowPlayingFragment.getNowPlaying();
									}

									skipTo(result);
									showPlayer();
								} else {
									if (!Constants.isOfflineMode) {
										if (bShowMessage) {
											AppPopups
													.getInstance()
													.showMessage(
															Constants.context,
															"No more Suggestion...",
															Toast.LENGTH_LONG);
										} else {
											AppPopups.getInstance()
													.hideLoadingAlertDialog();
										}
										// Online with no suggestions, playback moves on to the
										// next queued item; in offline mode it stays where it is.
										skipNext();
									} else {
										if (bShowMessage) {
											AppPopups
													.getInstance()
													.showMessage(
															Constants.context,
															"No more Suggestion...",
															Toast.LENGTH_LONG);
										} else {
											AppPopups.getInstance()
													.hideLoadingAlertDialog();
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// Cleared in finally so the guard resets even if the UI updates
								// fail.
								mLoadingSongList = false;
							}
						}

					}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			AppPopups.getInstance().hideLoadingAlertDialog();
		}
	}

	/**
	 * Same start-index rule as playSuggestions, but the list is not cleared and the call is not
	 * blocked by shuffle.
	 */
	public void playSelectedPlaylistOnPlayAll(
			final ArrayList<Content> selectedPlaylist) {
		try {
			if (!mLoadingSongList) {
				mLoadingSongList = true;
				new AsyncTask<Void, Void, Integer>() {

					// Returns the queue index to start from, or -1 for an empty playlist
					@Override
					protected Integer doInBackground(Void... params) {
						if (selectedPlaylist != null
								&& selectedPlaylist.size() != 0) {
							int plactIndex = -1;

							int curQueueLenght = getQueueLength();

							int beginFrom = -1;
							for (int i = 0; i < selectedPlaylist.size(); i++) {
								Content song = selectedPlaylist.get(i);
								int bContains = isAlreadyInQueue(song);
								if (bContains == -1) {
									enqueue(song, false);
								} else if (plactIndex == -1) {
									plactIndex = bContains;
								}
							}
							if (plactIndex != -1) {
								beginFrom = plactIndex;
							} else {
								beginFrom = curQueueLenght;

							}

							getPlayerFragment()
									.notifyPlayerQueuePagerAdapterDataSetChanged();

							return beginFrom;
						}
						return -1;
					}

					@Override
					protected void onPreExecute() {
						super.onPreExecute();

						AppPopups.getInstance().showLoadingAlertDialog(
								Constants.context);
					}

					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						// The guard is cleared before the dialog is hidden, and an empty playlist
						// only hides the dialog.
						mLoadingSongList = false;
						AppPopups.getInstance().hideLoadingAlertDialog();

						if (result >= 0) {
							skipTo(result);
							showPlayer();
						}
					}

				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppPopups.getInstance().hideLoadingAlertDialog();
		}

	}

	/**
	 * Unlike most wrappers, failures here and in getQueueLength are swallowed without logging.
	 */
	public Content getNowPlayingContent() {
		try {
			return getNowPlaying();
		} catch (Exception e) {
		}
		return null;
	}

	public int getQueueLength() {
		try {
			return getPlayer().getQueueLength();
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Matches by id, case-insensitively; an empty queue, a null argument, or an ad on either side
	 * returns false.
	 */
	public boolean isCurrentlyPlayingContent(Content content) {
		int value = 0;
		try {
			value = getQueueLength();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (value == 0) {

			return false;
		}
		try {
			Content np = getNowPlaying();
			if (np != null && np.isAd() == 0 && content != null
					&& content.isAd() == 0) {

				if (np.getId().equalsIgnoreCase(content.getId())) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;

	}

	/**
	 * Compares the now-playing item's type with streamType, ignoring case; a null streamType
	 * throws and is caught as false.
	 */
	public boolean isCurrentStream(String streamType) {
		int value = 0;
		try {
			value = getQueueLength();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (value == 0) {

			return false;
		}
		try {
			Content np = getNowPlaying();
			if (np != null && np.isAd() == 0) {
				String nowPlayingType = np.getType();
				if (streamType.equalsIgnoreCase(nowPlayingType)) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}

		return false;

	}

	/**
	 * Passes through the service's buffering value; an unbound player gives 0.
	 */
	public int getBufferedPercentage() {
		try {
			return getPlayer().getBuffering();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public void addDefaultMusicToPlayer() {
		try {
			// Shows the no-music message when the default list is empty, or when offline with
			// offline mode off.
			if (mDefaultMusic.size() == 0 || (!isOnline() && !Constants.isOfflineMode)) {
				AppPopups.getInstance().showMessage(
						context,
						context.getResources().getString(
								R.string.no_music), Toast.LENGTH_LONG);
			} else {
				// Queues the whole default list in the background and then plays its first item;
				// index 0 is only used on the now-playing screen.
				playSong(mDefaultMusic.get(0), 0, mDefaultMusic);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The context is checked here because a null context could itself be what failed
			// above.
			if(context != null)
			AppPopups.getInstance().showMessage(
					context,
					context.getResources().getString(
							R.string.no_music), Toast.LENGTH_LONG);
		}
	}

}
