package com.seltavio.situps;

/**
 * Plain holder for the reminder settings stored in the alarm_settings row.
 */
public class AlarmSettings {
	
	/**
	 * Marks an hour and minute that have not been set.
	 */
	public static final Integer NONE = -1;

	// Row _id; null until the settings are first saved.
	private Long id;
	
	// Alarm on (1) or off.
	private Integer turnOn = 0;
	
	/**
	 * Stays NONE (-1) until a time is set.
	 */
	private Integer hour = NONE;
	
	/**
	 * Stays NONE (-1) until a time is set.
	 */
	private Integer minute = NONE;
	
	// Days without a workout before the reminder.
	private Integer advancedDays = 1;
	
	// Vibrate (1) or not.
	private Integer vibrate = 0;
	
	/**
	 * Ringtone URI, defaulting to "#" (none chosen); "" means silent.
	 */
	private String ringtonePath = "#";

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setTurnOn(Integer turnOn) {
		this.turnOn = turnOn;
	}

	public Integer getTurnOn() {
		return turnOn;
	}

	public void setHour(Integer hour) {
		this.hour = hour;
	}

	public Integer getHour() {
		return hour;
	}

	public void setMinute(Integer minute) {
		this.minute = minute;
	}

	public Integer getMinute() {
		return minute;
	}

	public void setVibrate(Integer vibrate) {
		this.vibrate = vibrate;
	}

	public Integer getVibrate() {
		return vibrate;
	}

	public void setRingtonePath(String ringtonePath) {
		this.ringtonePath = ringtonePath;
	}

	public String getRingtonePath() {
		return ringtonePath;
	}

	public void setAdvancedDays(Integer advancedDays) {
		this.advancedDays = advancedDays;
	}

	public Integer getAdvancedDays() {
		return advancedDays;
	}
}
