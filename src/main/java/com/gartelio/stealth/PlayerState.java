package com.gartelio.stealth;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Per-player mutable state, held in a {@link WeakHashMap} keyed by the player.
 */
final class PlayerState
{
    /**
     * Entries disappear once a player object is no longer referenced. forget removes one sooner.
     */
    private static final Map<ServerPlayer, PlayerState> STATES = new WeakHashMap<>();

    static PlayerState of(ServerPlayer player)
    {
        // Created on first access with every field at its default.
        return STATES.computeIfAbsent(player, p -> new PlayerState());
    }

    static void forget(ServerPlayer player)
    {
        STATES.remove(player);
    }

    // Movement sampling (once per server tick).
    Vec3 lastTickPos;
    /**
     * Keeps the leftover below STRIDE after each footstep.
     */
    double stepDistance;     // travelled since the last footstep

    // Periodic movement sampling.
    Vec3 lastSamplePos;
    long lastSampleTick;
    double sampleSpeed;
    double sampleMoved;      // travelled since the previous sample

    long lastBreath;
    long lastPickupNoise;

    // Cached Integrations reads, refreshed at most once a second. Sentinel cacheTick means
    // "never read".
    long cacheTick = Long.MIN_VALUE / 2;
    double loadFraction;
    int exhaustion;

    // Noise-flash window: the loudest class emitted lately, held and then stepped down.
    int lastNoiseClass;
    /**
     * Half of Long.MIN_VALUE keeps now - lastNoiseTick from overflowing. It also puts the first
     * display well past any hold window.
     */
    long lastNoiseTick = Long.MIN_VALUE / 2;

    // Last values sent to the client, to avoid spamming identical packets.
    int sentNoise = -1;
    /**
     * -1 is never a real class or tier, so the first sync always sends.
     */
    int sentThreat = -1;

    // Threat tier carried by the HUD packet.
    int threat;

    /** Finisher timing, in game ticks. */
    long finisherReadyAt;

    /** Active sneak-XP encounters, keyed by mob UUID. */
    final Map<UUID, SneakXp.Encounter> encounters = new HashMap<>();

    /** Mobs already paid for, keyed by UUID, stamped with game time. */
    final Map<UUID, Long> rewardedMobs = new HashMap<>();

    /** Recent XP rewards as {cellKey, gameTime} for the per-area limiter. */
    final ArrayDeque<long[]> areaRewards = new ArrayDeque<>();

    /** Daily budget: the day index the counter belongs to, and what it has earned. */
    long xpDay = -1L;
    int xpToday;

    /** Per-player debug overlay (toggled by the admin command). */
    boolean debug;
    String debugLine = "";

    /** Re-read the cached integration values if they are older than a second. */
    void refreshCache(ServerPlayer player, long now)
    {
        // A value read at tick 100 is reread at tick 120 or later. The halved sentinel keeps the
        // subtraction from overflowing.
        if (now - cacheTick < 20L) return;
        cacheTick = now;
        loadFraction = Integrations.loadFraction(player);
        exhaustion = Integrations.exhaustion(player);
    }
}
