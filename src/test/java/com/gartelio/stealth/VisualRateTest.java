/*
 * Checks StealthMath.visualRate on its own: cones, range, light, posture, movement bands and
 * skill. Each case changes one input from the defaults fixed in rate().
 */
package com.gartelio.stealth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class VisualRateTest {
    /** Zombie defaults: range 24, cones 55/100 degrees, rate 1; a standing, moving player in full light. */
    private static double rate(double dist, double angle, double light, boolean carried, int posture, double speed,
                               double skill) {
        return StealthMath.visualRate(1.0, dist, 24, angle, 55, 100, 1.0, light, carried, posture, speed, skill, 1.0);
    }

    @Test
    void conesAndRange() {
        // At 2 blocks, 50 degrees is inside the 55 cone and gives 1, while 20 degrees gives 3.
        assertEquals(1.0, rate(2, 50, 15, false, 0, 0.2, 0), 1e-9);
        assertEquals(3.0, rate(2, 20, 15, false, 0, 0.2, 0), 1e-9, "close and dead ahead");
        assertEquals(0.35, rate(2, 55.001, 15, false, 0, 0.2, 0), 1e-3, "peripheral starts at 0.35");
        assertEquals(0.08, rate(2, 100, 15, false, 0, 0.2, 0), 1e-9, "and fades to 0.08");
        assertEquals(0.0, rate(2, 100.1, 15, false, 0, 0.2, 0));
        // 13 lies half way between 2 and the range of 24, which gives 0.5.
        assertEquals(0.5, rate(13, 50, 15, false, 0, 0.2, 0), 1e-9, "half way to the range");
        assertEquals(0.0, rate(24, 0, 15, false, 0, 0.2, 0));
        // A base rate of 0 in the seventh argument gives 0 whatever else is passed.
        assertEquals(0.0, StealthMath.visualRate(1, 2, 24, 0, 55, 100, 0, 15, false, 0, 0.2, 0, 1));
    }

    @Test
    void lightPostureSpeedAndSkill() {
        assertEquals(0.2, rate(2, 30, 0, false, 0, 0.2, 0), 1e-9, "zombie darkness floor");
        // Light raises the rate linearly from the 0.2 floor: 0.2 + 0.8 × 7.5 / 15 = 0.6.
        assertEquals(0.6, rate(2, 30, 7.5, false, 0, 0.2, 0), 1e-9);
        assertEquals(1.2, rate(2, 30, 0, true, 0, 0.2, 0), 1e-9, "carried light");
        // This call passes 0.35 after the carried flag, and at light 0 the result equals it, so
        // that argument replaces the 0.2 floor.
        assertEquals(0.35, StealthMath.visualRate(1, 2, 24, 30, 55, 100, 1, 0, false, 0.35, 0, 0.2, 0, 1), 1e-9);
        assertEquals(0.5, rate(2, 30, 15, false, StealthMath.CROUCH, 0.2, 0), 1e-9);
        assertEquals(0.3, rate(2, 30, 15, false, StealthMath.CRAWL, 0.2, 0), 1e-9);
        double[][] bands = {{0.005, 0.55}, {0.05, 0.8}, {0.2, 1.0}, {0.3, 1.5}};
        for (double[] band : bands) assertEquals(band[1], rate(2, 30, 15, false, 0, band[0], 0), 1e-9);
        // Standing, 0.6 skill counts 30%, so 1 − 0.18 = 0.82.
        assertEquals(0.82, rate(2, 30, 15, false, 0, 0.2, 0.6), 1e-9, "skill counts 30% standing");
        // Crouching, a skill of 1.0 is capped at 0.6 and counts in full, so 0.5 × 0.4 = 0.2.
        assertEquals(0.2, rate(2, 30, 15, false, StealthMath.CROUCH, 0.2, 1.0), 1e-9, "skill capped at 0.6");
    }
}
