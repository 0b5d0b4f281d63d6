// Stand-in for the ZombieAwareness mod: it sets zombies' targets from its own code.
package com.corosus.zombieawareness;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class ZombieAwareness {
    private ZombieAwareness() {}

    /** A target change made by this mod, as when it senses a player. */
    public static void target(Mob mob, LivingEntity target) {
        mob.m_21573_().m_26519_(target.m_20185_(), target.m_20186_(), target.m_20189_(), 1.0);
        mob.m_6710_(target);
    }
}
