package com.garrorio.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.LoginActivity;
import com.garrorio.android.activities.SplashActivity;
import com.garrorio.android.firebase.GarrorioFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GarrorioTestRunner.class)
public class PushJobsTest {

    static HomeActivity startAs(AppHost host, String id, String password) {
        host.answerPermissions(Robolectric.buildActivity(SplashActivity.class).setup().get(), true);
        host.follow(HomeActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(id);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_signin).performClick();
        return host.follow(HomeActivity.class);
    }

    static void deliver(String json) {
        Intent i = new Intent().putExtra("data", json).putExtra("from", "sender");
        Robolectric.buildService(GarrorioFirebaseMessagingService.class, i).create().startCommand(0, 1);
    }

    static List<Notification> shown(AppHost host) {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private String tap(AppHost host, Notification n) {
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        System.out.println("TAPINTENT " + i + " " + i.getExtras());
        host.answerPermissions(host.launch(i), true);
        HomeActivity home = host.follow(HomeActivity.class);
        host.run(1500);
        Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.container);
        return f == null ? null : f.getClass().getSimpleName() + " " + f.getTag();
    }

    @Test
    public void pushShowsAndOpens() {
        AppHost host = new AppHost(true);
        startAs(host, "ali@example.com", "ali12345");
        System.out.println("USER " + AppController.getInstance().getUser_3().getUserid());
        String[] pages = {"Home", "GetCredits", "Notifications", "Messages", "Messages:2", "Profile", "Profile-Followers", "Fanpage-Followers", "Playlist", "offline-Strea,", "https://streaming.example/song/11"};
        int k = 0;
        for (String p : pages) {
            String sender = p.startsWith("Messages:") ? p.substring(9) : null;
            String page = sender != null ? "Messages" : p;
            int before = shown(host).size();
            deliver("{\"userid\":\"1\",\"title\":\"T" + k + "\",\"sub_title\":\"S\",\"sound\":\"1\",\"tune\":\"default\",\"page\":\"" + page + "\",\"notification_id\":\"80" + (k % 4 + 1) + "\""
                    + (sender != null ? ",\"msgSenderID\":\"" + sender + "\"" : "") + ",\"follower_id\":\"3\"}");
            List<Notification> all = shown(host);
            System.out.println("SHOWN " + before + " -> " + all.size());
            Notification n = all.get(all.size() - 1);
            System.out.println("PAGE " + p + " -> " + tap(host, n));
            k++;
        }
    }
}
