// Stand-in for Minecraft's EntityType: an entity kind's id, size and health.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> f_20532_ = of("minecraft:player", 0.6f, 1.8f, 1.62f, 20f);
    public static final EntityType<net.minecraft.world.entity.monster.Zombie> ZOMBIE = of("minecraft:zombie", 0.6f, 1.95f, 1.74f, 20f);

    private final ResourceLocation id;
    /**
     * Max health lives on the type here; in Minecraft it comes from the entity's max health
     * attribute.
     */
    final float width, height, eyeHeight, maxHealth;

    private EntityType(ResourceLocation id, float width, float height, float eyeHeight, float maxHealth) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
        this.maxHealth = maxHealth;
    }

    /** Host side: a kind of entity, as a mod or pack would add it. */
    public static <T extends Entity> EntityType<T> of(String id, float width, float height, float eyeHeight, float maxHealth) {
        return new EntityType<>(new ResourceLocation(id), width, height, eyeHeight, maxHealth);
    }

    public ResourceLocation id() { return id; }

    public boolean m_204039_(TagKey<EntityType<?>> tag) { return tag.contains(id); }

    public String m_147048_() { return id.getPath(); }

    @Override public String toString() { return id.toString(); }
}
