/*
 * A plain data holder for a performance bulletin, split into static nested Serializable classes
 * for the test table, boat, motor, mounting height, propeller, test conditions and boat builder,
 * each held by one field of the outer class. Being static, the nested classes carry no hidden link
 * to an enclosing bulletin, so each serializes on its own. There are no constructors, so every
 * field stays null, 0 or false until a setter fills it. Apart from getters and setters, the only
 * derived values are the feet-and-inches split in BoatSpecifications and the email Intent from
 * getEmailIntent.
 */
package com.dalratix.mobile.outboards.data.model;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * One performance bulletin: a boat and motor combination with its test results. Every part is
 * Serializable, since bulletins travel in Bundles. A bookmarked bulletin read back from the
 * database holds only its number and motor name.
 */
public class PerformanceBulletin implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized bulletins readable while the fields stay
	 * compatible; each nested class fixes its own the same way.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * One row of the test table; notable rows are highlighted.
	 */
	public static class PerformanceDataEntry implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * A whole number of revolutions per minute, while the three rates below are doubles.
		 */
		private int rpm;
		private double mph;
		private double gph;
		/**
		 * Stored on its own; nothing here derives it from mph divided by gph.
		 */
		private double mpg;
		/**
		 * Defaults to false, so a row is highlighted only after setNotable(true).
		 */
		private boolean notable;

		public int getRpm() {
			return rpm;
		}

		public void setRpm(int rpm) {
			this.rpm = rpm;
		}

		public double getMph() {
			return mph;
		}

		public void setMph(double mph) {
			this.mph = mph;
		}

		public double getGph() {
			return gph;
		}

		public void setGph(double gph) {
			this.gph = gph;
		}

		public double getMpg() {
			return mpg;
		}

		public void setMpg(double mpg) {
			this.mpg = mpg;
		}

		public boolean isNotable() {
			return notable;
		}

		public void setNotable(boolean notable) {
			this.notable = notable;
		}
	}

	/**
	 * Lengths are kept in inches and shown as feet plus the inches left over.
	 */
	public static class BoatSpecifications implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Has a setter but no getter; readers get the split values below instead.
		 */
		private int lengthInches;
		private int beamInches;
		private int dryWeightLbs;
		private int maxHorsepower;
		/**
		 * A double, so fractional gallons are kept, unlike the int weights around it.
		 */
		private double fuelCapacityGallons;
		/**
		 * Kept apart from dryWeightLbs; neither is derived from the other.
		 */
		private int weightAsTestedLbs;

		public int getLengthFeet() {
			// Integer division: 245 inches gives 20 here and 5 from getLengthTrailingInches.
			return lengthInches / 12;
		}

		public int getLengthTrailingInches() {
			// The remainder after whole feet, 0 to 11 for a non-negative length.
			return lengthInches % 12;
		}

		public int getBeamFeet() {
			// The beam splits the same way: 102 inches gives 8 feet and 6 inches.
			return beamInches / 12;
		}

		public int getBeamTrailingInches() {
			return beamInches % 12;
		}

		public void setLengthInches(int lengthInches) {
			this.lengthInches = lengthInches;
		}

		public void setBeamInches(int beamInches) {
			this.beamInches = beamInches;
		}

		public int getDryWeightLbs() {
			return dryWeightLbs;
		}

		public void setDryWeightLbs(int dryWeightLbs) {
			this.dryWeightLbs = dryWeightLbs;
		}

		public int getMaxHorsepower() {
			return maxHorsepower;
		}

		public void setMaxHorsepower(int maxHorsepower) {
			this.maxHorsepower = maxHorsepower;
		}

		public double getFuelCapacityGallons() {
			return fuelCapacityGallons;
		}

		public void setFuelCapacityGallons(double fuelCapacityGallons) {
			this.fuelCapacityGallons = fuelCapacityGallons;
		}

		public int getWeightAsTestedLbs() {
			return weightAsTestedLbs;
		}

		public void setWeightAsTestedLbs(int weightAsTestedLbs) {
			this.weightAsTestedLbs = weightAsTestedLbs;
		}
	}

	public static class MotorSpecifications implements Serializable {
		private static final long serialVersionUID = 1L;

		private int horsepower;
		/**
		 * Induction, displacement and gear ratio are plain text, stored as given and never parsed
		 * into numbers.
		 */
		private String induction;
		private String displacement;
		/**
		 * Whole pounds, like the weights in BoatSpecifications.
		 */
		private int weightLbs;
		private String gearRatio;

		public int getHorsepower() {
			return horsepower;
		}

		public void setHorsepower(int horsepower) {
			this.horsepower = horsepower;
		}

		public String getInduction() {
			return induction;
		}

		public void setInduction(String induction) {
			this.induction = induction;
		}

		public String getDisplacement() {
			return displacement;
		}

		public void setDisplacement(String displacement) {
			this.displacement = displacement;
		}

		public int getWeightLbs() {
			return weightLbs;
		}

		public void setWeightLbs(int weightLbs) {
			this.weightLbs = weightLbs;
		}

		public String getGearRatio() {
			return gearRatio;
		}

		public void setGearRatio(String gearRatio) {
			this.gearRatio = gearRatio;
		}
	}

	public static class EngineMountingHeight implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Both heights are text, so any unit stays inside the string.
		 */
		private String mountingHolePosition;
		private String ventilationPlateHeight;

		public String getMountingHolePosition() {
			return mountingHolePosition;
		}

		public void setMountingHolePosition(String mountingHolePosition) {
			this.mountingHolePosition = mountingHolePosition;
		}

		public String getVentilationPlateHeight() {
			return ventilationPlateHeight;
		}

		public void setVentilationPlateHeight(String ventilationPlateHeight) {
			this.ventilationPlateHeight = ventilationPlateHeight;
		}
	}

	public static class PropellerSpecifications implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Every propeller value is a String; diameter and pitch are not numbers here, so they
		 * cannot be compared or sorted numerically without parsing.
		 */
		private String series;
		private String diameter;
		private String pitch;
		private String partNumber;
		private String material;

		public String getSeries() {
			return series;
		}

		public void setSeries(String series) {
			this.series = series;
		}

		public String getDiameter() {
			return diameter;
		}

		public void setDiameter(String diameter) {
			this.diameter = diameter;
		}

		public String getPitch() {
			return pitch;
		}

		public void setPitch(String pitch) {
			this.pitch = pitch;
		}

		public String getPartNumber() {
			return partNumber;
		}

		public void setPartNumber(String partNumber) {
			this.partNumber = partNumber;
		}

		public String getMaterial() {
			return material;
		}

		public void setMaterial(String material) {
			this.material = material;
		}
	}

	public static class TestConditions implements Serializable {
		private static final long serialVersionUID = 1L;

		private int numberOfPeople;
		/**
		 * Temperatures are whole Fahrenheit degrees and the elevation whole feet.
		 */
		private int airTemperatureFahrenheit;
		private int waterTemperatureFahrenheit;
		private int elevationFeet;
		/**
		 * Minimum and maximum wind are separate ints; nothing in this class relates one to the
		 * other.
		 */
		private int minWindMph;
		private int maxWindMph;

		public int getNumberOfPeople() {
			return numberOfPeople;
		}

		public void setNumberOfPeople(int numberOfPeople) {
			this.numberOfPeople = numberOfPeople;
		}

		public int getAirTemperatureFahrenheit() {
			return airTemperatureFahrenheit;
		}

		public void setAirTemperatureFahrenheit(int airTemperatureFahrenheit) {
			this.airTemperatureFahrenheit = airTemperatureFahrenheit;
		}

		public int getWaterTemperatureFahrenheit() {
			return waterTemperatureFahrenheit;
		}

		public void setWaterTemperatureFahrenheit(int waterTemperatureFahrenheit) {
			this.waterTemperatureFahrenheit = waterTemperatureFahrenheit;
		}

		public int getElevationFeet() {
			return elevationFeet;
		}

		public void setElevationFeet(int elevationFeet) {
			this.elevationFeet = elevationFeet;
		}

		public int getMinWindMph() {
			return minWindMph;
		}

		public void setMinWindMph(int minWindMph) {
			this.minWindMph = minWindMph;
		}

		public int getMaxWindMph() {
			return maxWindMph;
		}

		public void setMaxWindMph(int maxWindMph) {
			this.maxWindMph = maxWindMph;
		}
	}

	/**
	 * The boat builder. A type of 1 or 2 marks a power-matched builder.
	 */
	public static class ManufacturerDetails implements Serializable {
		private static final long serialVersionUID = 1L;

		private String name;
		private String address;
		private String city;
		private String state;
		private String zipCode;
		private String phone;
		private String website;
		private String logoUrl;
		/**
		 * Defaults to 0 when never set, which is neither of the power-matched values 1 and 2.
		 */
		private int type;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getState() {
			return state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public void setZipCode(String zipCode) {
			this.zipCode = zipCode;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getWebsite() {
			return website;
		}

		public void setWebsite(String website) {
			this.website = website;
		}

		public String getLogoUrl() {
			return logoUrl;
		}

		public void setLogoUrl(String logoUrl) {
			this.logoUrl = logoUrl;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}

	/**
	 * For a bookmark read back from the database, only this and motorName are set, so numeric
	 * fields read 0 and object fields null, including every nested group.
	 */
	private String ypbNumber;
	private String motorName;
	private String boatModel;
	private String boatImagePath;
	private String motorImagePath;
	private String pdfUrl;
	private String comments;
	/**
	 * An int defaulting to 0 until set.
	 */
	private int numberOfEngines;
	/**
	 * Exactly two acceleration label and value pairs, suffixed 0 and 1, all kept as text.
	 */
	private String accelerationLabel0;
	private String accelerationValue0;
	private String accelerationLabel1;
	private String accelerationValue1;
	private Date testDate;
	/**
	 * Declared as ArrayList rather than List, since ArrayList is Serializable and List does not
	 * declare it.
	 */
	private ArrayList<PerformanceDataEntry> performanceData;
	private BoatSpecifications boatSpecifications;
	private MotorSpecifications motorSpecifications;
	private EngineMountingHeight engineMountingHeight;
	private PropellerSpecifications propellerSpecifications;
	private TestConditions testConditions;
	private ManufacturerDetails manufacturerDetails;

	/**
	 * An email carrying the bulletin: the motor name as subject and the PDF link as text.
	 */
	public Intent getEmailIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// message/rfc822 is the MIME type of an email message, so the apps that accept this intent
		// are typically mail clients.
		intent.setType("message/rfc822");
		// motorName and pdfUrl go in as they are; a bulletin missing either yields an email with
		// an empty subject or body.
		intent.putExtra(Intent.EXTRA_SUBJECT, motorName);
		intent.putExtra(Intent.EXTRA_TEXT, pdfUrl);
		// No recipient and no chooser are set on the returned intent.
		return intent;
	}

	public String getYpbNumber() {
		return ypbNumber;
	}

	public void setYpbNumber(String ypbNumber) {
		this.ypbNumber = ypbNumber;
	}

	public String getMotorName() {
		return motorName;
	}

	public void setMotorName(String motorName) {
		this.motorName = motorName;
	}

	public String getBoatModel() {
		return boatModel;
	}

	public void setBoatModel(String boatModel) {
		this.boatModel = boatModel;
	}

	public String getBoatImagePath() {
		return boatImagePath;
	}

	public void setBoatImagePath(String boatImagePath) {
		this.boatImagePath = boatImagePath;
	}

	public String getMotorImagePath() {
		return motorImagePath;
	}

	public void setMotorImagePath(String motorImagePath) {
		this.motorImagePath = motorImagePath;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public int getNumberOfEngines() {
		return numberOfEngines;
	}

	public void setNumberOfEngines(int numberOfEngines) {
		this.numberOfEngines = numberOfEngines;
	}

	public String getAccelerationLabel0() {
		return accelerationLabel0;
	}

	public void setAccelerationLabel0(String accelerationLabel0) {
		this.accelerationLabel0 = accelerationLabel0;
	}

	public String getAccelerationValue0() {
		return accelerationValue0;
	}

	public void setAccelerationValue0(String accelerationValue0) {
		this.accelerationValue0 = accelerationValue0;
	}

	public String getAccelerationLabel1() {
		return accelerationLabel1;
	}

	public void setAccelerationLabel1(String accelerationLabel1) {
		this.accelerationLabel1 = accelerationLabel1;
	}

	public String getAccelerationValue1() {
		return accelerationValue1;
	}

	public void setAccelerationValue1(String accelerationValue1) {
		this.accelerationValue1 = accelerationValue1;
	}

	public Date getTestDate() {
		return testDate;
	}

	public void setTestDate(Date testDate) {
		this.testDate = testDate;
	}

	/**
	 * Returns the held list itself, so changes made through it change this bulletin.
	 */
	public ArrayList<PerformanceDataEntry> getPerformanceData() {
		return performanceData;
	}

	public void setPerformanceData(ArrayList<PerformanceDataEntry> performanceData) {
		// Keeps the given list rather than a copy, so later changes by the caller show up here.
		this.performanceData = performanceData;
	}

	public BoatSpecifications getBoatSpecifications() {
		return boatSpecifications;
	}

	public void setBoatSpecifications(BoatSpecifications boatSpecifications) {
		// Like the other nested-group setters, it stores the given object itself, shared with the
		// caller.
		this.boatSpecifications = boatSpecifications;
	}

	public MotorSpecifications getMotorSpecifications() {
		return motorSpecifications;
	}

	public void setMotorSpecifications(MotorSpecifications motorSpecifications) {
		this.motorSpecifications = motorSpecifications;
	}

	public EngineMountingHeight getEngineMountingHeight() {
		return engineMountingHeight;
	}

	public void setEngineMountingHeight(EngineMountingHeight engineMountingHeight) {
		this.engineMountingHeight = engineMountingHeight;
	}

	public PropellerSpecifications getPropellerSpecifications() {
		return propellerSpecifications;
	}

	public void setPropellerSpecifications(PropellerSpecifications propellerSpecifications) {
		this.propellerSpecifications = propellerSpecifications;
	}

	public TestConditions getTestConditions() {
		return testConditions;
	}

	public void setTestConditions(TestConditions testConditions) {
		this.testConditions = testConditions;
	}

	public ManufacturerDetails getManufacturerDetails() {
		// Null for bookmarked bulletins and any bulletin whose builder was never set.
		return manufacturerDetails;
	}

	public void setManufacturerDetails(ManufacturerDetails manufacturerDetails) {
		this.manufacturerDetails = manufacturerDetails;
	}
}
