// Stand-in for Minecraft's MobEffects: the effect the mod applies.
package net.minecraft.world.effect;

public final class MobEffects {
    public static final MobEffect f_19597_ = new MobEffect("minecraft:slowness");

    private MobEffects() {}
}
