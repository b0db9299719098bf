// Stand-in for the ad-safety SDK: there are no ads here, so touches are not watched.
package com.safedk.android.analytics.brandsafety;

import android.app.Activity;
import android.view.MotionEvent;

public class DetectTouchUtils {

    public static void activityOnTouch(Activity activity, String sdkPackage, MotionEvent event) {
    }
}
