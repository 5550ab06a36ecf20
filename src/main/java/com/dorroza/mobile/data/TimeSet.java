package com.dorroza.mobile.data;

import java.io.Serializable;

/**
 * Opening hours for the days in dayMask (bit 0 Sunday to bit 6 Saturday). openTime and closeTime
 * are seconds after midnight; beginDate and endDate are epoch milliseconds.
 */
public class TimeSet implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean active;
	private int dayMask;
	private int evaluationOrder;
	private int otherFlags;
	private long beginDate;
	private long endDate;
	private long openTime;
	private long closeTime;

	public TimeSet() {
	}

	/**
	 * dayOfWeek runs 0 (Sunday) to 6 (Saturday), as TimesetUtil uses it.
	 */
	public boolean appliesToDOW(int dayOfWeek) {
		return (dayMask & (1 << dayOfWeek)) != 0;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getDayMask() {
		return dayMask;
	}

	public void setDayMask(int dayMask) {
		this.dayMask = dayMask;
	}

	public int getEvaluationOrder() {
		return evaluationOrder;
	}

	public void setEvaluationOrder(int evaluationOrder) {
		this.evaluationOrder = evaluationOrder;
	}

	public int getOtherFlags() {
		return otherFlags;
	}

	public void setOtherFlags(int otherFlags) {
		this.otherFlags = otherFlags;
	}

	public long getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(long beginDate) {
		this.beginDate = beginDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public long getOpenTime() {
		return openTime;
	}

	public void setOpenTime(long openTime) {
		this.openTime = openTime;
	}

	public long getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(long closeTime) {
		this.closeTime = closeTime;
	}
}
