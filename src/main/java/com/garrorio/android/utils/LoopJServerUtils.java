/*
 * Sends POST requests through AsyncHttpClient to the URL that Utils.getUrl builds from an API
 * name, and reports each outcome to a LoopJResponseListener. The shared instance is created on
 * first use. On a JSON success, the listener gets true and the JSON text. On failure, it gets
 * false and either the error body or a fixed fallback message. Failures with a plain-text body are
 * routed into the JSON failure path with a null body. In every case the API name and the final
 * parameters are passed back to the listener.
 */
package com.garrorio.android.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class LoopJServerUtils {

    static LoopJServerUtils ourInstance = null;

    public static LoopJServerUtils getInstance() {
        if (ourInstance == null) {
            ourInstance = new LoopJServerUtils();
        }

        return ourInstance;
    }

    public void executePostCall(final String apiName, final RequestParams params, final LoopJResponseListener listener) {
        // Added to every request. put writes into the caller's RequestParams itself, so the
        // params.toString() passed back includes these two fields.
        params.put("ad_flag", String.valueOf(1));
        params.put("platform", "android");

        // A new client is created per call; results arrive only through the handler callbacks
        // below.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(Utils.getUrl(apiName), params,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject result) {
                        super.onSuccess(statusCode, headers, result);
                        listener.onLoopJResponse(true, result.toString(), apiName, params.toString());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);

                        if (errorResponse != null) {
                            String message = errorResponse.toString();
                            listener.onLoopJResponse(false, message, apiName, params.toString());
                        } else {
                            listener.onLoopJResponse(false, "Temporary Unavailable. \n\n Please try again later or contact 'support@app.example' for further support.", apiName, params.toString());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // The text body is dropped. Passing a null JSON body means the listener
                        // always receives the fixed fallback message for this kind of failure.
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }
                });
    }

}
