/*
 * Turns a melee swing on an unaware mob into a stealth finisher in two steps. onAttack runs the
 * chain in check and, if the swing passes, stores a Pending entry keyed by the mob with the
 * current game tick. The hurt or damage event for that mob later consumes the entry through take,
 * which drops it unless the tick and the attacker still match. A consumed entry either lifts the
 * damage to a kill (or to a share of max health for special mobs) or routes it through the zombie
 * head-damage integration. succeed then applies the effect, stamina cost, cooldown, sound,
 * particles, message and XP.
 */
package com.gartelio.stealth;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Stealth finishers: a melee hit on a mob that is unaware of the player and not facing them.
 *
 * onAttack only arms a pending finisher; the hurt and damage events of the same tick complete it.
 */
@Mod.EventBusSubscriber(modid = GartelioStealth.ID)
public final class Finisher {

    private Finisher() {}

    /** A player swing is being processed; valid only on the same tick it was recorded. */
    record Pending(ServerPlayer player, long tick, boolean special) {}

    /**
     * Keys are held weakly, so an entry whose swing never produced damage does not keep the mob
     * alive. Each mob has at most one entry, and a new swing replaces the old one.
     */
    private static final Map<Mob, Pending> PENDING = new WeakHashMap<>();

    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getTarget() instanceof LivingEntity living)) return;
        // Canceled attacks and players that Perception rejects get neither a finisher nor any
        // noise.
        if (event.isCanceled() || !Perception.eligible(player)) return;
        // check returns null only for a valid finisher. The pattern variable is not in scope
        // inside the block below, which is why it casts again.
        boolean pending = living instanceof Mob mob && check(player, mob) == null;
        if (pending) {
            Mob mob = (Mob) living;
            // The special flag is fixed at swing time, from the tag or from max health.
            PENDING.put(mob, new Pending(player, player.m_284548_().m_46467_(), special(mob)));
        }
        // A finisher swing is quieter than a plain melee hit.
        Noise.emit(player, living.m_20182_(),
                pending ? StealthConfig.MELEE_RADIUS.get() * 0.75 : StealthConfig.MELEE_RADIUS.get(), "melee");
    }

    /** Why this swing is not a finisher, or null when it is. */
    static String check(ServerPlayer player, Mob mob) {
        // The first failing test decides the returned reason, so the order matters. For example,
        // an unaware mob hit with an item that is not a weapon reports weapon before any charge or
        // angle test.
        if (!StealthConfig.ENABLED.get() || !StealthConfig.FINISHER_ENABLED.get()) return "disabled";
        if (!Perception.covered(mob) || Perception.human(mob)
                || mob.m_6095_().m_204039_(GartelioStealth.FINISHER_IMMUNE)) return "not eligible";
        if (!weapon(player.m_21205_())) return "weapon";
        if (player.m_36403_(0.5f) < StealthConfig.FINISHER_CHARGE.get()) return "charge";
        if (!Perception.unawareOf(mob, player)) return "noticed";
        // Any mastery above zero swaps in the mastery angle. If the two settings were 120 and 90,
        // a mob whose facing is 100 degrees away from the player would qualify only with mastery.
        double angle = mastery(player) > 0
                ? StealthConfig.FINISHER_MASTERY_ANGLE.get()
                : StealthConfig.FINISHER_MIN_ANGLE.get();
        if (angleFromView(mob, player) < angle) return "angle";
        // The 3.5 distance limit is fixed in code and is not read from config.
        if (player.m_20270_(mob) > 3.5 || !player.m_142582_(mob)) return "reach";

        PlayerState state = PlayerState.of(player);
        // finisherReadyAt is a game tick set by succeed, and the finisher stays blocked until the
        // level time reaches it.
        if (player.m_284548_().m_46467_() < state.finisherReadyAt) return "cooldown";

        double stamina = Integrations.stamina(player);
        // NaN means no stamina reading is available, so stamina never blocks in that case.
        // Otherwise current stamina must cover the mastery-adjusted cost.
        if (!Double.isNaN(stamina) && stamina < cost(player)) return "stamina";

        return null;
    }

    static boolean weapon(ItemStack stack) {
        // An item qualifies through the tag, or as any SwordItem or AxeItem even when untagged.
        return stack.m_204117_(GartelioStealth.FINISHER_WEAPONS)
                || stack.m_41720_() instanceof SwordItem
                || stack.m_41720_() instanceof AxeItem;
    }

    static boolean special(Mob mob) {
        // A mob is special by tag or when its max health is strictly above SPECIAL_HEALTH, so a
        // mob exactly at the threshold is not special.
        return mob.m_6095_().m_204039_(GartelioStealth.FINISHER_SPECIAL)
                || mob.m_21233_() > StealthConfig.SPECIAL_HEALTH.get();
    }

    /** Angle between the mob's facing and its direction to the player, in degrees. 0 = dead on. */
    static double angleFromView(Mob mob, ServerPlayer player) {
        // Both vectors are flattened by zeroing y, so a height difference does not change the
        // angle. For example, a mob facing +x with the player due +z from it gives 90.
        Vec3 to = player.m_20182_().m_82546_(mob.m_20182_()).m_82542_(1, 0, 1);
        Vec3 view = mob.m_20252_(1f).m_82542_(1, 0, 1);
        // A player straight above or below the mob, or a mob looking straight up or down, gives a
        // zero horizontal vector. That case is returned as 0, which fails any positive angle
        // threshold.
        if (to.m_82556_() < 1.0E-6 || view.m_82556_() < 1.0E-6) return 0;
        double cos = view.m_82541_().m_82526_(to.m_82541_());
        // Clamping keeps acos from returning NaN when rounding pushes the dot product just past
        // ±1.
        return Math.toDegrees(Math.acos(Mth.m_14008_(cos, -1.0, 1.0)));
    }

    private static double mastery(ServerPlayer player) {
        return GartelioStealth.attr(player, GartelioStealth.FINISHER_MASTERY);
    }

    private static double cost(ServerPlayer player) {
        // Mastery up to its maximum of 1 cuts the cost by up to 40%. For example, a configured 10
        // at mastery 0.5 costs 10 × 0.8 = 8.
        return StealthConfig.FINISHER_STAMINA.get() * (1.0 - 0.4 * mastery(player));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onHurt(LivingHurtEvent event) {
        // A canceled finisher hit is delivered through DualHitboxZombies' head-damage pass; if that
        // pass does not apply, the pending record is kept.
        if (event.isCanceled() && event.getEntity() instanceof Mob mob) {
            Pending pending = take(mob, event.getSource());
            if (pending == null) return;
            // Special mobs get the crit share of max health, and all other mobs get a fixed
            // constant amount.
            float amount = pending.special()
                    ? (float) (mob.m_21233_() * critFraction(pending.player()))
                    : 8.5070587E37F;
            boolean applied = Integrations.dhzHeadDamage(mob, event.getSource(), amount);
            // take already removed the entry. Putting it back lets a later event on the same tick
            // still consume it.
            if (applied) succeed(pending, mob);
            else PENDING.put(mob, pending);
        }
    }

    // An uncanceled finisher hit: raise its damage to a kill, or to the special fraction of max health.
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || event.isCanceled()) return;
        Pending pending = take(mob, event.getSource());
        if (pending == null) return;
        if (pending.special()) {
            // The special amount only ever raises the damage. For example, max health 40, fraction
            // 0.25 and mastery 1 give at least 40 × 0.25 × 1.5 = 15.
            event.setAmount((float) Math.max(
                    event.getAmount(),
                    mob.m_21233_() * critFraction(pending.player())));
        } else {
            // Current health plus one always exceeds the remaining health: a mob at 12 takes at
            // least 13, and larger incoming damage is kept as is.
            float lethal = mob.m_21223_() + 1f;
            event.setAmount(Math.max(event.getAmount(), lethal));
        }
        succeed(pending, mob);
    }

    /** The pending record, but only while valid: same tick, still our player. */
    private static Pending take(Mob mob, DamageSource source) {
        // Removal comes first, so a stale or foreign entry is discarded instead of lingering for
        // later events.
        Pending pending = PENDING.remove(mob);
        if (pending == null) return null;
        // An entry armed at tick 100 cannot complete on a damage event at tick 101. A source whose
        // attacker is any other entity also yields null.
        if (pending.tick() != pending.player().m_284548_().m_46467_()
                || source.m_7639_() != pending.player()) return null;
        return pending;
    }

    private static double critFraction(ServerPlayer player) {
        // Mastery raises the fraction by up to half, so 0.25 at mastery 1 becomes 0.375.
        return StealthConfig.SPECIAL_CRIT_FRACTION.get() * (1.0 + 0.5 * mastery(player));
    }

    private static void succeed(Pending pending, Mob mob) {
        ServerPlayer player = pending.player();
        long tick = player.m_284548_().m_46467_();
        if (pending.special()) {
            // The effect lasts 40 ticks at amplifier 3, without the ambient flag or visible
            // particles.
            mob.m_7292_(new MobEffectInstance(
                    MobEffects.f_19597_, 40, 3, false, false));
        }
        Integrations.spendStamina(player, cost(player));
        // The cooldown is seconds × 20 ticks, cut by up to 40% through mastery. For example, 5
        // seconds at mastery 0.5 gives round(100 × 0.8) = 80 ticks after the current tick.
        PlayerState.of(player).finisherReadyAt = tick
                + Math.round(StealthConfig.FINISHER_COOLDOWN.get() * 20
                        * (1.0 - 0.4 * mastery(player)));
        player.m_284548_().m_6263_(null, mob.m_20185_(), mob.m_20186_(), mob.m_20189_(),
                SoundEvents.f_12313_,
                SoundSource.PLAYERS, 0.5f, 0.7f);
        player.m_284548_().m_8767_(ParticleTypes.f_123797_,
                mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.7, mob.m_20189_(),
                8, 0.2, 0.2, 0.2, 0.1);
        player.m_5661_(Component.m_237115_(
                pending.special()
                        ? "lazarusstealth.finisher.special"
                        : "lazarusstealth.finisher.success"), true);
        // XP is granted last, after stamina and cooldown are settled.
        SneakXp.finisher(player, mob);
    }
}
