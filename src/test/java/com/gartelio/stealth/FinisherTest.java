/*
 * Tests the stealth finisher, a charged weapon hit on an unaware mob from behind. Finisher.check
 * returns null when a finisher is allowed, or else the first reason it is refused. The fields give
 * each test a player at the origin holding an iron sword, plus that player's stamina capability
 * and PlayerState, so the effects can be read directly. The tests cover a kill and its sound,
 * particles, stamina cost, cooldown and XP; partial damage on special mobs; the order of refusal
 * reasons; the angle helper; and delivery when hurt events are cancelled.
 */
package com.gartelio.stealth;

import static org.junit.jupiter.api.Assertions.*;

import com.peakstamina.capabilities.StaminaCapability;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.puffish.skillsmod.SkillsCommand;

import org.junit.jupiter.api.Test;

import standin.Host;

class FinisherTest {
    private final Host host = TestHost.start();
    private final ServerPlayer player = TestHost.player(host, 0.5, 0.5);
    /**
     * Optional.get throws if the player has no stamina capability, so the host has to load the mod
     * that provides it.
     */
    private final StaminaCapability stamina = player.getCapability(StaminaCapability.INSTANCE).resolve().get();
    private final PlayerState state = PlayerState.of(player);

    { player.setItemInHand(true, new ItemStack(new SwordItem("minecraft:iron_sword"))); }

    /** A zombie at x 2 blocks ahead, facing away. */
    private Zombie behind(double x) { return TestHost.zombie(host, x, 2.5, x, 20); }

    private String why(Mob mob) { return Finisher.check(player, mob); }

    private void assertBar(String key) {
        var last = player.messages().get(player.messages().size() - 1);
        assertTrue(last.actionBar());
        assertEquals(key, last.text().getString());
    }

    @Test
    void chargedSwordHitFromBehindKillsAnUnawareZombie() {
        SkillsCommand.EXPERIENCE.clear();
        Zombie zombie = behind(0.5);
        player.attack(zombie);
        assertFalse(zombie.m_6084_());
        assertSame(SoundEvents.f_12313_, host.level.sounds().get(0).sound());
        assertSame(ParticleTypes.f_123797_, host.level.particles().get(0).type());
        assertBar("lazarusstealth.finisher.success");
        // 100 minus the 15 a finisher costs.
        assertEquals(85, stamina.stamina);
        // The cooldown is 120 ticks from the current tick.
        assertEquals(host.level.m_46467_() + 120, state.finisherReadyAt);
        assertEquals(3, TestHost.xp(player), "a finisher pays 3 Sneak XP");
    }

    @Test
    void specialsLoseAFractionAndSlowAndMasteryWidensEverything() {
        Zombie brute = TestHost.zombie(host, TestHost.BRUTE, 0.5, 2.5);
        player.attack(brute);
        assertEquals(13, brute.m_21223_(), "tagged: 35% of 20");
        assertSame(MobEffects.f_19597_, brute.getEffects().get(0).getEffect());
        assertBar("lazarusstealth.finisher.special");
        state.finisherReadyAt = 0;
        Zombie big = behind(-1.5);
        big.setMaxHealth(50);
        player.attack(big);
        // 35% of 50 is 17.5, which leaves 32.5.
        assertEquals(32.5f, big.m_21223_(), "over 40 max health: 35% of 50");

        state.finisherReadyAt = 0;
        Zombie side = TestHost.zombie(host, TestHost.BRUTE, 2.5, 0.5);
        assertEquals("angle", why(side), "90 degrees is under minAngle");
        player.m_21051_(GartelioStealth.FINISHER_MASTERY.get()).setBaseValue(1);
        player.attack(side);
        // Mastery 1 raises the fraction from 35% to 52.5%: 20 - 10.5 = 9.5.
        assertEquals(9.5f, side.m_21223_(), "mastery: 80 degrees suffice, 52.5%");
        // Two earlier finishers at 15 each, then a third at 9, the cost lowered by mastery.
        assertEquals(100 - 15 - 15 - 9, stamina.stamina);
        // The cooldown is also lowered with mastery, from 120 to 72 ticks.
        assertEquals(host.level.m_46467_() + 72, state.finisherReadyAt);
    }

