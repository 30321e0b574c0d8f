/*
 * Plays a video by rendering the embed HTML carried in the launching intent inside a WebView.
 * onCreate parses the "content" extra as JSON into a Content with Gson, and finishes the activity
 * when the embed code is empty or any setup step throws. The WebViewClient shows a non-cancelable
 * progress dialog when a page starts and dismisses it when the page finishes, and at that point it
 * increments a view counter for the video. Back presses from the WebView's key listener and from
 * the system both go through a two-press confirmation that expires after two seconds.
 */
package com.garrorio.android.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.models.Content;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.Utils;

public class VideoWebPlayerActivity extends GarrorioBaseActivity {

    /**
     * Non-null only while a load is showing the dialog; onPageFinished resets it so the next
     * onPageStarted can build a fresh one.
     */
    private ProgressDialog progressDialog = null;
    private WebView mVideoWebPlayer;
    /**
     * Set by the first back press and cleared by a delayed runnable; a second press while it is
     * true leaves the activity.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_web_player);

        try {
            // These window flags let the layout extend beyond the normal screen decoration limits.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            getWindow().setAttributes(params);

            // If the extras or the "content" string are missing, this line or the next one throws,
            // and the catch below turns the failure into finish().
            final Content mVideo = new Gson().fromJson(getIntent().getExtras().getString("content"), Content.class);
            if (!TextUtils.isEmpty(mVideo.getEmbeded_code())) {

                mVideoWebPlayer = (WebView) findViewById(R.id.videoWebPlayer);
                mVideoWebPlayer.getSettings().setLoadsImagesAutomatically(true);
                mVideoWebPlayer.getSettings().setJavaScriptEnabled(true);
                // The embed code is loaded as a UTF-8 HTML document with a null base URL, after
                // images and JavaScript have been enabled.
                mVideoWebPlayer.loadDataWithBaseURL(null, mVideo.getEmbeded_code(), "text/html", "utf-8", null);
                mVideoWebPlayer.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // The null check keeps a single dialog if onPageStarted fires again before
                        // onPageFinished, and isFinishing avoids showing a dialog on a closing
                        // activity.
                        if (progressDialog == null && !isFinishing()) {
                            progressDialog = new ProgressDialog(VideoWebPlayerActivity.this);
                            progressDialog.setMessage("Loading Video. Please wait...");
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setCancelable(false);
                            progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialogInterface) {
                                    // The dialog may be dismissed and the field nulled before this
                                    // callback runs, so the progress bar is restyled only if the
                                    // dialog still exists.
                                    if (progressDialog != null) {
                                        Utils.updateProgressBarStyle((ProgressBar) progressDialog.findViewById(android.R.id.progress));
                                    }
                                }
                            });
                            progressDialog.show();
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Utils.dismissDialog(progressDialog);
                        progressDialog = null;
                        // Runs on every finished page load, so the counter is incremented once per
                        // onPageFinished, not once per launch.
                        NetworkUtils.getInstance().incrementCounter(mVideo.getVideo_id(), "video");
                    }
                });
                mVideoWebPlayer.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Back is consumed on both key-down and key-up, but only key-up runs the
                        // exit check, so one physical press counts once.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                onBackPressed();
                            }
                            return true;
                        }
                        return false;
                    }
                });

            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    @Override
    public void onPause() {
        // Stops any load in progress and pauses the WebView's own processing before the activity
        // pauses.
        mVideoWebPlayer.stopLoading();
        mVideoWebPlayer.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, including the first one after onCreate.
        if (!Utils.isOnline()) {
            AppPopups.getInstance().showNetworkErrorMessageDialog(VideoWebPlayerActivity.this);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 0 s shows the toast and sets the flag, and a press at 1.5 s exits. A
        // press at 2.5 s instead shows the toast again, because the runnable cleared the flag at 2
        // s.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        AppPopups.getInstance().showMessage(VideoWebPlayerActivity.this, "Press again to exit", Toast.LENGTH_SHORT);

        // The Handler is bound to the main thread's looper, so the reset runs on the UI thread
        // after 2000 ms.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

}
