/*
 * Defines every tunable setting of the stealth system as Forge config values, built once in a
 * static initializer into two specs. The server spec holds the perception, human, noise, voice,
 * finisher and xp sections plus a top-level debug flag. The client spec holds a single hud
 * section. Each public handle is assigned while the builder is inside one section, so its file key
 * is section.key. Other code reads settings through these handles, and the values reflect the file
 * only after Forge has loaded the matching spec.
 */
package com.gartelio.stealth;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Every tunable knob in one place.
 */
public final class StealthConfig {
    /**
     * The class only holds static handles and is never instantiated.
     */
    private StealthConfig() {}

    /**
     * Both specs are final, so the static block must assign each exactly once: SERVER_SPEC when
     * the first builder is built, CLIENT_SPEC when the second is.
     */
    public static final ForgeConfigSpec SERVER_SPEC;
    public static final ForgeConfigSpec CLIENT_SPEC;

    /**
     * The handles are non-final statics but are written only by the static block below.
     * Reassigning one elsewhere would detach it from the built spec.
     */
    public static ForgeConfigSpec.BooleanValue ENABLED;
    public static ForgeConfigSpec.IntValue SAMPLE_TICKS;
    public static ForgeConfigSpec.IntValue MAX_MOBS_PER_PLAYER;
    public static ForgeConfigSpec.DoubleValue SIGHT_RANGE;
    public static ForgeConfigSpec.DoubleValue FRONT_CONE;
    public static ForgeConfigSpec.DoubleValue PERIPHERAL_CONE;
    public static ForgeConfigSpec.DoubleValue DETECTION_RATE;
    public static ForgeConfigSpec.DoubleValue SUSPICION_DECAY;
    public static ForgeConfigSpec.DoubleValue CONTACT_DISTANCE;
    public static ForgeConfigSpec.DoubleValue ALERT_VISION_MULT;
    public static ForgeConfigSpec.IntValue MEMORY_SECONDS;
    public static ForgeConfigSpec.IntValue SEARCH_SECONDS;
    public static ForgeConfigSpec.IntValue INVESTIGATE_SECONDS;

    /**
     * The human section reuses key names from perception (sightRange, frontConeDegrees and
     * others); the different section keeps them apart as distinct entries.
     */
    public static ForgeConfigSpec.DoubleValue HUMAN_SIGHT_RANGE;
    public static ForgeConfigSpec.DoubleValue HUMAN_FRONT_CONE;
    public static ForgeConfigSpec.DoubleValue HUMAN_PERIPHERAL_CONE;
    public static ForgeConfigSpec.DoubleValue HUMAN_RATE_MULT;
    public static ForgeConfigSpec.DoubleValue HUMAN_DARK_FLOOR;
    public static ForgeConfigSpec.DoubleValue HUMAN_ALERT_VISION_MULT;
    public static ForgeConfigSpec.DoubleValue HUMAN_CALLOUT_RADIUS;
    public static ForgeConfigSpec.IntValue HUMAN_MEMORY_SECONDS;
    public static ForgeConfigSpec.IntValue HUMAN_SEARCH_SECONDS;

    /**
     * These are the noise section's radii in blocks, plus the gait multipliers and limits that go
     * with them.
     */
    public static ForgeConfigSpec.DoubleValue SOFT_RADIUS;
    public static ForgeConfigSpec.DoubleValue MEDIUM_RADIUS;
    public static ForgeConfigSpec.DoubleValue METAL_RADIUS;
    public static ForgeConfigSpec.DoubleValue GLASS_RADIUS;
    public static ForgeConfigSpec.DoubleValue CROUCH_GAIT;
    public static ForgeConfigSpec.DoubleValue CRAWL_GAIT;
    public static ForgeConfigSpec.DoubleValue SPRINT_GAIT;
    public static ForgeConfigSpec.DoubleValue BREAK_RADIUS;
    public static ForgeConfigSpec.DoubleValue GLASS_BREAK_RADIUS;
    public static ForgeConfigSpec.DoubleValue MELEE_RADIUS;
    public static ForgeConfigSpec.DoubleValue DOOR_RADIUS;
    public static ForgeConfigSpec.DoubleValue CONTAINER_RADIUS;
    public static ForgeConfigSpec.DoubleValue PICKUP_RADIUS;
    public static ForgeConfigSpec.DoubleValue OCCLUSION;
    public static ForgeConfigSpec.DoubleValue LOUD_GUN_RADIUS;
    public static ForgeConfigSpec.DoubleValue SILENCED_GUN_RADIUS;
    public static ForgeConfigSpec.IntValue MAX_MOBS_PER_NOISE;

