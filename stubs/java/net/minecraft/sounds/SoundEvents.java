// Stand-in for Minecraft's SoundEvents: the sound the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_12313_ = new SoundEvent(new ResourceLocation("entity.player.attack.crit"));

    private SoundEvents() {}
}
