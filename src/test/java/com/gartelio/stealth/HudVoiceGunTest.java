/*
 * Tests how noise and threat reach the player's client and where noise comes from. received is the
 * list of packets the player's connection has recorded, and hud decodes the newest one. drawn
 * renders the client HUD and returns its blits. hears passes an action and distances to
 * TestHost.heard and compares the string it returns. In the voice and gun checks, each pair of
 * distances sits 0.1 blocks either side of the range being checked.
 */
package com.gartelio.stealth;

import static net.minecraftforge.fml.LogicalSide.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.GunItem;
import com.tacz.guns.api.item.attachment.AttachmentType;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.LogicalSide;

import org.junit.jupiter.api.Test;

import standin.Host;

class HudVoiceGunTest {
    private final Host host = TestHost.start();
    private final ServerPlayer player = TestHost.player(host, 0.5, 0.5);
    /**
     * The recorded packets; the hud and sync assertions read this list directly.
     */
    private final List<Object> received = player.f_8906_.f_9742_.received();

    private String hears(Runnable action, double... south) { return TestHost.heard(host, player, action, south); }

    /** Breaks glass under the player: a class 3 noise. */
    private void breakGlass() {
        // The block under the player's feet at y 64.
        BlockPos under = new BlockPos(0, 63, 0);
        host.level.setBlock(under, Block.of("minecraft:glass"));
        host.level.breakBlock(player, under);
    }

    /** The last HUD packet the client got, as noise * 10 + threat. */
    private int hud() {
        StealthNetwork.HudPacket p = (StealthNetwork.HudPacket) received.get(received.size() - 1);
        // For example, noise class 3 with threat 1 reads as 31.
        return p.noise() * 10 + p.threat();
    }

    private List<GuiGraphics.Blit> drawn() { return host.renderHud(320, 240).blits(); }

    @Test
    void hudSyncSendsTheHeldThenLoweredClassAndTheThreatWhenTheyChange() {
        ServerPlayer plain = host.join("Plain", -30.5, 64, -30.5, false);
        TestHost.zombie(host, TestHost.BLIND, 0.5, 10.5);
        host.tick(5);
        breakGlass();
        host.tick(30);
        // Thirty ticks after the break, class 3 is still held and the blind zombie is at threat 1.
        assertEquals(31, hud(), "held 30 ticks; the zombie alerted");
        host.tick(5);
        assertEquals(21, hud());
        host.tick(15);
        assertEquals(11, hud());
        host.tick(20);
        // The class comes down one step at a time, 3 to 0, at 35, 50 and 70 ticks after the break.
        assertEquals(1, hud());
        int sent = received.size();
        host.tick(40);
        // No packet is sent over 40 ticks while neither value changes.
        assertEquals(sent, received.size());
        assertEquals(1, ClientHud.threat);
        TestHost.zombie(host, 0.5, 1.5, 0.5, 9);
        host.tick(20);
        assertEquals(2, hud(), "pursuing");
        assertEquals(2, ClientHud.threat);
        // A player created with the false flag gets no HUD packets.
        assertTrue(plain.f_8906_.f_9742_.received().isEmpty());
    }

    @Test
    void clientHudDrawsTheNoiseFrameAndHidesWhenSilentHiddenOrOff() {
        breakGlass();
        host.tick(5);
        GuiGraphics.Blit frame = drawn().get(0);
        // u 264 is frame 3 at 88 per frame; y 190 is the 240-pixel screen height minus the client
        // offsetBottom of 50.
        assertEquals(List.of("lazarusstealth:textures/gui/noise.png", 14, 190, 26, 16, 264f),
                List.of(frame.texture().toString(), frame.x(), frame.y(), frame.width(), frame.height(), frame.u()));
        host.tick(80);
        assertEquals(0f, drawn().get(0).u(), "noise 0, just changed");
        // Moving the clock on 3001 ms hides a silent indicator; setting HUD_ALWAYS brings it back.
        Util.offsetMillis += 3001;
        assertTrue(drawn().isEmpty());
        StealthConfig.HUD_ALWAYS.set(true);
        assertEquals(1, drawn().size());
        Minecraft mc = Minecraft.m_91087_();
        mc.f_91066_.f_92062_ = true;
        assertTrue(drawn().isEmpty(), "GUI hidden");
        mc.f_91066_.f_92062_ = false;
        mc.f_91080_ = new Screen();
        assertTrue(drawn().isEmpty(), "screen open");
        mc.f_91080_ = null;
        StealthConfig.HUD_ENABLED.set(false);
        assertTrue(drawn().isEmpty());
    }

