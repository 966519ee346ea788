/*
 * Keeps a float score that grows by a share of ten times maxScore and loses ten percent per decay.
 */
package com.seltavik.ld.lang.utils;

public class DecayingScore {
	
	private float score = 0;
	
	public float getScore() {
		return score;
	}

	public float addScore(int listSize, int maxScore) {
		float points = maxScore * 10;
		if (listSize != 0) {
			// With maxScore 3 and listSize 4, points is 30 and 30 / 4 = 7.5 in float division, so
			// 375 is added; one decay then leaves 337.5.
			score = score + (points/listSize)*50;
		} else {
			score = score + points;
		}	
		return score;
	}

	public float decayScore() {
		if (score > 0) {		
			float percent = (float) (score * 0.10);
			score = score - percent;
		}
		return score;
	}
}