    @Test
    void checkGivesTheFirstReasonInOrderAndARefusalIsAPlainHit() {
        // The steps below clear one reason at a time, in order: disabled, not eligible, weapon,
        // charge, noticed, angle, reach, cooldown, stamina.
        StealthConfig.FINISHER_ENABLED.set(false);
        Mob bandit = TestHost.bandit(host, 0.5, 2.5);
        assertEquals("disabled", why(bandit));
        StealthConfig.FINISHER_ENABLED.set(true);
        assertEquals("not eligible", why(bandit));
        Zombie noticed = TestHost.zombie(host, 0.5, 8.5, 0.5, 0.5);
        StealthApi.reveal(noticed, player, "test");
        player.setItemInHand(true, ItemStack.EMPTY);
        assertEquals("weapon", why(noticed));
        player.setItemInHand(true, new ItemStack(new AxeItem("minecraft:iron_axe")));
        player.setAttackStrength(0.85f);
        // A charge of 0.85 is refused; the full charge at 1 gets past this check.
        assertEquals("charge", why(noticed));
        player.setAttackStrength(1);
        assertEquals("noticed", why(noticed));
        Zombie zombie = TestHost.zombie(host, -5.5, 6.5, 0.5, 0.5);
        assertEquals("angle", why(zombie));
        zombie.face(-5.5, 20);
        // A zombie at (-5.5, 6.5) is sqrt(36 + 36) ≈ 8.5 blocks from (0.5, 0.5).
        assertEquals("reach", why(zombie), "8.5 blocks");
        zombie.setPos(-1.5, 64, 2.5);
        TestHost.wall(host, 1, "minecraft:stone");
        // Moved within distance, the zombie is still refused as "reach" while the stone wall
        // blocks sight.
        assertEquals("reach", why(zombie), "not in sight");
        TestHost.wall(host, 1, "minecraft:air");
        state.finisherReadyAt = host.level.m_46467_() + 1;
        assertEquals("cooldown", why(zombie));
        state.finisherReadyAt = 0;
        stamina.stamina = 14;
        // 14 is one short of the 15 the finisher needs.
        assertEquals("stamina", why(zombie));
        player.attack(zombie);
        assertEquals(13, zombie.m_21223_(), "the axe's 7");
        assertTrue(player.messages().isEmpty());
        // A refused finisher is an ordinary axe hit: 20 - 7 leaves 13 health, with no message and
        // no stamina spent.
        assertEquals(14, stamina.stamina);
        stamina.stamina = 15;
        // Exactly 15 stamina is enough.
        assertNull(why(behind(2.5)));
    }

    @Test
    void angleFromViewIsDegreesOffTheMobsFacing() {
        Zombie zombie = TestHost.zombie(host, 0.5, 4.5, 0.5, 0.5);
        // Each row is a point to face and the expected angle for a zombie at (0.5, 4.5) with the
        // player at (0.5, 0.5): facing the player gives 0, facing sideways to x 9 gives 90, facing
        // diagonally away gives 135 and facing straight away gives 180.
        double[][] faces = {{0.5, 0.5, 0}, {9, 4.5, 90}, {4.5, 8.5, 135}, {0.5, 9, 180}};
        for (double[] f : faces) {
            zombie.face(f[0], f[1]);
            assertEquals(f[2], Finisher.angleFromView(zombie, player), 1e-6);
        }
        zombie.setPos(0.5, 70, 0.5);
        // With no horizontal offset between them, the angle is 0.
        assertEquals(0, Finisher.angleFromView(zombie, player), "straight above");
    }

    @Test
    void aCancelledHurtIsDeliveredThroughDhzHeadDamage() {
        // Cancels every hurt event at HIGH priority; the finisher kill still goes through, by the
        // route the test name gives.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, false, LivingHurtEvent.class, e -> e.setCanceled(true));
        Zombie zombie = behind(0.5);
        player.attack(zombie);
        assertFalse(zombie.m_6084_());
        assertBar("lazarusstealth.finisher.success");
        Zombie other = behind(-1.5);
        player.attack(other);
        // On cooldown, the attack is a plain hit, which the listener cancels, so health stays at
        // 20.
        assertEquals(20, other.m_21223_(), "on cooldown: a plain hit, still cancelled");
    }
}
