// Plain stand-in for the Facebook Audience Network SDK interface Ad.
package com.facebook.ads;

public interface Ad {
}
