package com.gartelio.stealth;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Noise generation: footsteps, landings, item pickups, block interaction, breathing and voice.
 * A mob hears a sound inside its radius; blocks between the sound and the mob shrink the reach.
 */
@Mod.EventBusSubscriber(modid = GartelioStealth.ID)
public final class Noise
{
    /** Blocks of horizontal travel between footsteps. */
    private static final double STRIDE = 1.6;

    /** How long the HUD holds a noise class, and how fast it then steps down. */
    static final int HUD_HOLD_TICKS = 30;  // 1.5 s
    static final int HUD_STEP_TICKS = 20;

    /** Voice levels are polled every this many ticks. */
    static final int VOICE_TICKS = 10;

    private Noise() {}

    /**
     * A sound source. The short constructor derives {@link #cls} from {@link #radius}.
     */
    public record Event(ServerLevel level, Vec3 pos, double radius,
                        ServerPlayer source, boolean route, String kind, int cls) {
        public Event(ServerLevel level, Vec3 pos, double radius,
                     ServerPlayer source, boolean route, String kind) {
            this(level, pos, radius, source, route, kind, StealthMath.noiseClass(radius));
        }
    }

    /**
     * Emit a sound. It is recorded for the source's HUD and, when {@code route} is set, nearby
     * mobs get to hear it.
     */
    public static void emit(Event e)
    {
        // Class 0 is dropped before anything else runs. Such a sound touches neither the HUD state
        // nor any mob.
        int cls = e.cls();
        if (cls == 0) return;

        long now = e.level().m_46467_();
        if (e.source() != null) {
            PlayerState s = PlayerState.of(e.source());
            int shown = StealthMath.displayedClass(s.lastNoiseClass, now - s.lastNoiseTick,
                    HUD_HOLD_TICKS, HUD_STEP_TICKS);
            // A quieter sound never replaces a louder class still on display. An equal class
            // restarts the hold timer.
            if (cls >= shown) { s.lastNoiseClass = cls; s.lastNoiseTick = now; }
        }

        // The HUD has already been updated at this point. Unrouted sounds, or sounds made with
        // stealth disabled, still flash on the source's display.
        if (!e.route() || !StealthConfig.ENABLED.get()) return;

        double r = e.radius();
        // The search box spans the radius horizontally and half the radius vertically, with a
        // floor of 4. For example, r = 12 gives half-extents of 12 x 6 x 12.
        List<Mob> mobs = e.level().m_6443_(
                Mob.class,
                new AABB(e.pos(), e.pos()).m_82377_(r, Math.max(4.0, r / 2.0), r),
                m -> m.m_6084_() && m.m_5448_() == null && Perception.covered(m)
                        // Human mobs only hear a player they are already engaged with.
                        && (!Perception.human(m)
                        || (e.source() != null && Perception.engaged(m, e.source()))));
        // Nearest first, so the per-noise cap keeps the closest listeners.
        mobs.sort(Comparator.comparingDouble(m -> m.m_20238_(e.pos())));
        int max = StealthConfig.MAX_MOBS_PER_NOISE.get();
        int heard = 0;
        for (Mob m : mobs) {
            // Only mobs that actually hear count toward the cap. Mobs out of reach do not use it
            // up.
            if (heard >= max) break;
            double dist = m.m_20182_().m_82554_(e.pos());
            // The box corners lie beyond r. This distance test trims the search to a true sphere,
            // scaled when blocked. For example, r = 10 with OCCLUSION 0.5 reaches 5 blocks through
            // a wall.
            double reach = occluded(e.level(), e.pos(), m) ? r * StealthConfig.OCCLUSION.get() : r;
            if (dist > reach) continue;
            Perception.hear(m, e, now);
            heard++;
        }
    }

    /** Convenience for listeners that only know a player, a point, and a radius. */
    static void emit(ServerPlayer player, Vec3 pos, double radius, String kind)
    {
        // This overload always routes the sound to mobs.
        emit(new Event(player.m_284548_(), pos, radius, player, true, kind));
    }

