// Stand-in for Forge's ForgeRegistries: the attribute registry.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class ForgeRegistries {
    /**
     * Forge has many registries; only this one exists here.
     */
    public static final IForgeRegistry<Attribute> ATTRIBUTES = new IForgeRegistry<>(new ResourceLocation("attribute"));

    private ForgeRegistries() {}
}
