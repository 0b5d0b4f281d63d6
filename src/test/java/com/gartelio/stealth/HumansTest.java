/*
 * Tests how human mobs take part in perception and how addons use StealthApi. bandit spawns a
 * human mob and turns it to face a point. The first test records every state change through a
 * listener and checks sight range, callouts to allies and the ally predicate. The second checks
 * how humans approach a gunshot and the hostility predicate. The third queries and reveals through
 * the API on a zombie.
 */
package com.gartelio.stealth;

import static com.gartelio.stealth.Perception.State.ALERTED;
import static com.gartelio.stealth.Perception.State.PURSUING;
import static com.gartelio.stealth.Perception.State.SUSPICIOUS;
import static com.gartelio.stealth.Perception.State.UNAWARE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.GunItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;

import org.junit.jupiter.api.Test;

import standin.Host;

class HumansTest {
    private final Host host = TestHost.start();
    private final ServerPlayer player = TestHost.player(host, 0.5, 0.5);

    private Mob bandit(double x, double z, double faceX, double faceZ) {
        Mob bandit = TestHost.bandit(host, x, z);
        bandit.face(faceX, faceZ);
        return bandit;
    }

    @Test
    void humansSeeFartherCallOutAlliesAndReportChanges() {
        List<String> changes = new ArrayList<>();
        // Each change is recorded as "id from>to reason", which is the form the assertions compare
        // against.
        StealthApi.addListener((mob, p, from, to, reason) -> changes.add(mob.m_19879_() + " " + from + ">" + to + " " + reason));
        Mob watcher = bandit(0.5, 30.5, 0.5, 0.5);
        // The bandit faces the player from 30 blocks away and ends up SUSPICIOUS.
        assertEquals(SUSPICIOUS, TestHost.next(host, watcher, player), "seen at 30 blocks, past a zombie's range");
        assertEquals(watcher.m_19879_() + " UNAWARE>SUSPICIOUS glimpse", changes.get(0));

        Mob caller = bandit(-10.5, 10.5, -10.5, 20);
        Mob ally = bandit(-20.5, 10.5, -20.5, 20);
        // The three face away from the player; farAlly is 12 blocks from ally and 22 from caller.
        Mob farAlly = bandit(-32.5, 10.5, -32.5, 20);
        StealthApi.reveal(caller, player, "spotted");
        assertEquals(ALERTED, Perception.state(ally, player));
        assertEquals("callout", Perception.reason(ally, player));
        // The callout leads the ally to the player's position.
        assertEquals(player.m_20182_(), Perception.lead(ally));
        assertEquals(UNAWARE, Perception.state(farAlly, player), "a called-out ally does not call out in turn");
        assertTrue(changes.contains(ally.m_19879_() + " UNAWARE>ALERTED callout"));

        // An allies predicate that is always false, so no two mobs count as allies.
        StealthApi.setAllies((a, b) -> false);
        Mob loner = bandit(10.5, 10.5, 10.5, 20);
        Mob neighbour = bandit(20.5, 10.5, 20.5, 20);
        player.attack(loner);
        assertEquals(PURSUING, Perception.state(loner, player), "hitting a human reveals the player");
        // The neighbour is 10 blocks from loner and stays UNAWARE without the ally link.
        assertEquals(UNAWARE, Perception.state(neighbour, player), "not an ally any more");
    }

    @Test
    void humansFlankGunshotsAndIgnorePlayersTheyAreNotHostileTo() {
        Mob guard = bandit(0.5, 20.5, 0.5, 40);
        MinecraftForge.EVENT_BUS.post(new GunFireEvent(player, new ItemStack(new GunItem("tacz:ak47", Map.of())), LogicalSide.SERVER));
        assertEquals(ALERTED, Perception.state(guard, player));
        // The lead is √29 ≈ 5.39 blocks from the player's position, not on it.
        assertEquals(Math.sqrt(29), Perception.lead(guard).m_82554_(player.m_20182_()), 1e-9, "approached from a flank");

        StealthApi.setHostility((mob, p) -> false);
        Mob friend = bandit(0.5, 5.5, 0.5, 0.5);
        host.tick(60);
        Noise.emit(player, player.m_20182_(), 10, "test");
        assertEquals(UNAWARE, Perception.state(friend, player));
        assertNull(Perception.lead(friend));
        // Puts back an always-hostile predicate at the end of the test.
        StealthApi.setHostility((mob, p) -> true);
    }

    @Test
    void addonApiQueriesAndReveals() {
        Zombie zombie = TestHost.zombie(host, 0.5, 12.5, 0.5, 30);
        assertFalse(StealthApi.aware(zombie, player));
        StealthApi.reveal(zombie, player, "addon");
        assertEquals(PURSUING, StealthApi.state(zombie, player));
        assertTrue(StealthApi.aware(zombie, player));
        zombie.m_6710_(player);
        // After the reveal, the zombie reports the player it was given through m_6710_.
        assertSame(player, zombie.m_5448_());
    }
}
