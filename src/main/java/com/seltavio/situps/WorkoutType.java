/*
 * Names the workout kinds that are stored as int codes in the which column of SitUpsRecord.
 */
package com.seltavio.situps;

public enum WorkoutType {
    UNKNOWN(0), PRACTICE(1), TEST(2), TRAINING(3);
    private final int value;
    WorkoutType(int value) {
        this.value = value;
    }

    /**
     * Any code other than 1, 2 or 3, including 0, maps to UNKNOWN.
     */
    public static WorkoutType fromValue(int code){
        switch (code){
            case 1:
                return PRACTICE;
            case 2:
                return TEST;
            case 3:
                return TRAINING;
            default:
                return UNKNOWN;
        }
    }

    public int getValue() {
        return value;
    }
}
