/*
 * Counts whole points: a non-empty list adds 50, and a deduction removes 20 but never goes below
 * zero, so 30 becomes 10 and 20 becomes 0.
 */
package com.seltavik.ld.lang.utils;

public class PointCounter {
	
	private int points = 0;
	
	public int getPoints() {
		return points;
	}

	public float addPoints(int listSize) {
		if (listSize != 0) {
			points = points + 50;
		}	
		return points;
	}

	public int deductPoints() {
		if (points > 20) {		
			points = points - 20;
		} else {
			points = 0;
		}
		return points;
	}
}
