package com.zenladex;

import static com.zenladex.Host.idle;
import static com.zenladex.Host.js;
import static com.zenladex.Host.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.zenladex.utils.NSZenlaDexFacebook;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/** The test plays the login screen (the activity's result) and Facebook's server (GraphRequest.putAnswer). */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private static final String ME = "{\"id\":\"42\",\"name\":\"Ann Lee\"}";

    private NewAppActivity activity;

    @Before
    public void launch() throws Exception {
        activity = Robolectric.buildActivity(NewAppActivity.class).setup().get();
        LoginManager.getInstance().logOut();
        GraphRequest.putAnswer("/me", new JSONObject(ME));
    }

    /** Answers the login screen that the game started; gives the permissions that it asked for. */
    private List<String> answerLogin(int resultCode) {
        return answerLogin(resultCode, null);
    }

    private List<String> answerLogin(int resultCode, Intent data) {
        ShadowActivity screen = shadowOf(activity);
        Intent login = screen.getNextStartedActivityForResult().intent;
        screen.receiveResult(login, resultCode, data);
        return login.getStringArrayListExtra("permissions");
    }

    /** Answers the login screen as a user who declines every permission that it asks. */
    private void declineLogin() {
        answerLogin(Activity.RESULT_OK, new Intent().putStringArrayListExtra("permissions", new ArrayList<>()));
    }

    private void signIn() {
        InvokeHelper.bindFacebook(70);
        answerLogin(Activity.RESULT_OK);
        idle();
    }

    @Test
    public void bindFacebookLogsInAndAnswersProfile() {
        InvokeHelper.bindFacebook(71);
        assertEquals(Arrays.asList("public_profile", "email"), answerLogin(Activity.RESULT_OK));
        assertEquals(ME, js(71));
        assertTrue(NSZenlaDexFacebook.nsCODisLogin());

        InvokeHelper.bindFacebook(72);
        answerLogin(Activity.RESULT_CANCELED);
        assertEquals("{}", js(72));
        assertFalse(NSZenlaDexFacebook.nsCODisLogin());

        InvokeHelper.bindFacebook(73);
        answerLogin(Activity.RESULT_FIRST_USER);
        assertEquals("{}", js(73));
    }

    @Test
    public void avatarUrlOfOwnIdComesFromGraphElseDefault() throws Exception {
        InvokeHelper.getFacebookAvatarUrl("42", 74); // signed out: the graph fails
        assertEquals("https://graph.facebook.com/42/picture?type=large", new JSONObject(js(74)).getString("url"));

        signIn();
        GraphRequest.putAnswer("/42/picture", new JSONObject("{\"data\":{\"url\":\"https://cdn.example/42.jpg\",\"width\":200}}"));
        InvokeHelper.getFacebookAvatarUrl("42", 75);
        assertEquals("https://cdn.example/42.jpg", new JSONObject(js(75)).getString("url"));
        InvokeHelper.getFacebookAvatarUrl("77", 76);
        assertEquals("https://graph.facebook.com/77/picture?type=large", new JSONObject(js(76)).getString("url"));
    }

    @Test
    public void friendsListsAskForFriendsPermissionFirst() throws Exception {
        signIn();
        GraphRequest.putAnswer("/me/friends", new JSONObject("{\"data\":[{\"name\":\"Bo\"}]}"));
        NSZenlaDexFacebook.nsCODgetGameFriendsList(50, 77);
        assertEquals(Collections.singletonList("user_friends"), answerLogin(Activity.RESULT_OK));
        assertEquals("{\"data\":[{\"name\":\"Bo\"}]}", js(77));
        assertTrue(logged("GraphRequest", "fields=picture.width(50).height(50),name"));

        // granted now, so no login; the graph gives no invitable friends
        NSZenlaDexFacebook.nsCODgetInvitableFriendsList(50, 78);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("{\"data\": []}", js(78));

        LoginManager.getInstance().logOut();
        NSZenlaDexFacebook.nsCODgetInvitableFriendsList(50, 79);
        answerLogin(Activity.RESULT_CANCELED);
        assertEquals("failed", js(79));

        // the user declines the permission: the game hears "failed", and no login screen follows
        NSZenlaDexFacebook.nsCODgetGameFriendsList(50, 85);
        declineLogin();
        assertEquals("failed", js(85));
        NSZenlaDexFacebook.nsCODgetInvitableFriendsList(50, 86);
        declineLogin();
        assertEquals("failed", js(86));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void postAsksForPublishPermissionThenPostsToFeed() throws Exception {
        String post = "{\"link\":\"https://zenladex.com\",\"message\":\"Jackpot!\",\"title\":\"Win\","
                + "\"description\":\"Big\",\"caption\":\"City\",\"picture\":\"https://zenladex.com/p.png\"}";
        signIn();
        GraphRequest.putAnswer("/me/feed", new JSONObject("{\"id\":\"42_1\"}"));
        NSZenlaDexFacebook.nsCODpost(post, 80);
        assertEquals(Collections.singletonList("publish_actions"), answerLogin(Activity.RESULT_OK));
        assertEquals("1", js(80));
        JSONObject fields = new JSONObject(post);
        for (String key : new String[]{"link", "message", "title", "description", "caption", "picture"}) {
            assertTrue(key, logged("GraphRequest", key + "=" + fields.getString(key)));
        }
        assertTrue(logged("GraphRequest", "POST /me/feed"));

        signIn();
        NSZenlaDexFacebook.nsCODpost(post, 81);
        answerLogin(Activity.RESULT_CANCELED);
        assertEquals("0", js(81));
    }

    @Test
    public void sessionCallsFollowCurrentLogin() {
        NSZenlaDexFacebook.nsCODgetCurrentData(82);
        assertEquals("{}", js(82));

        signIn();
        NSZenlaDexFacebook.nsCODgetCurrentData(83);
        assertEquals(ME, js(83));
        Profile.setCurrentProfile(new Profile("42", "Ann", null, "Lee", "Ann Lee"));
        assertEquals("https://graph.facebook.com/42/picture?width=100&height=100", NSZenlaDexFacebook.nsCODgetProfilePicURI(100, 100));

        NSZenlaDexFacebook.nsCODlogout(84);
        assertFalse(NSZenlaDexFacebook.nsCODisLogin());
    }

    @Test
    public void facebookHashIsBase64ShaOfSigningCertificate() throws Exception {
        byte[] certificate = {1, 2, 3, 4};
        PackageInfo app = activity.getPackageManager().getPackageInfo("com.zenladex", 0);
        app.signatures = new Signature[]{new Signature(certificate)};
        shadowOf(activity.getPackageManager()).installPackage(app);
        String sha = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(certificate));
        assertEquals(sha + "\n", NSZenlaDexFacebook.nsCODfacebookHash());
    }
}
