/*
 * Runs audio playback as an Android service around a GarrorioPlayer, driven either by intent
 * actions through onStartCommand or by bound clients through MSBinder and the public wrapper
 * methods. Requests go through the process*Request methods, which check and update the shared
 * State in mState. They also go through playNextSong, which picks the queue item at the playing
 * index (or a random one under shuffle), rebuilds the player for that item's stream type, and
 * posts the foreground notification and remote-control metadata. Player callbacks feed back in:
 * onStateChanged maps player states onto mState and, when playback ends, calls onCompletion, which
 * applies the repeat and shuffle rules and moves on. Audio focus changes pause or resume playback
 * through configAndStartMediaPlayer, while the queue itself lives in the MusicRetriever, with
 * mPlayingIndex kept in range by setPlayingIndex and getPlayingIndex.
 */
package com.garrorio.android.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.webkit.URLUtil;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.metadata.id3.GeobFrame;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.metadata.id3.PrivFrame;
import com.google.android.exoplayer.metadata.id3.TxxxFrame;
import com.google.android.exoplayer.util.Util;
import com.garrorio.android.R;
import com.garrorio.android.activities.SplashActivity;
import com.garrorio.android.events.MusicServiceEvents;
import com.garrorio.android.models.Content;
import com.garrorio.android.player.EventLogger;
import com.garrorio.android.player.SmoothStreamingTestMediaDrmCallback;
import com.garrorio.android.player.WidevineTestMediaDrmCallback;
import com.garrorio.android.player.resources.DashRendererBuilder;
import com.garrorio.android.player.resources.ExtractorRendererBuilder;
import com.garrorio.android.player.resources.HlsRendererBuilder;
import com.garrorio.android.player.resources.SmoothStreamingRendererBuilder;
import com.garrorio.android.player.resources.GarrorioPlayer;
import com.garrorio.android.utils.BitmapUtils;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.GarrorioLogUtils;
import com.garrorio.android.utils.Utils;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Service that handles media playback. This is the Service through which we perform all the media
 * handling in our application.
 */
