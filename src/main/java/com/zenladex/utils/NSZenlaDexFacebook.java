/*
 * Connects script code in the host activity to the Facebook Android SDK. Each public entry point
 * takes an integer callback id and finishes by passing a result string, with mainActivity, to
 * Functions.callJsCallback. Static fields hold the activity, the context and one CallbackManager,
 * so nsCODonActivityCreate has to run before anything else, and nsCODonActivityResult has to
 * receive the activity's results or login callbacks registered through LoginManager never fire.
 * Methods that need a permission first check the current access token; when it lacks the
 * permission they start a login asking for it, and that login's callback retries the request or
 * reports failure. Graph requests run asynchronously, and their callbacks send back the response
 * JSON or a fallback string.
 */
package com.zenladex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.zenladex.NewAppActivity;
import com.zenladex.tools.Functions;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.ShareDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NSZenlaDexFacebook {
    private static ShareDialog shareDialog;
    /**
     * Set by nsCODonActivityCreate. Login flows use it to run on the UI thread, and every
     * Functions.callJsCallback call receives it.
     */
    private static NewAppActivity mainActivity;
    /**
     * Only nsCODfacebookHash reads this, to look up the package manager and this package's name.
     */
    private static Context context;
    /**
     * Created in nsCODonActivityCreate. Each login flow registers its FacebookCallback on this
     * manager, and nsCODonActivityResult feeds login results into it.
     */
    private static CallbackManager callbackManager;

    /**
     * Must be called before any other method, because all of them read these static fields.
     * Calling it again replaces the stored activity and context and creates a fresh callback
     * manager.
     */
    public static void nsCODonActivityCreate(Context ctx, NewAppActivity activity) {
        context = ctx;
        mainActivity = activity;
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * Hands the host activity's onActivityResult arguments to the CallbackManager so it can route
     * a finished login to the FacebookCallback registered by a login flow. Without this forwarding
     * those callbacks never run, and the script callbacks of the login-based flows are never
     * answered.
     */
    public static void nsCODonActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //传入的参数是好友头像尺寸
    public static void nsCODgetGameFriendsList(final int size, final int callback) {
        // If the token is missing, expired or lacks user_friends, the request goes to a login that
        // asks for that permission and calls this method again on success. A user who grants it
        // therefore gets one retry, and a refusal, cancel or error ends with "failed".
        if (!nsCODisPermissionGranted("user_friends")) {
            Log.d("city of dreams", "no user_friends permission");
            nsCODloginWithFriendsPermissionGame(size, callback);
            return;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            Functions.callJsCallback(mainActivity, callback, "failed");
            return;
        }

        // The callback ignores the parsed array and forwards the whole response object, so the
        // script receives the raw Graph JSON. If the response carries no JSON object, the script
        // gets {"data": []}, an empty list rather than "failed".
        GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray array, GraphResponse response) {
                JSONObject jsonObjectReturn = response.getJSONObject();

                if (jsonObjectReturn != null) {
                    Functions.callJsCallback(mainActivity, callback, jsonObjectReturn.toString());

                } else {
                    Functions.callJsCallback(mainActivity, callback, "{\"data\": []}");
                }
            }
        });
        Bundle parameters = new Bundle();
        // With size 100 the fields value reads picture.width(100).height(100),name. That asks for
        // a 100 by 100 picture and the name of each friend.
        parameters.putString("fields", "picture.width(" + Integer.toString(size) + ").height(" + Integer.toString(size) + "),name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    //传入的参数是好友头像尺寸
    public static void nsCODgetInvitableFriendsList(final int size, final int callback) {
        if (!nsCODisPermissionGranted("user_friends")) {
            Log.d("city of dreams", "no user_friends permission");
            nsCODloginWithFriendsPermissionInvitable(size, callback);
            return;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            Functions.callJsCallback(mainActivity, callback, "failed");
            return;
        }
        // Follows the same steps as the game friends list but queries the /me/invitable_friends
        // path with a plain Callback. The response object is read directly, and the same
        // empty-list fallback applies when it is absent.
        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, "/me/invitable_friends", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject jsonObjectReturn = response.getJSONObject();

                if (jsonObjectReturn != null) {
                    Functions.callJsCallback(mainActivity, callback, jsonObjectReturn.toString());

                } else {
                    Functions.callJsCallback(mainActivity, callback, "{\"data\": []}");
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "picture.width(" + Integer.toString(size) + ").height(" + Integer.toString(size) + "),name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Runs on the UI thread because LoginManager starts the login from mainActivity. The callback
     * is registered before logInWithReadPermissions so that the result, which arrives later
     * through nsCODonActivityResult, has a handler waiting.
     */
    private static void nsCODloginWithFriendsPermissionGame(final int size, final int callback) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // A successful login can still return without user_friends, so the
                        // permission is checked again before retrying. Answering "failed" in that
                        // case also keeps the retry from leading into another login.
                        if (nsCODisPermissionGranted("user_friends")) {
                            nsCODgetGameFriendsList(size, callback);
                        } else {
                            Functions.callJsCallback(mainActivity, callback, "failed");
                        }
                    }

                    @Override
                    public void onCancel() {
                        Functions.callJsCallback(mainActivity, callback, "failed");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Functions.callJsCallback(mainActivity, callback, "failed");
                    }
                });
                LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("user_friends"));
            }
        });
    }

    /**
     * Same flow as the game-friends login, except that a granted permission retries
     * nsCODgetInvitableFriendsList.
     */
    private static void nsCODloginWithFriendsPermissionInvitable(final int size, final int callback) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (nsCODisPermissionGranted("user_friends")) {
                            nsCODgetInvitableFriendsList(size, callback);
                        } else {
                            Functions.callJsCallback(mainActivity, callback, "failed");
                        }
                    }

                    @Override
                    public void onCancel() {
                        Functions.callJsCallback(mainActivity, callback, "failed");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Functions.callJsCallback(mainActivity, callback, "failed");
                    }
                });
                LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("user_friends"));
            }
        });
    }

    //获得facebook hasehey
    public static String nsCODfacebookHash() {
        // Hashes each signing signature of this package with SHA, the standard Java name for
        // SHA-1, and Base64-encodes the digest, logging every value. hash is overwritten on each
        // pass, so with several signatures the last one is returned. Base64.DEFAULT ends the
        // string with a newline.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            String hash = "";
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("NSCityFacebook KeyHash:", hash);
            }
            return hash;
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        // Reached when the package lookup or the digest algorithm fails. An empty signature array
        // also gives an empty string, because hash starts empty; callers get a string, never an
        // exception.
        return "";

    }

    //获取当前登校用户数据
    public static void nsCODgetCurrentData(final int callback) {
        // Moves to the UI thread and catches whatever nsCODgetProfile throws there. Such an
        // exception is only printed, and no reply is sent for that call.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    nsCODgetProfile(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each call logs out first, so the login for public_profile and email starts without the
     * current token. On success the profile is fetched and returned. Cancel and error both answer
     * with an empty JSON object, {}, which has no id key unlike a fetched profile.
     */
    public static void nsCODlogin(final int callback) {

        Log.i("city of dreams", "Enter facebookLogin  " + mainActivity);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LoginManager.getInstance().logOut();
                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.i("city of dreams", "NSZenlaDexFacebook nsCODlogin success");
                            nsCODgetProfile(callback);
                        }

                        @Override
                        public void onCancel() {

                            Log.i("city of dreams", "NSZenlaDexFacebook nsCODlogin cancel");
                            JSONObject jsonObject = new JSONObject();
                            Functions.callJsCallback(mainActivity, callback, jsonObject.toString());
                        }

                        @Override
                        public void onError(FacebookException e) {

                            Log.i("city of dreams", "NSZenlaDexFacebook nsCODlogin error");
                            JSONObject jsonObject = new JSONObject();
                            Functions.callJsCallback(mainActivity, callback, jsonObject.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This line sits outside the try, so the login starts even if logOut or the
                // registration threw. Registration comes first so that the result has a handler.
                LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("public_profile", "email"));
            }
        });
    }

    /**
     * Packs the Profile's id and name parts into a JSON string. org.json removes a key when put is
     * given null, so a profile without a middle name yields no middleName key at all.
     */
    private static String nsCODgetUserInfo(Profile profile) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", profile.getId());
            obj.put("name", profile.getName());
            obj.put("firstName", profile.getFirstName());
            obj.put("lastName", profile.getLastName());
            obj.put("middleName", profile.getMiddleName());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    //获取头像
    public static void nsCODgetFacebookAvatarUrl(final String facebookId, final int callback) {
        // Asks /me for the logged-in user's id and fetches the picture only when that id equals
        // facebookId. Any other id, or an exception while reading either response, answers with
        // the fallback object built below.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // 给用户头像地址赋一个默认值
                JSONObject userInfojsonObject = new JSONObject();
                try {
                    // The fallback describes a 200 by 200 picture whose url is built from
                    // facebookId. Callers therefore get an object with a url key even when the
                    // lookups fail.
                    userInfojsonObject.put("height", 200);
                    userInfojsonObject.put("is_silhouette", false);
                    userInfojsonObject.put("url",
                            "https://graph.facebook.com/" + facebookId + "/picture?type=large");
                    userInfojsonObject.put("width", 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                if (null == response) {
                    Log.i("city of dreams", "ZenlaDexFacebookGetUserId response == null");
                }
                if (null != response.getError()) {
                    Log.i("city of dreams", "ZenlaDexFacebookGetUserId response.getError" + response.getError());
                }
                JSONObject jsonObject = response.getJSONObject();
                if (null == jsonObject) {
                    Log.i("city of dreams", "ZenlaDexFacebookGetUserId jsonObject == null");
                }
                // Any failure from here sends the fallback through the outer catch. That includes
                // a missing id and a null jsonObject, which throws when getString is called on it.
                try {
                    // 获取用户的Id
                    final String userId = jsonObject.getString("id");

                    if (!userId.equals(facebookId)) {
                        Functions.callJsCallback(mainActivity, callback, userInfojsonObject.toString());
                        return;
                    }
                    Log.i("city of dreams", "BonusSlotsFacebook UserId " + userId);

                    // 获取用户的头像
                    Bundle bundle = new Bundle();
                    // redirect=false makes the Graph picture endpoint answer with JSON holding a
                    // data object that describes the picture, instead of sending the image itself.
                    bundle.putBoolean("redirect", false);
                    bundle.putString("height", "200");
                    bundle.putString("type", "normal");
                    bundle.putString("width", "200");

                    new GraphRequest(
                            AccessToken.getCurrentAccessToken(),
                            "/" + userId + "/picture",
                            bundle,
                            HttpMethod.GET,
                            new GraphRequest.Callback() {
                                public void onCompleted(GraphResponse response) {
                                    if (null == response) {
                                        Log.i("city of dreams", "ZenlaDexFacebook response == null");
                                    }
                                    if (null != response.getError()) {
                                        Log.i("city of dreams", "ZenlaDexFacebook response.getError" + response.getError());
                                    }
                                    JSONObject responseJsonObject = response.getJSONObject();
                                    if (null == responseJsonObject) {
                                        Log.i("city of dreams", "ZenlaDexFacebook responseJsonObject == null");
                                    }
                                    // The script receives the whole data object. avatarUrl is only
                                    // logged, but getString throws when url is absent, so a
                                    // missing data key or a missing url both fall back to the
                                    // default object.
                                    try {
                                        final JSONObject dataJsonObject = responseJsonObject
                                                .getJSONObject("data");
                                        String avatarUrl = dataJsonObject.getString("url");

                                        Functions.callJsCallback(mainActivity, callback, dataJsonObject.toString());

                                        Log.i("city of dreams", "ZenlaDexFacebook 用户头像获取完毕 avatarUrl:" + avatarUrl);

                                    } catch (Exception e1) {
                                        Functions.callJsCallback(mainActivity, callback, userInfojsonObject.toString());

                                        e1.printStackTrace();
                                    }
                                }
                            }).executeAsync();
                } catch (Exception e) {
                    Functions.callJsCallback(mainActivity, callback, userInfojsonObject.toString());
                    e.printStackTrace();
                }
            }
        }).executeAsync();
    }

    /**
     * With no current token it answers {} at once. Otherwise it asks /me for the listed fields and
     * passes back the object the SDK parsed, or {} when that object is null.
     */
    private static void nsCODgetProfile(final int callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            JSONObject jsonObject = new JSONObject();
            Functions.callJsCallback(mainActivity, callback, jsonObject.toString());
            return;
        }
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Log.i("city of dreams", response.toString());
                // a failed request delivers no object; answer with an empty one
                JSONObject result = object != null ? object : new JSONObject();
                Functions.callJsCallback(mainActivity, callback, result.toString());
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, name, first_name, last_name, email, gender, birthday");
        request.setParameters(parameters);
        request.executeAsync();

    }

    /**
     * Reads the cached current Profile, so a login that loaded a Profile has to come first. The
     * URI is built from the given width and height.
     */
    public static String nsCODgetProfilePicURI(int width, int height) {
        return Profile.getCurrentProfile().getProfilePictureUri(width, height).toString();
    }

    /**
     * True whenever a token object is present, even an expired one. nsCODisPermissionGranted is
     * the stricter test, since it also rejects expired tokens.
     */
    public static boolean nsCODisLogin() {
        if (AccessToken.getCurrentAccessToken() != null) {
            return true;
        }
        return false;
    }

    /**
     * Needs a non-null, unexpired token whose granted permission set contains the exact name
     * given, for example "user_friends".
     */
    private static boolean nsCODisPermissionGranted(String permission) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return false;
        }
        if (accessToken.isExpired()) {
            return false;
        }
        Set<String> permissions = accessToken.getPermissions();
        if (permissions.contains(permission)) {
            return true;
        }
        return false;
    }

    /**
     * Every outcome of the publish login, including cancel and error, goes on to nsCODshare. That
     * method checks publish_actions again and answers "0" if it is still missing, so a cancelled
     * or failed login still produces a "0" reply.
     */
    private static void nsCODloginWithPublishPermission(final Bundle params, final int callback) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i("city of dreams", "NSZenlaDexFacebook nsCODlogin with public_actions success");
                        nsCODshare(params, callback);
                    }

                    @Override
                    public void onCancel() {

                        Log.i("city of dreams", "NSZenlaDexFacebook nsCODlogin with public_actions cancel");
                        nsCODshare(params, callback);
                    }

                    @Override
                    public void onError(FacebookException e) {

                        Log.i("city of dreams", "NSZenlaDexFacebook nsCODlogin with public_actions error");
                        nsCODshare(params, callback);
                    }
                });
                LoginManager.getInstance().logInWithPublishPermissions(mainActivity, Arrays.asList("publish_actions"));
            }
        });
    }

    /**
     * Posts params to /me/feed. A response without an error maps to "1" and one with an error maps
     * to "0", the same codes nsCODpost uses when it rejects bad input.
     */
    private static void nsCODshare(Bundle params, final int callback) {
        if (!nsCODisPermissionGranted("publish_actions")) {

            Functions.callJsCallback(mainActivity, callback, "0");
            return;
        }
        Log.d("city of dreams", "call nsCODshare");
        Log.d("city of dreams", params.toString());
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Log.d("city of dreams", accessToken.getPermissions().toString());
        new GraphRequest(accessToken, "/me/feed", params, HttpMethod.POST, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.d("city of dreams", response.toString());
                String ret = (response.getError() == null ? "1" : "0");
                Functions.callJsCallback(mainActivity, callback, ret);
            }
        }).executeAsync();
    }

    /**
     * All six keys must be present in jsonStr, because getString throws on a missing key. JSON
     * such as {"link": ..., "message": ...} without caption is rejected with "0" before any
     * permission check or login.
     */
    public static void nsCODpost(final String jsonStr, final int callback) {
        Log.d("city of dreams", "call nsCODpost");
        final Bundle params = new Bundle();


        try {
            JSONObject json = new JSONObject(jsonStr);
            params.putString("link", json.getString("link"));
            params.putString("message", json.getString("message"));
            params.putString("title", json.getString("title"));
            params.putString("description", json.getString("description"));
            params.putString("caption", json.getString("caption"));
            params.putString("picture", json.getString("picture"));
        } catch (Exception e) {
            Functions.callJsCallback(mainActivity, callback, "0");
            return;
        }

        // Without publish_actions on a live token, a publish login runs first and the post follows
        // from its callback. Otherwise the post goes out straight away.
        if (!nsCODisPermissionGranted("publish_actions")) {
            Log.d("city of dreams", "no permission");
            nsCODloginWithPublishPermission(params, callback);
        } else {
            Log.d("city of dreams", "nsCODpost");
            nsCODshare(params, callback);
        }
    }

    /**
     * Runs logOut on the UI thread, like the login flows, and sends no reply for callback. Once
     * logOut has run, nsCODisLogin returns false.
     */
    public static void nsCODlogout(final int callback) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().logOut();
                Log.i("city of dreams", "NSZenlaDexFacebook Logout");
            }
        });
    }
}
