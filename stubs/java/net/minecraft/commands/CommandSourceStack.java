// Stand-in for Minecraft's CommandSourceStack: who runs a command, with what permission, and the replies.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final int permission;
    private final String name;
    private final boolean silent;
    private final List<Component> replies;

    public CommandSourceStack(MinecraftServer server, Entity entity, int permission, String name, boolean silent) {
        this(server, entity, permission, name, silent, new ArrayList<>());
    }

    private CommandSourceStack(MinecraftServer server, Entity entity, int permission, String name, boolean silent,
                               List<Component> replies) {
        this.server = server;
        this.entity = entity;
        this.permission = permission;
        this.name = name;
        this.silent = silent;
        this.replies = replies;
    }

    public boolean m_6761_(int level) { return permission >= level; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /**
     * The broadcast flag is ignored here, while Minecraft also relays the message to operators
     * when it is true.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcast) {
        if (!silent) reply(message.get());
    }

    public void sendFailure(Component message) {
        if (!silent) reply(message);
    }

    /** Recorded, and shown in the chat of a player source. */
    private void reply(Component message) {
        replies.add(message);
        if (entity instanceof Player player) player.m_5661_(message, false);
    }

    public CommandSourceStack m_81324_() { return new CommandSourceStack(server, entity, permission, name, true, replies); }

    public CommandSourceStack m_81325_(int level) { return new CommandSourceStack(server, entity, level, name, silent, replies); }

    // ---- host side ----

    public MinecraftServer getServer() { return server; }
    public Entity getEntity() { return entity; }

    /** Replies and failures sent to this source. */
    public List<Component> replies() { return replies; }
}
