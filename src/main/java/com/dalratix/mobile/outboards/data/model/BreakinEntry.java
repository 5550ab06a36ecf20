/*
 * Models one logged break-in step for an outboard, with a date, a duration and a description. The
 * nested EntryType enum names the four steps and converts them to and from the integers 0 to 3. It
 * also picks each step's label resource and derives each step's time limit from the outboard's
 * boat break-in id.
 */
package com.dalratix.mobile.outboards.data.model;

import com.dalratix.mobile.outboards.R;

public class BreakinEntry {

	// ======================================================
	// Public enumerated types
	// ======================================================

	public enum EntryType {
		Step1,
		Step2,
		Step3,
		Step4;

		/**
		 * Out-of-range values such as -1 or 7 fall back to Step1 instead of throwing, so any
		 * stored integer decodes to a step.
		 */
		public static EntryType from(int n) {
			switch(n) {
			case 0: return Step1;
			case 1: return Step2;
			case 2: return Step3;
			case 3: return Step4;
			default: return Step1;
			}
		}

		/**
		 * Inverse of from: from(x.getIntegerValue()) returns x for every step.
		 */
		public int getIntegerValue() {
			switch(this) {
			case Step1: return 0;
			case Step2: return 1;
			case Step3: return 2;
			case Step4: return 3;
			default: return 0;
			}
		}

		/**
		 * Step4 has no case of its own and takes the first-hour label through the default branch.
		 */
		public int getEntryNameIdResource() {
			switch(this) {
			case Step1: return R.string.break_in_label_first_hour;
			case Step2: return R.string.break_in_label_second_hour;
			case Step3: return R.string.break_in_label_eight_hour;
			default: return R.string.break_in_label_first_hour;
			}
		}

		/**
		 * Outboards whose boat break-in id contains "2" follow the two-stroke schedule, as the
		 * break-in screens label it.
		 */
		public int getMaxTimeInMinutes(Outboard outboard) {
			// Needs a boat with a non-null break-in id. Two-stroke: 10+50+120+420 = 600 minutes
			// over four steps; otherwise 60+60+480 = 600 over three (step 4 is not shown).
			boolean isTwoStroke = outboard.getBoat().getBreakInId().contains("2");
			switch(this) {
			case Step1: return isTwoStroke ? 10 : 60;
			case Step2: return isTwoStroke ? 50 : 60;
			case Step3: return isTwoStroke ? 120 : 480;
			case Step4: return 420;
			default: return 60;
			}
		}
	}

	// ======================================================
	// Data members
	// ======================================================

	private int id;
	/**
	 * Links the entry to its outboard by that outboard's pid string.
	 */
	private String outboardPid;
	/**
	 * Kept as the enum; EntryType.from and getIntegerValue convert it to and from 0 to 3.
	 */
	private EntryType entryType;
	private long entryDate;
	private long duration;
	private String description;

	// ======================================================
	// Accessors
	// ======================================================

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOutboardPid() {
		return outboardPid;
	}

	public void setOutboardPid(String outboardPid) {
		this.outboardPid = outboardPid;
	}

	public EntryType getEntryType() {
		return entryType;
	}

	public void setEntryType(EntryType entryType) {
		this.entryType = entryType;
	}

	public long getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(long entryDate) {
		this.entryDate = entryDate;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
