/*
 * Loads and shows the app's banner, interstitial and native ads from AdMob and the Facebook ads
 * SDK through one lazily created shared instance that works against the inherited context. Banners
 * alternate between the two networks: an AdMob failure schedules a Facebook banner 30 seconds
 * later, and a Facebook failure schedules an AdMob reload after the same delay. request() is the
 * entry point for loading, and it records in mSkipable whether the next interstitial comes before
 * a video or before a paid download. showInterstitial() and showInterstitialFragment() show
 * whichever interstitial is loaded, AdMob first, and the close callbacks then start the pending
 * video, the download or the free-credit award. Subscribed users skip the ad and go straight to
 * that follow-up action.
 */
package com.garrorio.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.garrorio.android.AppController;
import com.garrorio.android.AppPopups;
import com.garrorio.android.R;
import com.garrorio.android.activities.PaymentActivity;
import com.garrorio.android.receiver.BannerAdListener;

import java.util.ArrayList;
import java.util.List;

public class AdUtils extends Utils {

    /**
     * Provider tags handed to processPendingDownload and processFreeCredits; NO_AD marks a
     * download that went ahead with no ad shown.
     */
    private static final String FBAD     = "fbadd";
    private static final String ADMOB    = "admob";
    private static final String ADCOLONY = "adcolony";
    private static final String NO_AD    = "no_ad";
    /**
     * The shared instance. onDestroy clears it, so the next getInstance() call builds a fresh one.
     */
    private static AdUtils mAdUtils;

    /**
     * When true, the interstitial close and dismiss callbacks return before reloading or running
     * any follow-up action. showInterstitialFragment sets it to the negation of its argument, and
     * showInterstitial clears it.
     */
    private Boolean isFragment_Ad = false;

    /**
     * Cached AdMob interstitial. Its unit id is fixed when it is built, so the request overloads
     * set this to null to make the next load build one for the current mode.
     */
    private   com.google.android.gms.ads.InterstitialAd mInterstitialAdMob = null;
    private   com.facebook.ads.InterstitialAd interstitialFbAd;
    /**
     * Facebook banner for the player screen. loadFbPlayerBannerAd builds it once and keeps it for
     * the rest of this instance's life.
     */
    private   com.facebook.ads.AdView         mPlayerBannerFbView;
    /**
     * AdMob banner from the activity layout. The first BANNER request looks it up, and the
     * lifecycle forwarders below use it.
     */
    private   com.google.android.gms.ads.AdView mPlayerBannerAdmobView         = null;
    /**
     * Loader for AdMob native ads. While it is still loading, further initAdmobCustomNativeAd
     * calls return early.
     */
    private   AdLoader                                 mNativeAdLoader            = null;
    /**
     * Activity intent that runs after a skipable interstitial closes, or at once when no
     * interstitial could be shown.
     */
    private   Intent                                   mPendingVideoIntent        = null;
    private   LinearLayout nativeFbAdContainer;
    /**
     * Page inflated by showAdOnBlankPage and hidden again by removeAd.
     */
    private   View                                     mBlankPage;
    /**
     * Last native ads loaded. They fill new views without another request until
     * resetCustomNativeAd clears them.
     */
    private   NativeAppInstallAd                  mNativeAppInstallAd        = null;
    private   NativeContentAd                     mNativeContentAd           = null;
    private   Boolean                                  isToPause                  = false;
    /**
     * True when the interstitial comes before video playback and false when it comes before a
     * download. The value picks the AdMob unit id and the action that runs after close.
     */
    private   boolean                                  mSkipable                  = true;
    /**
     * Starts true, so every request is skipable until setMainActivityRunning(false) is called.
     */
    private   boolean                                  mMainActivityRunning       = true;

    /**
     * Creates the single shared instance on the first call and returns that same object on every
     * later call.
     */
    public static AdUtils getInstance() {
        if (mAdUtils == null) {
            mAdUtils = new AdUtils();
        }
        return mAdUtils;
    }

