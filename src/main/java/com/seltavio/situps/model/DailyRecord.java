package com.seltavio.situps.model;

/**
 * One finished workout session: start and end time in milliseconds and the number of sit-ups.
 */
public class DailyRecord {
    /**
     * Both times are epoch milliseconds. A session whose end comes before its start is refused by
     * the fitness sync.
     */
    private long startTime;
    private long endTime;
    private int num;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    @Override
    public String toString() {
        return "DailyRecord{startTime=" + startTime + ", endTime=" + endTime + ", num=" + num + "}";
    }
}
