/*
 * A chart entry that carries a Category (MPH, GPH or MPG) beside its x and y values; the category
 * is set at construction and cannot be changed afterwards.
 */
package com.dalratix.mobile.outboards.util;

import com.github.mikephil.charting.data.Entry;

public class PerformanceDataChartEntry extends Entry {

	/**
	 * Category that each point can belong to.
	 */
	public enum Category {
		MPH,
		GPH,
		MPG;
	}
	
	private Category category;
	
	public PerformanceDataChartEntry(float x, float y, Category category) {
		super(x, y);
		this.category = category;
	}
	
	public Category getCategory() {
		return category;
	}
}
