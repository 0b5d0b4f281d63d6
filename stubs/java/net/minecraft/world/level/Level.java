// Stand-in for Minecraft's Level: game time, blocks, light, entities and played sounds.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements BlockGetter {
    /** A sound played in this level. */
    public record Sound(SoundEvent sound, double x, double y, double z, float volume, float pitch) {}

    public final boolean f_46443_;
    protected long gameTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<BlockPos, Integer> light = new HashMap<>();
    private int skyLight = 15;
    protected final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();

    protected Level(boolean clientSide) { this.f_46443_ = clientSide; }

    public long m_46467_() { return gameTime; }
    public boolean m_5776_() { return f_46443_; }

    /**
     * Unset positions read as air at any height; Minecraft gives void air outside the build
     * height.
     */
    @Override public BlockState m_8055_(BlockPos pos) { return blocks.getOrDefault(pos, Block.AIR.defaultBlockState()); }
    @Override public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /**
     * One stored number per position, not combined from sky and block light as in Minecraft.
     */
    public int m_46803_(BlockPos pos) { return light.getOrDefault(pos, skyLight); }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && e.m_20191_().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public Player m_46003_(UUID id) {
        for (Entity e : entities) if (e instanceof Player p && p.m_20148_().equals(id)) return p;
        return null;
    }

    /**
     * Records every call and ignores except and the source; Minecraft's server level sends the
     * sound to players other than except.
     */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new Sound(sound, x, y, z, volume, pitch));
    }

    // ---- host side ----

    public void setBlock(BlockPos pos, Block block) {
        if (block == Block.AIR) blocks.remove(pos); else blocks.put(pos, block.defaultBlockState());
    }

    public void setBlockEntity(BlockPos pos, BlockEntity entity) { blockEntities.put(pos, entity); }

    /** Light everywhere not set by position. */
    public void setSkyLight(int level) { skyLight = level; }
    public void setLight(BlockPos pos, int level) { light.put(pos, level); }

    public List<Entity> entities() { return entities; }
    public List<Sound> sounds() { return sounds; }
}
