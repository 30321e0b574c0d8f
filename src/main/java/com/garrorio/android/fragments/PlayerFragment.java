/*
 * Drives the full-screen music player screen and its mini player bar, and mirrors the current
 * track to a Cast receiver. Playback state lives in the PlayerUtils singleton: updatePlayer pulls
 * the now-playing content from it to redraw artwork, titles, buttons and the seek bar. It then
 * starts a 250 ms timer that keeps progress and time labels current. Button handlers forward
 * actions to PlayerUtils and refresh the affected icons. A Cast session listener registered in
 * onCreateView (and removed in onDestroyView) mutes local playback while casting and loads the
 * current track on the receiver. A paged queue view, built in onActivityCreated, shows one page
 * per queue entry.
 */
package com.garrorio.android.fragments;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.models.Content;
import com.garrorio.android.models.FMRadio;
import com.garrorio.android.music.MusicService;
import com.garrorio.android.receiver.SuccessListener;
import com.garrorio.android.utils.AdUtils;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.GarrorioLogUtils;
import com.garrorio.android.utils.Utils;
import com.garrorio.android.widget.VelocityViewPager;

import java.io.File;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.TextUtils;

public class PlayerFragment extends GarrorioBaseFragment
{
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the fragment; timer ticks from the background Timer thread are funnelled through it
	 * before touching views.
	 */
	final Handler handler = new Handler();
	/**
	 * True while the user is dragging the seek bar thumb; updateSeekBar and resetSeekBar skip
	 * their work then, so the timer does not pull the thumb away from the finger.
	 */
	boolean isSeeking = false;
	SeekBar seekBar;
	ImageView iv_artwork;
	ImageView iv_bgCoverPhoto;
	ImageView iv_coverPhoto;
	TextView tv_title, tv_artist, tv_songTitle, tv_artist_name;
	ImageView player_queue_option, sp_player_queue_option;
	ImageView control_repeat, control_shuffle;
	ImageView control_skip_back, control_skip_next, control_play, control_loading, control_more_options;
	
