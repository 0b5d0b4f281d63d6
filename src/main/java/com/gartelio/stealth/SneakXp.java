package com.gartelio.stealth;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

/**
 * Sneak XP: earned by sneaking close past a mob without being pursued, by diverting a mob and by
 * finishers. Farm mobs never pay.
 */
final class SneakXp
{
    /** Persistent-data tag marking a mob as part of a farm; it can never be worth XP. */
    private static final String FARM_TAG = "lazarusstealth_farm";

    /** XP for sneaking past a mob without being pursued. */
    static final int EVASION_XP = 2;

    /** XP for such an evasion that came within 3 blocks. */
    static final int CLOSE_EVASION_XP = 4;

    static final int DIVERTED_XP = 2;

    static final int FINISHER_XP = 3;

    /** The per-area limiter looks at rewards inside this many game ticks (5 minutes). */
    private static final int AREA_WINDOW_TICKS = 6_000;

    /** An encounter not refreshed for this many ticks is swept. */
    private static final int ENCOUNTER_TIMEOUT_TICKS = 2_400;

    /** One encounter: sneaking past a mob. */
    static final class Encounter
    {
        long lastUpdate;
        double minDist = Double.MAX_VALUE;
        double sneakDistance;
        boolean failed;
    }

    private SneakXp() {}

    /** Mark a mob as part of a farm; it then earns no sneak XP. */
    static void markFarm(Mob mob)
    {
        mob.getPersistentData().m_128379_(FARM_TAG, true);
    }

    /** Whether the mob is excluded from sneak XP. */
    static boolean farm(Mob mob)
    {
        // Besides the tag, three mob flags also exclude a mob.
        return mob.getPersistentData().m_128471_(FARM_TAG)
                || mob.m_21525_() || mob.m_21523_() || mob.m_20159_();
    }

    /**
     * Track one mob's encounter for this sample. An encounter begins when a sneaking player is
     * within 5 blocks of a mob that is at most suspicious, fails if the mob pursues, and resolves
     * once the player is more than 10 blocks away.
     */
    static void observe(ServerPlayer player, PlayerState s, Mob mob,
                        Perception.Pair pair, double dist, int posture, long now)
    {
        if (!StealthConfig.XP_ENABLED.get() || farm(mob)) return;

        boolean sneaking = posture != 0;
        Encounter e = s.encounters.get(mob.m_20148_());
        if (e == null) {
            // These conditions apply only to starting an encounter. Once started, it keeps
            // updating while standing or when the mob's state is worse.
            if (!sneaking || dist > 5.0
                    || pair.state.ordinal() > Perception.State.SUSPICIOUS.ordinal()) return;
            e = new Encounter();
            s.encounters.put(mob.m_20148_(), e);
        }
        e.lastUpdate = now;
        e.minDist = Math.min(e.minDist, dist);
        // sampleMoved is the distance since the previous sample. Only sneaking samples add to it.
        if (sneaking) e.sneakDistance += s.sampleMoved;
        // Sticky: one pursuing sample fails the whole encounter.
        if (pair.state == Perception.State.PURSUING) e.failed = true;

        // Between 5 and 10 blocks an existing encounter keeps running. Beyond 10 it resolves and
        // is removed, paid or not.
        if (dist > 10.0) {
            s.encounters.remove(mob.m_20148_());
            // All three must hold. For example, closest approach 3.5 pays EVASION_XP and 2.8 pays
            // CLOSE_EVASION_XP.
            if (!e.failed && e.sneakDistance >= 4.0 && e.minDist <= 4.0) {
                reward(player, s, mob, e.minDist <= 3.0 ? CLOSE_EVASION_XP : EVASION_XP);
            }
        }
    }

    /** Sweep encounters that went stale, so the map cannot grow without bound. */
    static void sweep(PlayerState s, long now)
    {
        // 2,400 ticks is two minutes.
        s.encounters.values().removeIf(e -> now - e.lastUpdate > ENCOUNTER_TIMEOUT_TICKS);
    }

    static void diverted(ServerPlayer player, Mob mob)
    {
        if (!StealthConfig.XP_ENABLED.get() || farm(mob)) return;
        reward(player, PlayerState.of(player), mob, DIVERTED_XP);
    }

    static void finisher(ServerPlayer player, Mob mob)
    {
        if (!StealthConfig.XP_ENABLED.get() || farm(mob)) return;
        reward(player, PlayerState.of(player), mob, FINISHER_XP);
    }

    /**
     * Grant sneak XP, subject to the per-mob cooldown, the per-area limit and the daily cap.
     * Returns the amount granted.
     */
    static int reward(ServerPlayer player, PlayerState s, Mob mob, int amount)
    {
        if (!Perception.eligible(player)) return 0;
        long now = player.m_284548_().m_46467_();

        Long last = s.rewardedMobs.get(mob.m_20148_());
        // Minutes are converted at 1,200 ticks each.
        long mobCooldown = StealthConfig.XP_MOB_COOLDOWN_MINUTES.get() * 1_200L;
        if (last != null && now - last < mobCooldown) return 0;

        // 16-block cells for the per-area limiter.
        long cell = ((long) (mob.m_146903_() >> 4) << 32) ^ (mob.m_146907_() >> 4 & 0xFFFFFFFFL);
        // Entries are appended with the current time, so the deque is time-ordered and only its
        // head can expire.
        while (!s.areaRewards.isEmpty() && now - s.areaRewards.peekFirst()[1] > AREA_WINDOW_TICKS) {
            s.areaRewards.pollFirst();
        }
        int inCell = 0;
        for (long[] r : s.areaRewards) {
            if (r[0] == cell) inCell++;
        }
        if (inCell >= StealthConfig.XP_PER_AREA.get()) return 0;

        // The day index is level time / 24,000. Crossing a day boundary resets the counter.
        long day = now / 24_000L;
        if (day != s.xpDay) { s.xpDay = day; s.xpToday = 0; }
        // Clipped to what is left of the cap. Cap 50, today 48 and amount 4 grant 2.
        int granted = Math.min(amount, StealthConfig.XP_DAILY_CAP.get() - s.xpToday);
        if (granted <= 0) return 0;
        s.xpToday += granted;

        // Cooldown and area entries are recorded only when XP is actually granted.
        s.rewardedMobs.put(mob.m_20148_(), now);
        s.areaRewards.addLast(new long[]{cell, now});
        // Once the map grows large, drop entries whose cooldown has passed.
        if (s.rewardedMobs.size() > 256) {
            s.rewardedMobs.entrySet().removeIf(en -> now - en.getValue() >= mobCooldown);
        }

        Integrations.grantXp(player, granted);
        if (StealthConfig.DEBUG_LOG.get()) {
            GartelioStealth.LOG.info("[lazarusstealth] Sneak XP +{} to {} (today {})",
                    granted, player.m_36316_().getName(), s.xpToday);
        }
        return granted;
    }
}
