// Stand-in for Minecraft's SimpleParticleType.
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
    private final String id;

    /**
     * Takes an id here, where the game's constructor takes a limiter flag.
     */
    public SimpleParticleType(String id) { this.id = id; }

    @Override public String toString() { return id; }
}
