package com.garrorio.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrorio.android.BuildConfig;
import com.garrorio.android.R;
import com.garrorio.android.utils.Utils;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;

/**
 * Base of the app's screens shown in the home container.
 */
public class GarrorioBaseFragment extends Fragment {

    /**
     * Tag of the screen last put in the container, set by Utils.doTransaction and the screens.
     */
    public static String mCurrentFragmentTag;
    /**
     * Set before opening a screen whose first item should start playing once loaded.
     */
    public static boolean mAutoPlay;

    protected Activity mActivity;
    protected TextView act_title;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    /**
     * The child fragment manager of the current screen.
     */
    public static FragmentManager getGarrorioChildFragmentManager() {
        return Utils.getCurrentFragment().getChildFragmentManager();
    }

    /**
     * Shows the title in the screen's action bar (activity_title) and makes its back image
     * (back_img) go back.
     */
    public void setUpActionBar(View rootView, String title) {
        try {
            act_title = (TextView) rootView.findViewById(R.id.activity_title);
            act_title.setText(title);
            ImageView backBtn = (ImageView) rootView.findViewById(R.id.back_img);
            if (backBtn != null) {
                backBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        backAct();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void backAct() {
        if (mActivity != null) {
            mActivity.onBackPressed();
        }
    }

    /**
     * Describes this screen as a completed view action for app indexing.
     */
    public Action getAction() {
        Thing object = new Thing.Builder()
                .setName(mActivity.getString(R.string.app_name))
                .setUrl(Uri.parse("android-app://" + BuildConfig.APPLICATION_ID))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }
}
