/*
 * Draws a small noise indicator on the client HUD from a level pushed in through set. set clamps
 * the level to 0–4 and records the time whenever the level changes. The overlay registered on the
 * mod bus then draws the matching frame of a five-frame texture strip, at an offset taken from the
 * left edge and up from the bottom. A zero level is hidden three seconds after its last change
 * unless the always-show option is on.
 */
package com.gartelio.stealth;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Noise indicator overlay. */
@Mod.EventBusSubscriber(modid = GartelioStealth.ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientHud {

    private static final ResourceLocation ICONS = GartelioStealth.rl("textures/gui/noise.png");
    /**
     * The sheet is a horizontal strip of FRAMES frames of FRAME_W by FRAME_H, so it is 440 wide in
     * total and level n starts at u = n * 88.
     */
    private static final int FRAME_W = 88, FRAME_H = 54, FRAMES = 5;
    private static final int DRAW_W = 26, DRAW_H = 16;
    private static final long SHOW_AFTER_MS = 3000;

    private static int noise;
    static int threat;
    private static long changedAt;

    private ClientHud() {}

    static void set(int nextNoise, int nextThreat) {
        // The timestamp moves only on a change, so repeated updates at the same level let the idle
        // timer run out.
        if (nextNoise != noise) changedAt = Util.m_137550_();
        noise = Math.max(0, Math.min(4, nextNoise));
        threat = nextThreat;
    }

    @SubscribeEvent
    public static void register(RegisterGuiOverlaysEvent event) {
        event.registerAboveAll("noise", (gui, g, partial, sw, sh) -> render(g, sh));
    }

    private static void render(GuiGraphics g, int screenH) {
        Minecraft mc = Minecraft.m_91087_();
        if (!StealthConfig.HUD_ENABLED.get() || mc.f_91074_ == null
                || mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;
        long idle = Util.m_137550_() - changedAt;
        if (noise == 0 && !StealthConfig.HUD_ALWAYS.get()
                && idle > SHOW_AFTER_MS) return;

        int x = StealthConfig.HUD_X.get();
        int y = screenH - StealthConfig.HUD_Y.get();
        RenderSystem.enableBlend();
        // A zero level is drawn at half opacity and any other level at 0.85.
        float alpha = noise == 0 ? 0.5f : 0.85f;
        g.m_280246_(1f, 1f, 1f, alpha);
        // One frame of the horizontal strip, drawn scaled down.
        g.m_280411_(ICONS, x, y, DRAW_W, DRAW_H, noise * FRAME_W, 0, FRAME_W, FRAME_H,
                FRAMES * FRAME_W, FRAME_H);
        // Resetting the color to opaque white and turning blending off keeps this tint out of
        // overlays drawn after this one.
        g.m_280246_(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }
}
