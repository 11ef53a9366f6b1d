// Plain stand-in for the ad helper class com.proxy.ad.AdUtils: no banner ever loads.
package com.proxy.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

public class AdUtils {

    public static boolean isSmartBannerAdLoaded = false;

    public static void addSmartBanner(FrameLayout container) {
    }

    public static View getSmartBannerAdView(Activity activity) {
        return null;
    }
}
