/*
 * Callback for one server call: the success flag, the response or error text, and the API name and
 * parameters passed back.
 */
package com.garrorio.android.utils;

public interface LoopJResponseListener {
    public void onLoopJResponse(boolean success, String response, String apiName, String params);
}
