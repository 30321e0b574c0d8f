/*
 * Pairs a GarrorioStringRequest with a success listener and an error listener. It only stores the
 * three values given to its constructor and returns them; it does not attach the listeners to the
 * request.
 */
package com.garrorio.android.network;

import com.android.volley.Response;

public class RetryRequest {

    Response.ErrorListener mErrorListener;
    Response.Listener<String> mResponseListener;
    GarrorioStringRequest mRequest;

    public RetryRequest(GarrorioStringRequest request, Response.Listener<String> responseListener,
                        Response.ErrorListener errorListener) {

        mRequest = request;
        mResponseListener = responseListener;
        mErrorListener = errorListener;
    }

    public Response.ErrorListener getErrorListener() {
        return mErrorListener;
    }

    public Response.Listener<String> getResponseListener() {
        return mResponseListener;
    }

    public GarrorioStringRequest getRequest() {
        return mRequest;
    }
}