	ImageView iv_minimize, iv_play;
	/**
	 * Static, so the view from the most recently built fragment replaces any earlier one for every
	 * reader of the field. Only rl_smallPlayer is assigned here, from the R.id.rl_minimize view.
	 */
	public static RelativeLayout rl_smallPlayer, rl_minimize; 
	TextView songCurrentTime, songDuration;
	LinearLayout mSongTimeAndSeek;
	Timer timer;
	TimerTask timerTask;
	View rootView = null;
	private CastContext mCastContext;
	private CastSession mCastSession;
	private SessionManagerListener<CastSession> mSessionManagerListener;
	/**
	 * Link URL of the track last loaded on the Cast receiver; updatePlayer compares it with the
	 * now-playing link to avoid reloading the same track, and a disconnect clears it so the next
	 * update loads again.
	 */
	private String mCastLinkUrl;
	private VelocityViewPager mPager;
	private PlayerQueuePagerAdapter mAdapter;
	Toolbar toolbar;
	ImageView cast_button;
	public static PlayerFragment newInstance(FMRadio fmRadio)
	{
		PlayerFragment fragment = new PlayerFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	public static PlayerFragment newInstance()
	{
		PlayerFragment fragment = new PlayerFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without this the fragment's onCreateOptionsMenu is never called and the Cast and queue
		// menu items would not appear.
		setHasOptionsMenu(true);
		Log.d("","");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.cast_menu, menu);
		// Binds the inflated media route item to the shared Cast context so it turns into the Cast
		// device picker button.
		CastButtonFactory.setUpMediaRouteButton(getActivity().getApplicationContext(), menu, R.id.media_route_menu_item);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// The Cast button opens its own device chooser, so the click is only reported as
			// consumed here.
			case R.id.media_route_menu_item:
				return true;
			// Breaks out instead of returning, so after the popup is shown the method falls
			// through and reports the item as not consumed.
			case R.id.more_menu:
				showMoreOption();

				break;

			case R.id.queue_menu:
				showPlayerQueue(true);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Any failure during setup is only printed; rootView may then still be null and is
		// returned as is, which later calls such as onActivityCreated rely on being set.
		try
		{
			setHasOptionsMenu(true);
			rootView = inflater.inflate(R.layout.fragment_player, container, false);
			toolbar = rootView.findViewById(R.id.toolbar);
			((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
			((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
			// The shared CastContext must exist before setupCastListener, which adds its listener
			// to this context's session manager.
			mCastContext = CastContext.getSharedInstance(getActivity());
			// Picks up a session that was already connected before this screen opened; it can be
			// null when nothing is casting.
			mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
			setupCastListener(new SuccessListener() {
				@Override
				public void onSuccess() {
					// On connect the current track is sent to the receiver only if something is
					// playing locally; a paused or empty player leaves the receiver idle.
					if (PlayerUtils.getInstance().isPlaying()) {
						Content content = PlayerUtils.getInstance().getNowPlayingContent();
						setChromeCastMetadata(content);
					}
				}

				@Override
				public void onError() {

				}
			});
			Utils.setBottomTabSelected("PLAYER");

			initViewsForPlayer();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rootView;
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView()
	{
		// Both checks guard the case where onCreateView failed before the listener was created;
		// removing it here stops callbacks from reaching a fragment with no views.
		if (mCastContext != null && mSessionManagerListener != null)
		{
			mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
		}
		super.onDestroyView();
	}

	private void initViewsForPlayer()
	{
		try
		{
			iv_bgCoverPhoto = rootView.findViewById(R.id.iv_bgCoverPhoto);
			iv_coverPhoto = rootView.findViewById(R.id.iv_coverPhoto);
			iv_artwork = rootView.findViewById(R.id.iv_artwork);
			
			seekBar = rootView.findViewById(R.id.seekBar);

			tv_title = rootView.findViewById(R.id.tv_title);
			tv_artist = rootView.findViewById(R.id.tv_artist);
			tv_songTitle = rootView.findViewById(R.id.tv_songTitle);
			tv_artist_name = rootView.findViewById(R.id.tv_artist_name);

			sp_player_queue_option = rootView.findViewById(R.id.sp_player_queue_option);
			sp_player_queue_option.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					showPlayerQueue(true);
				}
			});

			control_repeat = rootView.findViewById(R.id.control_repeat);
			control_repeat.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					repeat();
				}
			});
			control_skip_back = rootView.findViewById(R.id.control_skip_back);
			control_skip_back.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					skipBack();
				}
			});
			control_loading = rootView.findViewById(R.id.control_loading);
			control_play = rootView.findViewById(R.id.control_play);
			control_play.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					play();
				}
			});
			control_skip_next = rootView.findViewById(R.id.control_skip_next);
			control_skip_next.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					skipNext();
				}
			});
			control_shuffle = rootView.findViewById(R.id.control_shuffle);
			control_shuffle.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					shuffle();
				}
			});
			player_queue_option = rootView.findViewById(R.id.player_queue_option);
			player_queue_option.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					showPlayerQueue(false);
				}
			});
			control_more_options = rootView.findViewById(R.id.control_more_options);
			control_more_options.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					showMoreOption();
				}
			});
			// The more-options popup needs a network connection (showMoreOption also returns early
			// offline), so the button is hidden outright when the device is offline at view
			// creation.
			if (!Utils.isOnline())
			{
				control_more_options.setVisibility(View.GONE);
			}

			iv_minimize = rootView.findViewById(R.id.iv_minimize);
			iv_minimize.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					PlayerUtils.getInstance().hidePlayer();
				}
			});

			iv_play = rootView.findViewById(R.id.iv_play);
			iv_play.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					play();
				}
			});

			// The field named rl_smallPlayer is filled from the R.id.rl_minimize view; the
			// rl_minimize field itself is never assigned here.
			rl_smallPlayer = rootView.findViewById(R.id.rl_minimize);

			mSongTimeAndSeek = rootView.findViewById(R.id.songTimeAndSeek);
			songCurrentTime = rootView.findViewById(R.id.songCurrentTime);
			songDuration = rootView.findViewById(R.id.songDuration);

			// Only the end of a drag triggers a seek; progress changes while dragging are ignored,
			// so the player receives one seekTo per gesture.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch(SeekBar seekBar)
				{
					// Cleared before seeking so the next timer tick can resume moving the thumb
					// from the new position.
					isSeeking = false;
					seekTo(seekBar.getProgress());

					// The toast appears only while a Cast session is connected; the local seekTo
					// call above runs either way.
					if (mCastSession != null && mCastSession.isConnected()){
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(Constants.context, "Unable to seek for ChromeCast!", Toast.LENGTH_SHORT).show();
							}
						});

					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar)
				{
					// From this point the timer's updateSeekBar leaves the bar alone until the
					// finger lifts.
					isSeeking = true;
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void startTimer()
	{
		try
		{
			// Constants.context is assumed to be an Activity; a ClassCastException or null lands
			// in the catch, which stops the timer.
			if (((Activity) Constants.context).isFinishing())
			{
				return;
			}
			// A fresh Timer is built each time because a cancelled java.util.Timer cannot schedule
			// new tasks.
			timer = new Timer();
			initializeTimerTask();
			// First tick runs immediately, then every 250 ms, so labels update about four times a
			// second.
			timer.schedule(timerTask, 0, 250);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			stopPlayerTimer();
		}
	}

	/**
	 * Cancelling and nulling the timer is idempotent: calling it when no timer exists does
	 * nothing.
	 */
	private void stopTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Stopping before starting ensures at most one timer is ticking, even when updatePlayer calls
	 * this on every refresh.
	 */
	public void startPlayerTimer()
	{
		stopTimer();
		startTimer();
	}

	public void stopPlayerTimer()
	{
		stopTimer();
	}

	/**
	 * Builds the task that startTimer schedules; it must run before timer.schedule, or the
	 * previous task (or null) would be scheduled.
	 */
	public void initializeTimerTask()
	{
		try
		{
			if (((Activity) Constants.context).isFinishing())
			{
				return;
			}
			timerTask = null;
			// TimerTask.run executes on the Timer's own thread, where Android views may not be
			// touched.
			timerTask = new TimerTask()
			{
				public void run()
				{
					// Posting to the handler moves each tick's view updates onto the handler's
					// thread; an exception in either update is caught here so the Timer thread
					// keeps running.
					handler.post(new Runnable()
					{
						public void run()
						{
							try
							{
								updateSeekBar();
								updateTime();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			};
		}
		catch (Exception e)
		{
			e.printStackTrace();
			stopPlayerTimer();
		}
	}

	/**
	 * Keeps the seek bar in step with playback on each timer tick, without changing its maximum,
	 * which updatePlayer sets.
	 */
	public void updateSeekBar()
	{
		try
		{
			if (((Activity) Constants.context).isFinishing())
			{
				return;
			}

			// Skipped entirely while the user is dragging, so a tick cannot overwrite the thumb
			// position being chosen.
			if (!isSeeking)
			{
				if (PlayerUtils.getInstance().getPlayer() == null)
				{
					return;
				}

				// A zero buffer percentage leaves the previous secondary progress in place instead
				// of clearing it.
				int bufferedPercentage = PlayerUtils.getInstance().getBufferedPercentage();
				if (bufferedPercentage > 0)
				{
					// Integer division happens before the multiply: a 215000 ms track at 40%
					// buffered gives 2150 * 40 = 86000; a 250 ms track at 50% gives 2 * 50 = 100
					// rather than 125.
					int secondaryProgress = (PlayerUtils.getInstance().getDuration() / 100) * bufferedPercentage;
					seekBar.setSecondaryProgress(secondaryProgress);
				}

				if (PlayerUtils.getInstance().isPlaying())
				{
					// Progress only moves while playing, and a position of 0 is ignored, so a
					// paused or just-restarted track keeps the bar where it was.
					int progress = PlayerUtils.getInstance().getCurrentPosition();
					if (progress > 0)
					{
						seekBar.setProgress(progress);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			stopPlayerTimer();
		}
	}

	/**
	 * Skipped while the user is dragging. A maximum of 0 collapses the bar; resetPlayerFragment
	 * uses 100 instead.
	 */
	public void resetSeekBar()
	{
		try
		{
			if (!isSeeking)
			{
				if (seekBar != null)
				{
					// The maximum is set before progress, so the later values are clamped against
					// the new range of 0.
					seekBar.setMax(0);
					seekBar.setSecondaryProgress(0);
					seekBar.setProgress(0);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			stopPlayerTimer();
		}
	}

	/**
	 * Refreshes the elapsed and total time labels on each timer tick, but only while the player
	 * reports it is playing; a paused track keeps its last labels.
	 */
	public void updateTime()
	{
		try
		{
			if (((Activity) Constants.context).isFinishing())
			{
				return;
			}

			if (PlayerUtils.getInstance().getPlayer() == null)
			{
				return;
			}

			if (PlayerUtils.getInstance().isPlaying())
			{
				int currentPosition = PlayerUtils.getInstance().getCurrentPosition();
				int duration = PlayerUtils.getInstance().getDuration();

				if (songCurrentTime != null)
				{
					// A position outside 1..duration, such as 0 right after a restart or a value
					// past the end, shows 0:00 instead of a misleading time.
					if (currentPosition > 0 && currentPosition <= duration)
					{
						songCurrentTime.setText(Utils.getMilliSecondsToTimerString(currentPosition));
					}
					else
					{
						songCurrentTime.setText("0:00");
					}
				}

				if (songDuration != null)
				{
					if (duration > 0)
					{
						songDuration.setText(Utils.getMilliSecondsToTimerString(duration));
					}
					else
					{
						songDuration.setText("0:00");
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			stopPlayerTimer();
		}
	}

	public void resetTime()
	{
		try
		{
			if (songCurrentTime != null)
			{
				songCurrentTime.setText("0:00");
			}

			if (songDuration != null)
			{
				songDuration.setText("0:00");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void resetSeekBarAndTime()
	{
		resetSeekBar();
		resetTime();
	}

	/**
	 * Receives the thumb position in the same units as the seek bar maximum, which updatePlayer
	 * sets from getDuration.
	 */
	private void seekTo(int seekBarProgress)
	{
		try
		{
			// Live radio has no seekable timeline, so the drag is ignored.
			if (PlayerUtils.getInstance().isCurrentStream("radio"))
			{
				return;
			}
			else
			{
				// Same integer math as the secondary progress: duration 200000 at 30% buffered
				// gives 2000 * 30 = 60000, so a drop at 90000 counts as past the buffer.
				int bufferedTillNow = PlayerUtils.getInstance().getDuration() / 100 * PlayerUtils.getInstance().getBufferedPercentage();
				if (seekBarProgress > bufferedTillNow)
				{
					// The warning does not cancel the seek; the call below still asks the player
					// to jump to the chosen position.
					AppPopups.getInstance().showMessage(mActivity, "You have seeked too far ahead, the song has not been completely buffered", Toast.LENGTH_LONG);
				}
				PlayerUtils.getInstance().seekTo(seekBarProgress);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when a Cast session exists, whether or not its media client was available, and
	 * false for null content or no session.
	 */
	public Boolean setChromeCastMetadata(Content content) {
		if(content != null) {
			MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
			mediaMetadata.putString(MediaMetadata.KEY_TITLE, content.getTitle());
			mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, content.getArtist());
			// Only http or https thumbnails are attached, since a local file path cannot be
			// fetched by the receiver.
			if (URLUtil.isHttpUrl(content.getThumbnail()) || URLUtil.isHttpsUrl(content.getThumbnail()))
				mediaMetadata.addImage(new WebImage(Uri.parse(content.getThumbnail())));


			// The stream duration is left unknown so the receiver takes it from the media.
			// Autoplay is on and the start position is 0, so every call
			// restarts the track on the receiver.
			MediaInfo mSelectedMedia = new MediaInfo.Builder(content.getLinkUrl())
					.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
					.setContentType("audio/mp3")
					.setMetadata(mediaMetadata)
					.setStreamDuration(MediaInfo.UNKNOWN_DURATION)
					.build();
			// With no session the media info is built and discarded, and false is returned.
			if(mCastSession != null) {
				RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
				if (remoteMediaClient != null) {
					remoteMediaClient.load(mSelectedMedia, true, 0);
					// The link is recorded only after a load was issued, so updatePlayer retries
					// when no remote media client was ready.
					mCastLinkUrl = content.getLinkUrl();
				}

				return true;
			}}
		return false;
	}

	/**
	 * Must be called after mCastContext is set; the listener it stores is removed again in
	 * onDestroyView.
	 */
	private void setupCastListener(final SuccessListener listner) {
		mSessionManagerListener = new SessionManagerListener<CastSession>() {

			@Override
			public void onSessionEnded(CastSession session, int error) {
				// Clears the remembered cast link so a new session reloads the track, and unmutes
				// local playback so sound returns to the phone.
				onApplicationDisconnected();
				PlayerUtils.getInstance().setMute(false);
			}

			@Override
			public void onSessionResumed(CastSession session, boolean wasSuspended) {
				// A resumed session takes the same connect path as a new one but leaves the local
				// mute state untouched; updatePlayer sets the mute later.
				onApplicationConnected(session);
			}

			@Override
			public void onSessionResumeFailed(CastSession session, int error) {
				onApplicationDisconnected();
			}

			@Override
			public void onSessionStarted(CastSession session, String sessionId) {
				onApplicationConnected(session);
				// Local output is muted once casting starts so the track is not heard from both
				// the phone and the receiver.
				PlayerUtils.getInstance().setMute(true);
			}

			@Override
			public void onSessionStartFailed(CastSession session, int error) {
				onApplicationDisconnected();
			}

			@Override
			public void onSessionStarting(CastSession session) {
				Log.d("","");
			}

			@Override
			public void onSessionEnding(CastSession session) {
				Log.d("","");
			}

			@Override
			public void onSessionResuming(CastSession session, String sessionId) {
				Log.d("","");
			}

			@Override
			public void onSessionSuspended(CastSession session, int reason) {
				Log.d("s","s");
			}

			// Stores the session for the rest of the fragment and reports the outcome to the
			// listener passed to setupCastListener; a null session counts as an error.
			private void onApplicationConnected(CastSession castSession) {
				mCastSession = castSession;
				if (null != mCastSession) {
					listner.onSuccess();
				}
				else
				{
					listner.onError();
				}

			}

			// Forgetting the link makes the next connected updatePlayer reload the track on a
			// receiver.
			private void onApplicationDisconnected() {
				mCastLinkUrl = null;
			}
		};

		mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener,
				CastSession.class);
	}


	/**
	 * Refresh without the extra argument; -1 means no value and skips that branch.
	 */
	public void updatePlayer()
	{
		updatePlayer(-1);
	}

	/**
	 * Central redraw of the player from PlayerUtils state; it also reloads the Cast receiver when
	 * the track changed, and restarts the progress timer.
	 */
	public void updatePlayer(int loggedIn_facebook)
	{
		try
		{
			// With no player object nothing is redrawn and the timer is not started.
			if (PlayerUtils.getInstance().getPlayer() == null)
			{
				return;
			}
			
			Content content = PlayerUtils.getInstance().getNowPlayingContent();
			// For example, if the receiver last got link A and now-playing has link B, this is
			// true and B is sent; if both are A it is false and the receiver keeps playing.
			Boolean loadNewSong = content != null && (mCastLinkUrl == null || !mCastLinkUrl.equals(content.getLinkUrl()));

				if (loggedIn_facebook != -1)
				{
					switch(loggedIn_facebook)
					{
					}
			}
			// Loads the track on the receiver only when it differs from the one last sent there.
			if(loadNewSong == true)
			setChromeCastMetadata(content);
			
			// Muting follows the live connection state on every refresh, covering sessions that
			// connected or dropped without a start or end callback here.
			if (mCastSession != null && mCastSession.isConnected())
			{
				PlayerUtils.getInstance().setMute(true);
			}
			else
			{
				PlayerUtils.getInstance().setMute(false);
			}
			// Null content means nothing is queued or playing, which falls to resetPlayerFragment
			// below.
			if(content != null)
			{
				//app Currently Playing
				if (PlayerUtils.getInstance().isLoading())
				{
					control_play.setImageResource(R.drawable.media_loading);
				}
				else
				{
					if (PlayerUtils.getInstance().isPlaying())
					{
						control_play.setImageResource(R.drawable.ic_pause_selectable);
						iv_play.setImageResource(R.drawable.ic_pause_small_player_selectable);
					}
					else
					{
						control_play.setImageResource(R.drawable.ic_play_selectable);
						iv_play.setImageResource(R.drawable.ic_play_small_player_selectable);
					}
				}
				// The bar maximum is the track duration, so progress values from
				// getCurrentPosition fit directly; secondary progress uses the same integer math
				// as updateSeekBar.
				int newSeekPosition = PlayerUtils.getInstance().getDuration();
				int newSecondaryProgress = (newSeekPosition / 100) * PlayerUtils.getInstance().getBufferedPercentage();
				int newProgress = PlayerUtils.getInstance().getCurrentPosition();

				seekBar.setMax(newSeekPosition);
				seekBar.setSecondaryProgress(newSecondaryProgress);
				seekBar.setProgress(newProgress);

				tv_title.setText(content.getTitle().trim());
				tv_artist.setText(content.getArtist().trim());

				if (iv_artwork != null)
				{
					iv_artwork.setVisibility(View.VISIBLE);
				}
				// Remote thumbnails are first swapped for a saved local copy when one exists on
				// disk.
				if (URLUtil.isHttpUrl(content.getThumbnail()) ||
						URLUtil.isHttpsUrl(content.getThumbnail()))
				{
					// Called with the tag "thumb" and the content to get a path for a saved
					// thumbnail; an empty path or a missing file falls back to loading the remote
					// image.
					String offlineThumbPath =  Utils.getOfflineStreamFile("thumb", content);
					if (!TextUtils.isEmpty(offlineThumbPath) && Utils.isFileExists(offlineThumbPath))
					{
						// Rewriting the content's thumbnail to the local path means later
						// refreshes of the same content take the file branch below instead of the
						// URL branch.
						content.setThumbnail(offlineThumbPath);

						BitmapUtils.loadImage(new File(offlineThumbPath), BitmapUtils.NO_PLACE_HOLDER, iv_artwork);
						BitmapUtils.loadImage(new File(offlineThumbPath), BitmapUtils.NO_PLACE_HOLDER, iv_bgCoverPhoto);
						BitmapUtils.loadImage(new File(offlineThumbPath), BitmapUtils.NO_PLACE_HOLDER, iv_coverPhoto);
					}
					else
					{
						
						BitmapUtils.loadImage(content.getThumbnail(), BitmapUtils.NO_PLACE_HOLDER, iv_artwork);
						
						// For radio only the blurred background uses the bundled radio_bg image;
						// the artwork and cover still use the station thumbnail.
						if (PlayerUtils.getInstance().isCurrentStream("radio"))
						{
							BitmapUtils.loadImage(R.drawable.radio_bg, BitmapUtils.NO_PLACE_HOLDER, iv_bgCoverPhoto);
						}
						else
						{
							BitmapUtils.loadImage(content.getThumbnail(), BitmapUtils.NO_PLACE_HOLDER, iv_bgCoverPhoto);
						}
						BitmapUtils.loadImage(content.getThumbnail(), BitmapUtils.NO_PLACE_HOLDER, iv_coverPhoto);
					}
				}
				else
				{
					// Any thumbnail that is not http or https is treated as a file path.
					BitmapUtils.loadImage(new File(content.getThumbnail()), BitmapUtils.NO_PLACE_HOLDER, iv_artwork);
					
					BitmapUtils.loadImage(new File(content.getThumbnail()), BitmapUtils.NO_PLACE_HOLDER, iv_bgCoverPhoto);
					BitmapUtils.loadImage(new File(content.getThumbnail()), BitmapUtils.NO_PLACE_HOLDER, iv_coverPhoto);
				}
				changeButtons();

				// Radio has no duration or seek position, so the time labels and seek bar row are
				// hidden for it and shown again for other streams.
				if (PlayerUtils.getInstance().isCurrentStream("radio"))
				{
					mSongTimeAndSeek.setVisibility(View.GONE);
				}
				else
				{
					mSongTimeAndSeek.setVisibility(View.VISIBLE);
				}
				updateRepeatUI();
				updateShuffleUI();
				updatePlayerQueuePager();

				// The timer is only kept running while the activity is alive; a finishing activity
				// gets it stopped instead.
				if (!((Activity) Constants.context).isFinishing())
				{
					startPlayerTimer();
				}
				else
				{
					stopPlayerTimer();
				}
			}
			else
			{
				//app Currently Stopped
				resetPlayerFragment();
			}
		}
		catch (Exception e)
		{
			// Any failure during the redraw resets the screen to its idle state, which also stops
			// playback if the player reports playing.
			e.printStackTrace();
			resetPlayerFragment();
		}
	}

	@Override
	public void onPause()
	{
		// Stopping the timer while paused avoids posting view updates for a hidden screen;
		// onResume restarts it.
		stopTimer();
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The timer and the back button icon are only restored when a player exists; otherwise the
		// screen stays idle.
		if (PlayerUtils.getInstance().getPlayer() != null)
		{
			startTimer();
			changeButtons();
		}
	}

	/**
	 * Shows the back control as disabled when the queue is on its first song.
	 */
	public void changeButtons()
	{
		try
		{
			if (PlayerUtils.getInstance().isQueueFirstSong())
			{
				control_skip_back.setImageResource(R.drawable.ic_reverse_disabled);
			}
			else
			{
				control_skip_back.setImageResource(R.drawable.ic_reverse_selectable);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Toggles play and pause for the queue, or starts default music when the queue is empty.
	 */
	public void play()
	{
		try
		{
			// A queue length of 0 takes the else branch, which loads default music instead of
			// toggling.
			if (PlayerUtils.getInstance().getQueueLength() != 0)
			{
				if (PlayerUtils.getInstance().isPlaying())
				{
					// The icons change only when pause or play reports success, so a failed call
					// leaves the buttons matching the real state.
					if (PlayerUtils.getInstance().pause())
					{
						if (control_play != null)
						{
							control_play.setImageResource(R.drawable.ic_play_selectable);
						}
						if (iv_play != null)
						{
							iv_play.setImageResource(R.drawable.ic_play_small_player_selectable);
						}
					}
				}
				else
				{
					if (PlayerUtils.getInstance().play())
					{
						if (control_play != null)
						{
							control_play.setImageResource(R.drawable.ic_pause_selectable);
						}
						if (iv_play != null)
						{
							iv_play.setImageResource(R.drawable.ic_pause_small_player_selectable);
						}
					}
				}
			}
			else
			{
				// Play icons are shown at once because playback of the default music has not
				// started yet; a later updatePlayer reflects its actual state.
				if (control_play != null)
				{
					control_play.setImageResource(R.drawable.ic_play_selectable);
				}
				if (iv_play != null)
				{
					iv_play.setImageResource(R.drawable.ic_play_small_player_selectable);
				}
				PlayerUtils.getInstance().addDefaultMusicToPlayer();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Advances the queue, and on its last song asks PlayerUtils to play suggestions with true
	 * instead of skipping.
	 */
	private void skipNext()
	{
		if (PlayerUtils.getInstance().isQueueLastSong())
		{
			PlayerUtils.getInstance().playSuggestions(true);
		}
		else
		{
			PlayerUtils.getInstance().skipNext();
		}

		// After a track change the local mute is set from the Cast connection, so a new track
		// stays silent on the phone while casting.
		if (mCastSession != null && mCastSession.isConnected())
		{
			PlayerUtils.getInstance().setMute(true);
		}
		else
		{
			PlayerUtils.getInstance().setMute(false);
		}
	}

	/**
	 * On the first song nothing is skipped; only the icon is switched to its disabled drawable.
	 */
	private void skipBack()
	{
		try
		{
			if (PlayerUtils.getInstance().isQueueFirstSong())
			{
				control_skip_back.setImageResource(R.drawable.ic_reverse_disabled);
			}
			else
			{
				PlayerUtils.getInstance().skipBack();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Runs even when the skip threw, keeping local mute in line with the Cast connection.
		if (mCastSession != null && mCastSession.isConnected())
		{
			PlayerUtils.getInstance().setMute(true);
		}
		else
		{
			PlayerUtils.getInstance().setMute(false);
		}
	}

	/**
	 * Radio streams have no track order, so shuffle is ignored for them.
	 */
	private void shuffle()
	{
		if (PlayerUtils.getInstance().isCurrentStream("radio"))
		{
			return;
		}
		else
		{
			PlayerUtils.getInstance().shuffle();
			updateShuffleUI();
		}
	}

	private void updateShuffleUI()
	{
		try
		{
			if (PlayerUtils.getInstance().isShuffle())
			{
				control_shuffle.setImageResource(R.drawable.ic_shuffle);
			}
			else
			{
				control_shuffle.setImageResource(R.drawable.ic_shuffle_disable);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Radio ignores repeat; otherwise PlayerUtils advances the repeat mode and the icon is redrawn
	 * from the new state.
	 */
	private void repeat()
	{
		if (PlayerUtils.getInstance().isCurrentStream("radio"))
		{
			return;
		}
		else
		{
			PlayerUtils.getInstance().repeat();
			updateRepeatUI();
		}
	}

	/**
	 * Reads the repeat state as an integer and maps it through
	 * MusicService.RepeatState.fromInteger to pick the icon.
	 */
	private void updateRepeatUI()
	{
		try
		{
			int repeatState = PlayerUtils.getInstance().getRepeatState();
			switch (MusicService.RepeatState.fromInteger(repeatState))
			{
			case ONE:
				control_repeat.setImageResource(R.drawable.ic_repeat_one);
				break;
			case ALL:
				control_repeat.setImageResource(R.drawable.ic_repeat_all);
				break;
			// Any state other than ONE and ALL shows the repeat-off icon.
			default:
				control_repeat.setImageResource(R.drawable.ic_repeat_disable);
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Opens the now-playing queue screen; the flag chooses which Utils.transactFragment overload
	 * is used.
	 */
	private void showPlayerQueue(boolean isSmallPlayer)
	{
		try
		{
			// The player is hidden before the tag check, so tapping the queue while it is already
			// open still collapses the player.
			PlayerUtils.getInstance().hidePlayer();
			// Avoids stacking a second queue screen when one is already current.
			if (Utils.getCurrentFragmentTag().equalsIgnoreCase("NOW_PLAYING"))
			{
				return;
			}
			else
			{
				// The small player path calls the three-argument overload; the full player passes
				// an extra true.
				if (isSmallPlayer)
				Utils.transactFragment(true, R.id.container, NowPlayingFragment.newInstance(), "NOW_PLAYING");
				else
					Utils.transactFragment(true,true, R.id.container, NowPlayingFragment.newInstance(), "NOW_PLAYING");

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows the long-press options popup for the current track; offline mode, radio, and an empty
	 * player all do nothing.
	 */
	private void showMoreOption()
	{
		if (!Utils.isOnline())
		{
			return;
		}
		if (PlayerUtils.getInstance().isCurrentStream("radio"))
		{
			return;
		}
		try
		{
			Content nowPlayingContent = PlayerUtils.getInstance().getNowPlayingContent();
			if (nowPlayingContent != null)
			{
				// The -1 position argument is passed because the popup is opened from the player
				// rather than a list row.
				AppPopups.getInstance().contentLongClick(Constants.context, nowPlayingContent, -1);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Puts the screen into its idle state: stops playback if playing, stops the timer and shows
	 * default titles, artwork and zeroed times.
	 */
	private void resetPlayerFragment()
	{
		try
		{
			// Stop is only requested when playing, so a paused player keeps its queue state.
			if (PlayerUtils.getInstance().isPlaying())
			{
				PlayerUtils.getInstance().stop(true);
			}
			
			stopPlayerTimer();

			if (control_play != null)
			{
				control_play.setImageResource(R.drawable.ic_play_selectable);
			}
			
			if (iv_play != null)
			{
				iv_play.setImageResource(R.drawable.ic_play_small_player_selectable);
			}
			
			if (iv_artwork != null)
			{
				String defaultMusicCoverPhoto = PlayerUtils.getInstance().getFirstCoverFromDefaultMusic();
				
				// Artwork is hidden in offline mode or when there is no default cover; otherwise
				// the first default cover is shown with a placeholder while it loads.
				if (Constants.isOfflineMode || defaultMusicCoverPhoto == null)
				{
					iv_artwork.setVisibility(View.GONE);
				}
				else
				{
					// Same rule as elsewhere: http or https values load as URLs, anything else is
					// read as a local file.
					if (URLUtil.isHttpUrl(defaultMusicCoverPhoto) ||
							URLUtil.isHttpsUrl(defaultMusicCoverPhoto))
					{
						BitmapUtils.loadImage(defaultMusicCoverPhoto, R.drawable.placeholder_music, iv_artwork);
					}
					else
					{
						BitmapUtils.loadImage(new File(defaultMusicCoverPhoto), R.drawable.placeholder_music, iv_artwork);
					}
				}
			}

			if (seekBar != null)
			{
				// A maximum of 100 with zero progress draws an empty bar, unlike resetSeekBar
				// which sets the maximum to 0.
				seekBar.setMax(100);
				seekBar.setSecondaryProgress(0);
				seekBar.setProgress(0);
			}

			if (tv_title != null)
			{
				if (Constants.isOfflineMode)
				{
					tv_title.setText("Play Offline Streams");
				}
				else
				{
					tv_title.setText("Play Top Hits");
				}
			}
			
			if (tv_artist != null)
			{
				tv_artist.setText("musicapp.example");
			}
			
			if (tv_songTitle != null)
			{
				if (Constants.isOfflineMode)
				{
					tv_songTitle.setText("Play Offline Streams");
				}
				else
				{
					tv_songTitle.setText("Play Top Hits");
				}
			}
			
			if (tv_artist_name != null)
			{
				tv_artist_name.setText("musicapp.example");
			}
			
			if (songCurrentTime != null)
			{
				songCurrentTime.setText("0:00");
			}
			
			if (songDuration != null)
			{
				songDuration.setText("0:00");
			}

			if (mSongTimeAndSeek != null)
			{
				mSongTimeAndSeek.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the queue pager after the view exists; it relies on rootView from onCreateView, and a
	 * null root ends in the catch with no pager.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		try
		{
			mAdapter = new PlayerQueuePagerAdapter();
			mPager = (VelocityViewPager) rootView.findViewById(R.id.queuePager);
			mPager.setAdapter(mAdapter);
			// Keeps three pages on each side alive, so nearby queue entries are not reinflated
			// while swiping.
			mPager.setOffscreenPageLimit(3);
			// With clip-to-padding off and a 10 px margin, neighbouring pages stay drawn beside
			// the current one.
			mPager.setClipToPadding(false);
			mPager.setPageMargin(10);
			// Passing false asks for pages to be drawn in normal order; the transformer only
			// changes their alpha.
			mPager.setPageTransformer(false, new PageTransformer());
			// The page listeners only log; selecting a page does not change the playing track,
			// which only a tap on the artwork does.
			mPager.setOnPageChangeListener(new VelocityViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageSelected(int position)
				{
					GarrorioLogUtils.i("QueuePlayer", "onPageSelected: "+position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{
					GarrorioLogUtils.i("QueuePlayer", "onPageScrolled: "+position);
				}

				@Override
				public void onPageScrollStateChanged(int state)
				{
					GarrorioLogUtils.i("QueuePlayer", "onPageScrollStateChanged: "+state);
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Posts the refresh to the UI thread so it can be called from any thread; the adapter check
	 * covers calls before onActivityCreated.
	 */
	public void notifyPlayerQueuePagerAdapterDataSetChanged()
	{
		try
		{
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (mAdapter != null)
					{
						mAdapter.notifyDataSetChanged();
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Scrolls the pager to the queue position with animation; it does nothing before the pager
	 * exists.
	 */
	public void updatePlayerQueuePager()
	{
		if (mPager != null)
		{
			mPager.setCurrentItem(PlayerUtils.getInstance().getQueuePosition(), true);
		}
	}

	/**
	 * Pager adapter showing the songs (and ads) of the player queue.
	 */
	public class PlayerQueuePagerAdapter extends PagerAdapter
	{
		@Override
		public Object instantiateItem(ViewGroup container, final int position)
		{
			View view = null;
			try
			{
				// Each page is built from the queue entry at its position in PlayerUtils, so pages
				// follow the live queue.
				final Content pContent = PlayerUtils.getInstance().getQueueSong(position);
				// A null entry adds no view and returns null, leaving that page blank.
				if (pContent != null)
				{
					GarrorioLogUtils.i("QueuePlayer", "instantiateItem: "+position);
					view = mActivity.getLayoutInflater().inflate(R.layout.fragment_player_page, container, false);
					
					// Ad entries hide the song layout and fill the two native ad views instead;
					// the ad is only set up when both views are found.
					if (pContent.isAd() == 1)
					{
						RelativeLayout content_layout = (RelativeLayout) view.findViewById(R.id.content_layout);
						if (content_layout != null)
						{
							content_layout.setVisibility(View.GONE);
						}
						
						LinearLayout native_facebook_ad_layout = (LinearLayout) view.findViewById(R.id.native_facebook_ad_layout);
						
						NativeAppInstallAdView horizontal_app_install_ad_layout = (NativeAppInstallAdView) view.findViewById(R.id.horizontal_app_install_ad_layout);
						NativeContentAdView horizontal_content_ad_layout = (NativeContentAdView) view.findViewById(R.id.horizontal_content_ad_layout);
						if (horizontal_app_install_ad_layout != null && horizontal_content_ad_layout != null)
						{
							Utils.setAdView(pContent.getType(), horizontal_app_install_ad_layout, horizontal_content_ad_layout);
							AdUtils.getInstance().initAdmobCustomNativeAd(horizontal_app_install_ad_layout, horizontal_content_ad_layout);
						}
					}
					else
					{
						ImageView iv_player_page_artwork = (ImageView) view.findViewById(R.id.iv_player_page_artwork);
						// Tapping the artwork of the current track toggles play and pause; tapping
						// any other page jumps the queue to that position.
						iv_player_page_artwork.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (PlayerUtils.getInstance().isCurrentlyPlayingContent(pContent))
								{
									play();
								}
								else
								{
									PlayerUtils.getInstance().skipTo(position);
								}
							}
						});
						if (URLUtil.isHttpUrl(pContent.getThumbnail()) ||
								URLUtil.isHttpsUrl(pContent.getThumbnail()))
						{
							String offlineThumbPath =  Utils.getOfflineStreamFile("thumb", pContent);
							if (!TextUtils.isEmpty(offlineThumbPath) && Utils.isFileExists(offlineThumbPath))
							{
								// As in updatePlayer, the queue entry's thumbnail is rewritten to
								// the local path, so later builds of this page read the file
								// directly.
								pContent.setThumbnail(offlineThumbPath);

								BitmapUtils.loadImage(new File(offlineThumbPath), R.drawable.placeholder_music, iv_player_page_artwork);
							}
							else
							{
								BitmapUtils.loadImage(pContent.getThumbnail(), R.drawable.placeholder_music, iv_player_page_artwork);
							}
						}
						else
						{
							BitmapUtils.loadImage(new File(pContent.getThumbnail()), R.drawable.placeholder_music, iv_player_page_artwork);
						}

						TextView tv_player_page_title = (TextView) view.findViewById(R.id.tv_player_page_title);
						tv_player_page_title.setText(pContent.getTitle());
						Utils.addMarqueeToTextView(tv_player_page_title);

						TextView tv_player_page_artist = (TextView) view.findViewById(R.id.tv_player_page_artist);
						tv_player_page_artist.setText(pContent.getArtist());
						Utils.addMarqueeToTextView(tv_player_page_artist);
					}
					
					// The inflated view is added here, and the same view is returned as the page
					// key, which isViewFromObject compares by identity.
					container.addView(view);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return view;
		}
		
		/**
		 * Removes the page view handed out by instantiateItem; a null object from a blank page
		 * makes removeView fail, which is caught here.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			try
			{
				container.removeView((View) object);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * The page count is the live queue length; any failure reading it shows zero pages.
		 */
		@Override
		public int getCount()
		{
			try
			{
				return PlayerUtils.getInstance().getQueueLength();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
		
		/**
		 * Each page spans 93% of the pager width, leaving 7% for the next page to show at the
		 * edge.
		 */
		@Override
		public float getPageWidth(int position)
		{
			return 0.93f;
		}
		
		/**
		 * Returning POSITION_NONE for every page makes notifyDataSetChanged rebuild all live
		 * pages, so reordered or removed queue entries are redrawn.
		 */
		@Override
		public int getItemPosition(Object object)
		{
			return PagerAdapter.POSITION_NONE;
		}
	}
	
	/*
	 * Fades the pages of the queue pager by their offset from the current page
	 */
	public class PageTransformer implements VelocityViewPager.PageTransformer
	{
		private static final float MIN_SCALE = 0.90f;
		private static final float MAX_SCALE = 1.0f;
		private static final float MIN_ALPHA = 0.40f;
		private static final float MAX_ALPHA = 1.0f;

		/**
		 * The second argument is taken as a position-like value and shifted by 0.4 before the fade
		 * curve is applied.
		 */
		public void transformPage(View view, float velocity)
		{
			// The shift puts full opacity at 0.4 instead of 0, so fading is centred on that value.
			float offset = velocity - 0.4f;

			if (offset < -1)
			{
				view.setAlpha(MIN_ALPHA);
			}
			else if (offset <= 1)
			{
				float scaleFactor = Math.abs(offset);
				
				// The curve is quadratic: offset 0 gives alpha 1.0, offset 0.5 gives 0.40 + 0.75 *
				// 0.60 = 0.85, and offset 1 gives 0.40, meeting the constant outside the range.
				view.setAlpha(MIN_ALPHA + (1 - scaleFactor * scaleFactor) * (MAX_ALPHA - MIN_ALPHA));
			}
			else
			{
				view.setAlpha(MIN_ALPHA);
			}
		}
	}
	
	/**
	 * Orders page views by how far their centres are from the pager's visible centre.
	 */
	public class ViewComparator implements Comparator<View>
	{
		@Override
		public int compare(View lhs, View rhs)
		{
			// The visible centre is half the pager width plus the scroll offset, in the same
			// content coordinates as each view's X.
			int scrollX = mPager.getWidth() / 2 + mPager.getScrollX();
			float lhsX = lhs.getX();
			float rhsX = rhs.getX();
			int lhsScrollPixels = Math.abs(scrollX - (int) (lhsX + lhs.getWidth() * 0.5f));
			int rhsScrollPixels = Math.abs(scrollX - (int) (rhsX + rhs.getWidth() * 0.5f));

			// Farther views sort first: a view 240 px from centre against one at 0 px gives 0 -
			// 240 = -240, so the centred view comes last.
			return rhsScrollPixels - lhsScrollPixels;
		}
	}
}
