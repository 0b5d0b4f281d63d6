package com.gartelio.stealth;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Block;

import standin.Host;

/** Loads the mod on the stand-in host as an integrated server, on a lit stone floor at y 63. */
final class TestHost {
    static final List<String> ALL_MODS = List.of("tacz", "voicechat", "lazarusmoodles", "encumber",
            "dualhitboxzombies", "peakstamina", "puffish_skills");
    static final EntityType<Mob> BANDIT = EntityType.of("testpack:bandit", 0.6f, 1.95f, 1.74f, 20f);
    static final EntityType<Zombie> BLIND = EntityType.of("testpack:blind_zombie", 0.6f, 1.95f, 1.74f, 20f);
    static final EntityType<Zombie> BRUTE = EntityType.of("testpack:brute", 0.6f, 1.95f, 1.74f, 20f);

    private TestHost() {}

    static Host start() { return start(ALL_MODS); }

    static Host start(List<String> mods) {
        try {
            Host host = Host.start(GartelioStealth.class, Files.createTempDirectory("config"), true, mods);
            floor(host, "minecraft:stone");
            return host;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void floor(Host host, String block) {
        for (int x = -40; x <= 40; x++)
            for (int z = -40; z <= 40; z++) host.level.setBlock(new BlockPos(x, 63, z), Block.of(block));
    }

    /** A wall of the block across x at this z, two high. */
    static void wall(Host host, int z, String block) {
        for (int x = -6; x <= 6; x++)
            for (int y = 64; y <= 66; y++) host.level.setBlock(new BlockPos(x, y, z), Block.of(block));
    }

    static ServerPlayer player(Host host, double x, double z) {
        return host.join("P" + host.level.entities().size(), x, 64, z);
    }

    /** A zombie at the point facing the given point. */
    static Zombie zombie(Host host, double x, double z, double faceX, double faceZ) {
        Zombie zombie = host.zombie(x, 64, z, 0);
        zombie.face(faceX, faceZ);
        return zombie;
    }

    static Mob bandit(Host host, double x, double z) {
        return host.spawn(new Mob(BANDIT, host.level), x, 64, z, 0, MobSpawnType.NATURAL);
    }

    static Zombie zombie(Host host, EntityType<Zombie> type, double x, double z) {
        return host.spawn(new Zombie(type, host.level), x, 64, z, 0, MobSpawnType.NATURAL);
    }

    /** The player's Sneak XP total in PuffishSkills. */
    static int xp(ServerPlayer player) {
        return net.puffish.skillsmod.SkillsCommand.experience(player.m_36316_().getName(), "puffish_skills:furtividade");
    }

    /** Ticks until the mob's state toward the player changes, and returns the new state. */
    static Perception.State next(Host host, Mob mob, ServerPlayer player) {
        Perception.State before = Perception.state(mob, player);
        for (int i = 0; i < 1000 && Perception.state(mob, player) == before; i++) host.tick(1);
        return Perception.state(mob, player);
    }

    /** What the host prints to the log while the action runs. */
    static String log(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    /** State initials of fresh blind (hearing only) zombies placed south of (0.5, 64, 0.5), after the action. */
    static String heard(Host host, ServerPlayer player, Runnable action, double... south) {
        List<Zombie> zombies = new java.util.ArrayList<>();
        for (double d : south) zombies.add(zombie(host, BLIND, 0.5, 0.5 + d));
        action.run();
        StringBuilder states = new StringBuilder();
        for (Zombie z : zombies) {
            states.append(Perception.state(z, player).name().charAt(0));
            host.level.removeEntity(z);
        }
        return states.toString();
    }
}