    /** Five Opus frames of a 440 Hz tone at this dBFS. */
    private void talk(double db, boolean whisper) {
        short[] pcm = new short[960];
        // The amplitude is 46341·10^(db/20), and 46341 ≈ 32768·√2, so the sine's RMS is about
        // 32768·10^(db/20); at -10 dB the peak is about 14654.
        for (int i = 0; i < 960; i++) pcm[i] = (short) (Math.pow(10, db / 20) * 46341 * Math.sin(i * 0.0576));
        for (int i = 0; i < 5; i++) host.voice.microphone(player.m_20148_(), host.voice.encode(pcm), whisper);
    }

    /** Talking, then ten ticks: one voice poll. */
    private Runnable say(double db, boolean whisper) {
        return () -> {
            talk(db, whisper);
            // Ten ticks cover one voice poll after the frames.
            host.tick(10);
        };
    }

    @Test
    void voiceFramesAreDecodedAndPolledIntoNoiseByLoudness() {
        assertEquals("U", hears(say(-60, false), 1.6));
        // At -25 dB a whisper reaches about 2.5 blocks, where normal speech reaches about 10.
        assertEquals("IU", hears(say(-25, true), 2.4, 2.6), "whisper");
        assertEquals("IU", hears(say(-25, false), 9.9, 10.1));
        assertEquals("AU", hears(say(-10, false), 17.9, 18.1));
        StealthConfig.VOICE_ENABLED.set(false);
        assertEquals("U", hears(say(-10, false), 1.6));
        StealthConfig.VOICE_ENABLED.set(true);
        // The earlier talking left one decoder open for this player; frames sent just before the
        // disconnect make no noise, and the decoder is closed afterward.
        assertEquals(1, host.voice.openDecoders());
        assertEquals("U", hears(() -> {
            talk(-10, false);
            host.voice.disconnect(player.m_20148_());
            host.tick(10);
        }, 1.6));
        assertEquals(0, host.voice.openDecoders());
    }

    private Runnable fire(ItemStack gun, LogicalSide side) {
        return () -> MinecraftForge.EVENT_BUS.post(new GunFireEvent(player, gun, side));
    }

    @Test
    void gunshotsAreLoudUnlessSilencedAndOnlyFromServerSideEligibleShooters() {
        ItemStack ak = new ItemStack(new GunItem("tacz:ak47", Map.of()));
        assertEquals("AU", hears(fire(ak, SERVER), 63.9, 64.1));
        // An unsilenced shot sets the shooter's last noise class to 4.
        assertEquals(4, PlayerState.of(player).lastNoiseClass);
        ResourceLocation suppressor = new ResourceLocation("tacz:muzzle_suppressor");
        ItemStack builtIn = new ItemStack(new GunItem("tacz:m4a1", Map.of(AttachmentType.MUZZLE, suppressor)));
        // A gun with a suppressor built in reaches 16 blocks instead of 64.
        assertEquals("IU", hears(fire(builtIn, SERVER), 15.9, 16.1), "class 1");
        GunItem.fit(ak, AttachmentType.MUZZLE, new ResourceLocation("tacz:muzzle_silencer_vulture"));
        // Fitting a silencer on the plain gun gives the same 16 blocks.
        assertEquals("IU", hears(fire(ak, SERVER), 15.9, 16.1));
        player.m_19880_().add("gartelio_disciplina");
        // With that tag, the silenced shot reaches 12 blocks.
        assertEquals("IU", hears(fire(ak, SERVER), 11.9, 12.1));
        // Client-side fire events and creative shooters make no noise.
        assertEquals("U", hears(fire(ak, LogicalSide.CLIENT), 1.6));
        player.setCreative(true);
        assertEquals("U", hears(fire(ak, SERVER), 1.6));
    }
}
