// Stand-in for Minecraft's ServerPlayer: a player on the server with its connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl f_8906_;
    private int permissionLevel;

    public ServerPlayer(ServerLevel level, GameProfile profile, Connection connection) {
        super(level, profile);
        this.f_8906_ = new ServerGamePacketListenerImpl(connection);
    }

    public ServerLevel m_284548_() { return (ServerLevel) level; }

    // ---- host side ----

    public void setPermissionLevel(int level) { permissionLevel = level; }

    /** The source of a command this player types. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(m_20194_(), this, permissionLevel, m_36316_().getName(), false);
    }

    /** Right-clicks a block: posts RightClickBlock. */
    public boolean useBlock(BlockPos pos) {
        return !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, pos));
    }

    /** Picks up an item entity: posts EntityItemPickupEvent. */
    public boolean pickup(Entity item) {
        return !MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(this, item));
    }
}
