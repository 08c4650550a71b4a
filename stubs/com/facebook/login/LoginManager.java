// Stand-in for the Facebook SDK (com.facebook.login): not Facebook's. A login starts the login screen
// for a result on the given activity; the result comes back through the activity's onActivityResult
// and the CallbackManager: RESULT_OK signs in (the current AccessToken then holds the asked
// permissions, or only those in the result's "permissions" extra where the user declined some, and
// those granted before) and calls onSuccess, RESULT_CANCELED calls onCancel, and
// anything else onError. logOut forgets the token and the profile.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static final String LOGIN_ACTION = "com.facebook.LOGIN";
    private static final int LOGIN_REQUEST_CODE = 7100;
    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> callback;
    private Collection<String> askedPermissions = new ArrayList<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        askedPermissions = new ArrayList<>(permissions);
        Intent loginScreen = new Intent(LOGIN_ACTION).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(loginScreen, LOGIN_REQUEST_CODE);
    }

    /** The login screen's result, handed on by the CallbackManager. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> answered = data == null ? null : data.getStringArrayListExtra("permissions");
            Set<String> granted = new HashSet<>(answered != null ? answered : askedPermissions);
            AccessToken before = AccessToken.getCurrentAccessToken();
            if (before != null) {
                granted.addAll(before.getPermissions());
            }
            AccessToken.setCurrentAccessToken(new AccessToken(granted));
            callback.onSuccess(new LoginResult());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("login failed, result " + resultCode));
        }
        return true;
    }
}
