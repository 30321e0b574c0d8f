package com.garrorio.android.activities;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.garrorio.android.R;
import com.garrorio.android.models.Content;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.VideoUtils;

/**
 * Plays the video in the "content" extra (Content as JSON) from its stream link, and finishes
 * when there is none. Previous and next step through VideoUtils' list; the video they reach goes
 * through PlayerUtils.playVideo again, so its ad and purchase checks apply, and a new player
 * screen replaces this one. While open, the screen is VideoUtils' video controller.
 */
public class VideoPlayerActivity extends GarrorioBaseActivity {

    private VideoView mVideoView;
    private Content mVideo;
    private boolean mViewCounted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        try {
            mVideo = new Gson().fromJson(getIntent().getExtras().getString("content"), Content.class);
            // The list's own entry is the same video; showing it keeps likes made elsewhere in step.
            Content current = VideoUtils.getInstance().getCurrentVideo();
            if (current != null && TextUtils.equals(current.getId(), mVideo.getId())) {
                mVideo = current;
            }
            if (TextUtils.isEmpty(mVideo.getStreamLink())) {
                finish();
                return;
            }

            Context previous = VideoUtils.getInstance().getVideoController().getContext();
            if (previous != null && previous != this) {
                ((Activity) previous).finish();
            }
            VideoUtils.getInstance().getVideoController().setPlayer(this);

            mVideoView = (VideoView) findViewById(R.id.video_player_view);
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(mVideoView);
            mVideoView.setMediaController(mediaController);
            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Counted once the stream is ready, as the web player counts a loaded page.
                    if (!mViewCounted) {
                        mViewCounted = true;
                        NetworkUtils.getInstance().incrementCounter(mVideo.getVideo_id(), "video");
                    }
                }
            });
            mVideoView.setVideoURI(Uri.parse(mVideo.getStreamLink()));
            mVideoView.start();

            findViewById(R.id.btn_video_previous).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerUtils.getInstance().playVideo(VideoPlayerActivity.this, VideoUtils.getInstance().getPreviousVideo(), true);
                }
            });
            findViewById(R.id.btn_video_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerUtils.getInstance().playVideo(VideoPlayerActivity.this, VideoUtils.getInstance().getNextVideo(), true);
                }
            });
            updateVideoInfo();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Shows the title, artist and like count of the playing video.
     */
    public void updateVideoInfo() {
        if (mVideo == null) {
            return;
        }
        ((TextView) findViewById(R.id.tv_video_title)).setText(mVideo.getTitle());
        String likes = TextUtils.isEmpty(mVideo.getLikes()) ? "0" : mVideo.getLikes();
        ((TextView) findViewById(R.id.tv_video_info)).setText(
                (TextUtils.isEmpty(mVideo.getArtist()) ? "" : mVideo.getArtist() + " - ") + likes + " Likes");
    }

    @Override
    public void onPause() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }
        if (VideoUtils.getInstance().getVideoController().getContext() == this) {
            VideoUtils.getInstance().getVideoController().setPlayer(null);
        }
        super.onDestroy();
    }
}