    /**
     * Inflates the ad layout as a full-size page that shows the error text. For non-subscribers it
     * fills the page's Facebook native slot. It then inserts the page as the first child of the
     * given container, which must be a ViewGroup.
     */
    public void showAdOnBlankPage(View container_Ad, String errorMsg) {
        // Create Added Container //
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the addView call at the end attaches it with MATCH_PARENT
        // params.
        mBlankPage = li.inflate(R.layout.ad_layout, null);
        View background = mBlankPage.findViewById(R.id.native_facebook_ad_media);
        background.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mBlankPage.setVisibility(View.VISIBLE);

        TextView tvError = (TextView) mBlankPage.findViewById(R.id.tv_error);
        tvError.setText(errorMsg);

        // Passes position 1 and no listener, so a failed native load is only logged.
        if(!AppController.getInstance().getUser().isSubscribed())
            initNativeFbAd((LinearLayout)mBlankPage, 1);

        // Adding Blank page //
        ViewGroup parent = (ViewGroup) container_Ad;
        // Index 0 puts the page ahead of the container's existing children.
        parent.addView(mBlankPage, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Loads an AdMob banner into the view with id bannerAdView inside the container. When a custom
     * listener is given, only load and failure are passed on to it. Without one, the default
     * listener shows the banner on load, switches to a Facebook banner after a failure, and
     * reloads after the ad is closed.
     */
    public void loadAdmobBannerAd(final LinearLayout bannerAdContainer, final BannerAdListener mCustomListener) {
        if(bannerAdContainer == null) return;

        try {
            bannerAdContainer.setVisibility(View.VISIBLE);
            final com.google.android.gms.ads.AdView mBannerAdmobView = (com.google.android.gms.ads.AdView) bannerAdContainer.findViewById(R.id.bannerAdView);

            if(mBannerAdmobView == null) return;

            // Subscribers keep the container visible but hide the ad view, and no request is made.
            if (AppController.getInstance().getUser().isSubscribed()) {
                mBannerAdmobView.setVisibility(View.GONE);
                return;
            }
            // Stays hidden until a load succeeds. With a custom listener, this code does not make
            // it visible again; only the default listener below does that.
            mBannerAdmobView.setVisibility(View.GONE);

            AdRequest adRequest = null;
            AdRequest.Builder builder = new AdRequest.Builder();
            // Registers three fixed device ids as test devices for the AdMob request.
            adRequest = builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("4EC8ACC3E272D2D50B4635915A1BF893")
                    .addTestDevice("90899B51FC4FB93326C0362C8B10C764").build();

            if(mCustomListener != null) {
                // The custom listener only hears about success and failure; this path schedules no
                // retry and no Facebook banner.
                mBannerAdmobView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mCustomListener.onLoad();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        mCustomListener.onError();
                    }
                });

            } else {
                // Kept so that later reloads, including the retry that follows a Facebook failure,
                // use the same request.
                final AdRequest finalAdRequest = adRequest;

                mBannerAdmobView.setAdListener(new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdOpened() {
                        GarrorioLogUtils.v("GarrorioAd", "AdmobBanner onAdOpened");
                    }

                    @Override
                    public void onAdLoaded() {
                        GarrorioLogUtils.v("GarrorioAd", "AdmobBanner onAdLoaded");
                        mBannerAdmobView.setVisibility(View.VISIBLE);
                        // Index 1 is where loadFbBannerAd places the Facebook banner. Hiding it
                        // leaves only the AdMob banner showing.
                        if (bannerAdContainer.getChildCount() >= 2) {
                            AdView mBannerFbView = (AdView) bannerAdContainer.getChildAt(1);
                            if (mBannerFbView != null) {
                                mBannerFbView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        GarrorioLogUtils.v("GarrorioAd", "AdmobBanner onAdLeftApplication");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        GarrorioLogUtils.e("GarrorioAd", "AdmobBanner onAdFailedToLoad: " + errorCode);
                        mBannerAdmobView.setVisibility(View.GONE);

                        // Try load an fbAd //
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Passes the AdMob view along so that a later Facebook failure can
                                // hand control back to it.
                                loadFbBannerAd(bannerAdContainer, finalAdRequest, mBannerAdmobView);
                            }
                        }, 30000);
                    }

                    @Override
                    public void onAdClosed() {
                        GarrorioLogUtils.v("GarrorioAd", "AdmobBanner onAdClosed");
                        // After a shown ad is closed, the same view loads again with the saved
                        // request.
                        mBannerAdmobView.loadAd(finalAdRequest);
                    }
                });
            }
            mBannerAdmobView.loadAd(adRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new Facebook banner for the content zone and places it at index 1 of the container,
     * replacing any earlier one. On error it hides itself and, 30 seconds later, has the AdMob
     * view load again. That reload goes back through the AdMob listener and keeps the networks
     * alternating.
     */
    private void loadFbBannerAd(final LinearLayout bannerAdContainer, final AdRequest finalAdRequest, final com.google.android.gms.ads.AdView mBannerAdmobView) {
        try {
            // A new view is built on each call, so every fallback makes a fresh Facebook banner.
            final AdView mBannerFbView = new AdView(context, context.getString(R.string.facebook_content_zone), AdSize.BANNER_HEIGHT_50);
            // Removing any earlier banner at index 1 keeps a single Facebook banner at the index
            // the AdMob listener checks.
            if (bannerAdContainer.getChildCount() >= 2) {
                bannerAdContainer.removeViewAt(1);
            }
            bannerAdContainer.addView(mBannerFbView);
            mBannerFbView.setAdListener(new com.facebook.ads.AdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {
                    GarrorioLogUtils.e("GarrorioAd", "FBBanner onError: " + adError.getErrorMessage());
                    // Hidden on error so the slot does not show an empty banner while it waits for
                    // the AdMob retry.
                    mBannerFbView.setVisibility(View.GONE);

                    // Load an Admob after 30 seconds //
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mBannerAdmobView != null) {
                                mBannerAdmobView.loadAd(finalAdRequest);
                            }
                        }
                    }, 30000);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    GarrorioLogUtils.v("GarrorioAd", "FBBanner onAdLoaded");
                    // The AdMob view was hidden when it failed, so this Facebook banner is now the
                    // only one showing.
                    mBannerFbView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    GarrorioLogUtils.v("GarrorioAd", "FBBanner onAdClicked");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    GarrorioLogUtils.v("GarrorioAd", "FBBanner onLoggingImpression");
                }
            });

            mBannerFbView.loadAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the player's AdMob banner in the current activity and attaches a listener to it. On
     * failure the listener switches to the Facebook player banner, and when an ad is closed it
     * requests a new banner. Nothing is loaded here; request() calls loadAd right after this.
     */
    private void initPlayerBannerAd() {
        try {
            if (mPlayerBannerAdmobView == null)
                mPlayerBannerAdmobView = (com.google.android.gms.ads.AdView) ((Activity) context).findViewById(R.id.bannerAdView);

            if (AppController.getInstance().getUser().isSubscribed()) {
                mPlayerBannerAdmobView.setVisibility(View.GONE);
                return;
            }

            if (mPlayerBannerAdmobView != null) {
                mPlayerBannerAdmobView.setAdListener(new com.google.android.gms.ads.AdListener() {

                    @Override
                    public void onAdOpened() {
                        GarrorioLogUtils.v("GarrorioAd", "AdmobBannerPlayer onAdOpened");
                    }

                    @Override
                    public void onAdLoaded() {
                        GarrorioLogUtils.v("GarrorioAd", "AdmobBannerPlayer onAdLoaded");
                        if(mPlayerBannerAdmobView != null)
                            mPlayerBannerAdmobView.setVisibility(View.VISIBLE);
                        if(mPlayerBannerFbView != null)
                            mPlayerBannerFbView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        GarrorioLogUtils.v("GarrorioAd", "AdmobBannerPlayer onAdLeftApplication");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        GarrorioLogUtils.e("GarrorioAd", "AdmobBannerPlayer onAdFailedToLoad: " + errorCode);

                        if(mPlayerBannerAdmobView != null)
                            mPlayerBannerAdmobView.setVisibility(View.GONE);
                        // An existing Facebook banner from an earlier fallback is shown at once.
                        // On the first failure none exists yet, and it is built only after the
                        // delay below.
                        if(mPlayerBannerFbView != null)
                            mPlayerBannerFbView.setVisibility(View.VISIBLE);

                        // Try load an fbAd //
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Builds and loads the Facebook view only when none exists. Once
                                // it exists, later calls change nothing, so the Facebook player
                                // banner loads a single time per instance.
                                loadFbPlayerBannerAd();
                            }
                        }, 30000);


                    }

                    @Override
                    public void onAdClosed() {
                        GarrorioLogUtils.v("GarrorioAd", "AdmobBannerPlayer onAdClosed");
                        // BANNER requests reuse the cached view, so this reloads it. As with any
                        // request, mSkipable is also recomputed.
                        request(Enums.AdTypes.BANNER, false);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On first use, builds the Facebook player banner in the container with id
     * adBannerPlayerContainer and loads it. Its error handler goes back to AdMob after 30 seconds
     * through request(BANNER), which closes the loop with the AdMob player listener.
     */
    private void loadFbPlayerBannerAd() {
        try {
            final LinearLayout bannerAdContainer = (LinearLayout) ((Activity) context).findViewById(R.id.adBannerPlayerContainer);

            if (mPlayerBannerFbView == null) {
                mPlayerBannerFbView = new AdView(context, context.getString(R.string.facebook_audio_player_zone), AdSize.BANNER_HEIGHT_50);
                bannerAdContainer.addView(mPlayerBannerFbView);
                mPlayerBannerFbView.setAdListener(new com.facebook.ads.AdListener() {

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        GarrorioLogUtils.e("GarrorioAd", "FBBannerPlayer onError: " + adError.getErrorMessage());
                        if(mPlayerBannerFbView != null)
                            mPlayerBannerFbView.setVisibility(View.GONE);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Reloads the cached AdMob player view, which hides this Facebook
                                // banner again if that load succeeds.
                                request(Enums.AdTypes.BANNER, false);
                            }
                        }, 30000);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        GarrorioLogUtils.v("GarrorioAd", "FBBannerPlayer onAdLoaded");
                        if(mPlayerBannerFbView != null)
                            mPlayerBannerFbView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        GarrorioLogUtils.v("GarrorioAd", "FBBannerPlayer onAdClicked");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        GarrorioLogUtils.v("GarrorioAd", "FBBannerPlayer onLoggingImpression");
                    }
                });
                mPlayerBannerFbView.loadAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new AdMob interstitial whose unit id depends on mSkipable at build time: the video
     * zone when skipable, the download zone otherwise. It attaches a listener that retries failed
     * loads and runs the follow-up action on close. The object is only built and configured here;
     * request() loads it.
     */
    private void initAdmobInterstitial() {
        try {
            mInterstitialAdMob = new com.google.android.gms.ads.InterstitialAd(context);
            if (mSkipable)
                mInterstitialAdMob.setAdUnitId(context.getString(R.string.admob_video_zone));

            else
                mInterstitialAdMob.setAdUnitId(context.getString(R.string.admob_download_zone));

            mInterstitialAdMob.setAdListener(new com.google.android.gms.ads.AdListener() {

                public void onAdOpened() {
                    GarrorioLogUtils.v("GarrorioAd", "AdmobInterstitial onAdOpened");
                }

                @Override
                public void onAdLoaded() {
                    GarrorioLogUtils.v("GarrorioAd", "AdmobInterstitial onAdLoaded");
                }

                @Override
                public void onAdLeftApplication() {
                    GarrorioLogUtils.v("GarrorioAd", "AdmobInterstitial onAdLeftApplication");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    GarrorioLogUtils.e("GarrorioAd", "AdmobInterstitial onAdFailedToLoad: " + errorCode);

                    // Retries after 30 seconds through the three-argument overload. That overload
                    // keeps the cached interstitial, loads it again and also builds a new Facebook
                    // interstitial.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            request(Enums.AdTypes.INTERSTITIAL, mSkipable, true);
                        }
                    }, 30000);

                }

                @Override
                public void onAdClosed() {

                    // Set by showInterstitialFragment; it skips both the reload and the follow-up
                    // action.
                    if(isFragment_Ad)
                        return;

                    GarrorioLogUtils.v("GarrorioAd", "AdmobInterstitial onAdClosed");
                    // Preloads the next interstitial before running the action tied to the one
                    // just closed.
                    request(Enums.AdTypes.INTERSTITIAL, mSkipable);
                    // On the free-credits screen, closing the ad awards credits instead of
                    // starting a video or a download.
                    if(getCurrentFragmentTag().equalsIgnoreCase("GET_FREE_CREDITS")) {
                        processFreeCredits(ADMOB);
                    } else {
                        if (mSkipable)
                            processPendingVideoIntent();
                        else
                            processPendingDownload(ADMOB);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and loads a new Facebook interstitial and replaces the previous reference. request()
     * calls this for every INTERSTITIAL request. Its unit id is always the download zone, whatever
     * mSkipable is. Its dismiss handler follows the same steps as the AdMob close handler.
     */
    private void initFbInterstitial() {
        // Registers the same three test device ids with the Facebook SDK.
        AdSettings.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        AdSettings.addTestDevice("4EC8ACC3E272D2D50B4635915A1BF893");
        AdSettings.addTestDevice("90899B51FC4FB93326C0362C8B10C764");

        interstitialFbAd = new com.facebook.ads.InterstitialAd(context, context.getString(R.string.facebook_download_zone));

        interstitialFbAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                GarrorioLogUtils.d("GarrorioAd", "FBInterstitial ad displayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                GarrorioLogUtils.d("GarrorioAd", "FBInterstitial ad dismissed");
                if(isFragment_Ad)
                    return;

                request(Enums.AdTypes.INTERSTITIAL, mSkipable);
                if(getCurrentFragmentTag().equalsIgnoreCase("GET_FREE_CREDITS")) {
                    processFreeCredits(FBAD);
                } else {
                    if(mSkipable) {
                        processPendingVideoIntent();
                    } else {
                        processPendingDownload(FBAD);
                    }
                }
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                // Errors are only logged here; unlike the AdMob interstitial, no retry is
                // scheduled.
                GarrorioLogUtils.e("GarrorioAd", "FBInterstitial onError: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                GarrorioLogUtils.d("GarrorioAd", "FBInterstitial onLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
                GarrorioLogUtils.d("GarrorioAd", "FBInterstitial onClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                GarrorioLogUtils.d("GarrorioAd", "FBInterstitial onLoggingImpression");
            }
        });

        interstitialFbAd.loadAd();
    }

    /**
     * Callback for a native ad load into a list slot. The position given to the constructor is
     * passed back to onError or onSuccess.
     */
    public static abstract class NativeAdListener {
        int pos;
        protected NativeAdListener(int pos) {
            this.pos = pos;
        }

        protected abstract void onError(int position);
        protected abstract void onSuccess(int position);
    }

    public void initNativeFbAd(LinearLayout nativeAdContainer, int pos) {
        initNativeFbAd(nativeAdContainer, null, pos);
    }

    /**
     * Requests a Facebook native ad. When it loads, the handler fills the thumbnail or media view,
     * the title and the label found inside the container, makes the container visible and
     * registers it for clicks. When a listener is given, it learns the result along with its
     * stored position.
     */
    public void initNativeFbAd(final LinearLayout nativeAdContainer, final NativeAdListener listener, int pos) {
        // A new NativeAd is built on each call, so each container gets its own ad.
        final NativeAd nativeFbAd = new NativeAd(context, context.getString(R.string.facebook_native_ad));

        nativeFbAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                GarrorioLogUtils.e("GarrorioAd", "FBNative onError: " + adError.getErrorMessage());
                if (listener != null) {
                    listener.onError(listener.pos);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                GarrorioLogUtils.d("GarrorioAd", "FBNative onAdLoaded");
                // Ignores callbacks for any ad other than the one built in this call.
                if (ad != nativeFbAd) {
                    return;
                }

                // Clears any earlier view registration before the container is registered again
                // below.
                nativeFbAd.unregisterView();
                String adTitle = nativeFbAd.getAdTitle();
                NativeAd.Image adIcon = nativeFbAd.getAdIcon();
                // With an icon, the thumbnail is shown and the media view hidden; without one, the
                // media view shows the ad instead.
                boolean shouldShowThumbnail = adIcon != null;

                RelativeLayout imageThumbnailLayout = (RelativeLayout) nativeAdContainer.findViewById(R.id.native_facebook_ad_thumbnail_lo);
                ImageView adIconView = (ImageView) nativeAdContainer.findViewById(R.id.native_facebook_ad_thumbnail);
                MediaView adMedia = (MediaView) nativeAdContainer.findViewById(R.id.native_facebook_ad_media);
                TextView adTitle2 = (TextView) nativeAdContainer.findViewById(R.id.native_facebook_ad_title);
                TextView sponsored = (TextView) nativeAdContainer.findViewById(R.id.native_facebook_ad_label);

                if (shouldShowThumbnail) {
                    NativeAd.downloadAndDisplayImage(adIcon, adIconView);
                    // Layouts that lack the thumbnail wrapper show the icon view directly, and
                    // layouts that lack a media view skip that step.
                    if (imageThumbnailLayout != null)
                        imageThumbnailLayout.setVisibility(View.VISIBLE);
                    else
                        adIconView.setVisibility(View.VISIBLE);
                    if (adMedia != null)
                        adMedia.setVisibility(View.GONE);
                } else {
                    if (adMedia != null) {
                        adMedia.setVisibility(View.VISIBLE);
                        adMedia.setNativeAd(nativeFbAd);
                    }
                    if (imageThumbnailLayout != null)
                        imageThumbnailLayout.setVisibility(View.GONE);
                    else
                        adIconView.setVisibility(View.GONE);
                }

                adTitle2.setText(adTitle);
                // The label text is fixed and does not come from the ad.
                sponsored.setText("Sponsored");

                if(nativeAdContainer.getVisibility() == View.GONE)
                    nativeAdContainer.setVisibility(View.VISIBLE);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdContainer);
                clickableViews.add(nativeAdContainer);
                // The whole container is the registered view and its only clickable target, so a
                // tap anywhere in it counts as an ad click.
                nativeFbAd.registerViewForInteraction(nativeAdContainer, clickableViews);

                if (listener != null) {
                    listener.onSuccess(listener.pos);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                GarrorioLogUtils.d("GarrorioAd", "FBNative onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                GarrorioLogUtils.d("GarrorioAd", "FBNative onLoggingImpression");
            }
        });

        // Asks the SDK to cache all of the ad's media as part of the load.
        nativeFbAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    public void initAdmobCustomNativeAd(final NativeAppInstallAdView nativeAppInstallAdView, final NativeContentAdView nativeContentAdView) {
        initAdmobCustomNativeAd(nativeAppInstallAdView, nativeContentAdView, null);
    }

    /**
     * Fills the given AdMob native views, preferring ads cached from an earlier load. Otherwise it
     * starts a single load that can return either an app-install ad or a content ad. On failure
     * both views are hidden, and when a banner container is given, an AdMob banner with the
     * default listener loads there instead.
     */
    public void initAdmobCustomNativeAd(final NativeAppInstallAdView nativeAppInstallAdView, final NativeContentAdView nativeContentAdView, final LinearLayout bannerAdViewContainer) {
        try {
            // Only one load runs at a time. A call made during a load returns without filling its
            // views.
            if (mNativeAdLoader != null && mNativeAdLoader.isLoading()) {
                GarrorioLogUtils.v("Garrorio", "AdmobCustomNativeAd is already loading an ad");
                return;
            }

            // When both a cached app-install ad and its view are present, that pair is used. A
            // cached ad whose view argument is null falls through to the next check or to a new
            // load.
            if (mNativeAppInstallAd != null && nativeAppInstallAdView != null) {
                AdUtils.populateAppInstallAdView(nativeAppInstallAdView, mNativeAppInstallAd);
                return;
            }

            if (mNativeContentAd != null && nativeContentAdView != null) {
                AdUtils.populateContentAdView(nativeContentAdView, mNativeContentAd);
                return;
            }

            // Each format's callback stores the ad for reuse and fills the matching view. Which
            // format arrives is decided by the ad server.
            mNativeAdLoader = new AdLoader.Builder(context, context.getResources().getString(R.string.admob_native_ad_zone))
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        // OnAppInstallAdLoadedListener implementation.
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                            mNativeAppInstallAd = ad;
                            AdUtils.populateAppInstallAdView(nativeAppInstallAdView, mNativeAppInstallAd);
                        }
                    })
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        // OnContentAdLoadedListener implementation.
                        @Override
                        public void onContentAdLoaded(NativeContentAd ad) {
                            mNativeContentAd = ad;
                            AdUtils.populateContentAdView(nativeContentAdView, mNativeContentAd);
                        }
                    }).withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdOpened() {
                            GarrorioLogUtils.v("GarrorioAd", "AdmobCustomNativeAd onAdOpened");
                        }

                        @Override
                        public void onAdLoaded() {
                            GarrorioLogUtils.v("GarrorioAd", "AdmobCustomNativeAd onAdLoaded");
                        }

                        @Override
                        public void onAdLeftApplication() {
                            GarrorioLogUtils.v("GarrorioAd", "AdmobCustomNativeAd onAdLeftApplication");
                        }

                        @Override
                        public void onAdClosed() {
                            GarrorioLogUtils.v("GarrorioAd", "AdmobCustomNativeAd onAdClosed");
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            GarrorioLogUtils.e("GarrorioAd", "AdmobCustomNativeAd onAdFailedToLoad: " + i);
                            if (nativeAppInstallAdView != null)
                                nativeAppInstallAdView.setVisibility(View.GONE);
                            if (nativeContentAdView != null)
                                nativeContentAdView.setVisibility(View.GONE);
                            // A null listener selects the default listener in loadAdmobBannerAd,
                            // which includes its Facebook fallback.
                            if(bannerAdViewContainer != null) {
                                loadAdmobBannerAd(bannerAdViewContainer, null);
                            }
                        }

                    }).build();

            // Uses the same three test device ids, set here through a publisher request.
            mNativeAdLoader.loadAd(new PublisherAdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("4EC8ACC3E272D2D50B4635915A1BF893")
                    .addTestDevice("90899B51FC4FB93326C0362C8B10C764").build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the loader and both cached native ads, so the next initAdmobCustomNativeAd call starts
     * a fresh load.
     */
    public void resetCustomNativeAd() {
        mNativeAdLoader = null;
        mNativeAppInstallAd = null;
        mNativeContentAd = null;
    }

    public void setMainActivityRunning(boolean isRunning) {
        // While this is true, request() treats every request as skipable, whatever its argument.
        mMainActivityRunning = isRunning;
    }

    /**
     * Makes a non-skipable request. Together with the check in the two-argument overload, a
     * non-subscriber's INTERSTITIAL request always drops the cached AdMob interstitial, whatever
     * the old mSkipable was. The next one built then gets the unit id for the recomputed mode.
     */
    public void request(Enums.AdTypes type) {
        if (type == Enums.AdTypes.INTERSTITIAL && mSkipable)
            mInterstitialAdMob = null;

        request(type, false);
    }

    /**
     * Returns at once for subscribers, before mSkipable is recomputed.
     */
    public void request(Enums.AdTypes type, boolean skipable) {
        if (AppController.getInstance().getUser().isSubscribed()) return;

        // Tests the old mode. For example, after an earlier download request left mSkipable false,
        // the download-zone object is dropped here.
        if (type == Enums.AdTypes.INTERSTITIAL && !mSkipable)
            mInterstitialAdMob = null;

        request(type, skipable, false);
    }

    /**
     * Recomputes the mode and then loads the requested type. BANNER sets up the player banner if
     * needed and loads it. INTERSTITIAL loads the AdMob interstitial and builds a new Facebook
     * one. NATIVE does nothing here. Any exception is caught and printed.
     */
    public void request(Enums.AdTypes type, boolean skipable, boolean force) {
        try {
            // While the main activity is marked running, every request is skipable whatever the
            // caller passes. Only after setMainActivityRunning(false) does skipable=false take
            // effect. The mode picks the AdMob unit id and what runs after an interstitial closes.
            mSkipable = mMainActivityRunning || skipable;
            // The two-argument overload has already returned for subscribers, so this branch runs
            // for direct callers such as the interstitial retry.
            if (AppController.getInstance().getUser().isSubscribed()) {
                if (mPlayerBannerAdmobView != null)
                    mPlayerBannerAdmobView.setVisibility(View.GONE);
                return;
            }

            AdRequest adRequest;

            AdRequest.Builder builder = new AdRequest.Builder();
            adRequest = builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("4EC8ACC3E272D2D50B4635915A1BF893")
                    .addTestDevice("90899B51FC4FB93326C0362C8B10C764").build();

            if (type == Enums.AdTypes.BANNER) {
                // The first BANNER request attaches the player listener; later ones only reload
                // the same view.
                if (mPlayerBannerAdmobView == null) initPlayerBannerAd();
                if (mPlayerBannerAdmobView != null) mPlayerBannerAdmobView.loadAd(adRequest);
            } else if (type == Enums.AdTypes.NATIVE) {

            } else if (type == Enums.AdTypes.INTERSTITIAL) {
                if (mInterstitialAdMob == null) initAdmobInterstitial();
                if (mInterstitialAdMob != null) mInterstitialAdMob.loadAd(adRequest);
                // Runs on every interstitial request, so the Facebook interstitial is rebuilt each
                // time, even when the AdMob one is reused.
                initFbInterstitial();
            }
            GarrorioLogUtils.v("GarrorioAd", "Requesting New Add");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a loaded interstitial, trying AdMob first and then Facebook, and requests new ones
     * when neither is ready. isFragment_Ad becomes the negation of the argument. With false, the
     * close handlers return early and no follow-up runs. With true, they run the same steps as
     * after showInterstitial.
     */
    public void showInterstitialFragment(Boolean isFragment){
        isFragment_Ad = !isFragment;

        // Subscribers get the follow-up action at once, reported as ADMOB, unless isFragment_Ad is
        // set.
        if(AppController.getInstance().getUser().isSubscribed()) {
            if(isFragment_Ad)
                return;

            if(getCurrentFragmentTag().equalsIgnoreCase("GET_FREE_CREDITS")) {
                this.processFreeCredits(ADMOB);
            } else {
                if (mSkipable)
                    processPendingVideoIntent();
                else
                    this.processPendingDownload(ADMOB);
            }
            return;
        }

        boolean isInterShown = false;
        if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
            isInterShown = true;
            // Once AdMob has shown an ad, the Facebook interstitial is not tried.
            mInterstitialAdMob.show();

        }
        if (!isInterShown) {
            if (interstitialFbAd != null && interstitialFbAd.isAdLoaded()) {
                isInterShown = true;
                interstitialFbAd.show();
            }
        }
        // With nothing to show, this only requests new ads and runs no follow-up action, unlike
        // showInterstitial.
        if (!isInterShown) {
            request(Enums.AdTypes.INTERSTITIAL);
        }
    }

    /**
     * Shows a loaded interstitial, AdMob first, and when one is shown the follow-up runs from its
     * close or dismiss callback. With nothing loaded, the follow-up runs at once. A pending video
     * starts directly, or, for a download, a new interstitial is requested and the download goes
     * ahead tagged NO_AD.
     */
    public void showInterstitial() {
        boolean isInterShown = false;
        isFragment_Ad = false;
        // Subscribers skip the ad and get the follow-up right away, reported as ADMOB.
        if(AppController.getInstance().getUser().isSubscribed()) {
            if(isFragment_Ad)
                return;

            if(getCurrentFragmentTag().equalsIgnoreCase("GET_FREE_CREDITS")) {
                this.processFreeCredits(ADMOB);
            } else {
                if (mSkipable)
                    processPendingVideoIntent();
                else
                    this.processPendingDownload(ADMOB);
            }
            return;
        }

        try {
            if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
                mInterstitialAdMob.show();
                isInterShown = true;
            }

            if (!isInterShown) {
                if (interstitialFbAd != null && interstitialFbAd.isAdLoaded()) {
                    interstitialFbAd.show();
                    isInterShown = true;
                }
            }
        } catch (Exception e) {
            // An exception while showing is logged and counted as nothing shown, so the fallback
            // below still runs.
            Log.d("Ads Exception:", e.getMessage() + "");
        }

        // Example: in download mode with no ad loaded, the request below refreshes both
        // interstitials and the download proceeds at once with NO_AD.
        if (!isInterShown) {
            if (mSkipable) {
                processPendingVideoIntent();
            } else {
                request(Enums.AdTypes.INTERSTITIAL);
                processPendingDownload(NO_AD);
            }
        }
    }

    /**
     * Stores the intent started after the next skipable interstitial. Starting it does not clear
     * it; only resetPendingVideoIntent does.
     */
    public void setPendingVideoIntent(Intent videoIntent) {
        mPendingVideoIntent = videoIntent;
    }

    public void resetPendingVideoIntent() {
        mPendingVideoIntent = null;
    }

    /**
     * Forwards the activity's resume and pause to the player's AdMob banner, when one has been set
     * up.
     */
    public void onResume() {
        if (mPlayerBannerAdmobView != null) mPlayerBannerAdmobView.resume();
    }

    public void onPause() {
        if (mPlayerBannerAdmobView != null) mPlayerBannerAdmobView.pause();
    }

    /**
     * Destroys the player banners and the Facebook interstitial, then clears the shared instance
     * so getInstance() builds a new one.
     */
    public void onDestroy() {
        if (mPlayerBannerAdmobView != null) mPlayerBannerAdmobView.destroy();
        if (mPlayerBannerFbView != null) mPlayerBannerFbView.destroy();
        if (interstitialFbAd != null) interstitialFbAd.destroy();

        mPlayerBannerAdmobView = null;
        mInterstitialAdMob = null;
        mAdUtils = null;

    }

    /**
     * Hides the page added by showAdOnBlankPage but leaves it attached to its parent.
     */
    public void removeAd(){
        if(mBlankPage != null) {
            mBlankPage.setVisibility(View.GONE);
        }
    }

    /**
     * Reports whether any task from getRunningTasks has a base activity in this app's package,
     * comparing names without regard to case. Integer.MAX_VALUE asks for every task the system
     * will report.
     */
    public boolean isRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
                return true;
        }

        return false;
    }

    /**
     * Starts the stored video intent with a fade transition and does nothing when none is set. If
     * the context is not an Activity, the activity still starts, but the cast for the transition
     * throws and is caught.
     */
    private void processPendingVideoIntent() {
        if (mPendingVideoIntent == null)
            return;

        try {
            this.context.startActivity(mPendingVideoIntent);
            ((Activity) this.context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passes the provider tag to PaymentActivity.processDownloadOnAd. If the context is not that
     * activity, the cast fails and the user sees an error message instead.
     */
    private void processPendingDownload(String adProvider) {
        try {
            ((PaymentActivity) this.context).processDownloadOnAd(adProvider);
        } catch (Exception e) {
            e.printStackTrace();
            AppPopups.getInstance().showMessage(this.context, "Oops! We're sorry, but something went wrong. Please try again later!", Toast.LENGTH_LONG);
        }
    }

    /**
     * Requests the credit award with the fixed reason "ad". On an exception, the user is told that
     * credits could not be given.
     */
    private void processFreeCredits(String adProvider) {
        try {

            NetworkUtils.getInstance().requestCreditsAward("ad");
        } catch (Exception e) {
            e.printStackTrace();
            AppPopups.getInstance().showMessage(this.context, "Credits cannot be given due to an unexpected error.", Toast.LENGTH_LONG);
        }
    }
}
