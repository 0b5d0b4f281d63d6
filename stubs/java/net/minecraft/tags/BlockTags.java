// Stand-in for Minecraft's BlockTags: the vanilla block tags the mod names.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> f_13103_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("doors"));
    public static final TagKey<Block> f_13036_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("trapdoors"));
    public static final TagKey<Block> f_13055_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("fence_gates"));

    private BlockTags() {}
}
