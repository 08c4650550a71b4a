// Stand-in for Google Mobile Ads (com.google.android.gms.ads): what a full-screen ad tells as it ends.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
