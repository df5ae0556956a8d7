package com.mopub.mobileads;

/**
 * Stand-in for MoPub's error codes (the ad network cannot be had here).
 */
public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_INVALID_STATE
}
