/*
 * Holds one SitUpsRecord row as read by SitUpsDatabase: its id, year, month, day, target, level,
 * count and workout type. The database query methods fill it field by field through the setters.
 */
package com.seltavio.situps;

public class WorkoutEntry {
    private int id;
    private int year;
    private int month;
    private int day;
    private int target;
    private int level;
    private int num;
    /**
     * Set from the stored which code through WorkoutType.fromValue; it has no getter.
     */
    private WorkoutType type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setType(WorkoutType type) {
        this.type = type;
    }
}
