package com.huawei.hms.ads;

import android.content.Context;

/**
 * Stand-in for the HUAWEI Ads SDK's entry point, which is not served here: there is nothing to set
 * up, since no ad server answers.
 */
public class HwAds {

    public static void init(Context context) {
    }
}
