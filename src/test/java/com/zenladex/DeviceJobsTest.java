package com.zenladex;

import static com.zenladex.Host.js;
import static com.zenladex.Host.logged;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zenladex.tools.HttpTools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    private NewAppActivity activity;

    @Before
    public void launch() {
        Locale.setDefault(Locale.CANADA_FRENCH);
        activity = Robolectric.buildActivity(NewAppActivity.class).setup().get();
    }

    @Test
    public void registerInfoDescribesDeviceAndApp() throws Exception {
        JSONObject info = new JSONObject(InvokeHelper.getRegisterInfo());
        assertEquals("com.zenladex", info.getString("package_name"));
        assertEquals("1", info.getString("version"));
        assertEquals("fr", info.getString("language"));
        assertEquals("CA", info.getString("country"));
        String deviceId = info.getString("device_id");
        assertTrue(deviceId.matches("udid_\\w+"));
        // the id is kept: a second call, and the next start of the game, give it again
        Robolectric.buildActivity(NewAppActivity.class).setup();
        assertEquals(deviceId, new JSONObject(InvokeHelper.getRegisterInfo()).getString("device_id"));
    }

    @Test
    public void toastShowsText() {
        InvokeHelper.toast("Big win!", Toast.LENGTH_SHORT);
        assertEquals("Big win!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendEmailStartsMailAppOrSaysThereIsNone() {
        InvokeHelper.sendEmail("help@zenladex.com", "Hi & bye", "50% more?");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help%40zenladex.com?subject=Hi%20%26%20bye&body=50%25%20more%3F", mail.getDataString());

        shadowOf(activity.getApplication()).checkActivities(true);
        InvokeHelper.sendEmail("help@zenladex.com", "Hi", "body");
        assertEquals("Sorry, no email app found!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateThisAppOpensStoreElseWebPage() {
        InvokeHelper.rateThisApp();
        assertEquals("market://details?id=com.zenladex", shadowOf(activity).getNextStartedActivity().getDataString());

        // no store app: only a browser takes the address
        shadowOf(activity.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=com.zenladex";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        InvokeHelper.rateThisApp();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void firebaseLogSendsEveryKeyAndSkipsBadJson() {
        InvokeHelper.firebaseLog("spin", "{\"bet\":100,\"machine\":\"lucky7\"}");
        assertTrue(logged("FirebaseAnalytics", "logEvent spin"));
        assertTrue(logged("FirebaseAnalytics", "bet=100"));
        assertTrue(logged("FirebaseAnalytics", "machine=lucky7"));

        InvokeHelper.firebaseLog("broken", "{bet:");
        assertFalse(logged("FirebaseAnalytics", "logEvent broken"));
    }

    @Test
    public void saveToGallarySavesFetchedOrWrittenPictureIntoGallery() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        try (Host.LocalServer server = new Host.LocalServer()) {
            server.answers.put("/share/win.png", png);
            InvokeHelper.saveToGallary(server.url("/share/win.png"), 81);
            assertEquals("true", js(81));
            InvokeHelper.saveToGallary(server.url("/share/missing.png"), 82);
            assertEquals("false", js(82));
        }
        File written = new File(activity.getFilesDir(), "shot.png");
        Files.write(written.toPath(), png);
        InvokeHelper.saveToGallary(written.getPath(), 83);
        assertEquals("true", js(83));
        InvokeHelper.saveToGallary(new File(activity.getFilesDir(), "none.png").getPath(), 84);
        assertEquals("false", js(84));

        // the gallery holds the two pictures, in the device's pictures, and nothing of the failed ones
        List<String> names = new ArrayList<>();
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA}, null, null, null)) {
            while (rows.moveToNext()) {
                names.add(rows.getString(0));
                File saved = new File(rows.getString(1));
                assertEquals(Environment.DIRECTORY_PICTURES, saved.getParentFile().getName());
                assertArrayEquals(png, Files.readAllBytes(saved.toPath()));
            }
        }
        assertEquals(Arrays.asList("shot.png", "win.png"), names.stream().sorted().collect(Collectors.toList()));
    }

    @Test
    public void httpPostSendsFieldsAsMultipartForm() throws Exception {
        try (Host.LocalServer server = new Host.LocalServer()) {
            server.answer("/form", "ok");
            Bundle fields = new Bundle();
            fields.putString("user", "ann");
            fields.putString("score", "42");
            assertEquals("ok", HttpTools.httpPost(server.url("/form"), fields, 5000));
            String body = server.requests.get(0);
            assertTrue(body.contains("Content-Disposition: form-data; name=\"user\"\r\n\r\nann\r\n"));
            assertTrue(body.contains("Content-Disposition: form-data; name=\"score\"\r\n\r\n42\r\n"));
            // a delimiter opens each field, and the closing delimiter ends the form
            String boundary = "--3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
            assertEquals(4, body.split(boundary, -1).length);
            assertTrue(body.endsWith("\r\n" + boundary + "--\r\n"));
        }
    }
}
