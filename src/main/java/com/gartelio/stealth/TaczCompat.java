/*
 * Turns a server-side gunshot by an eligible player into a Noise event at the shooter's position.
 * The radius comes from config and depends on whether the gun's muzzle attachment looks
 * suppressed. onFire relies on silenced, which matches attachment ids by substring.
 */
package com.gartelio.stealth;

import com.tacz.guns.api.event.common.GunFireEvent;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.attachment.AttachmentType;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Turns TACZ gunshots into noise events.
 */
final class TaczCompat {
    private TaczCompat() {}

    @SubscribeEvent
    public static void onFire(GunFireEvent event) {
        if (!event.getLogicalSide().isServer()
                || !(event.getShooter() instanceof ServerPlayer player)
                || !Perception.eligible(player)) {
            return;
        }
        boolean silenced = silenced(event.getGunItemStack());
        double radius = silenced
                ? StealthConfig.SILENCED_GUN_RADIUS.get()
                : StealthConfig.LOUD_GUN_RADIUS.get();
        // Disciplina quiets the shooter's gunshots.
        if (player.m_19880_().contains("gartelio_disciplina")) {
            // Scales the chosen radius down, so a configured radius of 64 becomes 48.
            radius *= 0.75;
        }
        // The last argument is 1 for a suppressed shot and 4 for a loud one, passed with the
        // "gunshot" label.
        Noise.emit(new Noise.Event(player.m_284548_(), player.m_20182_(), radius,
                player, true, "gunshot", silenced ? 1 : 4));
    }

    /** True when the gun wears a suppressor — installed or built-in. */
    static boolean silenced(ItemStack stack) {
        IGun gun = IGun.getIGunOrNull(stack);
        if (gun == null) {
            return false;
        }
        // Both the installed and the built-in muzzle ids are checked. String.valueOf turns a null
        // id into "null", which matches neither word.
        for (Object id : new Object[]{gun.getAttachmentId(stack, AttachmentType.MUZZLE),
                gun.getBuiltInAttachmentId(stack, AttachmentType.MUZZLE)}) {
            String s = String.valueOf(id);
            if (s.contains("silencer") || s.contains("suppressor")) {
                return true;
            }
        }
        return false;
    }
}
