// Stand-in for Minecraft's MinecraftServer: levels, players, commands, start and tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;

public class MinecraftServer {
    private final Commands commands = new Commands();
    private final List<ServerLevel> levels = new ArrayList<>();
    private final List<CommandSourceStack> consoleSources = new ArrayList<>();

    public Commands m_129892_() { return commands; }

    /**
     * Also records each console source in a list, which Minecraft's server does not do.
     */
    public CommandSourceStack m_129893_() {
        CommandSourceStack source = new CommandSourceStack(this, null, 4, "Server", false);
        consoleSources.add(source);
        return source;
    }

    // ---- host side ----

    public ServerLevel createLevel(String dimension) {
        ServerLevel level = new ServerLevel(this, dimension);
        levels.add(level);
        return level;
    }

    /** Commands are registered, then the server has started. */
    public void start() {
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /**
     * Only ticks the levels; Forge's server also posts ServerTickEvent before and after each tick.
     */
    public void tick() { for (ServerLevel level : levels) level.tick(); }

    /**
     * Posts no PlayerLoggedInEvent, which Forge fires when a player joins.
     */
    public void login(ServerPlayer player) { player.m_284548_().addFreshEntity(player); }

    public void logout(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_284548_().removeEntity(player);
    }

    public void changeDimension(ServerPlayer player, ServerLevel to) {
        ServerLevel from = player.m_284548_();
        from.removeEntity(player);
        to.addFreshEntity(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from.dimension(), to.dimension()));
    }
}
