// Stand-in for TACZ's IGun: a gun item's fitted and built-in attachment ids.
package com.tacz.guns.api.item;

import com.tacz.guns.api.item.attachment.AttachmentType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public interface IGun {
    static IGun getIGunOrNull(ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof IGun gun ? gun : null;
    }

    ResourceLocation getAttachmentId(ItemStack gun, AttachmentType type);

    ResourceLocation getBuiltInAttachmentId(ItemStack gun, AttachmentType type);
}
