// Stand-in for Forge's PlayerEvent: logging out and changing dimension.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
    public PlayerEvent(Player player) { super(player); }

    @Override public Player getEntity() { return (Player) super.getEntity(); }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) { super(player); }
    }

    /**
     * Dimensions are plain strings here, whereas Forge's getFrom and getTo return
     * ResourceKey<Level>.
     */
    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        private final String from, to;

        public PlayerChangedDimensionEvent(Player player, String from, String to) {
            super(player);
            this.from = from;
            this.to = to;
        }

        public String getFrom() { return from; }
        public String getTo() { return to; }
    }
}
