/*
 * Runs a scripted scene with the mod loaded alongside a list of optional mod ids and prints what
 * happens: a crouched approach and a sword strike on the first zombie, then a walk and a glass
 * break near the second, then the status command. walk moves the player a fixed step per tick and
 * calls step after each one. step checks each watched mob's perception state against SEEN and
 * prints the changes, then calls shown, which prints HUD frame changes and any new chat or action
 * bar messages. All of these share the static host and player, so main must set both before any of
 * them runs.
 */
package com.gartelio.stealth.example;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.gartelio.stealth.GartelioStealth;
import com.gartelio.stealth.Perception;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.block.Block;
import net.puffish.skillsmod.SkillsCommand;
import standin.Host;

/**
 * The example host: loads the mod on the stand-in host as an integrated server and plays a short
 * scene, printing what the mod does. Config files are in run/config.
 */
public final class ExampleHost {
    /**
     * The last state printed for each mob; a mob not yet in the map has its first state printed
     * only when that state isn't UNAWARE.
     */
    private static final Map<Mob, Perception.State> SEEN = new HashMap<>();
    private static Host host;
    private static ServerPlayer player;
    /**
     * Starts at -1, the same value shown uses for a hidden indicator, so nothing is printed until
     * a noise frame first appears.
     */
    private static int hudFrame = -1;
    /**
     * How many of the player's messages have already been printed, so that each message is printed
     * once.
     */
    private static int messagesShown;

    public static void main(String[] args) {
        host = Host.start(GartelioStealth.class, Path.of("run", "config"), true, List.of("tacz", "voicechat",
                "lazarusmoodles", "encumber", "dualhitboxzombies", "peakstamina", "puffish_skills"));
        // A lit stone floor with a grass path along z.
        for (int x = -12; x <= 12; x++) {
            for (int z = -4; z <= 24; z++) {
                // The condition makes a three-wide grass strip at x -1..1 and stone everywhere
                // else, at y 63 just under the feet of everyone standing at y 64.
                host.level.setBlock(new BlockPos(x, 63, z), Math.abs(x) <= 1 ? Block.of("minecraft:grass_block") : Block.of("minecraft:stone"));
            }
        }
        player = host.join("Scout", 0.5, 64, 0.5);
        player.setPermissionLevel(2);
        // The finisher refuses an empty hand with "weapon" (see FinisherTest), so the strike needs
        // a held weapon.
        player.setItemInHand(true, new ItemStack(new SwordItem("minecraft:iron_sword")));
        Zombie first = host.zombie(0.5, 64, 10.5, 0f);
        Zombie second = host.zombie(-4.5, 64, 20.5, 0f);
        say("scene: Scout at z=0.5 on a grass path, two zombies ahead facing away: at z=10.5 and at (-4.5, 20.5)");

        say("Scout crouches and sneaks up the grass path behind the first zombie");
        player.setCrouching(true);
        // From z 0.5 in steps of 0.12, the loop takes 62 ticks and ends near z 7.94, about 2.5
        // blocks behind the zombie at 10.5.
        walk(0, 0.12, 7.9, first, second);
        say("Scout strikes");
        player.attack(first);
        // A 0 runs one pass without ticking, so the state right after the strike is printed before
        // five more ticks go by.
        step(0, first, second);
        step(5, first, second);
        say("first zombie alive: " + first.m_6084_() + ", Sneak XP: "
                + SkillsCommand.experience("Scout", "puffish_skills:furtividade"));

        say("Scout stands up and walks on along the path, out of the second zombie's hearing");
        player.setCrouching(false);
        // Places glass beside the path that the next walk drifts toward.
        host.level.setBlock(new BlockPos(-1, 64, 13), Block.of("minecraft:glass"));
        // From about (0.5, 7.94), 28 steps of (-0.05, 0.15) end near (-0.9, 12.14), next to the
        // glass at (-1, 64, 13).
        walk(-0.05, 0.15, 12, second);
        say("Scout breaks a glass block");
        host.level.breakBlock(player, new BlockPos(-1, 64, 13));
        step(0, second);
        // The 0-tick call prints the reaction to the break at once; the 60 ticks after it let the
        // second zombie act on it.
        step(60, second);

        say("Scout runs /lazarusstealth status");
        // Runs the command as the player, with the permission level 2 set earlier; CommandsTest
        // shows debug being refused below that level.
        host.server.m_129892_().m_230957_(player.createCommandSourceStack(), "/lazarusstealth status");
        // No tick follows the command, so this call is what prints its reply.
        shown();
    }

    /** Walks the player by (dx, dz) a tick until z reaches the end, ticking the world. */
    private static void walk(double dx, double dz, double endZ, Mob... watched) {
        // The loop ends once z reaches endZ and runs no ticks if the player is already past it; a
        // dz of zero or less would never reach it.
        while (player.m_20189_() < endZ) {
            player.setPos(player.m_20185_() + dx, player.m_20186_(), player.m_20189_() + dz);
            step(1, watched);
        }
    }

    /** Ticks the world, printing each state change of the watched mobs; 0 ticks only prints. */
    private static void step(int ticks, Mob... watched) {
        // Math.max makes ticks 0 run the body once without ticking, so a call with 0 only prints.
        for (int i = 0; i < Math.max(1, ticks); i++) {
            if (ticks > 0) host.tick(1);
            for (Mob mob : watched) {
                Perception.State state = Perception.state(mob, player);
                Perception.State before = SEEN.put(mob, state);
                // A mob seen before is printed when its state differs; a mob seen for the first
                // time is printed only when it isn't UNAWARE.
                if (before != null ? before != state : state != Perception.State.UNAWARE) {
                    say("zombie #" + mob.m_19879_() + " -> " + state + " (" + Perception.reason(mob, player) + ")"
                            + (mob.m_5448_() == player ? ", target: Scout" : ""));
                }
            }
            shown();
        }
    }

    /** Prints what the client HUD and the chat show when it changes. */
    private static void shown() {
        GuiGraphics g = host.renderHud(427, 240);
        // 88 is the width of one noise frame in the texture, so u 264 (drawn for a class 3 glass
        // break in HudVoiceGunTest) gives frame 3; no blit at all gives -1.
        int frame = g.blits().isEmpty() ? -1 : (int) g.blits().get(0).u() / 88;
        if (frame != hudFrame) say(frame < 0 ? "HUD: noise indicator hidden" : "HUD: noise class " + frame);
        hudFrame = frame;
        List<Player.Message> messages = player.messages();
        // Starts from the first message not yet printed, so messages added since the last call are
        // printed in order.
        for (; messagesShown < messages.size(); messagesShown++) {
            Player.Message m = messages.get(messagesShown);
            say((m.actionBar() ? "action bar: " : "chat: ") + m.text().getString());
        }
    }

    private static void say(String line) {
        System.out.printf("[t=%d] %s%n", host.level.m_46467_(), line);
    }
}
