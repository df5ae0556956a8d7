package com.cc.promote.f;

/**
 * Ad networks; values after UNKNOW are used for native formats.
 */
public enum AdPlatform {
    ADMOB, MOPUB, FAN, UNKNOW,
    //for native ad platform
    ADMOB_NATIVE, FAN_NATIVE, MOBVISTA_NATIVE, ADMOB_EXPRESS_NATIVE, MOPUB_NATIVE, VK_NATIVE, BD_NATIVE
}
