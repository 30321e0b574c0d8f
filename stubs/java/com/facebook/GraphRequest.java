// Stand-in for the Facebook SDK's com.facebook.GraphRequest: answers "me" with the local test user (only the
// fields asked for) and with that user's friends, on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    /**
     * The HttpMethod is ignored here, while the SDK sends the request with it.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Nothing is sent here: the answer is built locally, delivered on a later main-looper turn,
     * and no task is returned. The SDK's executeAsync sends the request and returns a
     * GraphRequestAsyncTask.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onCompleted(new GraphResponse(answer()));
                } catch (JSONException e) {
                    throw new FacebookException(e.toString());
                }
            }
        });
    }

    private JSONObject answer() throws JSONException {
        if (graphPath.endsWith("/friends")) {
            JSONArray friends = new JSONArray();
            for (String[] friend : FacebookActivity.FRIENDS) {
                friends.put(new JSONObject().put("id", friend[0]).put("name", friend[1]));
            }
            return new JSONObject().put("data", friends);
        }
        JSONObject me = new JSONObject().put("id", accessToken.getUserId())
                .put("name", FacebookActivity.FIRST_NAME + " " + FacebookActivity.LAST_NAME)
                .put("first_name", FacebookActivity.FIRST_NAME).put("last_name", FacebookActivity.LAST_NAME)
                .put("email", FacebookActivity.EMAIL);
        String fields = parameters == null ? null : parameters.getString("fields");
        JSONObject answer = new JSONObject();
        for (String field : (fields == null ? "id,name" : fields).split(",")) {
            if (me.has(field.trim())) {
                answer.put(field.trim(), me.get(field.trim()));
            }
        }
        return answer;
    }
}
