package com.zenladex;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.applovin.sdk.AppLovinSdk;
import com.zenladex.iab.GoogleIabManager;
import com.zenladex.iap.AmazonIapManager;
import com.zenladex.utils.AdMob;
import com.zenladex.utils.NSZenlaDexAppInfo;
import com.zenladex.utils.NSZenlaDexFacebook;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;

import java.util.Iterator;

import org.OpenUDID.OpenUDID_manager;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class NewAppActivity extends AppActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    private GoogleIabManager iabManager;
    private AmazonIapManager amazonIapManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            return;
        }

        SDKWrapper.getInstance().init(this);
        iabManager = GoogleIabManager.createInstance(this);
        iabManager.onCreate(this);
        amazonIapManager = AmazonIapManager.createInstance(this);
        amazonIapManager.onCreate(this);

        OpenUDID_manager.sync(this);
        NSZenlaDexAppInfo.nsCODcreateInstance(this);
        NSZenlaDexFacebook.nsCODonActivityCreate(this.getApplicationContext(), this);

        AdMob.createInstance(this);
        AdMob.getInstance().init();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        AppLovinSdk.getInstance( this ).initializeSdk();
        InvokeHelper.setContext(this);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // NewApp should create stencil buffer
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0,16, 8);
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView);
        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
        // an instance that was not the task root quit onCreate early and has no managers
        if (amazonIapManager != null) {
            amazonIapManager.onResume();
        }
        IronSource.onResume(this);
        if (iabManager != null) {
            iabManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKWrapper.getInstance().onDestroy();
        if (iabManager != null) {
            iabManager.onDestroy();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
        NSZenlaDexFacebook.nsCODonActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    public void firebaseLog(String appName, String json) {
        try {
            Bundle bundle = new Bundle();
            JSONObject jsonobj = new JSONObject(json);
            Iterator<String> keys = jsonobj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonobj.getString(key);
                bundle.putString(key, value);
            }
            mFirebaseAnalytics.logEvent(appName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
