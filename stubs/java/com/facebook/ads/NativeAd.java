// Plain stand-in for the Facebook Audience Network SDK class NativeAd: no ad ever loads, the
// listener is never called and every ad field is empty.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    public NativeAd(Context context, String placementId) {
    }

    public NativeLoadAdConfigBuilder buildLoadAdConfig() {
        return new NativeLoadAdConfigBuilder();
    }

    public void loadAd(NativeLoadAdConfig config) {
    }

    public void unregisterView() {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    /**
     * Registers nothing here, whereas the real SDK wires the given views up for impression and
     * click tracking.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView,
            List<View> clickableViews) {
    }

    public static final class NativeLoadAdConfig {

        private NativeLoadAdConfig() {
        }
    }

    public static final class NativeLoadAdConfigBuilder {

        private NativeLoadAdConfigBuilder() {
        }

        public NativeLoadAdConfigBuilder withAdListener(NativeAdListener listener) {
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig();
        }
    }
}
