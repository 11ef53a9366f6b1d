// Plain stand-in for the Facebook Audience Network SDK class NativeAdBase.
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {
}
