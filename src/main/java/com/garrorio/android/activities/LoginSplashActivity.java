/*
 * Runs the pre-login splash: a four-page swipeable pager with four dot indicators, plus Facebook,
 * Google, Twitter, email and guest sign-in actions. onCreate loads the stored user into
 * AppController before anything else. With no stored user it calls checkFbLogin; with a stored
 * non-empty token it binds the player. Facebook login results reach the LoginButton callback only
 * because onActivityResult forwards them to callbackManager, and a successful login hands the
 * access token to requestFbLogin. Constants.context is reassigned to this activity in onCreate,
 * onStart, onResume and onActivityResult, so the shared popups and Utils calls that read it target
 * this screen.
 */
package com.garrorio.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.AppSharedPreferences;
import com.garrorio.android.R;
import com.garrorio.android.utils.Constants;
import com.garrorio.android.utils.NetworkUtils;
import com.garrorio.android.utils.PlayerUtils;
import com.garrorio.android.utils.GarrorioLogUtils;
import com.garrorio.android.utils.Utils;

import java.util.Arrays;

public class LoginSplashActivity extends GarrorioBaseActivity implements View.OnClickListener {
    CallbackManager callbackManager;
    private SplashPagerAdapter mAdapter;
    private ViewPager mPager;
    /**
     * Sets both the adapter's page count and the pager's offscreen limit. The indicator fields,
     * the onPageSelected switch and the instantiateItem switch are all written for exactly four
     * pages, so changing this value means changing those as well.
     */
    private final int MAX_PAGES = 4;
    private ImageView mBtn1, mBtn2, mBtn3, mBtn4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_login_splash);
            Constants.context = this;
            mProgressBarCentral = (ProgressBar) findViewById(R.id.progressBarCentral);
            // Restores the stored user before the token check. A user with an empty token
            // neither binds the player nor checks Facebook login.
            AppController.getInstance().setUser(AppSharedPreferences.getInstance().getUser());
            // Only a missing user leads to checkFbLogin; a present user with an empty token does
            // nothing here.
            if (AppController.getInstance().getUser() != null) {
                if (!TextUtils.isEmpty(AppController.getInstance().getUser().getToken())) {
                    GarrorioLogUtils.d("Garrorio", "Token: " + AppController.getInstance().getUser().getToken());
                    PlayerUtils.getInstance().bindPlayer();
                }
            } else {
                checkFbLogin();
            }
            mBtn1 = (ImageView) this.findViewById(R.id.btn1);
            // Each dot fills itself and moves the pager to its page. When the page actually
            // changes, onPageSelected below clears every dot and refills the selected one. When
            // the pager is already on that page, this direct fill is what keeps the dot filled.
            mBtn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mBtn1.setImageResource(R.drawable.fill_circle);
                    mPager.setCurrentItem(0);
                }
            });
            mBtn2 = (ImageView) this.findViewById(R.id.btn2);
            mBtn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mBtn2.setImageResource(R.drawable.fill_circle);
                    mPager.setCurrentItem(1);
                }
            });
            mBtn3 = (ImageView) this.findViewById(R.id.btn3);
            mBtn3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mBtn3.setImageResource(R.drawable.fill_circle);
                    mPager.setCurrentItem(2);
                }
            });
            mBtn4 = (ImageView) this.findViewById(R.id.btn4);
            mBtn4.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mBtn4.setImageResource(R.drawable.fill_circle);
                    mPager.setCurrentItem(3);
                }
            });
            // Must exist before registerCallback below, and before onActivityResult forwards
            // Facebook results to it. If onCreate fails before this line, the later forwarding
            // throws and is caught.
            callbackManager = CallbackManager.Factory.create();
            mFacebookLogin = (LoginButton) findViewById(R.id.fbConnect);
            // These read permissions are requested whenever the LoginButton starts a Facebook
            // login.
            mFacebookLogin.setReadPermissions(Arrays.asList("email", "user_about_me", "user_friends", "user_birthday", "user_location"));
            mFacebookLogin.setTextSize(14);
            // Routes clicks on the Facebook button to this activity's onClick, whose fbConnect
            // case only shows the offline dialog when there is no network.
            mFacebookLogin.setOnClickListener(this);
            mFacebookLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    Log.d("Success", "");
                    requestFbLogin(LoginSplashActivity.this, loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    Log.d("Canceled", "");
                }

                @Override
                public void onError(FacebookException e) {
                    Log.d("Error", "");
                }
            });
            // The adapter does not inflate pages. It returns views already in this layout, so the
            // pager must be found and set up after setContentView.
            mAdapter = new SplashPagerAdapter();
            mPager = (ViewPager) findViewById(R.id.splashPager);
            if (mPager != null) {
                mPager.setAdapter(mAdapter);
                // With the limit equal to the page count, every page stays attached and
                // destroyItem never runs. A page removed by destroyItem could not be found again
                // by findViewById in instantiateItem, because it would no longer be in the
                // activity's view tree.
                mPager.setOffscreenPageLimit(MAX_PAGES);
                mPager.setPageTransformer(false, new PageTransformer());
                // Sets all four dots hollow, then fills only the one for the selected position. A
                // position outside 0–3 would leave every dot hollow.
                mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        mBtn1.setImageResource(R.drawable.holo_circle);
                        mBtn2.setImageResource(R.drawable.holo_circle);
                        mBtn3.setImageResource(R.drawable.holo_circle);
                        mBtn4.setImageResource(R.drawable.holo_circle);
                        switch (position) {
                            case 0:
                                mBtn1.setImageResource(R.drawable.fill_circle);
                                break;
                            case 1:
                                mBtn2.setImageResource(R.drawable.fill_circle);
                                break;
                            case 2:
                                mBtn3.setImageResource(R.drawable.fill_circle);
                                break;
                            case 3:
                                mBtn4.setImageResource(R.drawable.fill_circle);
                                break;

                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Supplies the four splash pages by looking them up by id in the activity layout. The same
     * View object serves as both the page and its key, which is why isViewFromObject compares by
     * identity.
     */
    public class SplashPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return MAX_PAGES;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                container.removeView((View) object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every existing page as removed whenever the
            // adapter reports a data change, so each page is instantiated again.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            // Stays 0 only for positions beyond 3, which the pager never requests because getCount
            // returns MAX_PAGES.
            int resId = 0;
            switch (position) {
                case 0:
                    resId = R.id.splash_page_1;
                    break;
                case 1:
                    resId = R.id.splash_page_2;
                    break;
                case 2:
                    resId = R.id.splash_page_3;
                    break;
                case 3:
                    resId = R.id.splash_page_4;
                    break;
            }
            try {
                // The returned view is the object the pager later passes back to isViewFromObject
                // and destroyItem.
                view = findViewById(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Fades each page by its distance from a point 0.4 page widths to the right of centre. Alpha
     * eases quadratically from 1.0 at that point to 0.4 one page width away, and stays at 0.4
     * beyond that.
     */
    public class PageTransformer implements ViewPager.PageTransformer {
        private static final float MAX_ALPHA = 1.0f;
        private static final float MIN_ALPHA = 0.4f;
        private static final float MAX_SCALE = 1.0f;
        private static final float MIN_SCALE = 0.9f;

        @Override
        public void transformPage(View view, float position) {
            // Worked values: the centred page (position 0) becomes -0.4, so abs squared is 0.16
            // and alpha is 0.84 + 0.064 = 0.904. The next page (position 1) becomes 0.6, so abs
            // squared is 0.36 and alpha is 0.64 + 0.144 = 0.784. A page at position 0.4 gets full
            // alpha 1.0.
            position = position - 0.4f;
            if (position < -1) {
                view.setAlpha(MIN_ALPHA);
            } else if (position <= 1) {
                float abs = Math.abs(position);
                // At abs = 1 this gives exactly MIN_ALPHA, so alpha does not jump where the outer
                // branches take over.
                view.setAlpha(MAX_ALPHA * (1 - abs * abs) + MIN_ALPHA * (abs * abs));
            } else {
                view.setAlpha(MIN_ALPHA);
            }

        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. Apart from the fb case, every action first checks
        // Utils.isOnline and shows the network error dialog when offline.
        switch (view.getId()) {
            case R.id.btn_signin: {
                if (Utils.isOnline()) {
                    Utils.startLoginActivity(true);
                } else {
                    AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
                }
                break;
            }
            case R.id.btn_signup: {
                if (Utils.isOnline()) {
                    Utils.startSignUpActivity(true);
                } else {
                    AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
                }
                break;
            }
            case R.id.googleConnect: {
                if (Utils.isOnline()) {
                    signInWithGoogle();
                } else {
                    AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
                }
                break;
            }
            case R.id.fb: {
                // Forwards to the SDK LoginButton, so this view starts the same Facebook login
                // flow and its result reaches the callback registered in onCreate.
                mFacebookLogin.performClick();
                break;
            }
            case R.id.twitterConnect: {
                if (Utils.isOnline()) {
                    SignInWithTwitter();
                } else {
                    AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
                }
                break;
            }
            case R.id.btn_skip_sign_up_login: {
                // The skip button is disabled before the guest login request so that repeated taps
                // cannot send duplicate requests. It is re-enabled here only when offline; nothing
                // in this activity re-enables it after an online attempt.
                view.setEnabled(false);
                view.setClickable(false);
                if (Utils.isOnline()) {
                    // The guest login is keyed by the device UDID held in AppController.
                    NetworkUtils.getInstance().loginGuest(AppController.getInstance().getUDID());
                } else {
                    AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
                    view.setEnabled(true);
                    view.setClickable(true);
                }
                break;
            }
            // The Facebook button only gets the network check here
            case R.id.fbConnect: {
                if (!Utils.isOnline()) {
                    AppPopups.getInstance().showNetworkErrorMessageDialog(Constants.context);
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Constants.context = this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Constants.context = this;
            // Without this forwarding, the Facebook SDK never delivers the login result to the
            // registered FacebookCallback. A null callbackManager, possible if onCreate failed
            // early, is caught and only logged.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Re-enables the window's root decor view, not the individual skip button.
            getWindow().getDecorView().getRootView().setEnabled(true);
            getWindow().getDecorView().getRootView().setClickable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Constants.context = this;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
