// Stand-in for Google Play services' banner AdView: loading shows a plain "Ad placeholder" text and
// reports onAdLoaded on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Context context) { super(context); }
    public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    /**
     * This stub always succeeds and checks neither ad size nor ad unit id, unlike the SDK, which
     * needs both set before loading and may report onAdFailedToLoad.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getChildCount() == 0) {
                    TextView text = new TextView(getContext());
                    text.setText("Ad placeholder");
                    text.setGravity(Gravity.CENTER);
                    addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public void pause() {}
    public void resume() {}
    public void destroy() { listener = null; }
}
