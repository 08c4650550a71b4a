/*
 * Wraps the Google Mobile Ads SDK to keep one rewarded ad preloaded and show it when asked, with
 * each request identified by an integer callback id. init starts the SDK and, once it reports
 * completion, begins loading; a load failure, a show request with no ad ready, a dismissal or a
 * failed show each start another load. The loaded ad and the callback id of the last show request
 * are static, so every AdMob instance shares them, while the activity used for loading and showing
 * belongs to the current instance. Results reach the caller through Functions.callJsCallback as
 * the strings "true" or "false".
 */
package com.zenladex.utils;

import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.zenladex.Constants;
import com.zenladex.NewAppActivity;
import com.zenladex.tools.Functions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdMob {

    private static final String TAG = AdMob.class.getName();

    /**
     * Replaced on each createInstance call; getInstance returns null until the first one.
     */
    private static AdMob instance = null;

    private NewAppActivity mainActivity;

    /**
     * Set true only by the earned-reward listener of the ad being shown, and reset at the start of
     * each show request, so it reflects the latest show only.
     */
    private boolean needRewarded=false;
    private static RewardedAd mRewardedAd;
    /**
     * Static and overwritten by each show request, so a dismissal reports to whichever request
     * came last.
     */
    private static int rewardedAdFinalCallback;

    //createInstance
    public static AdMob createInstance(NewAppActivity activity){
        Log.d( TAG,"createInstance   : " + instance );
        // A later call discards the previous instance, but the static ad and callback id survive,
        // so a new instance skips loading while an ad is already held.
        instance = new AdMob(activity);
        return instance;
    }

    //getInstance
    public static AdMob getInstance(){
        return instance;
    }

    private AdMob(NewAppActivity activity) {

        Log.d( TAG,"create" );
        mainActivity = activity;
    }

    public void init(){

        try {
            Log.d( TAG,"admobInit" );
            // The first load is issued from the completion listener, so it runs only after the SDK
            // reports its initialization status.
            MobileAds.initialize(mainActivity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    loadRewardedAd();
                }
            });
        } catch ( Exception e ) {
            Log.d( TAG,"catch",e );
        }
    }

    private void loadRewardedAd(){
        // Only one ad is held at a time; when one is already loaded this call does nothing, so
        // repeated calls never stack requests.
        if (mRewardedAd == null) {
            RewardedAd.load(mainActivity, Constants.ADMOB_REWARDED_UNIT_ID,
                    new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.toString());
                            mRewardedAd = null;
                            showToast("onAdFailedToLoad");
                            // Requests a new ad straight away, so loading repeats after each
                            // failure until one succeeds.
                            loadRewardedAd();
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd rewardedAd) {

                            Log.d(TAG, "Ad was loaded.");
                            mRewardedAd = rewardedAd;
                            showToast("onAdLoaded");
                        }
                    });
        }
    }

    //admobShowRewardedAd
    public void showRewardedVideoAd(int callback){
        Log.d(TAG,"admobShowRewardedAd   :" );
        // Clearing the flag first makes a dismissal without an earned reward report "false".
        needRewarded=false;
        rewardedAdFinalCallback = callback;
        if(mRewardedAd!=null) {
            // The content callback must be attached before show so that a dismissal or a failure
            // to show reaches this request's callback id.
            setFullScreenContentCallback();
            mRewardedAd.show(mainActivity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    Log.d(TAG, "The user earned the reward.");
                    needRewarded=true;
                }
            });
        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
            // With no ad ready, the caller gets "false" at once and a load is started for the next
            // request.
            Functions.callJsCallback( mainActivity, rewardedAdFinalCallback, "false" );
            loadRewardedAd();
        }
    }

    public void setFullScreenContentCallback(){
        mRewardedAd.setFullScreenContentCallback( new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                Log.d( TAG, "Ad dismissed fullscreen content." );
                // Clearing the slot lets the reload below pass its null check, and keeps a shown
                // ad from being shown again.
                mRewardedAd = null;
                // Sends "true" if the reward listener fired during this show, otherwise "false".
                Functions.callJsCallback( mainActivity, rewardedAdFinalCallback, "" + needRewarded);
                loadRewardedAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.d( TAG, "Ad Failed fullscreen content." );
                mRewardedAd = null;
                Functions.callJsCallback( mainActivity, rewardedAdFinalCallback,  "false");
                loadRewardedAd();
            }
        } );
    }

    //admobIsAdsAvailable
    public boolean isRewardedVideoAdAvailable(){
        Log.d( TAG,"admobIsAdsAvailable   " + (mRewardedAd!=null) );
        return (mRewardedAd!=null);
    }

    public void showToast(String text) {
        // Toasts appear only in debuggable builds; in other builds the call does nothing.
        if (isApkInDebug()) {
            Toast toast = Toast.makeText(mainActivity, // Context
                    text,
                    Toast.LENGTH_LONG // Duration
            );
            toast.show();
        }
    }

    public boolean isApkInDebug() {
        try {
            ApplicationInfo info = mainActivity.getApplicationInfo();
            // Tests the debuggable bit of the application flags; any exception while reading them
            // counts as a non-debug build.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

}
