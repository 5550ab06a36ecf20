/*
 * A serializable holder for a boat's line, hull id, model and break-in id. BreakinEntry reads the
 * break-in id to choose a break-in schedule.
 */
package com.dalratix.mobile.outboards.data.model;

import java.io.Serializable;

public class Boat implements Serializable {

	private static final long serialVersionUID = 1L;
	private String boatLine;
	private String hullId;
	private String model;
	private String breakInId;

	/**
	 * Needs boatLine to be set first; the text "null", in any letter case, reads back as an empty
	 * string.
	 */
	public String getBoatLine() {
		return (boatLine.equalsIgnoreCase("null")) ? "" : boatLine;
	}

	public void setBoatLine(String boatLine) {
		this.boatLine = boatLine;
	}

	/**
	 * Follows the same rule as getBoatLine: a "null" hull id reads back as empty.
	 */
	public String getHullId() {
		return (hullId.equalsIgnoreCase("null")) ? "" : hullId;
	}

	public void setHullId(String hullId) {
		this.hullId = hullId;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getBreakInId() {
		return breakInId;
	}

	public void setBreakInId(String breakInId) {
		this.breakInId = breakInId;
	}

}
