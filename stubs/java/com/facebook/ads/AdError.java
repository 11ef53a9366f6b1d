// Plain stand-in for the Facebook Audience Network SDK class AdError: no load is ever tried, so
// none is ever made.
package com.facebook.ads;

public class AdError {
}
