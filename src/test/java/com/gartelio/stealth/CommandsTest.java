/*
 * Tests the /lazarusstealth command by sending it through the host's dispatcher as a player
 * standing at (0.5, 0.5). The fields build a host and player for each test instance. run returns
 * the dispatcher's result, and last returns the newest message the player got. One test covers the
 * permission gate, the debug toggle forms and the sample line shown on the action bar. The other
 * covers the status reply and its Zombie Awareness refusal counter.
 */
package com.gartelio.stealth;

import static org.junit.jupiter.api.Assertions.*;

import com.corosus.zombieawareness.ZombieAwareness;
import com.gartelio.moodles.GartelioMoodlesApi;

import net.khofo.encumber.events.WeightEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.api.Test;

import standin.Host;

class CommandsTest {
    private final Host host = TestHost.start();
    private final ServerPlayer player = TestHost.player(host, 0.5, 0.5);

    private int run(String command) {
        // The returned count is 0 when the command is refused, which the first assertion relies
        // on.
        return host.server.m_129892_().m_230957_(player.createCommandSourceStack(), command);
    }

    /**
     * Needs at least one message; on an empty list the get throws.
     */
    private Player.Message last() { return player.messages().get(player.messages().size() - 1); }

    @Test
    void debugNeedsLevelTwoConfirmsInChatAndShowsEachSampleOnTheActionBar() {
        assertEquals(0, run("/lazarusstealth debug"), "refused below level 2");
        assertFalse(PlayerState.of(player).debug);
        player.setPermissionLevel(2);
        assertEquals(1, run("/lazarusstealth debug"));
        assertEquals("Gartelio Stealth debug on", last().text().getString());
        assertFalse(last().actionBar());

        // These values come back in the sample line as exh=3 and load=45%.
        GartelioMoodlesApi.EXHAUSTION.put(player.m_20148_(), 3);
        WeightEvent.WEIGHT.put(player.m_20148_(), 45.0);
        Zombie zombie = TestHost.zombie(host, 0.5, 8.5, 0.5, 0.5);
        TestHost.next(host, zombie, player);
        assertTrue(last().actionBar());
        String line = last().text().getString();
        // [.,] accepts either decimal separator, so the match doesn't depend on locale; d=8.0 is
        // the 8 blocks between the zombie at z 8.5 and the player at 0.5.
        assertTrue(line.matches("stand noise=0 load=45% exh=3 \\| zombie SUSPICIOUS susp=0[.,]\\d\\d rate=\\d[.,]\\d\\d d=8[.,]0 glimpse"), line);
        zombie.setRemoved();
        host.tick(12);
        // With no mob in range, the sample line ends right after the separator.
        assertEquals("stand noise=0 load=45% exh=3 | ", last().text().getString(), "no mob left near");

        run("/lazarusstealth debug false");
        assertEquals("Gartelio Stealth debug off", last().text().getString());
        int shown = player.messages().size();
        host.tick(12);
        // Twelve ticks pass with debug off and the message count doesn't change.
        assertEquals(shown, player.messages().size(), "no sample line while off");
        run("/lazarusstealth debug true");
        assertTrue(PlayerState.of(player).debug);
        // With no argument the command toggles, so after "true" it turns debug off.
        run("/lazarusstealth debug");
        assertFalse(PlayerState.of(player).debug);
    }

    @Test
    void statusRepliesWithIntegrationsSampleTimeAndZombieAwarenessDenials() {
        player.setPermissionLevel(2);
        // Clears the timing data so the first status reply says "no samples yet".
        StealthCommands.resetPerf();
        // The counter is read first, so the assertions compare against its value at the start of
        // this test.
        int denials = Perception.zombieAwarenessDenials;
        run("/lazarusstealth status");
        assertEquals("Gartelio Stealth: " + Integrations.report() + " | no samples yet | Zombie Awareness targets refused: " + denials, last().text().getString());
        // A target request from that mod for a zombie that hasn't noticed the player is expected
        // to be refused and counted.
        ZombieAwareness.target(TestHost.zombie(host, 0.5, 20.5, 0.5, 40), player);
        host.tick(12);
        run("/lazarusstealth status");
        String line = last().text().getString();
        // Twelve ticks give the two samples the reply reports, at the six-tick sample interval
        // from the default config.
        assertTrue(line.matches(".* \\| \\d+[.,]\\d{3} ms per player sample \\(2 samples\\) \\| Zombie Awareness targets refused: "
                + (denials + 1)), line);
    }
}
