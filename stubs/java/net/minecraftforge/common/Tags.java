// Stand-in for Forge's Tags: the forge block tags the mod names.
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * Only these two tags exist here; Forge's Tags.Blocks defines many more.
 */
public final class Tags {
    private Tags() {}

    public static final class Blocks {
        public static final TagKey<net.minecraft.world.level.block.Block> GLASS =
                TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "glass"));
        public static final TagKey<net.minecraft.world.level.block.Block> GLASS_PANES =
                TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "glass_panes"));

        private Blocks() {}
    }
}
