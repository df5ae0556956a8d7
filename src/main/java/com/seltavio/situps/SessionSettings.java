package com.seltavio.situps;

/**
 * Plain holder for the state of one training session.
 */
public class SessionSettings {
	
	/**
	 * Marks target and current counts that have not been set.
	 */
	public static final Integer NONE = -1;

	// 训练开始时间
	private Long startTime;
	
	// 次数
	private Integer times = 0;
	
	// 目标次数
	private Integer targetTimes = NONE;
	
	private Integer currentTimes = NONE;
	
	// 训练模式
	private Integer mode = 1;
	
	private Integer finished = 0;
	
	/**
	 * Separator text, defaulting to "#".
	 */
	private String separator = "#";

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setTimes(Integer times) {
		this.times = times;
	}

	public Integer getTimes() {
		return times;
	}

	public void setTargetTimes(Integer targetTimes) {
		this.targetTimes = targetTimes;
	}

	public Integer getTargetTimes() {
		return targetTimes;
	}

	public void setCurrentTimes(Integer currentTimes) {
		this.currentTimes = currentTimes;
	}

	public Integer getCurrentTimes() {
		return currentTimes;
	}

	public void setFinished(Integer finished) {
		this.finished = finished;
	}

	public Integer getFinished() {
		return finished;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public String getSeparator() {
		return separator;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public Integer getMode() {
		return mode;
	}
}
