// Stand-in for a TACZ gun item: fitted attachments are kept in the stack, built-in ones in the item.
package com.tacz.guns.api.item;

import java.util.Map;

import com.tacz.guns.api.item.attachment.AttachmentType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class GunItem extends Item implements IGun {
    private final Map<AttachmentType, ResourceLocation> builtIn;

    public GunItem(String id, Map<AttachmentType, ResourceLocation> builtIn) {
        super(id);
        this.builtIn = builtIn;
    }

    /** Fits an attachment to this stack. */
    public static void fit(ItemStack stack, AttachmentType type, ResourceLocation attachment) {
        stack.getOrCreateTag().putString("Attachment" + type, attachment.toString());
    }

    @Override public ResourceLocation getAttachmentId(ItemStack gun, AttachmentType type) {
        String id = gun.getOrCreateTag().getString("Attachment" + type);
        return id.isEmpty() ? null : new ResourceLocation(id);
    }

    @Override public ResourceLocation getBuiltInAttachmentId(ItemStack gun, AttachmentType type) { return builtIn.get(type); }
}
