/*
 * Holds four AdMob unit id strings as public static mutable fields; InterstitialManager reads the
 * third and fourth.
 */
package com.seltavio.ads;

public class AdMobUnitIds {
    public static String admobUnitIdFirst = "YOUR_ADMOB_UNIT_ID_1";
    public static String admobUnitIdSecond = "YOUR_ADMOB_UNIT_ID_2";
    public static String admobUnitIdThird = "YOUR_ADMOB_UNIT_ID_3";
    public static String admobUnitIdFourth = "YOUR_ADMOB_UNIT_ID_4";

    private static int cachedState = -1;

}
