package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network (com.facebook.ads, not served), which never has an ad: an ad that its listener's events name.
 */
public interface Ad {
}
