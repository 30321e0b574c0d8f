/*
 * Callback pair for an operation that ends in either success or error.
 */
package com.garrorio.android.receiver;

public abstract class SuccessListener {
    public abstract void onSuccess();

    public abstract void onError();

}
