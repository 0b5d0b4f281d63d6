/*
 * Starts a host with no optional mods and checks that every integration falls back to a neutral
 * value without logging a failure. Values are written into each absent mod's own maps first, so
 * the checks show they are ignored: no breathing noise, load 0, stamina NaN, not headless. The
 * finisher then kills with no stamina gate, but a cancelled hurt is not delivered. All the log
 * output captured along the way is then searched for failure words.
 */
package com.gartelio.stealth;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.example.dualhitboxzombies.util.ZombieVariantHelper;
import com.gartelio.moodles.GartelioMoodlesApi;

import net.khofo.encumber.events.WeightEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.junit.jupiter.api.Test;

import standin.Host;

class IntegrationsAbsentTest {
    @Test
    void withoutTheOptionalModsEveryValueIsNeutralAndNothingFails() {
        // A one-element array lets the lambda hand back the host that TestHost.start creates,
        // while TestHost.log returns the captured output.
        Host[] box = new Host[1];
        String log = TestHost.log(() -> box[0] = TestHost.start(List.of()));
        Host host = box[0];
        ServerPlayer player = TestHost.player(host, 0.5, 0.5);
        GartelioMoodlesApi.EXHAUSTION.put(player.m_20148_(), 5);
        WeightEvent.WEIGHT.put(player.m_20148_(), 500.0);
        Zombie zombie = TestHost.zombie(host, 0.5, 2.5, 0.5, 20);
        // Marks the zombie as headless in that mod's set, which Integrations.headless still
        // reports as false.
        ZombieVariantHelper.HEADLESS.add(zombie.m_20148_());
        log += TestHost.log(() -> host.tick(100));
        assertEquals(Perception.State.UNAWARE, Perception.state(zombie, player), "no breathing");
        assertEquals(0, Integrations.loadFraction(player));
        assertTrue(Double.isNaN(Integrations.stamina(player)));
        assertFalse(Integrations.headless(zombie));

        player.setItemInHand(true, new ItemStack(new SwordItem("minecraft:iron_sword")));
        log += TestHost.log(() -> player.attack(zombie));
        assertFalse(zombie.m_6084_(), "no stamina gate");
        // Clearing the cooldown set by the first finisher lets check pass for the second zombie.
        PlayerState.of(player).finisherReadyAt = 0;
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, false, LivingHurtEvent.class, e -> e.setCanceled(true));
        Zombie other = TestHost.zombie(host, -1.5, 2.5, -1.5, 20);
        assertNull(Finisher.check(player, other));
        log += TestHost.log(() -> player.attack(other));
        // Health stays at 20 when the hurt is cancelled.
        assertEquals(20, other.m_21223_(), "no head damage to deliver it");
        assertEquals("moodles=false encumbered=false peakstamina=false dhz=false puffish=false tacz=false", Integrations.report());
        assertFalse(log.contains("unavailable") || log.contains("Exception") || log.contains("failed"), log);
    }
}
