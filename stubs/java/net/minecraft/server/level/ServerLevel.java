// Stand-in for Minecraft's ServerLevel: players, particles, entities joining and leaving, and the tick.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.LogicalSide;

public class ServerLevel extends Level {
    /** Particles sent from this level. */
    public record Particles(ParticleOptions type, double x, double y, double z, int count) {}

    private final MinecraftServer server;
    private final String dimension;
    private final List<Particles> particles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, String dimension) {
        super(false);
        this.server = server;
        this.dimension = dimension;
    }

    /**
     * Builds a new list on each call, while Minecraft returns the level's own player list.
     */
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /**
     * Only records type, position and count, ignores spread and speed, and returns count, where
     * Minecraft returns how many players the particles were sent to.
     */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
                                                  double dx, double dy, double dz, double speed) {
        particles.add(new Particles(type, x, y, z, count));
        return count;
    }

    // ---- host side ----

    public MinecraftServer getServer() { return server; }
    public String dimension() { return dimension; }
    public List<Particles> particles() { return particles; }

    /** Posts EntityJoinLevelEvent; a cancelled join leaves the entity out. */
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    /** Posts FinalizeSpawn with the spawn reason, then adds the mob. */
    public boolean spawn(Mob mob, MobSpawnType reason) {
        mob.setLevel(this);
        MinecraftForge.EVENT_BUS.post(new MobSpawnEvent.FinalizeSpawn(mob, this, reason));
        return addFreshEntity(mob);
    }

    public void removeEntity(Entity entity) {
        if (entities.remove(entity)) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    /** A player breaks a block: BreakEvent, and unless it is cancelled the block becomes air. */
    public void breakBlock(ServerPlayer player, BlockPos pos) {
        if (!MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(this, pos, m_8055_(pos), player))) setBlock(pos, Block.AIR);
    }

    /** One tick: time advances, every entity ticks (players inside PlayerTickEvent START/END), then LevelTickEvent END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, this));
        gameTime++;
        for (Entity e : entities) {
            if (!entities.contains(e)) continue;
            if (e instanceof ServerPlayer p) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            e.tick();
            if (e instanceof ServerPlayer p) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, this));
    }
}
