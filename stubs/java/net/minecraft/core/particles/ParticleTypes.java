// Stand-in for Minecraft's ParticleTypes: the particle the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType f_123797_ = new SimpleParticleType("minecraft:crit");

    private ParticleTypes() {}
}
