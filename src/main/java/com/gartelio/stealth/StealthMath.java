package com.gartelio.stealth;

/**
 * Pure, dependency-free formulas.
 */
public final class StealthMath {
    private StealthMath() {}

    /**
     * Postures index POSTURE_VISIBILITY. Any value outside 0..2 throws in visualRate.
     */
    public static final int STAND = 0;
    public static final int CROUCH = 1;
    public static final int CRAWL = 2;

    /**
     * Classes must stay consecutive and ascending. sprintRadius adds one and displayedClass
     * subtracts to step between them.
     */
    public static final int NONE = 0;
    public static final int LOW = 1;
    public static final int MEDIUM = 2;
    public static final int HIGH = 3;
    public static final int EXTREME = 4;

    /** Lowest radius of each noise class. */
    public static final double LOW_RADIUS = 1.5;
    public static final double MEDIUM_RADIUS = 6.0;
    public static final double HIGH_RADIUS = 14.0;
    public static final double EXTREME_RADIUS = 40.0;

    private static final double[] POSTURE_VISIBILITY = {1.0, 0.5, 0.3};

    /**
     * Suspicion gained per second for one target, with the zombie darkness floor of 0.2.
     */
    public static double visualRate(double base, double dist, double range, double angleDeg, double front, double peripheral,
            double exposure, double light, boolean carriedLight, int posture, double horizontalSpeed, double visualStealth,
            double alertMult) {
        // Same formula, with darknessFloor fixed at 0.2.
        return visualRate(base, dist, range, angleDeg, front, peripheral, exposure, light, carriedLight, 0.2, posture,
                horizontalSpeed, visualStealth, alertMult);
    }

    /** Humans use a higher {@code darknessFloor}: they still see more in the dark than zombies do. */
    public static double visualRate(double base, double dist, double range, double angleDeg, double front, double peripheral,
            double exposure, double light, boolean carriedLight, double darknessFloor, int posture, double horizontalSpeed,
            double visualStealth, double alertMult) {
        // Zero exposure, or a target at or past the sight range, is never seen.
        if (exposure <= 0 || dist >= range) {
            return 0;
        }
        double angle;
        if (angleDeg <= front) {
            // Within 25 degrees and 3 blocks, the front rate triples.
            angle = angleDeg < 25 && dist < 3 ? 3.0 : 1.0;
        } else if (angleDeg <= peripheral) {
            // Fades from 0.35 at the front edge to 0.08 at the peripheral edge. Example: front
            // 110, peripheral 200, angle 155 gives 0.215.
            angle = lerp((angleDeg - front) / (peripheral - front), 0.35, 0.08);
        } else {
            return 0;
        }
        // Falls off linearly towards the sight range.
        double distanceFactor = clamp((range - dist) / (range - 2.0), 0.0, 1.0);
        // The distance factor is 1 within 2 blocks; range 24 and dist 13 give 11/22 = 0.5. Light
        // 0..15 maps onto floor..1 (floor 0.2 and light 7.5 give 0.6). A carried light overrides
        // it with 1.2.
        double light01 = carriedLight ? 1.2 : darknessFloor + (1.0 - darknessFloor) * clamp(light, 0, 15) / 15.0;
        // Speed bands: below 0.01 gives 0.55, below 0.1 gives 0.8, below 0.24 gives 1.0, and
        // anything faster gives 1.5.
        double speed = horizontalSpeed < 0.01 ? 0.55 : horizontalSpeed < 0.1 ? 0.8 : horizontalSpeed < 0.24 ? 1.0 : 1.5;
        // The skill lowers the rate; while standing only 30% of it applies.
        double stealth = 1.0 - clamp(visualStealth, 0.0, 0.6)
                * (posture == STAND ? 0.3 : 1.0);
        return base * distanceFactor * angle * exposure * light01 * POSTURE_VISIBILITY[posture] * speed * stealth * alertMult;
    }

    /**
     * Carried weight makes movement noisier: no change up to 50% load, +15% at 80%,
     * +30% when fully loaded.
     */
    public static double loadMultiplier(double loadFraction) {
        // Linear between the breakpoints: 0.65 gives 1.075. Above a fraction of 1.0 it stays at
        // 1.3.
        if (loadFraction <= 0.5) {
            return 1.0;
        }
        if (loadFraction <= 0.8) {
            return 1.0 + 0.15 * (loadFraction - 0.5) / 0.3;
        }
        return 1.15 + 0.15 * Math.min(1.0, (loadFraction - 0.8) / 0.2);
    }

    /** Exhaustion level 0..5. */
    private static final double[] EXHAUSTION = {1.0, 1.0, 1.0, 1.1, 1.25, 1.4};

    public static double exhaustionMultiplier(int level) {
        // Out-of-range levels are clamped to 0..5 rather than throwing.
        return EXHAUSTION[Math.max(0, Math.min(5, level))];
    }

