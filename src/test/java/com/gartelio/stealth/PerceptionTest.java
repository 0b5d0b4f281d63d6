/*
 * Drives a zombie's awareness of a player through UNAWARE, SUSPICIOUS, INVESTIGATING, ALERTED and
 * PURSUING, and checks what moves it: sight samples, contact, hurting, noise and
 * StealthApi.reveal. TestHost.next ticks until the state changes, so each assertion names the next
 * state rather than a fixed tick. A target filter refuses m_6710_ until the zombie pursues or was
 * hurt, and mobs without sight are left to vanilla targeting. Further checks cover the investigate
 * and idle-gaze goals, forgetting on logout, dimension change or removal, and SneakXp.farm by
 * spawn reason.
 */
package com.gartelio.stealth;

import static com.gartelio.stealth.Perception.State.ALERTED;
import static com.gartelio.stealth.Perception.State.INVESTIGATING;
import static com.gartelio.stealth.Perception.State.PURSUING;
import static com.gartelio.stealth.Perception.State.SUSPICIOUS;
import static com.gartelio.stealth.Perception.State.UNAWARE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.example.dualhitboxzombies.util.ZombieVariantHelper;
import com.corosus.zombieawareness.ZombieAwareness;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

class PerceptionTest {
    /**
     * Under JUnit's default lifecycle these fields are built again for each test method, so every
     * test gets its own host and a player at (0.5, 0.5).
     */
    private final Host host = TestHost.start();
    private final ServerPlayer player = TestHost.player(host, 0.5, 0.5);

    @Test
    void sightRaisesSuspicionSampleBySample() {
        // The zombie 8 blocks south faces the player, so sight alone carries it up one state at a
        // time.
        Zombie zombie = TestHost.zombie(host, 0.5, 8.5, 0.5, 0.5);
        assertEquals(SUSPICIOUS, TestHost.next(host, zombie, player));
        // One tick after becoming suspicious, the zombie's look control aims at the point
        // m_146892_() gives for the player.
        host.tick(1);
        assertEquals(player.m_146892_(), zombie.m_21563_().getWanted(), "the zombie glances at the player");
        assertEquals(INVESTIGATING, TestHost.next(host, zombie, player));
        // When the zombie starts investigating, its lead is where the player stands.
        assertEquals(player.m_20182_(), Perception.lead(zombie));
        assertEquals(PURSUING, TestHost.next(host, zombie, player));
        assertSame(player, zombie.m_5448_());
        assertEquals("sight", Perception.reason(zombie, player));
    }

    /** The rate of one sight sample, from a fresh mind. */
    private double rate(Zombie zombie) {
        // A fresh Mind and Pair mean no earlier sample carries over, so each call returns the rate
        // of one sample under the current conditions only.
        return Perception.evaluate(host.level, zombie, new Perception.Mind(), new Perception.Pair(player.m_20148_()),
                player, PlayerState.of(player), 0.3, host.level.m_46467_());
    }

