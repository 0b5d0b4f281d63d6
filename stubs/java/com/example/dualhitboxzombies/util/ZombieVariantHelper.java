// Stand-in for the DualHitboxZombies mod's variant helper: which zombies have lost their head.
package com.example.dualhitboxzombies.util;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.monster.Zombie;

public final class ZombieVariantHelper {
    /** Host side: the headless zombies. */
    public static final Set<UUID> HEADLESS = ConcurrentHashMap.newKeySet();

    private ZombieVariantHelper() {}

    public static boolean hasMissingHead(Zombie zombie) { return HEADLESS.contains(zombie.m_20148_()); }
}
