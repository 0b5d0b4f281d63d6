package com.gartelio.stealth;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/**
 * Public API for addon mods: replace the hostility and ally tests, query awareness, reveal a
 * player to a mob, and listen to state changes.
 */
public final class StealthApi
{
    /**
     * volatile makes a replaced test visible to all threads. The default treats every mob as
     * hostile.
     */
    private static volatile BiPredicate<Mob, Player> hostility = (m, p) -> true;
    private static volatile BiPredicate<Mob, Mob> allies = (a, b) -> a.m_6095_() == b.m_6095_();
    /**
     * Copy-on-write lets fire iterate a snapshot, so a listener added during a notification does
     * not disturb the loop.
     */
    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    private StealthApi() {}

    /** Replace the "should this mob treat this player as a foe" test. */
    public static void setHostility(BiPredicate<Mob, Player> test)
    {
        hostility = test;
    }

    /** Replace the "are these two mobs allies" test (same type by default). */
    public static void setAllies(BiPredicate<Mob, Mob> test)
    {
        allies = test;
    }

    public static void addListener(Listener listener)
    {
        LISTENERS.add(listener);
    }

    public static boolean aware(Mob mob, Player player)
    {
        return Perception.aware(mob, player);
    }

    /** Reveal a player to a mob. */
    public static void reveal(Mob mob, ServerPlayer player, String reason)
    {
        Perception.reveal(mob, player, reason);
    }

    public static Perception.State state(Mob mob, Player player)
    {
        return Perception.state(mob, player);
    }

    static BiPredicate<Mob, Player> hostility()
    {
        return hostility;
    }

    static BiPredicate<Mob, Mob> allies()
    {
        return allies;
    }

    static void fire(Mob mob, ServerPlayer player, Perception.State from, Perception.State to, String reason)
    {
        for (Listener l : LISTENERS) {
            // A listener throwing a RuntimeException is logged and the remaining listeners still
            // run. Errors are not caught.
            try {
                l.changed(mob, player, from, to, reason);
            }
            catch (RuntimeException e) {
                GartelioStealth.LOG.warn("[lazarusstealth] stealth listener failed: {}", e.toString());
            }
        }
    }

    public interface Listener
    {
        void changed(Mob mob, ServerPlayer player, Perception.State from, Perception.State to, String reason);
    }
}
