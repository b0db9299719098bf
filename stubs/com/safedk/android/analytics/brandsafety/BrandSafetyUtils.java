// Stand-in for the ad-safety SDK: there are no ads here, so no intent is an ad click.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;

public class BrandSafetyUtils {

    public static void detectAdClick(Intent intent, String sdkPackage) {
    }
}
