// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization): the status that initialize() completes with.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
