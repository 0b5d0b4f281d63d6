// Stand-in for Minecraft's DamageSource: a damage type and the entity causing it.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class DamageSource {
    private final String type;
    private final Entity entity;

    public DamageSource(String type, Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    public static DamageSource playerAttack(Player player) { return new DamageSource("player", player); }

    public Entity m_7639_() { return entity; }
    public String type() { return type; }
}