    /**
     * These are the voice settings: three microphone thresholds in dBFS, the radius for each
     * loudness band and a whisper radius.
     */
    public static ForgeConfigSpec.BooleanValue VOICE_ENABLED;
    public static ForgeConfigSpec.DoubleValue VOICE_QUIET_DB;
    public static ForgeConfigSpec.DoubleValue VOICE_NORMAL_DB;
    public static ForgeConfigSpec.DoubleValue VOICE_LOUD_DB;
    public static ForgeConfigSpec.DoubleValue VOICE_LOW_RADIUS;
    public static ForgeConfigSpec.DoubleValue VOICE_MEDIUM_RADIUS;
    public static ForgeConfigSpec.DoubleValue VOICE_HIGH_RADIUS;
    public static ForgeConfigSpec.DoubleValue VOICE_WHISPER_RADIUS;

    public static ForgeConfigSpec.BooleanValue FINISHER_ENABLED;
    public static ForgeConfigSpec.DoubleValue FINISHER_STAMINA;
    public static ForgeConfigSpec.DoubleValue FINISHER_MIN_ANGLE;
    public static ForgeConfigSpec.DoubleValue FINISHER_MASTERY_ANGLE;
    public static ForgeConfigSpec.DoubleValue SPECIAL_CRIT_FRACTION;
    public static ForgeConfigSpec.DoubleValue SPECIAL_HEALTH;
    public static ForgeConfigSpec.DoubleValue FINISHER_CHARGE;
    public static ForgeConfigSpec.IntValue FINISHER_COOLDOWN;

    public static ForgeConfigSpec.BooleanValue XP_ENABLED;
    public static ForgeConfigSpec.BooleanValue XP_FROM_COMMAND_SPAWNS;
    public static ForgeConfigSpec.IntValue XP_DAILY_CAP;
    public static ForgeConfigSpec.IntValue XP_MOB_COOLDOWN_MINUTES;
    public static ForgeConfigSpec.IntValue XP_PER_AREA;

    public static ForgeConfigSpec.BooleanValue DEBUG_LOG;

    /**
     * The HUD handles belong to the client spec, not the server one.
     */
    public static ForgeConfigSpec.BooleanValue HUD_ENABLED;
    public static ForgeConfigSpec.BooleanValue HUD_ALWAYS;
    public static ForgeConfigSpec.IntValue HUD_X;
    public static ForgeConfigSpec.IntValue HUD_Y;