public class MusicService extends Service implements
		MediaPlayer.OnCompletionListener,
		MusicFocusable,
		PrepareMusicRetrieverTask.MusicRetrieverPreparedListener,
		GarrorioPlayer.Listener,
        GarrorioPlayer.Id3MetadataListener,
        AudioCapabilitiesReceiver.Listener {

	/**
	 * Intent actions dispatched in onStartCommand; the notification buttons built in
	 * generateNotification send REWIND, TOGGLE_PLAYBACK, SKIP and STOP_FORCE, so changing these
	 * strings changes what those buttons trigger.
	 */
	public static final String ACTION_TOGGLE_PLAYBACK = "com.garrorio.android.musicplayer.action.TOGGLE_PLAYBACK";
	public static final String ACTION_PLAY            = "com.garrorio.android.musicplayer.action.PLAY";
	public static final String ACTION_PAUSE           = "com.garrorio.android.musicplayer.action.PAUSE";
    public static final String ACTION_SHUFFLE         = "com.garrorio.android.musicplayer.action.REPEAT";
    public static final String ACTION_REPEAT          = "com.garrorio.android.musicplayer.action.SHUFFLE";
    public static final String ACTION_SKIP            = "com.garrorio.android.musicplayer.action.SKIP";
	public static final String ACTION_REWIND          = "com.garrorio.android.musicplayer.action.REWIND";
	public static final String ACTION_STOP            = "com.garrorio.android.musicplayer.action.STOP";
	public static final String ACTION_STOP_FORCE      = "com.garrorio.android.musicplayer.action.STOP_FORCE";
	public static final String ACTION_INIT            = "com.garrorio.android.musicplayer.action.INIT";
	public static final String ACTION_ADD             = "com.garrorio.android.musicplayer.action.ADD";
	public static final String ACTION_REMOVE          = "com.garrorio.android.musicplayer.action.REMOVE";

    /**
     * Handed to every bound client by onBind; its getService returns this service instance
     * directly, so callers invoke the public methods below on the same object.
     */
    private final IBinder mServiceBinder = new MSBinder();
    /**
     * One id is shared by startForeground, notify and cancel, so each update replaces the single
     * foreground notification rather than adding another.
     */
    private final int NOTIFICATION_ID = 1;

    /**
     * Set true by onBind and onRebind, false by onUnbind.
     */
    private boolean mBounded = false;

    // The tag we put on debug messages
    private static final String TAG = "GarrorioPlayer";

    // volume used while ducking
    private float DUCK_VOLUME = 0.1F;

    // indicates the state our service:
    public enum State{
        /**
         * While mState is Retrieving, play, pause and add requests only set
         * mStartPlayingAfterRetrieve (and for add, mWhatToPlayAfterRetrieve), and
         * onMusicRetrieverPrepared moves the state on to Stopped.
         */
        Retrieving, // the MediaRetriever is retrieving music
        Stopped,	// media player is stopped and not prepared to play
        Preparing,	// media player is preparing...
        /**
         * Playing and Paused are set by onStateChanged from the player's ready state as well as by
         * processPlayRequest and processPauseRequest.
         */
        Playing,	// playback active (media player ready!)
        Paused		// playback paused (media player ready!)
    }


    public enum RepeatState{
        NONE, ONE, ALL;

        /**
         * Integer form reported by getRepeatState: NONE is 0, ONE is 1, ALL is 2.
         */
        public static int toInteger(RepeatState state){
            switch (state){
                case ONE:
                    return 1;
                case ALL:
                    return 2;
                default:
                    return 0;
            }
        }

        /**
         * Inverse of toInteger; any value other than 1 or 2, negatives included, maps to NONE, so
         * fromInteger(toInteger(s)) returns s for every state.
         */
        public static RepeatState fromInteger(int integer){
            switch (integer){
                case 1:
                    return ONE;
                case 2:
                    return ALL;
                default:
                    return NONE;
            }
        }
    }

    /**
     * Sets the player to mute or not
     * @param value True mutes the player, false enables it
     */
    public void mute(Boolean value){
        // No-op while no player exists, for example before the first song or after a stop has
        // released it.
        if(mPlayer != null) mPlayer.setMute(value);
    }

	// if in Retrieving mode, this flag indicates whether we should start playing immediately
	// when we are ready or not.
	private boolean mStartPlayingAfterRetrieve = false;

	// if mStartPlayingAfterRetrieve is true, this variable indicates the content that we should
	// start playing when we are ready.
	private Content mWhatToPlayAfterRetrieve = null;

    /**
     * Focus levels reported through onGainedAudioFocus and onLostAudioFocus; only Focused lets
     * configAndStartMediaPlayer resume playback.
     */
    enum AudioFocus {
        NoFocusNoDuck,		// we don't have audio focus, and can't duck
        NoFocusCanDuck,		// we don't have focus, but can play at a low volume
        // ("ducking")
        Focused			    // we have full audio focus
    }

    /**
     * Starts without focus; onCreate sets it to Focused below FROYO, where no helper exists to
     * request it.
     */
    private AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

	// Title of the song we are currently playing
	private String mSongTitle = null;

	// Artist of the current song playing
	private String mSongArtist;

	// Album art ImageView URI and Bitmap object
	private Uri mAlbumArtURI;
	/**
	 * Cleared to null at the start of each song in playNextSong and set by the image task's
	 * onPostExecute; updateRemoteControls sends whatever it holds, so remote controls show no
	 * artwork until the load completes.
	 */
	private Bitmap mAlbumArt;


	// Our instance of our MusicRetriever, which handles scanning for media and
	// providing titles and URIs as we need.
	private MusicRetriever mRetriever;

	// our RemoteControlClient object, which will use remote control APIs available in
	// SDK level >= 14, if they're available.
    private RemoteControlClientCompat mRemoteControlClientCompat = null;

    /**
     * Registered for media buttons in playNextSong and unregistered in onDestroy; also the
     * explicit target of the remote control client's broadcast intent.
     */
    private ComponentName mMediaButtonReceiverComponent = null;
    private AudioManager mAudioManager = null;

	// our media player
	private GarrorioPlayer mPlayer = null;
	/**
	 * Created with each new player in preparePlayer, with its session started there and ended in
	 * releasePlayer, so one logger session covers one player instance.
	 */
	private EventLogger mEventLogger = null;

	// our AudioFocusHelper object, if it's available (it's available on SDK level >= 8)
	// If not available, this will be null. Always check for null before using!
    private AudioFocusHelper mAudioFocusHelper = null;

	// index of the currently playing item in the queue
	private int mPlayingIndex = 0;

	private boolean isSeeking;

	// indicates if the song is on Shuffle or not
	private boolean mIsShuffle = false;

	// indicates the state our service:
    private State mState = State.Stopped;

	// did we have audio focus before we lost it because of a temporary audio interruption?
	private boolean mLostFocusCalled = false;

	// Wifi Lock that we hold when streaming files from the internet, in order to prevent the
	// device from shutting off the Wifi radio
	private WifiManager.WifiLock mWifiLock;

	// Notification shown when we are playing on the foreground mode
	private Notification mNotification;

	// Notification manager used to update our notifications
	private NotificationManager mNotificationManager;

	/**
	 * Replaced with fresh RemoteViews by each generateNotification call; play, pause and the album
	 * art task mutate these and then re-post mNotification, which holds the same instances.
	 */
	private RemoteViews mNotificationView, mNotificationBigView;

	/**
	 * Stream type of the current item, copied from getStreamType in playNextSong before the player
	 * is built; getRendererBuilder maps 0 to DASH, 1 to Smooth Streaming, 2 to HLS and 3 to the
	 * extractor builder, and throws for anything else. The starting value 3 selects the extractor
	 * builder.
	 */
	private int mContentType = 3;

	// async task used to load the song's Album Art
	private AsyncTask<Void, Void, Bitmap> mImageTask = null;

	/**
	 * Makes sure the media player exists. This will create the media player
	 * if needed, or release and recreate the existing media player if one already exists.
	 */
    void createMediaPlayerIfNeeded() {
        // Both branches end in preparePlayer(true): an existing player is released first, so each
        // call builds a new instance from the current mContentType and mPlayingItem, set to start
        // as soon as it is ready. Failures are only logged, which can leave mPlayer null.
        try {
            if (mPlayer == null) {
                preparePlayer(true);
            } else {
                releasePlayer();
                preparePlayer(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up in a fixed order: the audio capabilities receiver, then a player from
     * getRendererBuilder with this service and a fresh EventLogger attached as listeners, then
     * prepare. A new player sets mPlayerNeedsPrepare, so prepare runs once for each instance.
     */
    private void preparePlayer(boolean playWhenReady) {
        try {
            // Created only when absent; releasePlayer nulls it, so each new player gets a freshly
            // registered receiver.
            if ( mAudioCapabilitiesReceiver == null) {
                mAudioCapabilitiesReceiver = new AudioCapabilitiesReceiver(this, this);
                mAudioCapabilitiesReceiver.register();
            }

            if (mPlayer == null) {
                // getRendererBuilder reads mContentType and mPlayingItem, so both must already
                // describe the item to play before this line runs; a failure there surfaces as an
                // IllegalStateException caught below.
                mPlayer = new GarrorioPlayer(getRendererBuilder());
                mPlayer.addListener(this);
                mPlayer.setMetadataListener(this);
                mPlayerNeedsPrepare = true;
                mEventLogger = new EventLogger();
                mEventLogger.startSession();
                mPlayer.addListener(mEventLogger);
                mPlayer.setInfoListener(mEventLogger);
                mPlayer.setInternalErrorListener(mEventLogger);
                // The player fragment's timer starts only when a new player is created here;
                // relaxResources and onError stop it.
                PlayerUtils.getInstance().getPlayerFragment().startPlayerTimer();
            }
            if (mPlayerNeedsPrepare) {
                mPlayer.prepare();
                mPlayerNeedsPrepare = false;
            }

            // Marks the player as running with no visible surface; onAudioCapabilitiesChanged
            // reads and restores this value when it rebuilds the player.
            mPlayer.setBackgrounded(true);
            mPlayer.setPlayWhenReady(playWhenReady);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down in the reverse order of preparePlayer: receiver, then player, then logger
     * session. preparePlayer creates the receiver before the player, so a non-null player means
     * the receiver is set here. Nulling mPlayer makes the player-based getters return 0 and lets
     * the next preparePlayer build a new instance.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            mAudioCapabilitiesReceiver.unregister();
            mAudioCapabilitiesReceiver = null;
            mPlayer.release();
            mPlayer = null;
            mEventLogger.endSession();
            mEventLogger = null;
        }
    }

    @Override
	public void onCreate() {

        // Only creates helpers here; the player, notification and remote control client are built
        // later by playNextSong. An exception part-way leaves the remaining fields null and is
        // only logged.
        try {
            GarrorioLogUtils.i(TAG, "debug: Creating Service");

            // Create the Wifi lock (this does not acquire the lock, this just creates it)
            mWifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
                    .createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");

            mNotificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            mAudioManager = (AudioManager)
                    getSystemService(Context.AUDIO_SERVICE);

            // Create the retriever
            mRetriever = new MusicRetriever(getContentResolver());
            // if we are in a version which supports media  focus, let's get it!
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
                // AudioFocusHelper calls back into onGainedAudioFocus and onLostAudioFocus on this
                // service.
                mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
            }
            else{
                mAudioFocus = AudioFocus.Focused;
            }

            // Used both to register for media buttons and as the target of the remote control
            // client's pending intent.
            mMediaButtonReceiverComponent = new ComponentName(this, MusicIntentReceiver.class);

            mAlbumArt = null;

        }catch (Exception e){
            e.printStackTrace();
        }
	}

	@Override
	public void onDestroy() {
		GarrorioLogUtils.i(TAG, "debug: Destroying Service");
		mState = State.Stopped;

        // service is being killed, so make sure we release our resources
        relaxResources(true, true);
        // giveUpAudioFocus only changes mAudioFocus when the helper reports the focus was
        // abandoned.
        giveUpAudioFocus();

        try {
            // A client exists only once playNextSong has started a song, and the media button
            // receiver is registered on that same path, so both are unregistered together.
            if (mRemoteControlClientCompat != null) {
                RemoteControlHelper.unregisterRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
                MediaButtonHelper.unregisterMediaButtonEventReceiverCompat(mAudioManager,
                        mMediaButtonReceiverComponent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onRebind(Intent intent) {
		GarrorioLogUtils.d(TAG, "debug: onRebind Service");
		mBounded = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		GarrorioLogUtils.d(TAG, "debug: onBind Service");
		mBounded = true;
		return mServiceBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		GarrorioLogUtils.d(TAG, "debug: onUnbind Service");
		mBounded = false;
		// onUnbind runs once every client has disconnected, so stopSelf here ends the service and
		// onDestroy then releases the player, focus and notification, even if music was playing.
		stopSelf();
		return super.onUnbind(intent);
	}

	@Override
	public void onLowMemory() {
		GarrorioLogUtils.d(TAG, "debug: onLowMemory Service");
	}

	@Override
	public void onTaskRemoved(Intent rootIntent){
		GarrorioLogUtils.d(TAG, "debug: onTaskRemoved Service");
	}

	/**
	 * Called when we receive an Intent. When we receive an intent sent to us via startService(),
	 * this is the method that gets called. So here we react appropriately depending on the
	 * Intent's action, which specifies what is being requested of us.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		GarrorioLogUtils.d(TAG, "debug: onStartCommand Service");
		try {
			// Dispatches on the action string; any exception thrown by a handler is only logged
			// and the service still returns START_STICKY.
			switch (intent.getAction()) {
				case ACTION_TOGGLE_PLAYBACK:        processTogglePlaybackRequest(); break; // Play / Pause
				case ACTION_PLAY:                   processPlayRequest(); break;
				case ACTION_PAUSE:                  processPauseRequest(); break;
				case ACTION_SKIP:                   processSkipRequest(); break;
				case ACTION_STOP:                   processStopRequest(); break;
				// STOP_FORCE, sent by the notification's close button, stops from any state, while
				// plain STOP only acts when Playing or Paused.
				case ACTION_STOP_FORCE:             processStopRequest(true); break;
				case ACTION_REWIND:                 processRewindRequest(); break;
				case ACTION_ADD:                    processAddRequest(null); break;
				case ACTION_SHUFFLE:                processShuffleRequest(); break;
				case ACTION_REPEAT:                 processRepeatRequest(); break;
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// Ask the system to restart the service if it gets killed.
		return START_STICKY;
	}

	void processTogglePlaybackRequest(){
		// Only Paused and Stopped count as not playing; Preparing, Playing and Retrieving all take
		// the pause path, which for Retrieving cancels a pending start.
		if (mState == State.Paused || mState == State.Stopped) {
			processPlayRequest();
		}
		else {
			processPauseRequest();
		}
	}

	/**
	 * Returns false only while retrieving or on an exception. From Stopped it starts the song at
	 * the playing index via playNextSong; from Paused, or whenever the player is not set to play,
	 * it resumes the existing player and shows the pause icon. Preparing with play-when-ready
	 * already set only updates the remote control state.
	 */
	boolean processPlayRequest(){
        try {
            if (mState == State.Retrieving) {
                // If we are still retrieving media, just set the flag to start playing when we're
                // ready
                mWhatToPlayAfterRetrieve = null;
                mStartPlayingAfterRetrieve = true;
                return false;
            }

            // Focus is requested before playback starts; if the helper refuses, mAudioFocus keeps
            // its old value and playback still proceeds.
            tryToGetAudioFocus();

            if (mState == State.Stopped) {
                // If we're stopped, just go ahead to the next song and start playing
                playNextSong(false);
            } else {
                // This branch dereferences mPlayer and the notification views; if either is
                // missing the exception is caught and false returned.
                if (mState == State.Paused || !mPlayer.getPlayWhenReady()) {
                    mState = State.Playing;
                    mPlayer.setPlayWhenReady(true);

                    mNotificationView.setImageViewResource(R.id.play_pause_button, R.drawable.bt_pause);
                    mNotificationBigView.setImageViewResource(R.id.play_pause_button, R.drawable.bt_pause);
                    updateNotification(false);
                }
            }

            if (mRemoteControlClientCompat != null)
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
	}

	/**
	 * Only Playing is actually paused; other states past the Retrieving check leave the player
	 * alone but still report PLAYSTATE_PAUSED. Clearing play-when-ready keeps the prepared player
	 * and its position, so processPlayRequest can resume without rebuilding it.
	 */
	boolean processPauseRequest() {
        try {
            if (mState == State.Retrieving) {
                // If we are still retrieving media, clear the flag to start playing when we're
                // ready
                mStartPlayingAfterRetrieve = false;
                return false;
            }

            if (mState == State.Playing) {
                // Pause media player
                mState = State.Paused;
                mPlayer.setPlayWhenReady(false);

                // Just replace the Foreground notification with a new one that contains the play icon
                mNotificationView.setImageViewResource(R.id.play_pause_button, R.drawable.bt_play);
                mNotificationBigView.setImageViewResource(R.id.play_pause_button, R.drawable.bt_play);
                updateNotification(false);
            }

            if (mRemoteControlClientCompat != null)
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);

            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
	}

	/**
	 * Request to go back to the previous song in the queue. */
	void processRewindRequest(){
		// Steps the index back and tries to play, for example from index 2 to 1; setPlayingIndex
		// turns -1 into 0. If playNextSong refuses, the index is stepped forward again; requests
		// during Preparing or Retrieving are ignored.
		if (mState == State.Playing || mState == State.Paused || mState == State.Stopped) {
			tryToGetAudioFocus(); // Just in case we lost focus while being paused
			setPlayingIndex(getPlayingIndex() -1);
			if(!playNextSong(false)){
				setPlayingIndex(getPlayingIndex() + 1);
			}
		}
	}

	/**
	 * Request to skip to the next song. */
	void processSkipRequest() {
		// With three items, index 2 becomes 3, which setPlayingIndex wraps to 0, so skipping past
		// the end plays the first item. Under shuffle playNextSong picks its own random index,
		// overriding this step.
		if (mState == State.Playing || mState == State.Paused || mState == State.Stopped) {
			tryToGetAudioFocus(); // Just in case we lost focus while being paused
			setPlayingIndex(getPlayingIndex() + 1);
			if(!playNextSong(false)){
				setPlayingIndex(getPlayingIndex() -1);
			}
		}
	}

	boolean processStopRequest(){
		return processStopRequest(false);
	}

	/**
	 * Without force only Playing and Paused stop, returning false otherwise; force also stops from
	 * Stopped, Preparing and Retrieving, which playNextSong relies on after a failure. Stopping
	 * releases the player, notification and Wi-Fi lock, so the next play request rebuilds the
	 * player from Stopped.
	 */
	boolean processStopRequest(boolean force) {
        try {
            if (mState == State.Playing || mState == State.Paused || force) {
                mState = State.Stopped;
                // Let go of all resources...
                relaxResources(true, true);
                giveUpAudioFocus();
            } else {
                return false;
            }

            if (mRemoteControlClientCompat != null)
                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);

            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
	}

	/**
	 * Loads album art for mAlbumArtURI off the main thread and pushes it into the notification and
	 * remote controls when it arrives. A task still running for an earlier song is cancelled
	 * first; a cancelled AsyncTask gets onCancelled instead of onPostExecute, so a late result for
	 * the earlier song cannot overwrite the new one.
	 */
	void processImageRequest() {
        try {
            if(mImageTask != null){
                mImageTask.cancel(true);
                mImageTask = null;
            }

            try {
                mImageTask = new AsyncTask<Void, Void, Bitmap>() {

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        if (isCancelled()) {
                            return null;
                        }

                        Bitmap tempBitmap = null;
                        try {

                            BitmapFactory.Options opts = BitmapUtils.getBitmapOptions();
                            // http URLs are fetched directly and https ones only when
                            // Utils.isOnline reports a connection; anything else, including https
                            // while offline, is decoded as a local file path.
                            if (URLUtil.isHttpUrl(mAlbumArtURI.toString()) ||
                                    (URLUtil.isHttpsUrl(mAlbumArtURI.toString()) && Utils.isOnline())) {

                                URL url = new URL(mAlbumArtURI.toString());
                                InputStream in = (InputStream) url.getContent();
                                try {
                                    tempBitmap = BitmapFactory.decodeStream(in, null, opts);
                                } finally {
                                    // Closing in finally releases the connection stream even when
                                    // decoding throws.
                                    in.close();
                                }

                            } else {
                                tempBitmap = BitmapFactory.decodeFile(mAlbumArtURI.toString(), opts);
                            }
                            // If decoding yields null, createBitmap throws and the catch below
                            // makes the result null, so onPostExecute keeps the placeholder.
                            tempBitmap = Bitmap.createBitmap(tempBitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            tempBitmap = null;
                        }

                        return tempBitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);

                        // Runs on the main thread; a null result leaves mAlbumArt null and the
                        // placeholder set by generateNotification in place.
                        if (result != null) {
                            try {
                                mAlbumArt = result;
                                mNotificationView.setImageViewBitmap(R.id.notification_image, result);
                                mNotificationBigView.setImageViewBitmap(R.id.notification_image, result);
                                updateNotification(false);
                                // Re-sends metadata so the remote control client gets the artwork
                                // along with title and artist.
                                updateRemoteControls();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // Runs on the shared thread pool rather than the serial default executor, so a
                // slow download does not queue behind other AsyncTasks.
                mImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } catch (Exception e) {
                e.printStackTrace();
                mAlbumArt = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * Releases resources used by the service for playback. This includes the "foreground service"
	 * status and notification, the Wifi lock and possibly the MediaPlayer.
	 *
	 * @param releaseMediaPlayer Indicates whether the Media Player should also be released or not
	 */
	 void relaxResources(boolean releaseMediaPlayer, boolean stopForegroundNotification) {

		// stop being a foreground service
        try {
            // stopForeground(true) removes the foreground notification; the extra cancel also
            // clears one posted through notify. playNextSong passes false so the notification
            // stays up across a song change.
            if (stopForegroundNotification) {
                stopForeground(true);
                if (mNotificationManager != null)
                    mNotificationManager.cancel(NOTIFICATION_ID);
            }

            // stop and release the Media Player, if it's available
            if (releaseMediaPlayer && mPlayer != null) {
                // Afterwards mPlayer is null, so getCurrentPosition, getDuration and getBuffering
                // report 0 until a new player is built.
                releasePlayer();
            }

            // we can also release the Wifi lock, if we're holding it
            if (mWifiLock.isHeld()) mWifiLock.release();


            // The fragment is refreshed on every call, including song changes from playNextSong,
            // which also stop the fragment's timer here until preparePlayer starts it again.
            PlayerUtils.getInstance().getPlayerFragment().updatePlayer();
            PlayerUtils.getInstance().getPlayerFragment().resetSeekBarAndTime();
            PlayerUtils.getInstance().getPlayerFragment().stopPlayerTimer();
        }catch (Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * Marks focus as lost only when it was held and the helper confirms it was abandoned; with no
	 * helper, the Focused value set in onCreate is kept.
	 */
	void giveUpAudioFocus() {
        try {
            if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus())
                mAudioFocus = AudioFocus.NoFocusNoDuck;
        }catch (Exception e){
            e.printStackTrace();
        }
	}

    /**
     * Applies the current focus level to playback: both NoFocus values pause and only Focused
     * resumes. The focus callbacks guard their calls with mLostFocusCalled, so a resume only
     * follows a pause caused by focus loss.
     */
    void configAndStartMediaPlayer() {
        try {
            if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
                // If we don't have audio focus and can't duck, we have to pause.
                processPauseRequest();
                return;
            } else if (mAudioFocus == AudioFocus.NoFocusCanDuck) {
                // Even if we could duck, playback is paused.
                processPauseRequest();
            } else {
                processPlayRequest();

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Requests the adding of a content on current selected playlist
     *
     * @param content The content item to be added
     */
    int processAddRequest(Content content) {
        // If we're in retrieving mode, the playlist is not ready yet to be added
        try {
            // Returns the last queue index after the add, size minus one, which play(Content)
            // hands to skipTo; a queue of 4 items becomes 5 and 4 is returned. While Retrieving
            // the content is only remembered and 0 returned.
            if (mState == State.Retrieving) {
                this.mWhatToPlayAfterRetrieve = content;
                mStartPlayingAfterRetrieve = true;
                return 0;
            }

            // If we're in playing state it can be added
            if (mState == State.Playing || mState == State.Paused || mState == State.Stopped) {
                tryToGetAudioFocus(); // Just in case we lost focus while being paused
                mRetriever.addItem(content);
                return mRetriever.getQueueSize() - 1;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Requests focus only when not already Focused and a helper exists; a refused request leaves
     * mAudioFocus unchanged and callers carry on regardless.
     */
    void tryToGetAudioFocus() {
        try {
            if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null
                    && mAudioFocusHelper.requestFocus())
                mAudioFocus = AudioFocus.Focused;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

	/**
	 * Called when media player is done playing current song.
	 */
	@Override
	public void onCompletion(MediaPlayer player) {

        // Called with null from onStateChanged when the player ends, so the MediaPlayer argument
        // is not read. mPlayingItem must be set for the credit logging; a null item throws into
        // the catch and no next song starts.
        try {
            if (!PlayerUtils.getInstance().isCurrentStream("radio")) {
                // Update song plays count
                NetworkUtils.getInstance().userCreditsLogs("stream_song", mPlayingItem.getId(), mPlayingItem.getTitle());
                NetworkUtils.getInstance().aryCreditsLogs("stream_song", mPlayingItem.getId(), mPlayingItem.getTitle());
            }

            // Seek bar and player view are reset before the next song is chosen, including the
            // path that stops at the end of the queue.
            PlayerUtils.getInstance().getPlayerFragment().resetSeekBarAndTime();
            PlayerUtils.getInstance().getPlayerFragment().updatePlayer();

            // The media player finished playing the current song, so we go ahead and start the next.
            switch (mRepeatState) {
                // ONE replays the same index; playNextSong's shuffle branch is skipped under ONE
                // and mState is already Stopped from onStateChanged, so its same-item check does
                // not block the replay.
                case ONE:
                    setPlayingIndex(getPlayingIndex());
                    break;
                case ALL:
                    // ALL wraps: with 5 items, finishing index 4 gives 4 + 1 >= 5, so the queue
                    // restarts at 0.
                    if ((getPlayingIndex() + 1) >= mRetriever.getQueueSize()) {
                        setPlayingIndex(0);
                    } else {
                        setPlayingIndex(getPlayingIndex() + 1);
                    }
                    break;
                default:
                    // With repeat off and shuffle on, the index is not advanced because
                    // playNextSong picks a random item itself.
                    if (!mIsShuffle) {
                        // At the end of the queue with repeat and shuffle off, an event asks
                        // subscribers to play suggestions and this method returns without calling
                        // playNextSong.
                        if (PlayerUtils.getInstance().isQueueLastSong()) {
                            MusicServiceEvents events = new MusicServiceEvents();
                            events.setPlaySuggestions(true);
                            EventBus.getDefault().post(events);
                            return;
                        }

                        setPlayingIndex(getPlayingIndex() + 1);
                    }
            }

            // Skip to next one
            playNextSong(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	}

	/**
	 * Updates the notification. */
	void updateNotification(boolean makeNew) {

		try {
			// makeNew builds a fresh notification and starts a new album art load; otherwise the
			// existing mNotification is re-posted so edits to its RemoteViews become visible,
			// which needs generateNotification to have run first.
			if (makeNew) {
				Notification notif = generateNotification();
				mNotificationManager.notify(NOTIFICATION_ID, notif);
			} else {
				mNotificationManager.notify(NOTIFICATION_ID, mNotification); // update the notification
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/** Helper function that configures the remote control (for use on phones with API level >= 14) */
	void updateRemoteControls() {
		try {
			// A null remote control client is caught and logged here, so calling this before
			// playNextSong has created the client has no effect.
			mRemoteControlClientCompat.editMetadata(true)
					.putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, mSongArtist)
					.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, mSongTitle)
					.putBitmap(RemoteControlClientCompat.MetadataEditorCompat.METADATA_KEY_ARTWORK, mAlbumArt)
					.apply();
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	void setUpAsForeground() {
		// Building a new notification also replaces the RemoteViews fields and starts the album
		// art load before the service is promoted to the foreground.
		Notification notification = generateNotification();
		startForeground(NOTIFICATION_ID, notification);
	}

	/**
	 * Called by AudioFocusHelper when it receives focus.
	 */
	@Override
	public void onGainedAudioFocus(){
        try {
            mAudioFocus = AudioFocus.Focused;

            // Resumes only when the last focus loss paused playback and the player is still not
            // set to play, so a pause requested through processPauseRequest is not undone by
            // regaining focus.
            if (mPlayer != null && !mPlayer.getPlayWhenReady() && mLostFocusCalled) {
                mLostFocusCalled = false;
                configAndStartMediaPlayer();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * Called by AudioFocusHelper when it loses focus.
	 */
	@Override
	public void onLostAudioFocus(boolean canDuck) {
        try {
            mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

            // pause media player with new focus settings
            if (mPlayer != null && mPlayer.getPlayWhenReady()) {
                mLostFocusCalled = true;
                configAndStartMediaPlayer();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * Called when MediaRetriever is ready.
	 */
	@Override
	public void onMusicRetrieverPrepared() {
        // Leaves Retrieving for Stopped before playing, since playNextSong and later requests all
        // branch on mState.
        try {
            // Done retrieving!
            mState = State.Stopped;

            // If the flag indicates we should start playing after retrieving, let's do that now.
            if (mStartPlayingAfterRetrieve) {
                tryToGetAudioFocus();
                playNextSong(false);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * Plays the item at the current playing index, or a random one when shuffle is on.
	 */
    boolean playNextSong(boolean gauging_play){
        // Returns true only when a new item was set up on a freshly built player; skipTo,
        // processSkipRequest and processRewindRequest undo their index change on false. On any
        // exception the position is reset to 0 and a forced stop releases everything.
        Content item;

        try {
            // Shuffle redraws random indices while the retriever returns the object already
            // playing, unless the queue holds one item, where the current item is accepted. Repeat
            // ONE bypasses shuffle so the same index replays.
            if (Boolean.valueOf(mIsShuffle) && mRepeatState != RepeatState.ONE) {
                int randomValue;
                do {
                    randomValue = mRetriever.getRandomItem();
                    item = mRetriever.getItem(randomValue);
                } while (mPlayingItem == item && mRetriever.getQueueSize() > 1);
                setPlayingIndex(randomValue);
            } else {
                item = mRetriever.getItem(getPlayingIndex());
            }

            // An empty queue or missing item lands here: the user is told there is no music and
            // playback is force-stopped.
            if (item == null) {
                mPlayingItem = null;
                setPlayingIndex(0);
                Toast.makeText(this, getString(R.string.no_music), Toast.LENGTH_LONG).show();
                processStopRequest(true);
                return false;
            }

            if(Boolean.valueOf(true)){
                // Ads are skipped
                if (item.isAd() == 1) {
                    processSkipRequest();
                    return false;
                }

                // If the next song is the same one that is already on
                if (mState == State.Playing  && mPlayingItem == item) {
                    return false;
                }

                // The old player is released but the notification is kept, so the foreground
                // notification stays up across the change until setUpAsForeground below replaces
                // it.
                mState = State.Stopped;
                // Give up all resources
                relaxResources(true, false);

                // Annotate the next song
                mPlayingItem = item;
                String url = mPlayingItem.getLinkUrl();
                // Only http: and https: links take the Wi-Fi lock further down; other links
                // release it.
                boolean isStreaming = url.startsWith("http:") || url.startsWith("https:");
                // mPlayingItem and mContentType must be set before createMediaPlayerIfNeeded,
                // because getRendererBuilder reads the stream type and link URL while building the
                // new player.
                mContentType = mPlayingItem.getStreamType();

                // Prepare MediaPlayer
                createMediaPlayerIfNeeded();

                // Load data
                mAlbumArt = null;
                // Title, artist and art URI must be set before setUpAsForeground, which writes
                // them into the notification and starts the album art load from mAlbumArtURI.
                mSongTitle = mPlayingItem.getTitle();
                mSongArtist = mPlayingItem.getArtist();
                mAlbumArtURI = Uri.parse(mPlayingItem.getThumbnail());
                Utils.publishGoogleAnalyticsEvent("song","play",mSongTitle);

                // Stays Preparing until the player reports ready, when onStateChanged switches it
                // to Playing or Paused.
                mState = State.Preparing;
                setUpAsForeground();

                // Register control buttons
                MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);

                // Use the remote control APIs (if available) to set the playback state
                if (mRemoteControlClientCompat == null) {

                    // The remote control client is created once and reused for later songs;
                    // onDestroy unregisters it.
                    Intent mediaButtonIntent = MusicServiceUtils.getIntent(this, Intent.ACTION_MEDIA_BUTTON);
                    mediaButtonIntent.setComponent(mMediaButtonReceiverComponent);

                    // Create a new RemoteControlClient object that it's going to be used for
                    // transport control
                    mRemoteControlClientCompat = new RemoteControlClientCompat(
                            PendingIntent.getBroadcast(this,
                                    0, mediaButtonIntent,  PendingIntent.FLAG_UPDATE_CURRENT));

                    RemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);

                }

                mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);


                // Previous and next follow the position: index 0 gets no previous, the last index
                // gets no next, and any other index gets both. With a one-item queue index 0
                // matches the first branch, so next is still offered.
                if (getPlayingIndex() ==  0) {
                    mRemoteControlClientCompat.setTransportControlFlags(
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP
                                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                                    | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
                } else if (getPlayingIndex() ==  mRetriever.getQueueSize() - 1) {
                    mRemoteControlClientCompat.setTransportControlFlags(
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP
                                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                                    | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE);
                } else {
                    mRemoteControlClientCompat.setTransportControlFlags(
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP
                                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                                    | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                                    | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                                    | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
                }

                // Sends the new title and artist; mAlbumArt is null at this point and is sent
                // again when the image task finishes.
                updateRemoteControls();

                mNotificationView.setImageViewResource(R.id.play_pause_button, R.drawable.bt_pause);
                mNotificationBigView.setImageViewResource(R.id.play_pause_button, R.drawable.bt_pause);
                updateNotification(false);

                // Streaming keeps the Wi-Fi radio on with the lock; local playback releases a lock
                // left from an earlier streamed song.
                if (isStreaming) {
                    mWifiLock.acquire();
                } else {
                    if (mWifiLock.isHeld()) {
                        mWifiLock.release();
                    }
                }

                // Increment the count of times this song has been played
                if (!PlayerUtils.getInstance().isCurrentStream("radio")) {
                    NetworkUtils.getInstance().incrementCounter(mPlayingItem.getId(), "song");
                }

                return true; // No exception or error
            }
            return false;

        }catch (Exception e){
            // A failure while switching songs drops the current item, resets the position to 0 and
            // force-stops, so the service ends Stopped with no player.
            mPlayingItem = null;
            setPlayingIndex(0);
            processStopRequest(true);
            GarrorioLogUtils.e("MusicService","IOException playing next song: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    boolean processShuffleRequest(){

        try{

            // Only flips the flag; the next playNextSong call reads it, so the current song is
            // unaffected.
            mIsShuffle = !mIsShuffle;
            return true;

        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    boolean processRepeatRequest(){

        try{

            // Cycles NONE to ONE to ALL and back to NONE; getRepeatState reports the result as 0,
            // 1 or 2.
            switch (mRepeatState){
                case ONE:
                    mRepeatState = RepeatState.ALL;
                    break;
                case ALL:
                    mRepeatState = RepeatState.NONE;
                    break;
                case NONE:
                    mRepeatState = RepeatState.ONE;
                    break;
                default:
            }

            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

	/** Returns the notification. */
	private Notification generateNotification() {

        try {
            // New RemoteViews replace the fields on every call, so icon changes made to older
            // views are not carried over; playNextSong sets the pause icon after building.
            mNotificationView = new RemoteViews(getPackageName(), R.layout.notification_bar);
            mNotificationBigView = new RemoteViews(getPackageName(), R.layout.notification_extended_bar);

            // The PendingIntent to launch our activity if the user selects this notify
            Intent callerActivityIntent = new Intent(getApplicationContext(), SplashActivity.class);
            callerActivityIntent.putExtra("showPlayer", true);
            // Request codes come from the current time cast to int; FLAG_UPDATE_CURRENT updates
            // the extras of a matching pending intent rather than creating another.
            PendingIntent pendingFrontIntent = PendingIntent.getActivity(
                    getApplicationContext(),
                    (int) System.currentTimeMillis(),
                    callerActivityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Bind playing handlers

            // Previous button
            Intent rewIntent = MusicServiceUtils.getIntent(this,
                    MusicService.ACTION_REWIND);
            PendingIntent rewPending = PendingIntent.getService(
                    getApplicationContext(),
                    (int) System.currentTimeMillis(),
                    rewIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Each button is wired on both the compact and expanded views so they behave the same.
            mNotificationView.setOnClickPendingIntent(R.id.back_button, rewPending);
            mNotificationBigView.setOnClickPendingIntent(R.id.back_button, rewPending);
            // Play / Pause button
            Intent playbackIntent = MusicServiceUtils.getIntent(this,
                    MusicService.ACTION_TOGGLE_PLAYBACK);
            PendingIntent playbackPending = PendingIntent.getService(
                    getApplicationContext(),
                    (int) System.currentTimeMillis(),
                    playbackIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mNotificationView.setOnClickPendingIntent(R.id.play_pause_button, playbackPending);
            mNotificationBigView.setOnClickPendingIntent(R.id.play_pause_button, playbackPending);
            // Forward button
            Intent skipIntent = MusicServiceUtils.getIntent(this,
                    MusicService.ACTION_SKIP);
            PendingIntent skipPending = PendingIntent.getService(
                    getApplicationContext(),
                    (int) System.currentTimeMillis(),
                    skipIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mNotificationView.setOnClickPendingIntent(R.id.skip_button, skipPending);
            mNotificationBigView.setOnClickPendingIntent(R.id.skip_button, skipPending);
            // Close Button
            Intent closeIntent = MusicServiceUtils.getIntent(this,
                    MusicService.ACTION_STOP_FORCE);
            // Close sends STOP_FORCE, so it stops playback even when the service is not Playing or
            // Paused.
            PendingIntent closePending = PendingIntent.getService(
                    getApplicationContext(),
                    (int) System.currentTimeMillis(),
                    closeIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mNotificationView.setOnClickPendingIntent(R.id.cancel_button, closePending);
            mNotificationBigView.setOnClickPendingIntent(R.id.cancel_button, closePending);

            // Set Song Title and Artist
            mNotificationView.setTextViewText(R.id.notification_title, mSongTitle);
            mNotificationBigView.setTextViewText(R.id.notification_title, mSongTitle);
            mNotificationView.setTextViewText(R.id.notification_text, mSongArtist);
            mNotificationBigView.setTextViewText(R.id.notification_text, mSongArtist);

            // Placeholder image until the album art is loaded
            mNotificationView.setImageViewBitmap(R.id.notification_image, BitmapFactory.decodeResource(getResources(), R.drawable.music_placeholder));
            mNotificationBigView.setImageViewBitmap(R.id.notification_image, BitmapFactory.decodeResource(getResources(), R.drawable.music_placeholder));
            // The load starts before mNotification is built; its result is applied in
            // onPostExecute on the main thread, which re-posts mNotification.
            processImageRequest();

            // Building and preparing the notification
            mNotification = new Notification.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.ic_notification)
                    .setWhen(System.currentTimeMillis())
                    .setContent(mNotificationView)
                    .setContentIntent(pendingFrontIntent)
                    .setOngoing(true)
                    .build();

            // The expanded layout is attached through the bigContentView field after build.
            mNotification.bigContentView = mNotificationBigView;

            // Returns the same object kept in mNotification, which updateNotification(false)
            // re-posts later.
            return mNotification;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
	}

    /**
     * Clamps on read: a stored index outside 0..size-1 is rewritten as 0 before being returned, so
     * an empty queue gives 0 and a stored 7 in a five-item queue becomes 0. Retriever errors also
     * yield 0.
     */
    int getPlayingIndex(){
        try {

            if(mPlayingIndex < 0 || mPlayingIndex >= mRetriever.getQueueSize()){
                mPlayingIndex = 0;
            }
            return mPlayingIndex;

        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }

    }

    /**
     * Normalises on write only the two one-step overruns: -1 and the queue size both become 0, so
     * 5 in a five-item queue wraps to 0. Larger values are stored as given and clamped by
     * getPlayingIndex when read.
     */
    void setPlayingIndex(int playingIndex){

        try{
            mPlayingIndex = playingIndex;

            if(mPlayingIndex < 0 || mPlayingIndex == mRetriever.getQueueSize()){
                mPlayingIndex = 0;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Item currently loaded in the player, or null; compared by reference in playNextSong and used
     * for credit logging in onCompletion.
     */
    private Content mPlayingItem = null;

    @Override
    public void onId3Metadata(List<Id3Frame> id3Frames) {

        try {
            // Only logs each ID3 frame's fields by frame type; playback and the notification are
            // unchanged.
            for (Id3Frame id3Frame : id3Frames) {
                if (id3Frame instanceof TxxxFrame) {
                    TxxxFrame txxxFrame = (TxxxFrame) id3Frame;
                    GarrorioLogUtils.i(TAG, String.format("ID3 TimedMetadata %s: description=%s, value=%s",
                            txxxFrame.id, txxxFrame.description, txxxFrame.value));
                } else if (id3Frame instanceof PrivFrame) {
                    PrivFrame privFrame = (PrivFrame) id3Frame;
                    GarrorioLogUtils.i(TAG, String.format("ID3 TimedMetadata %s: owner=%s",
                            privFrame.id, privFrame.owner));
                } else if (id3Frame instanceof GeobFrame) {
                    GeobFrame geobFrame = (GeobFrame) id3Frame;
                    GarrorioLogUtils.i(TAG, String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s",
                            geobFrame.id, geobFrame.mimeType, geobFrame.filename, geobFrame.description));
                } else {
                    GarrorioLogUtils.i(TAG, String.format("ID3 TimedMetadata %s", id3Frame.id));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Lets clients in the same process reach the service object directly.
     */
    public class MSBinder extends Binder {

        public MusicService getService () {
            return MusicService.this;
        }
    }

    /** Stuff for audio capabilities */

    private AudioCapabilitiesReceiver mAudioCapabilitiesReceiver;

    /**
     * Rebuilds the player when audio output capabilities change, carrying over play-when-ready and
     * backgrounded state; releasePlayer unregisters the old receiver and preparePlayer registers a
     * new one. Ignored while no player exists.
     */
    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        try {
            if (mPlayer == null) {
                return;
            }
            // Both values are read before releasePlayer, which nulls mPlayer.
            boolean backgrounded = mPlayer.getBackgrounded();
            boolean playWhenReady = mPlayer.getPlayWhenReady();
            releasePlayer();
            preparePlayer(playWhenReady);
            mPlayer.setBackgrounded(backgrounded);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Set when a new player is created or after an error and cleared once prepare has been called,
     * so preparePlayer prepares each instance once.
     */
    private boolean mPlayerNeedsPrepare;

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {

        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        // Buffering and preparing count as Preparing, ready splits into Playing or Paused by
        // playWhenReady, and idle, ended or unknown states become Stopped.
        switch(playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                mState = State.Preparing;
                break;
            case ExoPlayer.STATE_ENDED:
                mState = State.Stopped;
                break;
            case ExoPlayer.STATE_IDLE:
                mState = State.Stopped;
                break;
            case ExoPlayer.STATE_PREPARING:
                mState = State.Preparing;
                break;
            case ExoPlayer.STATE_READY:
                if( playWhenReady)
                    mState = State.Playing;
                else
                    mState = State.Paused;
                break;
            default:
                mState = State.Stopped;
                break;
        }

        // mState is already Stopped when onCompletion runs, which lets a repeat-one replay pass
        // playNextSong's same-item check.
        if(playbackState == ExoPlayer.STATE_ENDED){
            onCompletion(null);
        }

        // The fragment receives every raw playback state change.
        PlayerUtils.getInstance().getPlayerFragment().updatePlayer(playbackState);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    /**
     * Shows a message only for DRM and decoder initialisation failures; every error then stops
     * playback, releases the player, notification and focus, and marks the next player for
     * preparation.
     */
    @Override
    public void onError(Exception e) {
        try {
            String errorString = null;
            if (e instanceof UnsupportedDrmException) {
                // Special case DRM failures.
                UnsupportedDrmException unsupportedDrmException = (UnsupportedDrmException) e;
                // Below JELLY_BEAN_MR2 any DRM failure is reported as unsupported; from that level
                // on, the reason picks the unsupported-scheme or unknown message.
                errorString = getString(Util.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? R.string.error_drm_not_supported
                        : unsupportedDrmException.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME
                        ? R.string.error_drm_unsupported_scheme : R.string.error_drm_unknown);
            } else if (e instanceof ExoPlaybackException
                    && e.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecTrackRenderer.DecoderInitializationException) e.getCause();
                // Without a decoder name no decoder could be used: a query failure, a missing
                // secure decoder and a missing decoder for the mime type get separate messages;
                // with a name, that decoder failed to start.
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(R.string.error_no_secure_decoder,
                                decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder,
                                decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder,
                            decoderInitializationException.decoderName);
                }
            }
            if (errorString != null) {
                Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
            }
            mPlayerNeedsPrepare = true;
            mState = State.Stopped;
            relaxResources(true, true);
            giveUpAudioFocus();
            PlayerUtils.getInstance().getPlayerFragment().updatePlayer();
            PlayerUtils.getInstance().getPlayerFragment().resetSeekBarAndTime();
            PlayerUtils.getInstance().getPlayerFragment().stopPlayerTimer();

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Chooses a builder from mContentType for mPlayingItem's link URL, so both must describe the
     * item about to play. DASH passes a WidevineTestMediaDrmCallback built from the item title,
     * Smooth Streaming its own DRM callback, and HLS and the extractor only the URL. Any failure,
     * including a null item, is rethrown as IllegalStateException.
     */
    private GarrorioPlayer.RendererBuilder getRendererBuilder() {
        try{
            String userAgent = Util.getUserAgent(this, "GarrorioMusicPlayer");
            switch (mContentType) {
                case 0: // DASH
                    return new DashRendererBuilder(this, userAgent, mPlayingItem.getLinkUrl(),
                            new WidevineTestMediaDrmCallback(mPlayingItem.getTitle(), "garrorio")
                    );
                case 1: // Smooth Streaming
                    return new SmoothStreamingRendererBuilder(this, userAgent, mPlayingItem.getLinkUrl(),
                            new SmoothStreamingTestMediaDrmCallback());
                case 2: // HLS
                    return new HlsRendererBuilder(this, userAgent, mPlayingItem.getLinkUrl());
                case 3: // other
                    return new ExtractorRendererBuilder(this, userAgent, Uri.parse(mPlayingItem.getLinkUrl()));
                default:
                    throw new IllegalStateException("Unsupported type: " + mContentType);
            }
        }catch (Exception e){
            e.printStackTrace();
            throw new IllegalStateException("Unsupported type: " + mContentType);
        }

    }

    /**
     * Releases only the player; the notification, Wi-Fi lock and focus are left as they are.
     */
    public void release(){
        releasePlayer();
    }

    /**
     * Clears the queue and forgets the current item without touching the player, so a loaded song
     * keeps its play state.
     */
    public void emptyQueue(){
        try {
            mRetriever.clearQueue();
            mPlayingItem = null;
            setPlayingIndex(0);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Preparing covers both initial preparation and buffering, as mapped in onStateChanged.
     */
    public boolean isLoading(){
        if (mState == State.Preparing)
            return true;
        else
            return false;
    }

    public int getQueueLength(){

        try{
            return mRetriever.getQueueSize();
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }

    }

    public boolean play(){
        return processPlayRequest();
    }

    public void play(Content content){
        // Jumps to the index processAddRequest returns, normally the new last position of the
        // queue.
        int contentPosition = this.processAddRequest(content);
        skipTo(contentPosition);
    }

    public void skipTo(int contentPosition){

        // Remembered so a refused play, such as asking for the item already playing, leaves the
        // queue position unchanged.
        int oldPlayingIndex = getPlayingIndex();
        // set the new playing index
        setPlayingIndex(contentPosition);

        if (!this.playNextSong(false)) {
            // failed to play the requested song, reset to the last playing index
            setPlayingIndex(oldPlayingIndex);
        }
    }

    public boolean pause(){
        return processPauseRequest();
    }

    public boolean stop(boolean force){
        return processStopRequest(force);
    }

    public void skip(){
        processSkipRequest();
    }

    public void skipBack(){
        processRewindRequest();
    }

    public void enqueue(Content content){
        processAddRequest(content);
    }

    public void seekTo(int ms){
        if (mPlayer != null) {
            // Ignored while no player exists; the position is in milliseconds.
            mPlayer.seekTo(ms);
        }
    }

    public int getQueuePosition(){
        return getPlayingIndex();
    }

    public Content getQueueSong(int position){
        try{

            // Any exception from the retriever yields null.
            return mRetriever.getItem(position);
        }catch (Exception e){
            return null;
        }
    }

    public boolean isShuffle(){
        return mIsShuffle;
    }

    public boolean removeFromQueue(int position){

        try {

            boolean isRemoved;
            // Read before removal, so it refers to the queue as it was.
            int currentPosition = getPlayingIndex();

            isRemoved = mRetriever.removeItem(position);

            // Removing the playing item calls playNextSong with the index unchanged, so whatever
            // item now sits at that position starts.
            if(isRemoved && currentPosition == position){
                playNextSong(false);
            }else{
                // Keeps the index on the same item: with current 3, removing position 1 moves the
                // index to 2.
                if(position < currentPosition)
                    setPlayingIndex(currentPosition - 1);
            }

            return isRemoved;

        }catch (Exception e){
            return false;
        }
    }

    public Content nowPlaying() {
        return mPlayingItem;
    }

    public int getCurrentPosition() {
        // Position and duration are the player's long values cast to int; 0 is returned while no
        // player exists.
        return mPlayer != null ? (int)this.mPlayer.getCurrentPosition() : 0;
    }

    public int getDuration(){
        return mPlayer != null ? (int)this.mPlayer.getDuration() : 0;
    }

    public int getBuffering(){
        return mPlayer != null ? this.mPlayer.getBufferedPercentage() : 0;
    }

    public boolean isPlaying() {
        // Requires both play-when-ready and the Playing state, so buffering or preparing reports
        // false even when playback is requested.
        return (mPlayer != null && this.mPlayer.getPlayWhenReady() && mState == State.Playing);
    }

    public void shuffle(){
        processShuffleRequest();
    }

    public void repeat(){
        processRepeatRequest();
    }

    public int getRepeatState(){
        return RepeatState.toInteger(mRepeatState);
    }

    /**
     * Starts at NONE; read by onCompletion and playNextSong and cycled by processRepeatRequest.
     */
    private RepeatState mRepeatState = RepeatState.NONE;

}
