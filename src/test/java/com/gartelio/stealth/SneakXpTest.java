/*
 * Checks the Sneak XP a player earns, read back through TestHost.xp. XP comes from crouching close
 * past an unaware zombie, from drawing one away with a noise, and from rewards paid directly
 * through SneakXp.reward. Mobs without AI, leashed, riding or from a spawner pay nothing. Rewards
 * respect a per-mob cooldown, a three-per-area limit and a daily cap, and a failing XP command is
 * warned about once.
 */
package com.gartelio.stealth;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.puffish.skillsmod.SkillsCommand;

import org.junit.jupiter.api.Test;

import standin.Host;

class SneakXpTest {
    private final Host host = TestHost.start();
    private final ServerPlayer player = TestHost.player(host, -8.5, -2);

    /**
     * EXPERIENCE is static, and JUnit builds one instance per test, so clearing it here starts
     * every test's total at 0.
     */
    SneakXpTest() { SkillsCommand.EXPERIENCE.clear(); }

    /** Crouch-walks along x at this z from -8.5 to 11.5, a tenth of a block a tick. */
    private void sneak(double z) {
        player.setCrouching(true);
        // Takes 201 positions and 201 ticks to cover 20 blocks.
        for (int i = 0; i <= 200; i++) {
            player.setPos(-8.5 + i * 0.1, 64, z);
            host.tick(1);
        }
    }

    /**
     * Each zombie faces 9 blocks further along +z, away from a player passing on its north side.
     */
    private Zombie zombie(double x, double z) { return TestHost.zombie(host, x, z, x, z + 9); }

    private int pay(Zombie mob, int xp) { return SneakXp.reward(player, PlayerState.of(player), mob, xp); }

    @Test
    void sneakingPastAnUnawareZombiePaysThroughPuffishSkills() {
        TestHost.floor(host, "minecraft:grass_block");
        Zombie zombie = zombie(0.5, 0.5);
        sneak(-2);
        assertEquals(Perception.State.UNAWARE, Perception.state(zombie, player));
        // The pass at z -2 comes within 2.5 blocks and pays 4. The later pass, 3.5 blocks off,
        // pays 2, for a total of 6.
        assertEquals(4, TestHost.xp(player), "closest approach 2.5");
        host.level.removeEntity(zombie);
        zombie(0.5, 30.5);
        sneak(27);
        assertEquals(6, TestHost.xp(player), "closest approach 3.5 pays 2");
    }

    @Test
    void aNoiseThatDrawsAZombieAwayPaysTwo() {
        player.setPos(0.5, 64, 0.5);
        // The stone wall at z 3 separates the player from the zombie. The block broken at z 14
        // lies 5.5 blocks beyond the zombie, and 310 ticks pass before the 2 XP is read.
        TestHost.wall(host, 3, "minecraft:stone");
        Zombie zombie = zombie(0.5, 8.5);
        host.level.breakBlock(player, new BlockPos(0, 63, 14));
        host.tick(310);
        assertEquals(2, TestHost.xp(player));
    }

    @Test
    void farmNoAiLeashedAndRidingMobsNeverPay() {
        // The fourth mob is a SPAWNER spawn, which SneakXp.farm flags.
        Zombie[] mobs = {zombie(0.5, 0.5), zombie(2.5, 0.5), zombie(4.5, 0.5),
                host.spawn(new Zombie(EntityType.ZOMBIE, host.level), 6.5, 64, 0.5, 0, MobSpawnType.SPAWNER)};
        mobs[0].setNoAi(true);
        mobs[1].setLeashed(true);
        mobs[2].setPassenger(true);
        for (Zombie z : mobs) {
            SneakXp.diverted(player, z);
            SneakXp.finisher(player, z);
        }
        assertEquals(0, TestHost.xp(player));
    }

    @Test
    void rewardsHonourMobCooldownAreaLimitAndDailyCap() {
        // a, b, c and d lie within one 16×16 area, and other lies in the next one along x.
        Zombie a = zombie(0.5, 0.5), b = zombie(5.5, 5.5),
                c = zombie(10.5, 10.5), d = zombie(15.5, 15.5),
                other = zombie(16.5, 0.5);
        assertEquals(2, pay(a, 2));
        assertEquals(0, pay(a, 2), "same mob");
        assertEquals(2, pay(b, 2));
        assertEquals(2, pay(c, 2));
        assertEquals(0, pay(d, 2), "fourth in the 16x16 area");
        assertEquals(2, pay(other, 2), "next area");
        // 6001 ticks is just over five minutes at 20 ticks a second. other was paid at the start,
        // so its 10-minute cooldown runs until 12000 ticks.
        host.tick(6001);
        assertEquals(2, pay(d, 2), "five minutes later");
        assertEquals(0, pay(other, 2), "mobCooldownMinutes is 10");
        host.tick(12000 - 6001);
        assertEquals(2, pay(other, 2));
        // With 57 of 60 already earned, a reward of 4 is cut to 3 and the next pays 0. The total
        // is 8 + 2 + 2 + 3 = 15.
        PlayerState.of(player).xpToday = 57;
        assertEquals(3, pay(a, 4), "clipped to the daily cap of 60");
        assertEquals(0, pay(b, 4));
        assertEquals(15, TestHost.xp(player));
    }

    @Test
    void aFailingXpCommandWarnsOnce() {
        // Clearing CATEGORIES makes the XP command fail. Splitting on the warning gives 2 parts
        // only when it appears once across both calls, and finally restores the category.
        SkillsCommand.CATEGORIES.clear();
        try {
            String log = TestHost.log(() -> {
                SneakXp.diverted(player, zombie(0.5, 0.5));
                SneakXp.diverted(player, zombie(20.5, 0.5));
            });
            assertEquals(2, log.split("'puffish_skills experience add' failed").length, log);
        } finally {
            SkillsCommand.CATEGORIES.add("puffish_skills:furtividade");
        }
    }
}
