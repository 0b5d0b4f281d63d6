// Stand-in for the game's start-up: loads a mod through the stand-in FML loader, starts a server with one level, and plays the host's part.
package standin;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.peakstamina.capabilities.StaminaCapability;

import de.maxhenkel.voicechat.StandInVoicechat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.StandInModLoader;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.puffish.skillsmod.SkillsCommand;

public final class Host {
    public final StandInModLoader.LoadedMod mod;
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level;
    public final Map<String, IGuiOverlay> overlays = new LinkedHashMap<>();
    /** The voice chat host, when the voicechat mod is declared. */
    public final StandInVoicechat voice;
    private final boolean client;

    private Host(Class<?> modClass, Path configDir, boolean client, Collection<String> mods, boolean start) {
        this.client = client;
        DefaultAttributes.clear();
        mod = StandInModLoader.load(modClass, configDir, client ? Dist.CLIENT : Dist.DEDICATED_SERVER, mods);
        mod.modBus().post(new RegisterEvent(ForgeRegistries.ATTRIBUTES));
        mod.modBus().post(new EntityAttributeModificationEvent());
        if (client) mod.modBus().post(new RegisterGuiOverlaysEvent(overlays));
        if (ModList.get().isLoaded("puffish_skills")) MinecraftForge.EVENT_BUS.register(SkillsCommand.class);
        voice = ModList.get().isLoaded("voicechat") ? new StandInVoicechat(mod.classes()) : null;
        level = server.createLevel("minecraft:overworld");
        if (start) server.start();
    }

    /**
     * Loads the mod as FML does (as an integrated server when client is set, so a client side is
     * present), with its config files in configDir and the other mod ids declared loaded, then
     * registers commands and starts the server.
     */
    public static Host start(Class<?> modClass, Path configDir, boolean client, Collection<String> mods) {
        return new Host(modClass, configDir, client, mods, true);
    }

    /** Loads the mod without starting the server. */
    public static Host load(Class<?> modClass, Path configDir, boolean client, Collection<String> mods) {
        return new Host(modClass, configDir, client, mods, false);
    }

    /** A player logs in; a client without the mod lacks its channels. */
    public ServerPlayer join(String name, double x, double y, double z, boolean moddedClient) {
        ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name),
                new Connection(moddedClient));
        player.setPos(x, y, z);
        if (ModList.get().isLoaded("peakstamina")) player.attachCapability(StaminaCapability.INSTANCE, new StaminaCapability());
        if (client && Minecraft.m_91087_().f_91074_ == null) Minecraft.m_91087_().f_91074_ = new LocalPlayer(level, player.m_36316_());
        server.login(player);
        return player;
    }

    public ServerPlayer join(String name, double x, double y, double z) { return join(name, x, y, z, true); }

    /** A minecraft:zombie spawned naturally at the point, facing yaw. */
    public Zombie zombie(double x, double y, double z, float yaw) {
        return spawn(new Zombie(EntityType.ZOMBIE, level), x, y, z, yaw, MobSpawnType.NATURAL);
    }

    public <T extends Mob> T spawn(T mob, double x, double y, double z, float yaw, MobSpawnType reason) {
        mob.setPos(x, y, z);
        mob.setRot(yaw, 0);
        level.spawn(mob, reason);
        return mob;
    }

    public void tick(int ticks) { for (int i = 0; i < ticks; i++) server.tick(); }

    /** Draws every registered overlay on a screen of this size. */
    public GuiGraphics renderHud(int width, int height) {
        GuiGraphics graphics = new GuiGraphics();
        for (IGuiOverlay overlay : overlays.values()) overlay.render(new ForgeGui(), graphics, 0f, width, height);
        return graphics;
    }
}
