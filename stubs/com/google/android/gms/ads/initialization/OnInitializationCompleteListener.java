// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization): told when initialize() completes.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
