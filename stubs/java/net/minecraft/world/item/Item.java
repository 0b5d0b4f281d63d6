// Stand-in for Minecraft's Item: an id and its melee damage.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class Item {
    private final ResourceLocation id;
    /**
     * Stored per item here; Minecraft takes melee damage from attribute modifiers.
     */
    private final float attackDamage;

    public Item(String id, float attackDamage) {
        this.id = new ResourceLocation(id);
        this.attackDamage = attackDamage;
    }

    public Item(String id) { this(id, 1f); }

    public ResourceLocation id() { return id; }
    public float attackDamage() { return attackDamage; }

    @Override public String toString() { return id.toString(); }
}