    @Test
    void sightDependsOnFacingRangeWallsLightPostureSpeedAndSkill() {
        Zombie zombie = TestHost.zombie(host, 0.5, 8.5, 0.5, 0.5);
        // base is taken with the player standing still in full sky light, and the checks below are
        // ratios of it.
        double base = rate(zombie);
        assertTrue(base > 0);
        // The zombie turns to face z 20, away from the player.
        zombie.face(0.5, 20);
        assertEquals(0, rate(zombie), "behind the zombie");
        zombie.face(0.5, 0.5);
        // The player moves 28.5 blocks from the zombie.
        player.setPos(0.5, 64, -20);
        assertEquals(0, rate(zombie), "past sightRange");
        player.setPos(0.5, 64, 0.5);
        // The wall at z 4 lies between the zombie and the player.
        TestHost.wall(host, 4, "minecraft:stone");
        assertEquals(0, rate(zombie), "behind stone");
        TestHost.wall(host, 4, "minecraft:glass");
        assertEquals(base, rate(zombie), 1e-9, "glass is see-through");
        TestHost.wall(host, 4, "minecraft:air");

        // At sky light 0 a fifth of the rate remains. A torch or burning lifts it to 1.2 times
        // base, above full light.
        host.level.setSkyLight(0);
        assertEquals(base * 0.2, rate(zombie), 1e-9, "darkness");
        player.setItemInHand(false, new ItemStack(new Item("minecraft:torch")));
        assertEquals(base * 1.2, rate(zombie), 1e-9, "a torch lights the player");
        player.setItemInHand(false, ItemStack.EMPTY);
        player.setOnFire(true);
        assertEquals(base * 1.2, rate(zombie), 1e-9, "burning");
        player.setOnFire(false);
        host.level.setSkyLight(15);

        // Crouching must fall below 0.6 of base, and the swimming pose must fall lower still.
        player.setCrouching(true);
        double crouch = rate(zombie);
        player.setPose(Pose.SWIMMING);
        assertTrue(rate(zombie) < crouch && crouch < base * 0.6);
        player.setCrouching(false);
        // A sampleSpeed of 0 sits in the 0.55 band and 0.2 in the 1.0 band, so the rate grows by 1
        // / 0.55.
        PlayerState.of(player).sampleSpeed = 0.2;
        assertEquals(base / 0.55, rate(zombie), 1e-9, "moving is seen faster than standing still");
        PlayerState.of(player).sampleSpeed = 0;
        // Standing, 0.6 skill counts 30%, which removes 0.18 and leaves 0.82.
        player.m_21051_(GartelioStealth.VISUAL_STEALTH.get()).setBaseValue(0.6);
        assertEquals(base * 0.82, rate(zombie), 1e-9, "visual_stealth counts 30% while standing");
    }

    @Test
    void contactDiscoversAtOnce() {
        // The zombie stands 1 block away facing z 20, away from the player, yet it goes straight
        // to PURSUING without sight.
        Zombie zombie = TestHost.zombie(host, 0.5, 1.5, 0.5, 20);
        assertEquals(PURSUING, TestHost.next(host, zombie, player));
        assertEquals("contact", Perception.reason(zombie, player));
        assertSame(player, zombie.m_5448_());
    }

    @Test
    void targetFilterRefusesUntilPursuingOrHurt() {
        // 15 blocks off and facing away, this zombie is not raised by anything on its own.
        Zombie zombie = TestHost.zombie(host, 0.5, 15.5, 0.5, 30);
        zombie.m_6710_(player);
        assertNull(zombie.m_5448_());
        int denials = Perception.zombieAwarenessDenials;
        // A target set through ZombieAwareness is refused too, and the refusal is counted in
        // zombieAwarenessDenials.
        ZombieAwareness.target(zombie, player);
        assertNull(zombie.m_5448_());
        assertEquals(denials + 1, Perception.zombieAwarenessDenials);
        assertTrue(zombie.m_21573_().m_26571_(), "the path ZombieAwareness started is stopped");

        // A zero-damage arrow from the player is enough. The zombie becomes alerted, and
        // afterwards the player can be set as its target with reason "hurt".
        zombie.hurt(new DamageSource("arrow", player), 0);
        zombie.m_6710_(null);
        assertEquals(ALERTED, TestHost.next(host, zombie, player));
        zombie.m_6710_(player);
        assertSame(player, zombie.m_5448_(), "hurt by that player within 200 ticks");
        assertEquals("hurt", Perception.reason(zombie, player));

        Zombie other = TestHost.zombie(host, 6.5, 15.5, 6.5, 30);
        // reveal puts other into PURSUING, so the filter lets its target through.
        StealthApi.reveal(other, player, "api");
        other.m_6710_(player);
        assertSame(player, other.m_5448_(), "already pursuing");
        Zombie third = TestHost.zombie(host, -6.5, 15.5, -6.5, 30);
        player.setCreative(true);
        third.m_6710_(player);
        assertSame(player, third.m_5448_(), "creative players are not filtered");
    }

