/*
 * Tests the integrations with all optional mods present. The first test makes one player heavily
 * loaded and keeps another light, walks both the same way next to zombies and compares who was
 * heard. It then adds exhaustion to the light player, which makes breathing audible. The second
 * test makes the exhaustion source throw and checks for a single warning, a fallback to 0 and the
 * report line.
 */
package com.gartelio.stealth;

import static org.junit.jupiter.api.Assertions.*;

import com.gartelio.moodles.GartelioMoodlesApi;

import net.khofo.encumber.events.WeightEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

import standin.Host;

class IntegrationsTest {
    private final Host host = TestHost.start();

    @Test
    void encumberedLoadAndMoodlesExhaustionMakeThePlayerLouder() {
        // The players are 39 blocks apart on x, so each is heard only by the zombie in its own
        // lane.
        ServerPlayer loaded = TestHost.player(host, -19.5, 0.5), light = TestHost.player(host, 19.5, 0.5);
        Zombie a = TestHost.zombie(host, -19.5, 12, -19.5, 30), b = TestHost.zombie(host, 19.5, 12, 19.5, 30);
        WeightEvent.WEIGHT.put(loaded.m_20148_(), 130.0);
        host.tick(20);
        // Both walk 20 steps of 0.1 to z 2.5, which leaves each zombie 9.5 blocks away.
        for (int i = 1; i <= 20; i++) {
            loaded.setPos(-19.5, 64, 0.5 + i * 0.1);
            light.setPos(19.5, 64, 0.5 + i * 0.1);
            host.tick(1);
        }
        // 8 blocks of footstep range times a load of 1.3 gives the 10.4 in the message.
        assertNotNull(Perception.lead(a), "load 1.3: the footstep reaches 10.4 blocks");
        assertNull(Perception.lead(b), "8 blocks on stone");

        // This zombie stands 1.5 blocks behind the light player and faces away from it.
        Zombie c = TestHost.zombie(host, 19.5, -1, 19.5, -20);
        host.tick(100);
        assertEquals(Perception.State.UNAWARE, Perception.state(c, light));
        GartelioMoodlesApi.EXHAUSTION.put(light.m_20148_(), 5);
        assertEquals(Perception.State.INVESTIGATING, TestHost.next(host, c, light));
        assertEquals("heard breathing (low)", Perception.reason(c, light));
    }

    @Test
    void aThrowingStandInWarnsOnceAndTheReportListsThePresentMods() {
        ServerPlayer player = TestHost.player(host, 0.5, 0.5);
        GartelioMoodlesApi.EXHAUSTION.put(player.m_20148_(), 5);
        GartelioMoodlesApi.failure = new IllegalStateException("moodles down");
        try {
            String log = TestHost.log(() -> host.tick(100));
            // The split gives two parts only when the warning appears exactly once with more text
            // after it.
            assertEquals(2, log.split("lazarusmoodles integration unavailable").length, log);
            assertEquals(0, PlayerState.of(player).exhaustion);
        } finally {
            // Cleared in finally so that a failed assertion doesn't leave the exhaustion source
            // throwing.
            GartelioMoodlesApi.failure = null;
        }
        assertEquals("moodles=true encumbered=true peakstamina=true dhz=true puffish=true tacz=true", Integrations.report());
    }
}
