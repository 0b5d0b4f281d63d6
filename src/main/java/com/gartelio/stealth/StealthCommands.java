/*
 * Registers the lazarusstealth admin command and keeps a running timing tally that its status
 * branch reports. The debug branch flips or sets a player's PlayerState.debug flag, which
 * showDebug reads to print posture, displayed noise class, load and exhaustion. addPerf feeds the
 * tally, averageMillis turns it into milliseconds per sample, and resetPerf zeroes both counters
 * together so the average stays consistent.
 */
package com.gartelio.stealth;

import com.mojang.brigadier.arguments.BoolArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Admin commands: debug overlay and status. */
@Mod.EventBusSubscriber(modid = GartelioStealth.ID)
public final class StealthCommands
{
    // Running tally of the per-sample work, for /lazarusstealth status.
    private static long perfNanos;
    private static long perfSamples;

    private StealthCommands() {}

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event)
    {
        // With no argument, debug inverts the caller's current flag; with a boolean it sets the
        // flag outright.
        event.getDispatcher().register(
                Commands.m_82127_("lazarusstealth")
                        .requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("debug")
                                .executes(c -> debug(c.getSource().m_81375_(),
                                        !PlayerState.of(c.getSource().m_81375_()).debug))
                                .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                        .executes(c -> debug(c.getSource().m_81375_(),
                                                BoolArgumentType.getBool(c, "on")))))
                        .then(Commands.m_82127_("status").executes(c -> {
                            // The sample count is checked first, so an empty tally reads as text
                            // rather than 0.000 ms.
                            String perf = perfSamples == 0
                                    ? "no samples yet"
                                    : String.format("%.3f ms per player sample (%d samples)",
                                            averageMillis(), perfSamples);
                            c.getSource().m_288197_(() -> Component.m_237113_(
                                    "Gartelio Stealth: " + Integrations.report()
                                    + " | " + perf
                                    + " | Zombie Awareness targets refused: "
                                    + Perception.zombieAwarenessDenials), false);
                            return 1;
                        })));
    }

    private static int debug(ServerPlayer player, boolean on)
    {
        PlayerState.of(player).debug = on;
        player.m_5661_(Component.m_237113_("Gartelio Stealth debug " + (on ? "on" : "off")), false);
        return 1;
    }

    static void addPerf(long nanos)
    {
        perfNanos += nanos;
        perfSamples++;
    }

    static double averageMillis()
    {
        // Converts the nanosecond total to milliseconds, then averages: 6,000,000 ns over 4
        // samples gives 1.5 ms. Zero samples return 0.0 instead of NaN.
        return perfSamples == 0 ? 0.0 : (perfNanos / 1_000_000.0) / perfSamples;
    }

    static void resetPerf()
    {
        perfSamples = 0;
        perfNanos = 0;
    }

    static void showDebug(ServerPlayer player, PlayerState s)
    {
        // The posture value indexes a three-entry array, so anything outside 0 to 2 throws.
        String posture = new String[] { "stand", "crouch", "crawl" }[Perception.posture(player)];
        // Uses the same hold-then-step decay as syncHud, so the readout matches the HUD.
        int shown = StealthMath.displayedClass(s.lastNoiseClass,
                player.m_284548_().m_46467_() - s.lastNoiseTick,
                Noise.HUD_HOLD_TICKS, Noise.HUD_STEP_TICKS);
        // Load prints as a whole percent, so a fraction of 0.42 shows as 42%.
        player.m_5661_(Component.m_237113_(String.format(
                "%s noise=%d load=%.0f%% exh=%d | %s",
                posture, shown, s.loadFraction * 100.0, s.exhaustion, s.debugLine)), true);
    }
}
