// Stand-in for the Moodles mod's API: an exhaustion level per player.
package com.gartelio.moodles;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class GartelioMoodlesApi {
    /** Host side: each player's exhaustion level (0..5), and a failure to throw instead of answering. */
    public static final Map<UUID, Integer> EXHAUSTION = new ConcurrentHashMap<>();
    public static RuntimeException failure;

    private GartelioMoodlesApi() {}

    public static int exhaustionLevel(ServerPlayer player) {
        if (failure != null) throw failure;
        return EXHAUSTION.getOrDefault(player.m_20148_(), 0);
    }
}
