// Stand-in for Minecraft's GuiGraphics: records the colour set and each blit.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    /** One textured rectangle drawn, with the colour in force. */
    public record Blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                       int uWidth, int vHeight, int textureWidth, int textureHeight, float[] color) {}

    private final List<Blit> blits = new ArrayList<>();
    private float[] color = {1f, 1f, 1f, 1f};

    public void m_280246_(float r, float g, float b, float a) { color = new float[] {r, g, b, a}; }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blits.add(new Blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight, color));
    }

    public List<Blit> blits() { return blits; }
}
