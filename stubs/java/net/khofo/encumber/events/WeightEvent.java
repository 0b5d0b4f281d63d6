// Stand-in for the Encumbered mod's weight calculation: carried weight and allowed weight per player.
package net.khofo.encumber.events;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

public final class WeightEvent {
    /** Host side: each player's carried weight and allowed weight (100 unless set). */
    public static final Map<UUID, Double> WEIGHT = new ConcurrentHashMap<>();
    public static final Map<UUID, Double> CAPACITY = new ConcurrentHashMap<>();

    private WeightEvent() {}

    public static double calculateWeight(Player player) { return WEIGHT.getOrDefault(player.m_20148_(), 0.0); }

    /** The allowed weight, times the boost level asked for. */
    public static double getWeightWithBoostItem(Player player, int boost) {
        return CAPACITY.getOrDefault(player.m_20148_(), 100.0) * boost;
    }
}
