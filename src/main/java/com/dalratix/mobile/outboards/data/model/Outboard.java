/*
 * A Serializable data holder for a saved outboard, with a getter and setter for each field. The
 * one derived value is the maintenance schedule from getScheduleType, and the nested enum maps
 * each schedule to a string resource for display.
 */
package com.dalratix.mobile.outboards.data.model;

import com.dalratix.mobile.outboards.R;

import java.io.Serializable;
import java.util.Date;

/**
 * An outboard saved in the home section (My Outboards), with its warranty dates, its dealer and its boat.
 */
public class Outboard implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized outboards readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public enum MaintenanceSchedule {
		Stroke2,
		Stroke4,
		StrokeHDPI;

		public static int getMaintenanceNameResourceId(MaintenanceSchedule schedule) {
			// Stroke4 falls to the default branch; a null schedule throws NullPointerException at
			// the switch.
			switch (schedule) {
			case Stroke2: return R.string.maintenance_schedule_2_stroke;
			case StrokeHDPI: return R.string.maintenance_schedule_hpdi;
			default: return R.string.maintenance_schedule_4_stroke;
			}
		}
	}

	private String pid;
	private String model;
	private String ownerName;
	private String nickname;
	private Date factoryWarrantyStart;
	private Date factoryWarrantyExp;
	private boolean hasYESWarranty;
	private Date yesStartDate;
	private Date yesEndDate;
	/**
	 * An int, so an outboard with no dealer set reads 0.
	 */
	private int dealerDorrozaId;
	private String dealerDisplayName;
	/**
	 * Its break-in id feeds getScheduleType.
	 */
	private Boat boat;

	/**
	 * No column stores the schedule, so it follows the model and the break-in id: an HPDI model
	 * has its own schedule, a break-in id containing "2" is the two-stroke one (as the break-in
	 * screens read it), and anything else is four-stroke.
	 */
	public MaintenanceSchedule getScheduleType() {
		// The HPDI check runs first, so an HPDI model gets StrokeHDPI even if its break-in id
		// contains "2". Case is ignored: "Hpdi 250" becomes "HPDI 250" and matches.
		if (model != null && model.toUpperCase().contains("HPDI"))
			return MaintenanceSchedule.StrokeHDPI;
		// Any "2" in the id counts, so "12" also gives Stroke2; a null boat or null id falls
		// through to Stroke4.
		if (boat != null && boat.getBreakInId() != null && boat.getBreakInId().contains("2"))
			return MaintenanceSchedule.Stroke2;
		return MaintenanceSchedule.Stroke4;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Date getFactoryWarrantyStart() {
		return factoryWarrantyStart;
	}

	public void setFactoryWarrantyStart(Date factoryWarrantyStart) {
		this.factoryWarrantyStart = factoryWarrantyStart;
	}

	public Date getFactoryWarrantyExp() {
		return factoryWarrantyExp;
	}

	public void setFactoryWarrantyExp(Date factoryWarrantyExp) {
		this.factoryWarrantyExp = factoryWarrantyExp;
	}

	public boolean isHasYESWarranty() {
		return hasYESWarranty;
	}

	public void setHasYESWarranty(boolean hasYESWarranty) {
		this.hasYESWarranty = hasYESWarranty;
	}

	public Date getYesStartDate() {
		return yesStartDate;
	}

	public void setYesStartDate(Date yesStartDate) {
		this.yesStartDate = yesStartDate;
	}

	public Date getYesEndDate() {
		return yesEndDate;
	}

	public void setYesEndDate(Date yesEndDate) {
		this.yesEndDate = yesEndDate;
	}

	public int getDealerDorrozaId() {
		return dealerDorrozaId;
	}

	public void setDealerDorrozaId(int dealerDorrozaId) {
		this.dealerDorrozaId = dealerDorrozaId;
	}

	public String getDealerDisplayName() {
		return dealerDisplayName;
	}

	public void setDealerDisplayName(String dealerDisplayName) {
		this.dealerDisplayName = dealerDisplayName;
	}

	public Boat getBoat() {
		return boat;
	}

	public void setBoat(Boat boat) {
		this.boat = boat;
	}
}
