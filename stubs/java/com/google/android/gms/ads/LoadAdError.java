// Plain stand-in for the Google Mobile Ads SDK class LoadAdError: no ad loads, so none is ever made.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
