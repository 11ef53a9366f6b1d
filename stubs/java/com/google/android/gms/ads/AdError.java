// Plain stand-in for the Google Mobile Ads SDK class AdError: no ad loads, so none is ever made.
package com.google.android.gms.ads;

public class AdError {
}
