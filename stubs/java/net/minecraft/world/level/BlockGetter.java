// Stand-in for Minecraft's BlockGetter: block lookup and ray clipping.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);

    BlockEntity m_7702_(BlockPos pos);

    /** Walks the blocks along the ray, in order, and stops at the first with a non-empty shape. */
    default BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 a = ctx.getFrom(), b = ctx.getTo();
        double[] p = {a.f_82479_, a.f_82480_, a.f_82481_};
        double[] d = {b.f_82479_ - p[0], b.f_82480_ - p[1], b.f_82481_ - p[2]};
        int[] cell = new int[3], step = new int[3], end = new int[3];
        double[] next = new double[3], delta = new double[3];
        for (int i = 0; i < 3; i++) {
            cell[i] = (int) Math.floor(p[i]);
            end[i] = (int) Math.floor(p[i] + d[i]);
            step[i] = d[i] > 0 ? 1 : d[i] < 0 ? -1 : 0;
            delta[i] = step[i] == 0 ? Double.MAX_VALUE : Math.abs(1.0 / d[i]);
            next[i] = step[i] == 0 ? Double.MAX_VALUE
                    : (step[i] > 0 ? cell[i] + 1 - p[i] : p[i] - cell[i]) * delta[i];
        }
        while (true) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            // The hit point is the block centre, not where the ray meets the shape as in
            // Minecraft.
            if (!ctx.m_45694_(m_8055_(pos), this, pos).isEmpty()) return new BlockHitResult(Vec3.m_82512_(pos), pos, false);
            if (cell[0] == end[0] && cell[1] == end[1] && cell[2] == end[2]) break;
            int i = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            if (next[i] > 1.0) break;
            cell[i] += step[i];
            next[i] += delta[i];
        }
        return new BlockHitResult(b, BlockPos.m_274446_(b), true);
    }
}
