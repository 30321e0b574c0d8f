/*
 * Runs the app's offline mode: it shows the downloaded-content fragment and the player, with a
 * bottom bar that only allows player and home. Constants.isOfflineMode is set true in onCreate and
 * onResume and cleared in onDestroy. Each resume schedules one connectivity check 1.5 seconds
 * later, which offers to go online; onPause cancels that check if it is still pending. Back
 * presses go to rootBackPressed first, then need a second press within two seconds to exit.
 */
package com.garrorio.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabReselectListener;
import com.roughike.bottombar.OnTabSelectListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.fragments.DownloadFragment;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.ContentUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.GarrorioLogUtils;
import com.garrorio.android.utils.Utils;

public class OfflineActivity extends GarrorioBaseActivity {
    BottomBar bottomBar;
    ImageView downloads;
    private final Handler mOnlineCheckHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Tears down the ContentUtils singleton before the offline UI is built, but only when
            // some screen has already set Constants.context.
            if (Constants.context != null && ContentUtils.getInstance() != null) {
                ContentUtils.getInstance().onDestroy();
            }
            setContentView(R.layout.activity_offline);
            downloads = (ImageView) findViewById(R.id.downloads);
            // The downloads button starts hidden; its listener only matters if the view is made
            // visible elsewhere.
            downloads.setVisibility(View.GONE);
            downloads.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.transactFragment(true, R.id.container, DownloadFragment.newInstance(), "PURCHASED_CONTENT");
                }
            });
            Constants.context = this;
            Constants.isOfflineMode = true;
            mFragmentContainer = (FrameLayout) findViewById(R.id.container);
            mPlayerSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.slidingLayout);
            mProgressBarCentral = (ProgressBar) findViewById(R.id.progressBarCentral);
            mFragmentManager = getSupportFragmentManager();
            Utils.transactFragment(false, R.id.player, PlayerUtils.getInstance().getPlayerFragment(), "PLAYER");
            // Commits the player fragment transaction at once, so the player fragment is attached
            // before clearDefaultMusic and the delayed initPlayerSlidingPanel run.
            getGarrorioFragmentManager().executePendingTransactions();
            PlayerUtils.getInstance().clearDefaultMusic();
            // Uses a fresh Handler rather than mOnlineCheckHandler, so onPause does not cancel
            // this 300 ms message and panel set-up.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppPopups.getInstance().showMessage(Constants.context, "You are now in Offline mode", Toast.LENGTH_LONG);
                    initPlayerSlidingPanel();
                }
            }, 300);
            Utils.transactFragment(true, R.id.container, DownloadFragment.newInstance(), "OFFLINE");
            bottomBar = (BottomBar) findViewById(R.id.bottomBar);
            // Reselect and select share the same rule: hide the player, then show it only for the
            // player tab. Home leaves it hidden, and any other tab shows the offline network
            // error.
            bottomBar.setOnTabReselectListener(new OnTabReselectListener() {
                @Override
                public void onTabReSelected(@IdRes int tabId) {
                    PlayerUtils.getInstance().hidePlayer();
                    if (tabId == R.id.tab_player) {
                        PlayerUtils.getInstance().showPlayer();
                    } else if (tabId == R.id.tab_home) {
                        PlayerUtils.getInstance().hidePlayer();
                    } else {
                        AppPopups.getInstance().showNetworkErrorOffline(Constants.context);
                    }
                }
            });
            bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabSelected(@IdRes int tabId) {
                    PlayerUtils.getInstance().hidePlayer();
                    if (tabId == R.id.tab_player) {
                        PlayerUtils.getInstance().showPlayer();
                    } else if (tabId == R.id.tab_home) {
                        PlayerUtils.getInstance().hidePlayer();
                    } else {
                        AppPopups.getInstance().showNetworkErrorOffline(Constants.context);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Constants.context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constants.context = this;
        Constants.isOfflineMode = true;
        // Runs once, 1500 ms after each resume. If the device is online by then, it shows the
        // go-online dialog; otherwise nothing is rescheduled until the next resume.
        mOnlineCheckHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Utils.isOnline()) {
                    AppPopups.getInstance().showOfflineModeDialog(Constants.context, "Internet Connected!", "Do you want to Go Online?");
                }
            }
        }, 1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending runnable on this handler, so the online check cannot
        // show a dialog after the activity is paused.
        mOnlineCheckHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        // The offline flag is cleared here, before super.onDestroy.
        AppPopups.getInstance().onDestroy();
        Constants.isOfflineMode = false;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        GarrorioLogUtils.i("Garrorio", "onBackPressed");
        // A true result means the back press was already handled, so the exit logic is skipped.
        if (rootBackPressed()) {
            return;
        }
        // mDoubleBackToExitPressedOnce is a base-activity field. For example, a press at 0 s shows
        // the toast and a press at 1.5 s finishes the activity, but a press at 2.5 s only shows
        // the toast again because the flag was reset at 2 s.
        if (mDoubleBackToExitPressedOnce) {
            finish();
            return;
        }
        mDoubleBackToExitPressedOnce = true;
        AppPopups.getInstance().showMessage(Constants.context, "Press again to exit", Toast.LENGTH_SHORT);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDoubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }
}
