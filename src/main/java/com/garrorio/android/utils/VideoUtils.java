package com.garrorio.android.utils;

import android.content.Context;

import com.garrorio.android.activities.VideoPlayerActivity;
import com.garrorio.android.models.Content;

import java.util.ArrayList;

/**
 * Keeps what the video player steps through: the list a video was picked from and the index of
 * the current one, plus the controller of the player screen while one is open.
 */
public class VideoUtils {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static VideoUtils ourInstance = new VideoUtils();

    private final VideoController mVideoController = new VideoController();
    private ArrayList<Content> mVideos = new ArrayList<>();
    private int mCurrentIndex = -1;

    public static VideoUtils getInstance() {
        return ourInstance;
    }

    private VideoUtils() {
    }

    /**
     * Never null; its context is null while no player screen is open.
     */
    public VideoController getVideoController() {
        return mVideoController;
    }

    /**
     * The list is held by reference, as the adapter holds it.
     */
    public void setCurrentPlayingVideoIndex(int index, ArrayList<Content> videos) {
        mVideos = videos != null ? videos : new ArrayList<Content>();
        mCurrentIndex = index;
    }

    /**
     * A video played on its own: it becomes a list of one, so there is no next or previous.
     */
    public void setCurrentVideo(Content video) {
        mVideos = new ArrayList<>();
        mVideos.add(video);
        mCurrentIndex = 0;
    }

    public Content getCurrentVideo() {
        return mCurrentIndex >= 0 && mCurrentIndex < mVideos.size() ? mVideos.get(mCurrentIndex) : null;
    }

    /**
     * Moves to the next video of the list and returns it, or returns null and stays at the end.
     */
    public Content getNextVideo() {
        return step(1);
    }

    public Content getPreviousVideo() {
        return step(-1);
    }

    /**
     * Shows the current state of the playing video (e.g. after a like) on the open player screen.
     */
    public void updateVideoController() {
        if (mVideoController.mPlayer != null) {
            mVideoController.mPlayer.updateVideoInfo();
        }
    }

    /**
     * Ads, discover-more tiles and songs in the list are passed over.
     */
    private Content step(int direction) {
        for (int i = mCurrentIndex + direction; i >= 0 && i < mVideos.size(); i += direction) {
            Content video = mVideos.get(i);
            if (video != null && video.isAd() != 1 && video.isDiscoverMore() != 1
                    && !Content.TYPE_AUDIO.equalsIgnoreCase(video.getType()) && !Content.TYPE_TONE.equalsIgnoreCase(video.getType())) {
                mCurrentIndex = i;
                return video;
            }
        }
        return null;
    }

    /**
     * The open player screen, registered by VideoPlayerActivity while it lives.
     */
    public static class VideoController {
        private VideoPlayerActivity mPlayer;

        public Context getContext() {
            return mPlayer;
        }

        public void setPlayer(VideoPlayerActivity player) {
            mPlayer = player;
        }
    }
}
