/*
 * Holds fb placement id strings as public static fields that any code can read or reassign,
 * together with a six-entry list and a shared index. InterstitialManager's config returns
 * fbPlacementQ and fbPlacementR as its primary and secondary fb ids. All the values live in static
 * state, so every caller in the process sees the same strings and the same index.
 */
package com.seltavio.ads;

public class FacebookPlacementIds {
    public static String fbPlacementA = "YOUR_FB_PLACEMENT_ID_A";
    public static String fbPlacementB = "YOUR_FB_PLACEMENT_ID_B";
    public static String fbPlacementC = "YOUR_FB_PLACEMENT_ID_C";
    public static String fbPlacementD = "YOUR_FB_PLACEMENT_ID_D";
    public static String fbPlacementE = "YOUR_FB_PLACEMENT_ID_E";
    public static String fbPlacementF = "YOUR_FB_PLACEMENT_ID_F";
    public static String fbPlacementG = "YOUR_FB_PLACEMENT_ID_G";
    public static String fbPlacementH = "YOUR_FB_PLACEMENT_ID_H";
    public static String fbPlacementI = "YOUR_FB_PLACEMENT_ID_I";
    public static String fbPlacementJ = "YOUR_FB_PLACEMENT_ID_J";
    public static String fbPlacementK = "YOUR_FB_PLACEMENT_ID_K";
    public static String fbPlacementL = "YOUR_FB_PLACEMENT_ID_L";
    public static String fbPlacementM = "YOUR_FB_PLACEMENT_ID_M";
    public static String fbPlacementN = "YOUR_FB_PLACEMENT_ID_N";
    public static String fbPlacementO = "YOUR_FB_PLACEMENT_ID_O";
    public static String fbPlacementP = "YOUR_FB_PLACEMENT_ID_P";
    public static String fbPlacementQ = "YOUR_FB_PLACEMENT_ID_Q";
    public static String fbPlacementR = "YOUR_FB_PLACEMENT_ID_R";


    public static String fbPlacementLowerA = "YOUR_FB_PLACEMENT_ID_LOWER_A";
    public static String fbPlacementLowerB = "YOUR_FB_PLACEMENT_ID_LOWER_B";

    public static String fbPlacementLowerC = "YOUR_FB_PLACEMENT_ID_LOWER_C";
    public static String fbPlacementLowerD = "YOUR_FB_PLACEMENT_ID_LOWER_D";
    public static String fbPlacementLowerE = "YOUR_FB_PLACEMENT_ID_LOWER_E";
    public static String fbPlacementLowerF = "YOUR_FB_PLACEMENT_ID_LOWER_F";
    public static String fbPlacementLowerG = "YOUR_FB_PLACEMENT_ID_LOWER_G";
    public static String fbPlacementLowerH = "YOUR_FB_PLACEMENT_ID_LOWER_H";
    public static String fbPlacementLowerI = "YOUR_FB_PLACEMENT_ID_LOWER_I";
    public static String fbPlacementLowerJ = "YOUR_FB_PLACEMENT_ID_LOWER_J";
    public static String fbPlacementLowerK = "YOUR_FB_PLACEMENT_ID_LOWER_K";
    public static String fbPlacementLowerL = "YOUR_FB_PLACEMENT_ID_LOWER_L";
    public static String fbPlacementLowerM = "YOUR_FB_PLACEMENT_ID_LOWER_M";
    public static String fbPlacementLowerN = "YOUR_FB_PLACEMENT_ID_LOWER_N";
    public static String fbPlacementLowerO = "YOUR_FB_PLACEMENT_ID_LOWER_O";
    public static String fbPlacementLowerP = "YOUR_FB_PLACEMENT_ID_LOWER_P";
    public static String fbPlacementLowerQ = "YOUR_FB_PLACEMENT_ID_LOWER_Q";
    public static String fbPlacementLowerR = "YOUR_FB_PLACEMENT_ID_LOWER_R";
    public static String fbPlacementLowerS = "YOUR_FB_PLACEMENT_ID_LOWER_S";
    public static String fbPlacementLowerT = "YOUR_FB_PLACEMENT_ID_LOWER_T";
    public static String fbPlacementLowerU = "YOUR_FB_PLACEMENT_ID_LOWER_U";
    public static String fbPlacementLowerV = "YOUR_FB_PLACEMENT_ID_LOWER_V";
    public static String fbPlacementLowerW = "YOUR_FB_PLACEMENT_ID_LOWER_W";
    public static String fbPlacementLowerX = "YOUR_FB_PLACEMENT_ID_LOWER_X";
    public static String fbPlacementLowerY = "YOUR_FB_PLACEMENT_ID_LOWER_Y";
    public static String fbPlacementLowerZ = "YOUR_FB_PLACEMENT_ID_LOWER_Z";
    /**
     * Built once at class initialisation from the values fbPlacementK through fbPlacementP hold at
     * that moment. Reassigning one of those fields later does not change the array, whose slots
     * must be set directly to take effect.
     */
    public static String[] fbPlacementList = {
            fbPlacementK,
            fbPlacementL,
            fbPlacementM,
            fbPlacementN,
            fbPlacementO,
            fbPlacementP
    };

    /**
     * Public mutable position shared through a static field and starting at 0; since the list has
     * six entries, valid positions run from 0 to 5.
     */
    public static int fbPlacementIndex = 0;

}
