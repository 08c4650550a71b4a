package com.zenladex;

import static com.zenladex.Host.js;
import static com.zenladex.Host.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchJoinsEveryPartAndDestroyEndsBilling() {
        ActivityController<NewAppActivity> controller = Robolectric.buildActivity(NewAppActivity.class).setup();
        NewAppActivity activity = controller.get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        InvokeHelper.rateThisApp(); // InvokeHelper starts it from this activity
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(logged("GoogleIabManager", "onBillingSetupFinished: 0"));
        assertTrue(logged("AmazonIapManager", "setAmazonUserId: sandbox-user"));
        assertTrue(InvokeHelper.isIncentivizedAdAvailable());

        controller.pause().stop().destroy();
        InvokeHelper.purchaseItem("chips_after_destroy", "", 11);
        assertEquals("{\"code\":1}", js(11));
        assertEquals("Sorry, Google in-app billing is not available!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void launchThatIsNotTaskRootRunsItsLifeWithoutManagers() {
        ActivityController<NewAppActivity> again = Robolectric.buildActivity(NewAppActivity.class);
        shadowOf(again.get()).setIsTaskRoot(false);
        again.setup().pause().stop().destroy();
    }
}
