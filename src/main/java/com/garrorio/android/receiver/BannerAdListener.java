/*
 * Callback pair a banner ad load reports to: loaded or failed.
 */
package com.garrorio.android.receiver;

public abstract class BannerAdListener {
    public abstract void onLoad();

    public abstract void onError();

}
