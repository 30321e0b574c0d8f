package com.garrorio.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.OfflineActivity;
import com.garrorio.android.activities.SplashActivity;
import com.garrorio.android.database.DBHelper;
import com.garrorio.android.models.Content;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GarrorioTestRunner.class)
public class OfflineJobsTest {

    static Content song(String id, String title, String isopen, String media) {
        return new Gson().fromJson("{\"id\":\"" + id + "\",\"type\":\"song\",\"title\":\"" + title + "\",\"isopen\":\"" + isopen
                + "\",\"streamLink\":\"https://streaming.example/media/" + media + ".mp3\",\"thumbnail\":\"https://streaming.example/thumbs/song-" + media + ".png\"}", Content.class);
    }

    @Test
    public void offline() {
        AppHost host = new AppHost(true);
        HomeActivity home = PushJobsTest.startAs(host, "ali@example.com", "ali12345");
        NetworkUtils.getInstance().streamSong(song("11", "Evening Rain", "1", "11"));
        NetworkUtils.getInstance().streamSong(song("12", "Lahore Nights", "1", "12"));
        NetworkUtils.getInstance().streamSong(song("16", "Quiet Streets", "0", "16"));
        host.waitFor("downloads", () -> DBHelper.getInstance(host.app).getMediaCount("song") == 3);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        host.answerPermissions(Robolectric.buildActivity(SplashActivity.class).setup().get(), true);
        OfflineActivity off = host.follow(OfflineActivity.class);
        host.run(2000);
        Fragment f = off.getSupportFragmentManager().findFragmentById(R.id.container);
        System.out.println("FRAG " + f);
        ListView lv = off.findViewById(R.id.offlineLv);
        System.out.println("COUNT " + lv.getAdapter().getCount() + " children " + lv.getChildCount() + " w " + lv.getWidth());
        System.out.println("HAS " + TestViews.hasText(off, "Evening Rain") + " " + TestViews.hasText(off, "Lahore Nights"));
        lv.getChildAt(0).findViewById(R.id.icon).performClick();
        host.run(1000);
        System.out.println("PLAYING " + PlayerUtils.getInstance().getNowPlaying());
        // swipe row 1
        View row = lv.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, lv.getWidth() - 5, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, lv.getWidth() - 5, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_DOWN, 10, 2000, 0));
        host.run(500);
        System.out.println("AFTER SWIPE " + lv.getAdapter().getCount() + " db " + DBHelper.getInstance(host.app).getMediaCount("song"));
        ((com.roughike.bottombar.BottomBar) off.findViewById(R.id.bottomBar)).getTabAtPosition(3).performClick();
        System.out.println("DIALOG " + ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
        off.findViewById(R.id.clear).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(1000);
        System.out.println("AFTER CLEAR " + lv.getAdapter().getCount() + " db " + DBHelper.getInstance(host.app).getMediaCount("song") + " " + ((TextView) off.findViewById(R.id.tv_Error)).getText());
        shadowOf(cm).setActiveNetworkInfo(net);
        off.findViewById(R.id.refresh).performClick();
        host.follow(HomeActivity.class);
    }
}
