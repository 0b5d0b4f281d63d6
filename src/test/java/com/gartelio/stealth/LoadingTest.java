/*
 * Tests mod loading and the master switch. The first test loads into a temporary config directory
 * and checks the written files, a reload with edited values, the limits on the four attributes and
 * the first HUD sync. It then checks the gun listener, which is present with all mods and absent
 * when only encumber is loaded, along with the warning about missing mods. The second test checks
 * that a disabled mod ignores noise and leaves targeting untouched.
 */
package com.gartelio.stealth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.GunItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.loading.StandInModLoader;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;

import standin.Host;

class LoadingTest {
    @Test
    void loadWritesConfigsAndRegistersAttributesChannelAndTacz() throws Exception {
        // A new directory, so the config files read back are the defaults this load wrote.
        Path dir = Files.createTempDirectory("config");
        Host[] host = new Host[1];
        String log = TestHost.log(() -> host[0] = Host.start(GartelioStealth.class, dir, true, TestHost.ALL_MODS));
        assertTrue(log.contains("integrations: moodles=true encumbered=true"), log);
        assertFalse(log.contains("Moodles/Encumbered missing"), log);

        Path server = dir.resolve("lazarusstealth-server.toml");
        String text = Files.readString(server);
        assertTrue(text.contains("#Master switch.") && text.contains("[human]") && text.contains("#Range: 2 ~ 20")
                && text.contains("sampleTicks = 6"), text);
        assertTrue(Files.readString(dir.resolve("lazarusstealth-client.toml")).contains("offsetBottom = 50"));
        Files.writeString(server, text.replace("sampleTicks = 6", "sampleTicks = 99").replace("sightRange = 24.0", "sightRange = 30.0"));
        StandInModLoader.reloadConfigs();
        // The 99 written for sampleTicks reads back as 20, the top of the "Range: 2 ~ 20" line
        // checked above, while 30.0 for sightRange is kept.
        assertEquals(20, StealthConfig.SAMPLE_TICKS.get());
        assertEquals(30.0, StealthConfig.SIGHT_RANGE.get());

        ServerPlayer player = TestHost.player(host[0], 0.5, 0.5);
        List<RegistryObject<Attribute>> attributes = List.of(GartelioStealth.FOOTSTEP_REDUCTION,
                GartelioStealth.VISUAL_STEALTH, GartelioStealth.BURDEN_CONTROL, GartelioStealth.FINISHER_MASTERY);
        // The limits, in the same order as attributes, that a base value of 5 is brought down to.
        double[] max = {0.6, 0.6, 0.8, 1.0};
        for (int i = 0; i < 4; i++) {
            // Each attribute starts at 0.0 before it is raised.
            assertEquals(0.0, player.m_21051_(attributes.get(i).get()).m_22135_());
            player.m_21051_(attributes.get(i).get()).setBaseValue(5);
            assertEquals(max[i], GartelioStealth.attr(player, attributes.get(i)));
        }
        host[0].tick(5);
        assertFalse(player.f_8906_.f_9742_.received().isEmpty(), "the HUD channel carries the first sync");

        // TaczCompat listens only when tacz is loaded; the warning names a missing lazarusmoodles.
        assertEquals(Perception.State.ALERTED, afterShot(host[0], player));
        log = TestHost.log(() -> host[0] = TestHost.start(List.of("encumber")));
        assertTrue(log.contains("Moodles/Encumbered missing"), log);
        // Without it, the same shot leaves the zombie UNAWARE.
        assertEquals(Perception.State.UNAWARE, afterShot(host[0], TestHost.player(host[0], 0.5, 0.5)));
    }

    private static Perception.State afterShot(Host host, ServerPlayer player) {
        Zombie zombie = TestHost.zombie(host, 0.5, 30.5, 0.5, 60);
        MinecraftForge.EVENT_BUS.post(new GunFireEvent(player, new ItemStack(new GunItem("tacz:ak47", Map.of())), LogicalSide.SERVER));
        return Perception.state(zombie, player);
    }

    @Test
    void masterSwitchOffLeavesZombiesToVanillaTargeting() {
        Host host = TestHost.start();
        ServerPlayer player = TestHost.player(host, 0.5, 0.5);
        Zombie zombie = TestHost.zombie(host, 0.5, 6.5, 0.5, 0.5);
        // The switch is turned off after the zombie spawns; then a noise of 20 neither changes its
        // state nor sets a lead.
        StealthConfig.ENABLED.set(false);
        host.tick(60);
        Noise.emit(player, player.m_20182_(), 20, "test");
        assertEquals(Perception.State.UNAWARE, Perception.state(zombie, player));
        assertNull(Perception.lead(zombie));
        zombie.m_6710_(player);
        assertSame(player, zombie.m_5448_());
    }
}
