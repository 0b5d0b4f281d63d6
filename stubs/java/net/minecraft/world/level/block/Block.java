// Stand-in for Minecraft's Block: an id and whether it has a full collision shape.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private static final Map<ResourceLocation, Block> BY_ID = new ConcurrentHashMap<>();
    public static final Block AIR = of("minecraft:air", false);

    private final ResourceLocation id;
    private final boolean solid;
    private final BlockState state;

    public Block(ResourceLocation id, boolean solid) {
        this.id = id;
        this.solid = solid;
        this.state = new BlockState(this);
    }

    /** Host side: the block with this id, made on first use (solid unless said otherwise). */
    public static Block of(String id, boolean solid) {
        return BY_ID.computeIfAbsent(new ResourceLocation(id), k -> new Block(k, solid));
    }

    public static Block of(String id) { return of(id, true); }

    public ResourceLocation id() { return id; }
    public boolean solid() { return solid; }
    public BlockState defaultBlockState() { return state; }

    @Override public String toString() { return id.toString(); }
}
