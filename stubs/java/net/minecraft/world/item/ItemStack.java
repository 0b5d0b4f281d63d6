// Stand-in for Minecraft's ItemStack: an item with its data.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.TagKey;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(new Item("minecraft:air"));

    private final Item item;
    /**
     * No count; the tag always exists, unlike Minecraft's lazily made one.
     */
    private final CompoundTag tag = new CompoundTag();

    public ItemStack(Item item) { this.item = item; }

    public Item m_41720_() { return item; }

    public boolean m_204117_(TagKey<Item> tagKey) { return tagKey.contains(item.id()); }

    public CompoundTag getOrCreateTag() { return tag; }
}
