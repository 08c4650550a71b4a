package com.zenladex;

import static com.zenladex.Host.idle;
import static com.zenladex.Host.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {
    @Test
    public void shownAdRewardsThenNextLoads() {
        Robolectric.buildActivity(NewAppActivity.class).setup();
        assertTrue(InvokeHelper.isIncentivizedAdAvailable());

        InvokeHelper.showIncentivizedAd(61);
        shadowOf(Looper.getMainLooper()).runOneTask(); // the ad plays through
        assertEquals("true", js(61));
        assertFalse(InvokeHelper.isIncentivizedAdAvailable()); // the next one is still loading

        InvokeHelper.showIncentivizedAd(62);
        assertEquals("false", js(62));

        idle();
        assertTrue(InvokeHelper.isIncentivizedAdAvailable());
    }
}