    @Test
    void hittingAnInfectedMakesItPursue() {
        Zombie zombie = TestHost.zombie(host, 0.5, 2.5, 0.5, 20);
        // A single hit from 2 blocks puts the zombie straight into PURSUING with the player as
        // target.
        player.attack(zombie);
        assertEquals(PURSUING, Perception.state(zombie, player));
        assertSame(player, zombie.m_5448_());
    }

    @Test
    void lostTargetIsSearchedThenForgotten() {
        Zombie zombie = TestHost.zombie(host, 0.5, 1.5, 0.5, 20);
        // Contact makes the zombie pursue. The player then moves 30 blocks away and the target is
        // cleared, so awareness drops to ALERTED with the lead left where the player was, then
        // steps down one state per change.
        assertEquals(PURSUING, TestHost.next(host, zombie, player));
        Vec3 last = player.m_20182_();
        player.setPos(0.5, 64, -30);
        zombie.m_6710_(null);
        assertEquals(ALERTED, TestHost.next(host, zombie, player));
        assertEquals(last, Perception.lead(zombie));
        assertEquals(INVESTIGATING, TestHost.next(host, zombie, player));
        assertEquals(SUSPICIOUS, TestHost.next(host, zombie, player));
        assertEquals(UNAWARE, TestHost.next(host, zombie, player));
    }

    @Test
    void goalsInvestigateSearchAndGaze() {
        Zombie zombie = TestHost.zombie(host, 20.5, 0.5, 20.5, 10);
        // The goal list is read before the zombie is removed and re-added. It still holds two
        // entries afterwards, so re-adding installs nothing new.
        List<GoalSelector.WrappedGoal> goals = zombie.f_21345_.getAvailableGoals();
        host.level.removeEntity(zombie);
        host.level.addFreshEntity(zombie);
        assertEquals(2, goals.size(), "goals are added once");
        assertTrue(goals.get(0).goal instanceof Perception.InvestigateGoal && goals.get(1).goal instanceof Perception.IdleGazeGoal);
        // The two priorities must sum to 0.
        assertEquals(0, goals.get(0).priority + goals.get(1).priority);
        // After 130 idle ticks the look point lies 4 blocks from the zombie horizontally.
        host.tick(130);
        Vec3 gaze = zombie.m_21563_().getWanted();
        assertEquals(4.0, Math.hypot(gaze.f_82479_ - 20.5, gaze.f_82481_ - 0.5), 1e-6, "idle gaze 4 blocks out");

        Vec3 lead = new Vec3(20.5, 64, 10.5);
        // A noise of radius 12, 10 blocks away, sends the zombie's navigation to the lead and its
        // look one block above it.
        Noise.emit(new Noise.Event(host.level, lead, 12, null, true, "test"));
        host.tick(1);
        assertEquals(lead, zombie.m_21573_().getDestination());
        assertEquals(lead.m_82520_(0, 1, 0), zombie.m_21563_().getWanted());
        // Placed 1 block from the lead, the zombie later heads for some other block near it.
        // m_203193_ to the lead must stay under 61.
        zombie.setPos(20.5, 64, 9.5);
        host.tick(25);
        BlockPos search = zombie.m_21573_().m_26567_();
        assertNotEquals(BlockPos.m_274446_(lead), search, "searching around the lead");
        assertTrue(search.m_203193_(lead) < 61);

        Zombie stuck = TestHost.zombie(host, -20.5, 0.5, -20.5, 10);
        // stuck cannot path for 45 ticks. Once paths work again it heads elsewhere than far's
        // block, while its lead stays at far.
        stuck.m_21573_().setUnreachable(true);
        Vec3 far = new Vec3(-20.5, 64, 10.5);
        Noise.emit(new Noise.Event(host.level, far, 12, null, true, "test"));
        host.tick(45);
        stuck.m_21573_().setUnreachable(false);
        host.tick(20);
        assertNotEquals(BlockPos.m_274446_(far), stuck.m_21573_().m_26567_(), "three failed paths: the search begins");
        assertEquals(far, Perception.lead(stuck));
    }

