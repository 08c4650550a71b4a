// Stand-in for the IronSource mediation SDK: no ad network here; the activity's resume and pause are taken and do nothing.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {
    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
