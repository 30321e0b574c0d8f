/*
 * Makes a Volley string request whose success and error listeners sit in its own fields and can be
 * swapped or cleared after construction. Each delivery goes to whichever listener is set at that
 * moment and is skipped when that listener is null. Parsing decodes the body with the charset
 * named in the response headers, falls back to the platform default charset if that one is
 * unsupported, and attaches the cache entry built from the headers.
 */
package com.garrorio.android.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;

public class GarrorioStringRequest extends StringRequest {

    private Response.Listener<String> mListener;
    private Response.ErrorListener mErrorListener;

    public GarrorioStringRequest(int method, String url, Response.Listener<String> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mListener = listener;
        mErrorListener = errorListener;
    }

    public Response.Listener<String> getListener() {
        return mListener;
    }

    public void setListener(Response.Listener<String> listener) {
        this.mListener = listener;
    }

    /**
     * Overrides the base getter so callers see the current error listener, including one set after
     * construction.
     */
    @Override
    public Response.ErrorListener getErrorListener() {
        return mErrorListener;
    }

    public void setErrorListener(Response.ErrorListener errorListener) {
        this.mErrorListener = errorListener;
    }

    @Override
    protected void deliverResponse(String response) {

        if (mListener != null)
            mListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {

        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
