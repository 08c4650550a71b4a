package com.zenladex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.zenladex.iab.GoogleIabManager;
import com.zenladex.iap.AmazonIapManager;
import com.zenladex.tools.Functions;
import com.zenladex.utils.AdMob;
import com.zenladex.utils.NSZenlaDexAppInfo;
import com.zenladex.utils.NSZenlaDexFacebook;
import com.zenladex.utils.NSZenlaDexImageSaver;

import java.util.ArrayList;
import java.util.List;

public class InvokeHelper {

    private final static String TAG = InvokeHelper.class.getName();

    private static NewAppActivity context;

    private static int globalPurchaseCallbackId = -1;
    private static int purchaseCallbackId = -1;
    private static List<String> purchaseResults = new ArrayList<String>();

    public static void setContext(NewAppActivity app) {
        context = app;
    }

    public static void returnPurchaseResult(String result) {
        if(purchaseCallbackId != -1) {
            Functions.callJsCallback(context, InvokeHelper.purchaseCallbackId, result);
            purchaseCallbackId = -1;
        }else {
            if(globalPurchaseCallbackId != -1) {
                Functions.callJsCallback(context, InvokeHelper.globalPurchaseCallbackId, result);
            } else {
                purchaseResults.add(result);
            }
        }
    }

    public static void purchaseItem(final String itemId, final String payload, final int callback) {
        InvokeHelper.purchaseCallbackId = callback;
        context.runOnUiThread(new Runnable()
        {
            public void run() {
                Log.d(TAG, "Going to purchaseItem: " + itemId);
                String packageName = context.getPackageName();
                Log.d(TAG, "packageName" + packageName + "    " + packageName.contains("amazon"));
                if (packageName.contains("amazon")) {
                    AmazonIapManager.getInstance().purchaseItem(itemId, payload, callback);
                } else {
                    GoogleIabManager.getInstance().purchaseItem(itemId, payload, callback);
                }
            }
        });

    }

    public static void setGlobalPaymentSuccessCallback(int callback) {
        globalPurchaseCallbackId = callback;
        if(purchaseResults != null) {
            for (String result : purchaseResults) {
                returnPurchaseResult(result);
            }
            purchaseResults.clear();
        }
    }
    public static String getRegisterInfo() {
        return NSZenlaDexAppInfo.nsCODgetInstance().nsCODinitSysInfo();
    }

    public static void getFacebookAvatarUrl(final String facebookId, final int callback) {
        context.runOnUiThread(new Runnable()
        {
            public void run() {
                try {
                    NSZenlaDexFacebook.nsCODgetFacebookAvatarUrl(facebookId, callback);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public static void sendEmail(final String to, final String subject, final String body) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String toUri = "mailto:" + Uri.encode(to);
                StringBuilder encodedUri = new StringBuilder(toUri);
                if (null != subject) {
                    encodedUri.append("?subject=" + Uri.encode(subject));
                    if (null != body) {
                        encodedUri.append("&body=" + Uri.encode(body));
                    }
                }
                String mailTo = encodedUri.toString();
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailTo));
                    context.startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "Sorry, no email app found!", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(context, "Sorry, unkonwn exception occurs!", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
    }

    public static void rateThisApp() {
        context.runOnUiThread(new Runnable()
        {
            public void run() {
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(
                            Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
            }
        });
    }

    public static void bindFacebook(final int callback) {
        context.runOnUiThread(new Runnable()
        {
            public void run() {
                try {
                    NSZenlaDexFacebook.nsCODlogin(callback);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Functions.callJsCallback(context, callback, "{}");
                }
            }
        });
    }

    public static boolean isIncentivizedAdAvailable() {
        return AdMob.getInstance().isRewardedVideoAdAvailable();
    }

    public static void showIncentivizedAd(final int callback) {
        context.runOnUiThread(new Runnable()
        {
            public void run() {
                try {
                    AdMob.getInstance().showRewardedVideoAd(callback);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Functions.callJsCallback(context, callback, "false");
                }
            }
        });
    }

    public static void firebaseLog(String appName, String json) {
        context.firebaseLog(appName, json);
    }

    public static void saveToGallary(String filename, int callback) {
        if (NSZenlaDexImageSaver.nsCODdownLoadAndSaveImage(context,filename))
            Functions.callJsCallback(context, callback, Boolean.toString(true));
        else
            Functions.callJsCallback(context, callback, Boolean.toString(false));
    }

    public static void toast(String text, int length) {
        Functions.Toast(context, text, length);
    }
}