    /** Footstep radius = surface * posture (never below 1 when ignored) * load * exhaustion * skill. */
    public static double footstepRadius(double surfaceRadius, double posture, boolean ignorePosture, double loadFraction,
            int exhaustion, double footstepSkill, double burdenControl) {
        // Burden control reduces the combined load and exhaustion penalty, by at most 80%.
        double loadPenalty = loadMultiplier(loadFraction) * exhaustionMultiplier(exhaustion) - 1.0;
        // Example: load 1.3 and exhaustion 1.25 give a penalty of 0.625. Burden control of 0.5
        // halves it, giving 1.3125.
        double load = 1.0 + loadPenalty * (1.0 - clamp(burdenControl, 0, 0.8));
        double skill = 1.0 - clamp(footstepSkill, 0.0, 0.6) * (ignorePosture ? 0.5 : 1.0);
        // With ignorePosture, a posture multiplier below 1 counts as 1 and the skill counts only
        // half. The total is clamped to 0.15..2.5 times the surface radius.
        double mult = clamp((ignorePosture ? Math.max(posture, 1.0) : posture) * load * skill, 0.15, 2.5);
        return surfaceRadius * mult;
    }

    /**
     * Largest double below 40, so noiseClass still reports High.
     */
    private static final double LARGEST_RADIUS_BELOW_EXTREME = Math.nextDown(EXTREME_RADIUS);

    /** Lowest radius whose class is {@code cls}. */
    static double classStart(int cls) {
        // default covers EXTREME and any higher value, which lets classStart(HIGH + 1) return 40.
        switch (cls) {
            case NONE -> {
                return 0.0;
            }
            case LOW -> {
                return LOW_RADIUS;
            }
            case MEDIUM -> {
                return MEDIUM_RADIUS;
            }
            case HIGH -> {
                return HIGH_RADIUS;
            }
            default -> {
                return EXTREME_RADIUS;
            }
        }
    }

    /**
     * Sprinting is one noise class louder than walking, at most High. The result
     * always lands inside that class, even when the multiplier alone would not
     * reach it.
     */
    public static double sprintRadius(double walkRadius, double sprintMultiplier) {
        // Examples with multiplier 1.7: walk 5 gives 8.5 (Medium). Walk 8 gives 13.6, which is
        // raised to 14 to reach High. Walk 1 gives 1.7, already Low.
        int wanted = Math.min(HIGH, noiseClass(walkRadius) + 1);
        // Already High or louder: scale up but stay below Extreme.
        if (wanted <= noiseClass(walkRadius)) {
            // A multiplier below 1 is treated as 1. A walking radius of 40 or more comes back just
            // under 40, so sprinting never reports Extreme.
            return Math.min(walkRadius * Math.max(1.0, sprintMultiplier), LARGEST_RADIUS_BELOW_EXTREME);
        }
        // Keep the result inside the wanted class.
        return clamp(walkRadius * sprintMultiplier, classStart(wanted), Math.nextDown(classStart(wanted + 1)));
    }

    /**
     * Talking loudness from captured PCM: RMS level in dBFS.
     * {@code -96} is the floor (silence).
     */
    public static double voiceDb(short[] pcm) {
        // No samples count as silence.
        if (pcm == null || pcm.length == 0) {
            return -96.0;
        }
        double sum = 0;
        for (short s : pcm) {
            double value = s;
            sum += value * value;
        }
        // Dividing by 32768 makes a full-scale signal 1.0 (0 dBFS). An RMS of 3276.8 gives 0.1,
        // which is -20 dBFS.
        double rms = Math.sqrt(sum / pcm.length) / 32768.0;
        // Silence would give log10(0). The guard and the max keep the floor at -96.
        return rms <= 0 ? -96.0 : Math.max(-96.0, 20.0 * Math.log10(rms));
    }

    /**
     * Talking loudness to an audible radius. Whispering uses its own radius
     * however loud; loud voice is a shout.
     */
    public static double voiceRadius(double db, boolean whisper, double quietDb, double normalDb, double loudDb,
            double low, double medium, double high, double whisperRadius) {
        // Checked before whisper, so a whisper below quietDb is still silent.
        if (db < quietDb) {
            return 0.0;
        }
        if (whisper) {
            return whisperRadius;
        }
        return db >= loudDb ? high : db >= normalDb ? medium : low;
    }

    public static int noiseClass(double radius) {
        // Each bound belongs to the class above it: exactly 6.0 is Medium.
        return radius < LOW_RADIUS ? NONE
                : radius < MEDIUM_RADIUS ? LOW
                : radius < HIGH_RADIUS ? MEDIUM
                : radius < EXTREME_RADIUS ? HIGH
                : EXTREME;
    }

    /**
     * Bars are not an instantaneous radar. Keep the last class for a short
     * hold, then decay one bar at a time so stopping never collapses directly
     * from Extreme to None.
     */
    public static int displayedClass(int lastClass, long ticksSinceEvent, int holdTicks, int stepTicks) {
        // stepTicks must be positive. With hold 10, step 5 and last class 4: tick 11 shows 3, tick
        // 15 shows 2, and tick 25 shows None.
        if (ticksSinceEvent <= holdTicks) {
            return lastClass;
        }
        return (int) Math.max(NONE, lastClass - 1 - (ticksSinceEvent - holdTicks) / stepTicks);
    }

    public static double clamp(double v, double lo, double hi) {
        // NaN passes through unchanged, since both comparisons fail.
        return v < lo ? lo : Math.min(v, hi);
    }

    static double lerp(double t, double a, double b) {
        // t is clamped, so lerp never extrapolates beyond a and b.
        return a + (b - a) * clamp(t, 0, 1);
    }
}
