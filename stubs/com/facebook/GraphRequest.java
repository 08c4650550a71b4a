// Stand-in for the Facebook SDK (com.facebook): there is no Facebook server here. executeAsync writes
// the request to the log under this class's name, and answers later, on the main looper, with the
// JSON object that a test's call put for that graph path (the test plays the server); with nothing
// put, or no access token, it answers an error and no object, as the SDK does with no connection.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private static final String TAG = "GraphRequest";
    // what the server answers, by graph path
    private static final Map<String, JSONObject> answers = new ConcurrentHashMap<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /** A test's call, playing Facebook's server: what a request to graphPath answers from now on. */
    public static void putAnswer(String graphPath, JSONObject answer) {
        answers.put(graphPath, answer);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "/me/friends", null, HttpMethod.GET, response -> {
            JSONObject object = response.getJSONObject();
            callback.onCompleted(object == null ? null : object.optJSONArray("data"), response);
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        Log.i(TAG, httpMethod + " " + graphPath + " " + parameters);
        JSONObject answer = accessToken == null ? null : answers.get(graphPath);
        final GraphResponse response = new GraphResponse(answer,
                answer == null ? new FacebookException("no answer for " + graphPath) : null);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }
}
