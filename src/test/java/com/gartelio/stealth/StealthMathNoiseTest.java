/*
 * Checks the pure noise math in StealthMath: class bounds, the sprint lift, the HUD class, the
 * footstep multipliers and their clamps, and how voice level picks a radius.
 */
package com.gartelio.stealth;

import static com.gartelio.stealth.StealthMath.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class StealthMathNoiseTest {
    @Test
    void classBoundsBelongToTheClassAboveSprintIsOneClassUpAndTheHudStepsDown() {
        // 1.5, 6, 14 and 40 each open a new class, so a radius exactly on a bound takes the higher
        // class.
        assertEquals(List.of(0, 1, 1, 2, 3, 4),
                List.of(noiseClass(1.49), noiseClass(1.5), noiseClass(5.99), noiseClass(6), noiseClass(14), noiseClass(40)));
        assertEquals(14.0, sprintRadius(8, 1.7), "raised into High");
        // 5 × 4 = 20 would pass Medium's upper bound, so the result is held just under 14.
        assertEquals(Math.nextDown(14.0), sprintRadius(5, 4), "kept inside Medium");
        assertEquals(20.0, sprintRadius(20, 0.5), "High: a multiplier below 1 counts as 1");
        assertEquals(Math.nextDown(40.0), sprintRadius(30, 1.7), "never Extreme");
        // With the other arguments fixed, raising the second from 30 to 50 to 500 lowers the shown
        // class from 3 to 1 to 0.
        assertEquals(List.of(3, 1, 0), List.of(displayedClass(3, 30, 30, 20), displayedClass(3, 50, 30, 20),
                displayedClass(3, 500, 30, 20)));
    }

    @Test
    void footstepRadiusScalesByPostureLoadExhaustionAndSkillWithinClamps() {
        // Load tops out at 1.3 and exhaustion at 1.4, and neither drops below 1.
        assertArrayEquals(new double[] {1, 1.075, 1.225, 1.3, 1, 1.25, 1.4},
                new double[] {loadMultiplier(.5), loadMultiplier(.65), loadMultiplier(.9), loadMultiplier(2),
                        exhaustionMultiplier(-1), exhaustionMultiplier(4), exhaustionMultiplier(9)}, 1e-9);
        // 8 × 0.4 = 3.2 and 14 × (1 − 0.6 / 2) = 9.8. The 8 × 1.625 penalty has its 0.625 excess
        // halved, giving 8 × 1.3125 = 10.5. 0.08 is raised to 1.2, and 29.12 is cut to 20.
        assertArrayEquals(new double[] {3.2, 9.8, 10.5, 1.2, 20},
                new double[] {footstepRadius(8, .4, false, 0, 0, 0, 0),
                        footstepRadius(14, .4, true, 0, 0, .9, 0), // posture ignored, skill capped at 0.6 and halved
                        footstepRadius(8, 1, false, 1, 4, 0, .5), // burden control 0.5 halves the 1.3 x 1.25 penalty
                        footstepRadius(8, .01, false, 0, 0, 0, 0), footstepRadius(8, 2, false, 1, 5, 0, 0)}, 1e-9);
    }

    /**
     * Fixes the thresholds at −45, −30 and −18 dB, with radii 4, 10 and 18 and a whisper radius of
     * 2.5.
     */
    private static double voice(double db, boolean whisper) { return voiceRadius(db, whisper, -45, -30, -18, 4, 10, 18, 2.5); }

    @Test
    void voiceLevelIsRmsDbfsAndPicksItsRadius() {
        // Null or all-zero samples read −96. 3277 is about a tenth of full scale, and 20 ×
        // log10(0.1) = −20.
        assertArrayEquals(new double[] {-96, -96, -20},
                new double[] {voiceDb(null), voiceDb(new short[8]), voiceDb(new short[] {3277, -3277})}, 0.01);
        // A whisper below −45 is silent and otherwise reaches 2.5. Normal speech at each threshold
        // takes that threshold's radius.
        assertArrayEquals(new double[] {0, 2.5, 4, 10, 18},
                new double[] {voice(-46, true), voice(-10, true), voice(-45, false), voice(-30, false), voice(-18, false)});
    }
}
