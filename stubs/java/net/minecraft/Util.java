// Stand-in for Minecraft's Util: the millisecond clock.
package net.minecraft;

public final class Util {
    /** Host-side: added to the clock, so a host can let time pass without waiting. */
    public static long offsetMillis;

    private Util() {}

    public static long m_137550_() { return System.nanoTime() / 1_000_000L + offsetMillis; }
}
