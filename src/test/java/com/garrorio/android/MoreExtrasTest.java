package com.garrorio.android;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrorio.android.activities.HomeActivity;
import com.garrorio.android.activities.SplashActivity;
import com.garrorio.android.fragments.*;
import com.garrorio.android.models.Fanpage;
import com.garrorio.android.models.MoreOptionsModel;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.Utils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(GarrorioTestRunner.class)
public class MoreExtrasTest {

    /** Opens More on the bottom bar and taps the row with this title. */
    static void more(AppHost host, HomeActivity home, String title) {
        HomeActivity.bottomBar.getTabAtPosition(4).performClick();
        host.waitFor("More", () -> home.findViewById(R.id.lv_moreOptions) != null && ((ListView) home.findViewById(R.id.lv_moreOptions)).getCount() > 1);
        ListView list = home.findViewById(R.id.lv_moreOptions);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MoreOptionsModel) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
    }

    @Test
    public void explore() {
        AppHost host = new AppHost(true);
        host.answerPermissions(Robolectric.buildActivity(SplashActivity.class).setup().get(), true);
        HomeActivity home = host.follow(HomeActivity.class);
        host.waitFor("Discover", () -> TestViews.hasText(home, "Quiet Streets"));
        System.out.println("BANNER " + TestViews.find(home.findViewById(R.id.adView1), "Ad placeholder") + " ADAFTER " + Constants.AD_AFTER + " COUNT " + Constants.AD_COUNT);
        more(host, home, "Contact Us");
        Intent i = host.nextStarted();
        System.out.println("CONTACT " + i + " " + i.getExtras() + " inner " + i.getParcelableExtra(Intent.EXTRA_INTENT));
        more(host, home, "Rate Our App");
        i = host.nextStarted();
        System.out.println("RATE " + i);
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("GarrorioAd")) System.out.println("AD " + l.msg);
        for (int k = 0; k < 6; k++) { more(host, home, "Playlists"); host.run(300);}
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("GarrorioAd")) System.out.println("AD2 " + l.msg);
        String fp = "{\"id\":\"101\",\"title\":\"Zain Malik\",\"bio\":\"Zain writes songs\",\"tags\":\"pop\",\"cover\":\"https://streaming.example/thumbs/page-101.png\"}";
        Fragment[] fs = {EditFanPageFragment.newInstance(new Gson().fromJson(fp, Fanpage.class)), CommentsFragment.newInstance("song", "11"),
                PeopleNearByMapFragment.newInstance("[]", null), MusicFragment.newInstance(), VideosFragment.newInstance(), TopChartsMainFragment.newInstance(),
                MainTVSeriesMovieChannelFragment.newInstance(""), FAQsFragment.newInstance(), EarnGoldFragment.newInstance()};
        for (Fragment f : fs) {
            Utils.transactFragment(true, R.id.container, f, "NONE");
            host.run(1500);
            System.out.println("SCREEN " + f.getClass().getSimpleName() + " view " + (f.getView() != null) + " texts " + texts(f.getView()));
        }
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v == null || v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append("[").append(((TextView) v).getText()).append("]");
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }
}
