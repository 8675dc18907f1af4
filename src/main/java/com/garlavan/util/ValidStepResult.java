/*
 * Holds one run of consecutive active 2-minute slots as ValidStepUtil.computeValidSteps builds it,
 * with plain getters and setters.
 */
package com.garlavan.util;

public class ValidStepResult
{
	private float calorie;	
	
	private int validStep;
	/**
	 * Slot index where the run starts; begin and end are slot numbers, not clock minutes.
	 */
	private int beginMinutes;
	/**
	 * Exclusive end: one past the run's last active slot.
	 */
	private int toMinutes;
	private int durationMinutes;
	private String description;
	private float stars;
	
	public float getCalorie() {
		return calorie;
	}

	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}

	public int getValidStep() {
		return validStep;
	}

	public void setValidStep(int validStep) {
		this.validStep = validStep;
	}

	public int getBeginMinutes() {
		return beginMinutes;
	}

	public void setBeginMinutes(int beginMinutes) {
		this.beginMinutes = beginMinutes;
	}

	public int getToMinutes() {
		return toMinutes;
	}

	public void setToMinutes(int toMinutes) {
		this.toMinutes = toMinutes;
	}

	public int getDurationMinutes() {
		return durationMinutes;
	}

	public void setDurationMinutes(int durationMinutes) {
		this.durationMinutes = durationMinutes;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public float getStars() {
		return stars;
	}

	public void setStars(float stars) {
		this.stars = stars;
	}

	@Override
	public String toString() {
		
		// Doubling turns a slot index into minutes of the day, split into hours and minutes: slot
		// 45 is 90 minutes and prints 1:30. Minutes are not zero-padded, so slot 30 prints 1:0.
		String fromTimeStr = getBeginMinutes() * 2 / 60 + ":" + getBeginMinutes() * 2
				% 60;
		String toTimeStr = getToMinutes() * 2 / 60 + ":" + getToMinutes() * 2 % 60;

		return fromTimeStr + "||" + toTimeStr;
	}
	
}
