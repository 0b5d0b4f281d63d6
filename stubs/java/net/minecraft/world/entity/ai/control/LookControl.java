// Stand-in for Minecraft's LookControl: records where the mob wants to look.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private Vec3 wanted;

    public LookControl(Mob mob) {}

    public void m_24946_(double x, double y, double z) { wanted = new Vec3(x, y, z); }

    /** Host side: the last point asked for, or null. */
    public Vec3 getWanted() { return wanted; }
}
