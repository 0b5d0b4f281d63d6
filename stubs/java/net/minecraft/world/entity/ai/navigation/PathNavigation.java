// Stand-in for Minecraft's PathNavigation: a straight walk to the destination, which the host can make fail.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 destination;
    private BlockPos targetPos;
    private double speed;
    private boolean unreachable;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean m_26519_(double x, double y, double z, double speed) {
        if (unreachable) return false;
        destination = new Vec3(x, y, z);
        targetPos = BlockPos.m_274561_(x, y, z);
        this.speed = speed;
        return true;
    }

    public BlockPos m_26567_() { return targetPos; }
    public boolean m_26571_() { return destination == null; }
    public void m_26573_() { destination = null; }

    // ---- host side ----

    public Vec3 getDestination() { return destination; }
    public void setUnreachable(boolean v) { unreachable = v; }

    /** Moves the mob 0.2 blocks per tick times the speed, on its level, facing the way it walks. */
    public void tick() {
        if (destination == null) return;
        Vec3 to = destination.m_82546_(mob.m_20182_()).m_82542_(1, 0, 1);
        double step = 0.2 * speed;
        if (to.m_82553_() <= step) {
            mob.setPos(destination.f_82479_, mob.m_20186_(), destination.f_82481_);
            destination = null;
            return;
        }
        mob.face(destination.f_82479_, destination.f_82481_);
        Vec3 move = to.m_82541_().m_82490_(step);
        mob.setPos(mob.m_20185_() + move.f_82479_, mob.m_20186_(), mob.m_20189_() + move.f_82481_);
    }
}
