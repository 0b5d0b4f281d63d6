/*
 * Checks which hearing zombies react to the player's sounds, and how far each sound carries. Each
 * check uses TestHost.heard to place blind zombies just inside and just beyond an expected radius
 * south of the player, runs one action, and reads their states back as initials. "IU" means the
 * inner zombie investigates and the outer one stays unaware, and "AU" means the inner one is
 * alerted. Footsteps are varied by floor, posture, gait, load, exhaustion and skill. Further
 * checks cover walls, the per-noise mob cap, how repeated noises move a zombie's lead, and sounds
 * other than footsteps.
 */
package com.gartelio.stealth;

import static com.gartelio.stealth.Perception.State.ALERTED;
import static com.gartelio.stealth.Perception.State.INVESTIGATING;
import static com.gartelio.stealth.Perception.State.UNAWARE;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import com.gartelio.moodles.GartelioMoodlesApi;

import net.khofo.encumber.events.WeightEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

class NoiseTest {
    private final Host host = TestHost.start();
    private final ServerPlayer player = TestHost.player(host, 0.5, 0.5);
    private final BlockPos under = new BlockPos(0, 63, 0);

    /**
     * Returns one initial per distance, in the order given. heard() removes its zombies
     * afterwards, so later calls never see earlier ones.
     */
    private String hears(Runnable action, double... south) { return TestHost.heard(host, player, action, south); }

    /** Jumps (not walked), then one 1.7 stride south onto (0.5, 64, 0.5). */
    private void step() {
        // Each position is held for one tick. Only the final move ends above the block at under,
        // so floor() sets the surface this stride lands on.
        for (double z : new double[] {-5, -1.2, 0.5}) {
            player.setPos(0.5, 64, z);
            host.tick(1);
        }
    }

    /** The footstep heard just inside r and not just beyond. */
    private String foot(double r) { return hears(this::step, r - .1, r + .1); }

    /**
     * Replaces just the block beneath (0.5, 64, 0.5), where step() lands, and leaves the rest of
     * TestHost's stone floor as it is.
     */
    private void floor(String block) { host.level.setBlock(under, Block.of(block)); }

    @Test
    void footstepsPerStrideBySurfacePostureGaitLoadAndSkill() {
        host.tick(1);
        int steps = 0;
        for (int i = 1; i <= 33; i++) {
            player.setPos(0.5, 64, 0.5 - i * 0.5);
            host.tick(1);
            // Counts the ticks after which lastNoiseTick matches m_46467_(). The 33 half-block
            // moves cover 16.5 blocks and must give exactly 10 such ticks.
            if (PlayerState.of(player).lastNoiseTick == host.level.m_46467_()) steps++;
        }
        assertEquals(10, steps, "16.5 blocks walked");
        floor("minecraft:grass_block");
        // Walking on stone reaches 8, as checked further down. Grass, iron and glass give 5, 12
        // and 14. 14 is the lowest radius of the alerting class, so the inner zombie reads A.
        assertEquals("IU", foot(5));
        floor("minecraft:iron_block");
        assertEquals("IU", foot(12));
        floor("minecraft:glass");
        assertEquals("AU", foot(14));
        player.setCrouching(true);
        assertEquals("AU", foot(14), "glass ignores posture");
        floor("minecraft:stone");
        // Crouching on stone gives 8 × 0.4 = 3.2, and the swimming pose below gives 8 × 0.3 = 2.4.
        assertEquals("IU", foot(3.2));
        player.setCrouching(false);
        player.setPose(Pose.SWIMMING);
        assertEquals("IU", foot(2.4));
        player.setPose(Pose.STANDING);
        assertEquals("IU", foot(8));
        // Sprinting lifts the 8-block stride to 14, the same result as sprintRadius(8, 1.7) in
        // StealthMathNoiseTest.
        player.setSprinting(true);
        assertEquals("AU", foot(14), "one class louder");
        player.setSprinting(false);

        var id = player.m_20148_();
        // A WEIGHT of 100 puts the load multiplier at its 1.3 ceiling, so 8 × 1.3 = 10.4.
        WeightEvent.WEIGHT.put(id, 100.0);
        host.tick(20);
        assertEquals("IU", foot(10.4));
        WeightEvent.WEIGHT.remove(id);
        // An EXHAUSTION of 3 gives 8 × 1.1 = 8.8.
        GartelioMoodlesApi.EXHAUSTION.put(id, 3);
        host.tick(20);
        assertEquals("IU", foot(8.8));
        GartelioMoodlesApi.EXHAUSTION.remove(id);
        host.tick(20);
        // A FOOTSTEP_REDUCTION base of 0.5 halves the stride to 4. It is reset to 0 before
        // BURDEN_CONTROL is raised, so each attribute is measured alone.
        var reduction = player.m_21051_(GartelioStealth.FOOTSTEP_REDUCTION.get());
        reduction.setBaseValue(0.5);
        assertEquals("IU", foot(4));
        reduction.setBaseValue(0);
        player.m_21051_(GartelioStealth.BURDEN_CONTROL.get()).setBaseValue(0.8);
        floor("minecraft:glass");
        assertEquals("IU", foot(11.6), "8 + 6 x 0.6");

        // Four cases follow, and each is undone before the next, so each one alone must silence
        // the stride. A zombie 1.6 blocks off is closer than the quietest stride measured above
        // (2.4), so U here means no noise at all.
        player.m_150110_().f_35935_ = true;
        String silent = hears(this::step, 1.6);
        player.m_150110_().f_35935_ = false;
        player.setPassenger(true);
        silent += hears(this::step, 1.6);
        player.setPassenger(false);
        player.setOnGround(false);
        silent += hears(this::step, 1.6);
        player.setOnGround(true);
        player.setCreative(true);
        assertEquals("UUUU", silent + hears(this::step, 1.6), "flying, riding, airborne, creative");
    }