    /** Whether solid blocks lie between the sound and the mob's eyes. */
    private static boolean occluded(ServerLevel level, Vec3 from, Mob target)
    {
        // The ray starts half a block above the sound point rather than at it.
        Vec3 eye = from.m_82520_(0.0, 0.5, 0.0);
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, target.m_146892_(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target));
        // Any block hit at all counts as occluded. Wall thickness makes no difference.
        return hit.m_6662_() != HitResult.Type.MISS;
    }

    /**
     * Terrain radius of the surface under the player. {@code glass[0]} is set when the surface
     * is glass. The block the player occupies wins if it carries a surface tag, otherwise the
     * block just below the feet is used.
     */
    static double surfaceRadius(ServerLevel level, ServerPlayer player, boolean[] glass)
    {
        BlockState at = level.m_8055_(player.m_20183_());
        // Sampling 0.2 below the feet reaches the block underfoot even when standing exactly on
        // its top face.
        BlockState under = level.m_8055_(BlockPos.m_274561_(
                player.m_20185_(), player.m_20186_() - 0.2, player.m_20189_()));
        BlockState s = (at.m_204336_(GartelioStealth.SURFACE_SOFT) || at.m_204336_(GartelioStealth.SURFACE_METAL)
                || at.m_204336_(GartelioStealth.SURFACE_GLASS)) ? at : under;
        // Always written, so callers need not clear the array first.
        glass[0] = s.m_204336_(GartelioStealth.SURFACE_GLASS);
        // Glass is tested first. A block carrying both the glass and metal tags counts as glass.
        if (glass[0]) return StealthConfig.GLASS_RADIUS.get();
        if (s.m_204336_(GartelioStealth.SURFACE_METAL)) return StealthConfig.METAL_RADIUS.get();
        if (s.m_204336_(GartelioStealth.SURFACE_SOFT)) return StealthConfig.SOFT_RADIUS.get();
        return StealthConfig.MEDIUM_RADIUS.get();
    }

    /** Full per-footstep radius with every modifier applied. */
    static double footstepRadius(ServerLevel level, ServerPlayer player, PlayerState s)
    {
        boolean[] glass = new boolean[1];
        double base = surfaceRadius(level, player, glass);
        int posture = Perception.posture(player);
        // Sprinting only counts while standing. A sprint flag in crouch or crawl posture keeps
        // that posture's gait.
        boolean sprint = posture == 0 && player.m_20142_();

        double gait = posture == 2 ? StealthConfig.CRAWL_GAIT.get()
                : posture == 1 ? StealthConfig.CROUCH_GAIT.get() : 1.0;

        // Burden Control shrinks the part of the radius above the medium surface, by up to half.
        double burden = GartelioStealth.attr(player, GartelioStealth.BURDEN_CONTROL);
        // Only surfaces louder than medium are reduced. For example, medium 8, surface 14 and
        // burden 1.0 give 8 + 6 * 0.5 = 11. Quieter surfaces are left unchanged.
        if (base > StealthConfig.MEDIUM_RADIUS.get()) {
            double medium = StealthConfig.MEDIUM_RADIUS.get();
            base = medium + (base - medium) * (1.0 - burden * 0.5);
        }

        double radius = StealthMath.footstepRadius(base, gait, glass[0], s.loadFraction,
                s.exhaustion, GartelioStealth.attr(player, GartelioStealth.FOOTSTEP_REDUCTION),
                burden);

        // Sprint scaling is applied last, on top of every other modifier.
        return sprint ? StealthMath.sprintRadius(
                radius, StealthConfig.SPRINT_GAIT.get()) : radius;
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event)
    {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        PlayerState s = PlayerState.of(player);
        s.refreshCache(player, now);

        Vec3 pos = player.m_20182_();
        boolean counts = Perception.eligible(player) && player.m_20096_() && !player.m_20159_()
                && !player.m_150110_().f_35935_;

        // Horizontal travel accumulates per tick; jumps of 2 blocks or more are not counted.
        if (s.lastTickPos != null && counts) {
            double moved = Math.hypot(pos.f_82479_ - s.lastTickPos.f_82479_, pos.f_82481_ - s.lastTickPos.f_82481_);
            // A move of 2 or more blocks in one tick adds nothing. lastTickPos still updates
            // below, so that distance is lost for good.
            if (moved < 2.0) s.stepDistance += moved;

            // At most one footstep per tick. The remainder carries over: 1.9 travelled emits one
            // step and keeps 0.3.
            if (s.stepDistance >= STRIDE) {
                s.stepDistance -= STRIDE;
                emit(player, pos, footstepRadius(level, player, s), "footstep");
            }
        }
        // Updated even when the tick does not count. This way, distance covered while not counting
        // is never added once it counts again.
        s.lastTickPos = pos;

        if ((player.f_19797_ % VOICE_TICKS) == 0) voice(player, pos);

        // Breathing: only a winded player gives themself away, and only while standing still.
        if (counts && s.exhaustion >= 4 && s.sampleSpeed < 0.01
                && now - s.lastBreath >= 80L)
        {
            // Breaths are at least 80 ticks apart. Exhaustion 5+ gives 4.0 and exhaustion 4 gives
            // 2.5. Burden 1.0 halves these to 2.0 and 1.25.
            s.lastBreath = now;
            double burden = GartelioStealth.attr(player, GartelioStealth.BURDEN_CONTROL);
            double radius = (s.exhaustion >= 5 ? 4.0 : 2.5) * (1.0 - burden * 0.5);
            emit(player, pos, radius, "breathing");
        }

        // Paced by level time, every 5 ticks. syncHud itself skips sending when nothing changed.
        if ((now % 5L) == 0L) syncHud(player, s, now);
    }

    /**
     * A spoken line reported through {@link VoiceLevels}, turned into a noise by its loudness.
     * The queued level is consumed even when voice noise is disabled or the player is not
     * eligible.
     */
    static void voice(ServerPlayer player, Vec3 pos)
    {
        // Taken before the checks below. A level queued while voice is off or the player is
        // ineligible is therefore discarded, not kept for later.
        VoiceLevels.Heard heard = VoiceLevels.take(player.m_20148_());
        if (heard == null) return;
        if (!StealthConfig.VOICE_ENABLED.get() || !Perception.eligible(player)) return;
        double radius = StealthMath.voiceRadius(heard.db(), heard.whisper(),
                StealthConfig.VOICE_QUIET_DB.get(), StealthConfig.VOICE_NORMAL_DB.get(),
                StealthConfig.VOICE_LOUD_DB.get(), StealthConfig.VOICE_LOW_RADIUS.get(),
                StealthConfig.VOICE_MEDIUM_RADIUS.get(), StealthConfig.VOICE_HIGH_RADIUS.get(),
                StealthConfig.VOICE_WHISPER_RADIUS.get());
        if (radius > 0.0) emit(player, pos, radius, "voice");
    }

    private static void syncHud(ServerPlayer player, PlayerState s, long now)
    {
        int shown = StealthMath.displayedClass(s.lastNoiseClass, now - s.lastNoiseTick,
                HUD_HOLD_TICKS, HUD_STEP_TICKS);
        // Both sent values start at -1, so the first call always sends.
        if (shown == s.sentNoise && s.threat == s.sentThreat) return;
        s.sentNoise = shown;
        s.sentThreat = s.threat;
        StealthNetwork.sendHud(player, shown, s.threat);
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Falls under 2 blocks make no noise.
        if (!Perception.eligible(player) || event.getDistance() < 2.0f) return;

        boolean[] glass = new boolean[1];
        double base = surfaceRadius(player.m_284548_(), player, glass);
        // Footstep reduction counts half on landings.
        double skill = GartelioStealth.attr(player, GartelioStealth.FOOTSTEP_REDUCTION) * 0.5;
        // The fall factor is 0.6 + 0.12 per block, capped at 2.5 (reached near 15.8 blocks). For
        // example, a 5-block fall gives 1.2. Footstep reduction of 1.0 halves the result.
        double radius = base * Math.min(2.5, 0.6 + 0.12 * event.getDistance()) * (1.0 - skill);
        emit(player, player.m_20182_(), radius, "landing");
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onBreak(BlockEvent.BreakEvent event)
    {
        // LOW priority lets earlier handlers cancel the break first. Cancelled breaks are silent.
        if (event.isCanceled()) return;
        if (!(event.getPlayer() instanceof ServerPlayer player) || !Perception.eligible(player)) return;

        BlockState state = event.getState();
        boolean glass = state.m_204336_(Tags.Blocks.GLASS) || state.m_204336_(Tags.Blocks.GLASS_PANES)
                || state.m_204336_(GartelioStealth.SURFACE_GLASS);
        double radius = glass ? StealthConfig.GLASS_BREAK_RADIUS.get() : StealthConfig.BREAK_RADIUS.get();
        emit(player, Vec3.m_82512_(event.getPos()), radius, glass ? "glass break" : "block break");
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onUse(PlayerInteractEvent.RightClickBlock event)
    {
        if (event.isCanceled()) return;
        if (!(event.getEntity() instanceof ServerPlayer player) || !Perception.eligible(player)) return;

        BlockState state = event.getLevel().m_8055_(event.getPos());
        double radius;
        // Blocks with the three tags take the door radius. Other blocks whose block entity is a
        // Container take the container radius. Everything else is silent.
        if (state.m_204336_(BlockTags.f_13103_) || state.m_204336_(BlockTags.f_13036_)
                || state.m_204336_(BlockTags.f_13055_))
            radius = StealthConfig.DOOR_RADIUS.get();
        else if (event.getLevel().m_7702_(event.getPos()) instanceof Container)
            radius = StealthConfig.CONTAINER_RADIUS.get();
        else return;

        // Crouching or crawling halves it.
        if (Perception.posture(player) != 0) radius *= 0.5;
        emit(player, Vec3.m_82512_(event.getPos()), radius, "door/container");
    }

    @SubscribeEvent
    public static void onPickup(EntityItemPickupEvent event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player) || !Perception.eligible(player)) return;

        PlayerState s = PlayerState.of(player);
        long now = player.m_284548_().m_46467_();
        // At most one pickup noise per second.
        if (now - s.lastPickupNoise < 20L) return;
        // Stamped only when a pickup noise is actually emitted.
        s.lastPickupNoise = now;

        // Crouch and crawl both halve the radius, the same as for doors and containers.
        double radius = StealthConfig.PICKUP_RADIUS.get() * (Perception.posture(player) != 0 ? 0.5 : 1.0);
        emit(player, player.m_20182_(), radius, "pickup");
    }
}