    static {
        // One builder collects every server section; each push opens a section and the matching
        // pop closes it, so defines between them nest under that name.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("perception");
        ENABLED = b.comment("Master switch. Off = zombies use their normal targeting again.")
                .define("enabled", true);
        // defineInRange also records the allowed range: Forge treats a file value outside it as
        // invalid and corrects it to the default.
        SAMPLE_TICKS = b.comment("Ticks between vision checks for each player (staggered per player).")
                .defineInRange("sampleTicks", 6, 2, 20);
        MAX_MOBS_PER_PLAYER = b.comment("Nearest infected checked per player per sample.")
                .defineInRange("maxMobsPerPlayer", 48, 4, 256);
        SIGHT_RANGE = b.comment("Blocks; nothing is seen beyond this.")
                .defineInRange("sightRange", 24.0, 4.0, 64.0);
        // Front and peripheral cones are full angles, so the default front cone of 110 covers 55
        // degrees either side of the view direction.
        FRONT_CONE = b.comment("Full angle (degrees) of the fast frontal cone.")
                .defineInRange("frontConeDegrees", 110.0, 30.0, 180.0);
        PERIPHERAL_CONE = b.comment("Full angle of slow peripheral vision; behind it nothing is seen.")
                .defineInRange("peripheralConeDegrees", 200.0, 60.0, 360.0);
        // At ideal exposure, the default rate of 2.5 per second reaches 1.0 suspicion in 0.4
        // seconds.
        DETECTION_RATE = b.comment("Suspicion per second at ideal exposure (1.0 suspicion = discovered).")
                .defineInRange("detectionRate", 2.5, 0.1, 20.0);
        // At the default decay of 0.12 per second, a full 1.0 of suspicion drains in about 8.3
        // seconds of seeing nothing.
        SUSPICION_DECAY = b.comment("Suspicion lost per second while nothing is seen.")
                .defineInRange("suspicionDecay", 0.12, 0.01, 2.0);
        CONTACT_DISTANCE = b.comment("Closer than this (blocks, horizontal) = discovered by touch.")
                .defineInRange("contactDistance", 1.2, 0.5, 3.0);
        // With the defaults, an alerted zombie at ideal exposure gains 2.5 × 2.5 = 6.25 suspicion
        // per second.
        ALERT_VISION_MULT = b.comment("Vision speed multiplier for zombies already alerted or searching.")
                .defineInRange("alertVisionMultiplier", 2.5, 1.0, 10.0);
        MEMORY_SECONDS = b.comment("After losing its target, seconds spent going to the last known position.")
                .defineInRange("memorySeconds", 6, 1, 60);
        SEARCH_SECONDS = b.comment("Seconds of local search after arriving at a lead.")
                .defineInRange("searchSeconds", 8, 1, 60);
        INVESTIGATE_SECONDS = b.comment("Seconds a noise lead stays valid.")
                .defineInRange("investigateSeconds", 15, 2, 120);
        // Closing perception here keeps the following human keys from landing under perception.
        b.pop();

        // Calling comment before push attaches the text to the section header itself; each string
        // becomes its own comment line in the file.
        b.comment("Smarter perception for human NPCs (#lazarusstealth:human). Only humans that may be hostile to the",
                "player use it (decided by Gartelio NPCs: looters, rogue soldiers, cannibals, faction enemies).")
            .push("human");
        // Defines without a comment call appear in the file with no explanation beyond the range
        // Forge writes.
        HUMAN_SIGHT_RANGE = b.defineInRange("sightRange", 40.0, 4.0, 96.0);
        HUMAN_FRONT_CONE = b.defineInRange("frontConeDegrees", 140.0, 30.0, 180.0);
        HUMAN_PERIPHERAL_CONE = b.defineInRange("peripheralConeDegrees", 240.0, 60.0, 360.0);
        // With the defaults, human detection runs at 2.5 × 1.5 = 3.75 suspicion per second at
        // ideal exposure.
        HUMAN_RATE_MULT = b.comment("Multiplier on perception.detectionRate.")
                .defineInRange("detectionMultiplier", 1.5, 0.1, 10.0);
        HUMAN_DARK_FLOOR = b.comment("Fraction still seen in total darkness (zombies: 0.2).")
                .defineInRange("darknessFloor", 0.35, 0.0, 1.0);
        HUMAN_ALERT_VISION_MULT = b.defineInRange("alertVisionMultiplier", 3.0, 1.0, 10.0);
        HUMAN_MEMORY_SECONDS = b.comment("Seconds a human remembers where it last saw the player.")
                .defineInRange("memorySeconds", 20, 1, 300);
        HUMAN_SEARCH_SECONDS = b.defineInRange("searchSeconds", 20, 1, 300);
        // A minimum of 0 allows a radius of 0, so no ally falls within it.
        HUMAN_CALLOUT_RADIUS = b.comment("Allies within this radius are told where the player is when one spots or hears them.")
                .defineInRange("calloutRadius", 16.0, 0.0, 64.0);
        b.pop();

        b.push("noise");
        SOFT_RADIUS = b.comment("Walking footstep radius (blocks) on #lazarusstealth:surface_soft (grass, dirt, leaves...).")
                .defineInRange("softRadius", 5.0, 0.0, 64.0);
        MEDIUM_RADIUS = b.comment("Walking footstep radius on anything not tagged (wood, stone, concrete, asphalt).")
                .defineInRange("mediumRadius", 8.0, 0.0, 64.0);
        METAL_RADIUS = b.comment("Walking footstep radius on #lazarusstealth:surface_metal.")
                .defineInRange("metalRadius", 12.0, 0.0, 64.0);
        GLASS_RADIUS = b.comment("Footstep radius on #lazarusstealth:surface_glass; posture does not reduce it.")
                .defineInRange("glassRadius", 14.0, 0.0, 64.0);
        // The gait multipliers carry no comment; their range of 0 to 2 allows silencing a gait
        // entirely or making it louder than walking.
        CROUCH_GAIT = b.defineInRange("crouchMultiplier", 0.4, 0.0, 2.0);
        CRAWL_GAIT = b.defineInRange("crawlMultiplier", 0.3, 0.0, 2.0);
        SPRINT_GAIT = b.defineInRange("sprintMultiplier", 1.7, 0.0, 4.0);
        // Break, melee, door, container and pickup radii are per-action values, separate from the
        // surface footstep radii above.
        BREAK_RADIUS = b.comment("Breaking a block (no posture or skill discount). Matches Dual Hitbox noiseAttractionRange.")
                .defineInRange("blockBreakRadius", 14.0, 0.0, 64.0);
        GLASS_BREAK_RADIUS = b.comment("Breaking glass (#forge:glass, #forge:glass_panes, surface_glass).")
                .defineInRange("glassBreakRadius", 18.0, 0.0, 64.0);
        MELEE_RADIUS = b.comment("Melee hit on a living entity.")
                .defineInRange("meleeRadius", 8.0, 0.0, 64.0);
        // The crouching halving described here turns the default door radius of 6 into 3 blocks.
        DOOR_RADIUS = b.comment("Opening/closing doors, trapdoors and gates (halved while crouching).")
                .defineInRange("doorRadius", 6.0, 0.0, 64.0);
        CONTAINER_RADIUS = b.comment("Opening a container (halved while crouching).")
                .defineInRange("containerRadius", 4.0, 0.0, 64.0);
        PICKUP_RADIUS = b.comment("Picking up items (halved while crouching).")
                .defineInRange("pickupRadius", 2.0, 0.0, 64.0);
        // Gun radii allow up to 256 blocks, four times the 64-block cap on the other noise radii.
        LOUD_GUN_RADIUS = b.comment("TaCZ shot radius (unsilenced); infected within it investigate the shot (occlusion and maxMobsPerNoise apply).")
                .defineInRange("loudGunRadius", 64.0, 0.0, 256.0);
        SILENCED_GUN_RADIUS = b.defineInRange("silencedGunRadius", 16.0, 0.0, 256.0);
        // With the default 0.6, an occluded loud shot reaches 64 × 0.6 = 38.4 blocks.
        OCCLUSION = b.comment("Radius multiplier when a solid block lies between the noise and the zombie.")
                .defineInRange("occlusionMultiplier", 0.6, 0.1, 1.0);
        // The lower bound of 1 means at least one infected can react to any noise.
        MAX_MOBS_PER_NOISE = b.comment("Nearest infected that react to one noise.")
                .defineInRange("maxMobsPerNoise", 10, 1, 64);
        b.pop();

        b.push("voice");
        // The two strings become two comment lines above the enabled key of the voice section.
        VOICE_ENABLED = b.comment("Talking in Simple Voice Chat makes noise: infected near a talking player investigate.",
                        "The loudest moment of each half second sets the noise; whispering is always quiet.")
                .define("enabled", true);
        // Each threshold's range is checked on its own; the quiet < normal < loud order holds for
        // the defaults (-45, -30, -18).
        VOICE_QUIET_DB = b.comment("Microphone level (dBFS, 0 = clipping) below which talking makes no noise.")
                .defineInRange("quietDb", -45.0, -90.0, 0.0);
        // Example with the defaults: -25 dBFS is at or above -30 but below -18, so it counts as
        // normal speech with a 10-block radius.
        VOICE_NORMAL_DB = b.comment("Level from which talking is normal speech (Medium noise).")
                .defineInRange("normalDb", -30.0, -90.0, 0.0);
        VOICE_LOUD_DB = b.comment("Level from which talking is shouting (High noise).")
                .defineInRange("loudDb", -18.0, -90.0, 0.0);
        VOICE_LOW_RADIUS = b.comment("Radius for quiet talking (Low).")
                .defineInRange("lowRadius", 4.0, 0.0, 64.0);
        VOICE_MEDIUM_RADIUS = b.comment("Radius for normal speech (Medium).")
                .defineInRange("mediumRadius", 10.0, 0.0, 64.0);
        VOICE_HIGH_RADIUS = b.comment("Radius for shouting (High).")
                .defineInRange("highRadius", 18.0, 0.0, 64.0);
        // The whisper radius applies however loud the level is, so the loudness band does not
        // change it.
        VOICE_WHISPER_RADIUS = b.comment("Radius while whispering (Simple Voice Chat whisper key), however loud.")
                .defineInRange("whisperRadius", 2.5, 0.0, 64.0);
        b.pop();

        b.push("finisher");
        FINISHER_ENABLED = b.define("enabled", true);
        // The range of 0 to 100 allows a free takedown at 0.
        FINISHER_STAMINA = b.comment("PeakStamina cost (ignored without PeakStamina).")
                .defineInRange("staminaCost", 15.0, 0.0, 100.0);
        // Setting 0 removes the wait between takedowns.
        FINISHER_COOLDOWN = b.comment("Seconds between takedowns per player.")
                .defineInRange("cooldownSeconds", 6, 0, 120);
        // A lower minimum angle widens the window; the mastery default of 80 lets takedowns start
        // 20 degrees further from straight behind than the default of 100.
        FINISHER_MIN_ANGLE = b.comment("Minimum angle (degrees) between the zombie's view and the attacker: 180 = straight behind.")
                .defineInRange("minAngle", 100.0, 0.0, 180.0);
        FINISHER_MASTERY_ANGLE = b.comment("Minimum angle with the Finalizador skill.")
                .defineInRange("masteryMinAngle", 80.0, 0.0, 180.0);
        // Example: a special with 100 max health takes at least 35 damage at the default fraction.
        SPECIAL_CRIT_FRACTION = b.comment("Specials take at least this fraction of max health instead of dying.")
                .defineInRange("specialCritFraction", 0.35, 0.0, 1.0);
        // The threshold compares max health, not current health.
        SPECIAL_HEALTH = b.comment("Infected with more max health than this are treated as specials even if untagged.")
                .defineInRange("specialHealthThreshold", 40.0, 1.0, 10000.0);
        FINISHER_CHARGE = b.comment("Minimum attack charge (0..1).")
                .defineInRange("minAttackCharge", 0.9, 0.0, 1.0);
        b.pop();

        b.push("xp");
        XP_ENABLED = b.define("enabled", true);
        XP_DAILY_CAP = b.comment("Max Sneak XP per in-game day per player.")
                .defineInRange("dailyCap", 60, 0, 10000);
        // The range runs up to 1440 minutes, one real day; 0 lets the same zombie reward again
        // with no wait.
        XP_MOB_COOLDOWN_MINUTES = b.comment("The same zombie gives XP again only after this many real minutes.")
                .defineInRange("mobCooldownMinutes", 10, 0, 1440);
        XP_PER_AREA = b.comment("Max rewards per 16x16 area every 5 minutes.")
                .defineInRange("rewardsPerArea", 3, 1, 100);
        // A plain define with default false keeps this opt-in.
        XP_FROM_COMMAND_SPAWNS = b.comment("Allow XP from /summon'ed zombies (spawner and spawn egg zombies never give XP).")
                .define("xpFromCommandSpawns", false);
        b.pop();

        // debugLog is defined after the last pop, so it sits at the top level of the server file
        // rather than in a section.
        DEBUG_LOG = b.comment("Log every perception transition (very verbose).").define("debugLog", false);
        // build freezes the server spec; nothing defined on b after this would be part of it.
        SERVER_SPEC = b.build();

        // A separate builder keeps HUD settings in their own client-side spec.
        ForgeConfigSpec.Builder c = new ForgeConfigSpec.Builder();
        c.comment("Noise indicator: shows the noise YOU make (None/Low/Medium/High/Extreme).",
                   "It does not measure light, blood scent or how visible you are.")
            .push("hud");
        HUD_ENABLED = c.define("showNoiseIndicator", true);
        HUD_ALWAYS = c.comment("Keep the indicator visible even while silent.")
            .define("alwaysShowNoiseIndicator", false);
        HUD_X = c.comment("Distance from the left edge to the icon (GUI pixels).")
            .defineInRange("offsetLeft", 14, 0, 4000);
        // The minimum of 16 keeps the icon's top at least 16 GUI pixels above the bottom edge.
        HUD_Y = c.comment("Distance from the bottom edge to the top of the icon (GUI pixels).")
            .defineInRange("offsetBottom", 50, 16, 4000);
        c.pop();
        // This assignment completes the static block; both specs are now set.
        CLIENT_SPEC = c.build();
    }
}
