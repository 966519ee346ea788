package com.seltavik.ld.lang.utils;

public class PointsCounter {

    private int points;

    public PointsCounter() {
         this.points = 0;
    }

    public int getPoints() {
        // A negative total reads as 0 and is reset to 0.
        if (points < 0)
            points = 0;
        return points;
    }

    public int addPoints(int attempt){

        // Attempt 1 adds 100, 2 adds 75, 3 adds 50, any other adds 0; returns the new total.
        return points += attempt==1 ? 100 : (attempt==2 ? 75 : (attempt==3 ? 50 : 0));
    }
}