    /**
     * Pairs the zombie's state toward the player with its lead, so one assertion checks both.
     */
    private List<Object> mind(Zombie zombie) { return List.of(Perception.state(zombie, player), Perception.lead(zombie)); }

    @Test
    void noiseReachesTheNearestUntargetedZombiesLessThroughWallsAndRaisesThemByClass() {
        // The wall at z 3 stands between the player and both zombies. The reach becomes 4.8, which
        // falls between 4.7 and 4.9.
        TestHost.wall(host, 3, "minecraft:stone");
        assertEquals("IU", hears(this::step, 4.7, 4.9), "8 x 0.6 through stone");
        TestHost.wall(host, 3, "minecraft:air");
        // With the cap at 1, busy is the nearest zombie but already has a target. The one slot
        // goes to the zombie 3 blocks south, and the one at 5 stays unaware even though a reach of
        // 8 covers it.
        StealthConfig.MAX_MOBS_PER_NOISE.set(1);
        Zombie busy = TestHost.zombie(host, 0.5, 2.5, 0.5, 9);
        busy.m_6710_(TestHost.zombie(host, -20.5, -20.5, 0, 0));
        assertEquals("IU", hears(this::step, 3, 5));
        assertEquals(UNAWARE, Perception.state(busy, player));

        Zombie zombie = TestHost.zombie(host, 0.5, 5.5, 0.5, 9);
        Vec3 a = new Vec3(0.5, 64, 3), b = new Vec3(0.5, 64, 4), c = new Vec3(0.5, 64, 5);
        // a lies 2.5 blocks from the zombie at z 5.5, inside the low noise's radius of 3.
        Noise.emit(player, a, 3, "low");
        assertEquals(List.of(INVESTIGATING, a), mind(zombie));
        // Two medium noises at b move the lead but leave the zombie investigating. A low noise at
        // c then leaves the lead at b, and a third medium noise at c alerts it.
        Noise.emit(player, b, 8, "medium");
        Noise.emit(player, b, 8, "medium");
        assertEquals(List.of(INVESTIGATING, b), mind(zombie), "louder moves the lead");
        Noise.emit(player, c, 3, "low");
        assertEquals(List.of(INVESTIGATING, b), mind(zombie), "quieter does not");
        Noise.emit(player, c, 8, "medium");
        assertEquals(List.of(ALERTED, c), mind(zombie), "equal moves it; third medium");
        StealthConfig.MAX_MOBS_PER_NOISE.set(10);
        // other stands 13 blocks north, inside the high noise's 14. With the cap back at 10 it is
        // reached as well.
        Zombie other = TestHost.zombie(host, 0.5, -12.5, 0.5, -99);
        Noise.emit(player, player.m_20182_(), 14, "high");
        assertEquals(ALERTED, Perception.state(other, player));
    }

    @Test
    void landingBreakingDoorsContainersPickupsBreathingAndMeleeMakeNoise() {
        // The 6.72 reach falls between the two zombies, while a 1.9-block fall does not even reach
        // 1.6.
        assertEquals("IU", hears(() -> player.fall(2), 6.6, 6.8), "8 x 0.84");
        assertEquals("U", hears(() -> player.fall(1.9f), 1.6));
        // Both actions act on the block at under, which floor() swaps, so every surface below is
        // judged through the same two actions.
        Runnable use = () -> player.useBlock(under), breaks = () -> host.level.breakBlock(player, under);
        assertEquals("U", hears(use, 1.6), "plain stone");
        // Breaking stone reaches 14 and breaking glass reaches 18, so both alert.
        assertEquals("AU", hears(breaks, 13.9, 14.1));
        floor("minecraft:glass");
        assertEquals("AU", hears(breaks, 17.9, 18.1));
        // Using any of the three reaches 6. Crouching halves the last one to 3, and a chest with
        // its block entity reaches 4.
        for (String door : List.of("minecraft:oak_door", "minecraft:iron_trapdoor", "minecraft:oak_fence_gate")) {
            floor(door);
            assertEquals("IU", hears(use, 5.9, 6.1), door);
        }
        player.setCrouching(true);
        assertEquals("IU", hears(use, 2.9, 3.1));
        player.setCrouching(false);
        floor("minecraft:chest");
        host.level.setBlockEntity(under, new ChestBlockEntity());
        assertEquals("IU", hears(use, 3.9, 4.1));

        GartelioMoodlesApi.EXHAUSTION.put(player.m_20148_(), 4);
        // With EXHAUSTION at 4, 100 ticks of the player standing still produce breathing that
        // reaches 2.5.
        assertEquals("IU", hears(() -> host.tick(100), 2.4, 2.6), "breathing");
        Entity item = new Entity(EntityType.of("minecraft:item", .25f, .25f, .2f, 1), host.level) {};
        // The first pickup is heard at 2; a second pickup straight after makes no sound.
        assertEquals("IU", hears(() -> player.pickup(item), 1.9, 2.1));
        assertEquals("U", hears(() -> player.pickup(item), 1.6), "once a second");

        // heard() still measures from z 0.5, where each newly struck zombie stands, while the
        // player now stands 2 blocks further north.
        player.setPos(0.5, 64, -1.5);
        Runnable hit = () -> player.attack(TestHost.zombie(host, 0.5, 0.5, 0.5, 9));
        assertEquals("IU", hears(hit, 7.9, 8.1));
        player.setItemInHand(true, new ItemStack(new SwordItem("minecraft:iron_sword")));
        assertEquals("IU", hears(hit, 5.9, 6.1), "a finisher is armed");
    }
}
