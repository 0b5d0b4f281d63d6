// Stand-in for Minecraft's Mth: math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
}
