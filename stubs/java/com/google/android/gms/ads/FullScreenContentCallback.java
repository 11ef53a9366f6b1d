// Plain stand-in for the Google Mobile Ads SDK class FullScreenContentCallback: no ad is ever
// shown, so nothing calls these methods.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
