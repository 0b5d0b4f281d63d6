// Stand-in for Forge's EntityItemPickupEvent: a player picks up an item entity.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class EntityItemPickupEvent extends PlayerEvent {
    public EntityItemPickupEvent(Player player, Entity item) {
        super(player);
    }
}
