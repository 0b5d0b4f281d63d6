// Stand-in for the DualHitboxZombies mod's combat events: damage dealt to a zombie's head.
package com.example.dualhitboxzombies.event;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.monster.Zombie;

public final class ZombieCombatEvents {
    private ZombieCombatEvents() {}

    /** Lowers the living zombie's health by the amount; false when it is already dead. */
    public static boolean applyHeadDamage(Zombie zombie, DamageSource source, float amount) {
        if (!zombie.m_6084_()) return false;
        zombie.setHealth(zombie.m_21223_() - amount);
        return true;
    }
}
