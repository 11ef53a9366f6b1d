// Plain stand-in for the Google Mobile Ads SDK class UnifiedNativeAd: no ad ever loads, so no
// instance is ever made.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