    @Test
    void blindMobsAreNeverSeenAndLeftToVanilla() {
        // One zombie is of the BLIND type and the other is listed in HEADLESS. Neither is raised
        // in 60 ticks, and m_6710_ is accepted for both without the filter.
        Zombie blind = TestHost.zombie(host, TestHost.BLIND, 0.5, 6.5);
        Zombie headless = TestHost.zombie(host, -3.5, 6.5, 0.5, 0.5);
        ZombieVariantHelper.HEADLESS.add(headless.m_20148_());
        blind.face(0.5, 0.5);
        host.tick(60);
        for (Zombie z : List.of(blind, headless)) {
            assertEquals(UNAWARE, Perception.state(z, player));
            z.m_6710_(player);
            assertSame(player, z.m_5448_());
        }
        // The probe is cached for 40 ticks, then asked again: a zombie that loses its head later
        // is left to vanilla once the cache runs out.
        Zombie later = TestHost.zombie(host, 0.5, -6.5, 0.5, -20.5);
        host.tick(20);
        ZombieVariantHelper.HEADLESS.add(later.m_20148_());
        later.m_6710_(player);
        assertNull(later.m_5448_());
        host.tick(40);
        later.m_6710_(player);
        assertSame(player, later.m_5448_());
    }

    @Test
    void logoutDimensionChangeAndLeavingForgetAndFarmsAreMarked() {
        // Each reveal makes the zombie aware of one player. Logout, changeDimension and removal
        // each reset that player's state to UNAWARE, and a new player is used for each case.
        Zombie zombie = TestHost.zombie(host, 0.5, 1.5, 0.5, 20);
        StealthApi.reveal(zombie, player, "test");
        host.server.logout(player);
        assertEquals(UNAWARE, Perception.state(zombie, player));
        ServerPlayer traveller = TestHost.player(host, 10.5, 0.5);
        StealthApi.reveal(zombie, traveller, "test");
        host.server.changeDimension(traveller, host.server.createLevel("minecraft:the_nether"));
        assertEquals(UNAWARE, Perception.state(zombie, traveller));
        ServerPlayer other = TestHost.player(host, 20.5, 0.5);
        StealthApi.reveal(zombie, other, "test");
        host.level.removeEntity(zombie);
        assertEquals(UNAWARE, Perception.state(zombie, other));

        for (MobSpawnType reason : MobSpawnType.values()) {
            Zombie spawned = host.spawn(new Zombie(net.minecraft.world.entity.EntityType.ZOMBIE, host.level), 0, 64, 0, 0, reason);
            // Spawns from SPAWNER, SPAWN_EGG, DISPENSER, BUCKET and COMMAND count as farm spawns,
            // and every other spawn reason does not.
            boolean farm = List.of(MobSpawnType.SPAWNER, MobSpawnType.SPAWN_EGG, MobSpawnType.DISPENSER,
                    MobSpawnType.BUCKET, MobSpawnType.COMMAND).contains(reason);
            assertEquals(farm, SneakXp.farm(spawned), reason.name());
        }
        // With XP_FROM_COMMAND_SPAWNS on, a command spawn is no longer a farm spawn.
        StealthConfig.XP_FROM_COMMAND_SPAWNS.set(true);
        assertFalse(SneakXp.farm(host.spawn(new Zombie(net.minecraft.world.entity.EntityType.ZOMBIE, host.level), 0, 64, 0, 0, MobSpawnType.COMMAND)));
    }
}
