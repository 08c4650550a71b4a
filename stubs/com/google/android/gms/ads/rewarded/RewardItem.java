// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded): the reward that a played ad gives.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
