package com.dalratix.mobile.outboards.util;

/**
 * Entry that stores the normalized values for each chart rather than the true value.
 *
 */
public class NormalizedEntry extends PerformanceDataChartEntry {
	private float mMultiplier = 1;

	public NormalizedEntry(float x, float normalizedValue, float multi, Category category) {
		super(x, normalizedValue, category);
		mMultiplier = multi;
	}

	public float getmMultiplier() {
		return mMultiplier;
	}

	public void setmMultiplier(float mMultiplier) {
		this.mMultiplier = mMultiplier;
	}
	
	@Override
	public float getY(){
		// The stored value is scaled on read. Stored 0.5 with multiplier 40 gives getY 20 and
		// getTrueY 0.5. A multiplier of 0 makes getTrueY NaN.
		return super.getY() * mMultiplier;
	}

	public float getTrueY(){
		return getY() / mMultiplier;
	}
	
}
