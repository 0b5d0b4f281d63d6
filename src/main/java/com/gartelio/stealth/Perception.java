package com.gartelio.stealth;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Awareness and gaze. Owns one {@link Mind} per covered mob and drives each (mob, player) pair
 * through the {@link State} graph: UNAWARE, SUSPICIOUS, INVESTIGATING, ALERTED, PURSUING.
 *
 * Inputs are the periodic sight sample, noises (via {@link #hear}), hurt events and vanilla
 * target changes, which are denied unless the pair is already pursuing or the mob was just
 * hurt by that player. Investigation movement is done by the goals at the bottom.
 */
@Mod.EventBusSubscriber(modid = GartelioStealth.ID)
public final class Perception {
    public enum State { UNAWARE, SUSPICIOUS, INVESTIGATING, ALERTED, PURSUING }

    static final class Pair {
        final UUID id;
        State state = State.UNAWARE;
        boolean refused;     // pursuit was claimed but setTarget did not take
        /**
         * Half of Long.MIN_VALUE keeps now - lastSeen a large positive number instead of
         * overflowing, so a new pair never counts as seen within the memory window.
         */
        long lastSeen = Long.MIN_VALUE / 2;
        double suspicion;
        Vec3 lastKnown;
        long since;
        /** True once the mob has pursued this player since the last lead caused by them was set —
         *  a lead that finishes without that counts as a diversion (SneakXp). */
        boolean pursuedSinceLead;
        int noiseHits;
        long noiseWindow;
        String reason = "";

        Pair(UUID id) {
            this.id = id;
        }
    }

    /** Per-species senses: range, front and peripheral half-cones, rate and search tuning. */
    record Profile(boolean human, double range, double frontHalf, double periHalf, double rateMult,
                   double darkFloor, double alertMult, int memoryTicks, int searchTicks, int searchRadius) {}

    /**
     * Seconds become ticks at 20 per second, so 10 memory seconds become 200 ticks. Cone settings
     * are full widths, halved into angles off the look direction.
     */
    static Profile profile(Mob mob) {
        if (human(mob)) return new Profile(true, StealthConfig.HUMAN_SIGHT_RANGE.get(),
                StealthConfig.HUMAN_FRONT_CONE.get() / 2.0, StealthConfig.HUMAN_PERIPHERAL_CONE.get() / 2.0,
                StealthConfig.HUMAN_RATE_MULT.get(), StealthConfig.HUMAN_DARK_FLOOR.get(),
                StealthConfig.HUMAN_ALERT_VISION_MULT.get(), StealthConfig.HUMAN_MEMORY_SECONDS.get() * 20,
                StealthConfig.HUMAN_SEARCH_SECONDS.get() * 20, 8);
        return new Profile(false, StealthConfig.SIGHT_RANGE.get(),
                StealthConfig.FRONT_CONE.get() / 2.0, StealthConfig.PERIPHERAL_CONE.get() / 2.0,
                1.0, 0.2, StealthConfig.ALERT_VISION_MULT.get(),
                StealthConfig.MEMORY_SECONDS.get() * 20, StealthConfig.SEARCH_SECONDS.get() * 20, 5);
    }

    /** All of one mob's awareness: per-player states plus its current shared lead. */
    static final class Mind {
        final Map<UUID, Pair> pairs = new HashMap<>(2);
        // The lead point, shared across players.
        Vec3 lead;
        long leadUntil;
        double leadSpeed;
        int leadClass;
        UUID leadCause;
        boolean arrived;
        long searchUntil;
        Vec3 lookAt;
        long lookUntil;

        /** Integrations.headless probe cache — refreshed every 40 ticks, not every sample. */
        long headlessCheck = Long.MIN_VALUE / 2;
        boolean headless;

        Pair pair(UUID player) {
            return pairs.computeIfAbsent(player, Pair::new);
        }

        // A lead is live until leadUntil, and after arrival until the search ends.
        boolean hasLead(long now) {
            // After arrival the lead stays live until searchUntil, even once leadUntil has passed,
            // and until leadUntil if the search ends first.
            return lead != null && (now < leadUntil || (arrived && now < searchUntil));
        }

        void setLead(Vec3 pos, int ticks, double speed, int cls, UUID cause, long now) {
            lead = pos;
            leadUntil = now + ticks;
            leadSpeed = speed;
            leadClass = cls;
            leadCause = cause;
            arrived = false;
            // Resetting this flag lets leadFinished count a lead that ends without a chase as a
            // diversion.
            if (cause != null) pair(cause).pursuedSinceLead = false;
        }

        void clearLead() {
            lead = null;
            leadCause = null;
            arrived = false;
        }
    }

    private static final Map<Mob, Mind> MINDS = new WeakHashMap<>();
    private static final Map<Mob, Boolean> GOAL_ADDED = new WeakHashMap<>();

    private Perception() {}

    // ---------------- public api (queries + forcing transitions) ----------------

    static boolean covered(Entity e) {
        return e instanceof Mob && (e.m_6095_().m_204039_(GartelioStealth.INFECTED)
                || e.m_6095_().m_204039_(GartelioStealth.HUMAN));
    }

    static boolean human(Entity e) {
        return e.m_6095_().m_204039_(GartelioStealth.HUMAN);
    }

    /** Whether this mob should engage that player at all. */
    static boolean engaged(Mob mob, Player player) {
        return !human(mob) || StealthApi.hostility().test(mob, player);
    }

    /** Whether a player may be detected at all: dead, creative and spectator players are ignored. */
    static boolean eligible(Player player) {
        return player.m_6084_() && !player.m_7500_() && !player.m_5833_();
    }

    public static State state(Mob mob, Player player) {
        Mind m = MINDS.get(mob);
        Pair p = m == null ? null : m.pairs.get(player.m_20148_());
        return p == null ? State.UNAWARE : p.state;
    }

    public static double suspicion(Mob mob, Player player) {
        Mind m = MINDS.get(mob);
        Pair p = m == null ? null : m.pairs.get(player.m_20148_());
        return p == null ? 0.0 : p.suspicion;
    }

    /** Why the state last changed ("sight", "heard gunshot", ...) — debug/integration surface. */
    public static String reason(Mob mob, Player player) {
        Mind m = MINDS.get(mob);
        Pair p = m == null ? null : m.pairs.get(player.m_20148_());
        return p == null ? "" : p.reason;
    }

    /** The mob's current investigation point, if any. */
    public static Vec3 lead(Mob mob) {
        Mind m = MINDS.get(mob);
        return m == null || !m.hasLead(mob.m_9236_().m_46467_()) ? null : m.lead;
    }

    static boolean aware(Mob mob, Player player) {
        Mind m = MINDS.get(mob);
        Pair p = m == null ? null : m.pairs.get(player.m_20148_());
        if (p == null) return false;
        // Aware means SUSPICIOUS or above, or seen within the memory window even while UNAWARE.
        return p.state.ordinal() >= State.SUSPICIOUS.ordinal()
                || mob.m_9236_().m_46467_() - p.lastSeen <= profile(mob).memoryTicks();
    }

    /** Forced instant reveal: PURSUING now, no build-up, and any lead is dropped. */
    static void reveal(Mob mob, ServerPlayer player, String reason) {
        Mind m = mind(mob);
        Pair pair = m.pair(player.m_20148_());
        long now = mob.m_9236_().m_46467_();
        // reveal does not set the target itself. The PURSUING state is what lets the next vanilla
        // target change onto this player pass onChangeTarget.
        transition(mob, pair, State.PURSUING, reason, now);
        pair.refused = false;
        pair.lastSeen = now;
        pair.lastKnown = player.m_20182_();
        pair.pursuedSinceLead = true;
        m.clearLead();
    }

    /** Unaware means: no target, no live lead, nobody at INVESTIGATING or above, and no state or
     *  suspicion of 0.3+ toward this player. */
    static boolean unawareOf(Mob mob, Player player) {
        if (mob.m_5448_() != null) return false;
        Mind m = MINDS.get(mob);
        if (m == null) return true;
        if (m.hasLead(mob.m_9236_().m_46467_())) return false;
        for (var e : m.pairs.entrySet()) {
            Pair p = e.getValue();
            // Any pair at INVESTIGATING or above counts, whichever player it belongs to.
            if (p.state.ordinal() >= State.INVESTIGATING.ordinal()) return false;
            if (e.getKey().equals(player.m_20148_()) && (p.state != State.UNAWARE || p.suspicion >= 0.3)) return false;
        }
        return true;
    }

    /** 0 standing, 1 crouching, 2 prone (low pose out of water and not gliding). */
    static int posture(Player player) {
        boolean prone = player.m_20089_() == Pose.SWIMMING || player.m_20206_() < 1.0;
        // A low pose in water or while gliding falls through to the crouch check instead of
        // counting as prone.
        if (prone && !player.m_20069_() && !player.m_21255_()) return 2;
        return player.m_20089_() == Pose.CROUCHING || player.m_6144_() ? 1 : 0;
    }

    /**
     * Blind mobs: tagged NO_VISION, or reported by {@link Integrations#headless} (cached for 40
     * ticks). They get no sight checks.
     */
    static boolean headless(Mob mob, Mind m, long now) {
        if (mob.m_6095_().m_204039_(GartelioStealth.NO_VISION)) return true;
        if (now - m.headlessCheck >= 40) {
            m.headlessCheck = now;
            m.headless = Integrations.headless(mob);
        }
        return m.headless;
    }

    private static Mind mind(Mob mob) {
        return MINDS.computeIfAbsent(mob, k -> new Mind());
    }

    // ---------------- state machine ----------------

    /**
     * Vanilla target changes onto eligible players are denied unless the pair is already
     * PURSUING or the mob was hurt by that player within the last 200 ticks.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Events already cancelled elsewhere are left alone, and only MOB_TARGET changes are
        // filtered.
        if (event.isCanceled() || event.getTargetType() != LivingChangeTargetEvent.LivingTargetType.MOB_TARGET) return;
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_) return;
        if (!(event.getNewTarget() instanceof ServerPlayer player)) return;
        if (!StealthConfig.ENABLED.get() || !covered(mob) || !eligible(player)
                || !engaged(mob, player)) return;
        long now = mob.m_9236_().m_46467_();
        Mind m = mind(mob);
        // Blind mobs are left to vanilla targeting.
        if (headless(mob, m, now)) return;
        // Already chasing this player: allowed.
        Pair pair = m.pairs.get(player.m_20148_());
        if (pair != null && pair.state == State.PURSUING) return;
        // Recently hurt by this player: trusted, pursue without sight.
        if (mob.m_21188_() == player && mob.f_19797_ - mob.m_21213_() < 200) {
            transition(mob, m.pair(player.m_20148_()), State.PURSUING, "hurt", now);
            return;
        }
        event.setCanceled(true);
        // The stack walk runs only after a denial, keeping its cost off allowed changes.
        if (calledFromZombieAwareness()) {
            zombieAwarenessDenials++;
            // Without a lead of our own, stop the path ZombieAwareness may have started.
            if (!m.hasLead(now)) mob.m_21573_().m_26573_();
        }
    }

    /** Count of target changes denied while called from ZombieAwareness. */
    static int zombieAwarenessDenials;
    private static final StackWalker STACK = StackWalker.getInstance();

    /** Whether one of the nearest 40 stack frames belongs to ZombieAwareness. */
    private static boolean calledFromZombieAwareness() {
        // The class-name prefix match needs no compile-time link to that mod. The 40-frame limit
        // bounds the walk.
        return STACK.walk(frames -> frames.limit(40)
                .anyMatch(f -> f.getClassName().startsWith("com.corosus.zombieawareness.")));
    }

    /**
     * With receiveCanceled, a hit that another handler cancelled still reveals or pursues.
     */
    @SubscribeEvent(receiveCanceled = true)
    public static void onHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || !covered(mob) || !StealthConfig.ENABLED.get()) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player) || !eligible(player))
            return;
        // Humans are revealed directly; infected go through pursue, which also sets the target.
        if (human(mob)) {
            reveal(mob, player, "hurt");
            return;
        }
        Mind m = mind(mob);
        Pair pair = m.pair(player.m_20148_());
        pursue(mob, m, pair, player, "hurt", mob.m_9236_().m_46467_());
    }

    /** Samples each player every SAMPLE_TICKS ticks. */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        if (!StealthConfig.ENABLED.get()) return;
        long now = level.m_46467_();
        int interval = StealthConfig.SAMPLE_TICKS.get();
        for (ServerPlayer player : level.m_6907_()) {
            // Stagger by entity id so players aren't all sampled on the same tick.
            if ((now + player.m_19879_()) % interval != 0) continue;
            long t0 = System.nanoTime();
            samplePlayer(level, player, now, interval);
            StealthCommands.addPerf(System.nanoTime() - t0);
        }
    }

    private static void samplePlayer(ServerLevel level, ServerPlayer player, long now, int interval) {
        PlayerState ps = PlayerState.of(player);
        // Horizontal movement since the last sample.
        Vec3 pos = player.m_20182_();
        // Requiring now to exceed lastSampleTick avoids dividing by zero when a player is sampled
        // twice in one tick. Speed is in blocks per tick: 2 blocks over 10 ticks gives 0.2.
        if (ps.lastSamplePos != null && now > ps.lastSampleTick) {
            double moved = Math.hypot(pos.f_82479_ - ps.lastSamplePos.f_82479_,
                    pos.f_82481_ - ps.lastSamplePos.f_82481_);
            // A jump of more than 8 blocks records zero movement and zero speed.
            if (moved > 8.0) moved = 0.0; // teleports aren't movement
            ps.sampleMoved = moved;
            ps.sampleSpeed = moved / (now - ps.lastSampleTick);
        }
        // The position is stored even for ineligible players, so speed is measured from a recent
        // point once they become eligible.
        ps.lastSamplePos = pos;
        ps.lastSampleTick = now;
        if (!eligible(player)) {
            ps.threat = 0;
            return;
        }
        // The box uses the larger of the two sight ranges, with half of it vertically. Each mob's
        // own range is applied later in evaluate.
        double range = Math.max(StealthConfig.SIGHT_RANGE.get(), StealthConfig.HUMAN_SIGHT_RANGE.get());
        List<Mob> mobs = level.m_6443_(Mob.class,
                player.m_20191_().m_82377_(range, range / 2, range),
                e -> e.m_6084_() && covered(e) && engaged(e, player));
        if (mobs.size() > StealthConfig.MAX_MOBS_PER_PLAYER.get()) {
            // Beyond the cap the nearest win.
            mobs = new ArrayList<>(mobs);
            mobs.sort(Comparator.comparingDouble(e -> e.m_20280_(player)));
            mobs = mobs.subList(0, StealthConfig.MAX_MOBS_PER_PLAYER.get());
        }
        // Worst threat any mob raises: 2 pursuing, 1 investigating or chasing a lead this player caused.
        int threat = 0;
        double nearestDist = Double.MAX_VALUE;
        ps.debugLine = "";
        // A 10-tick interval gives dt 0.5 seconds.
        double dt = interval / 20.0;
        for (Mob mob : mobs) {
            Mind m = mind(mob);
            Pair pair = m.pair(player.m_20148_());
            double rate = evaluate(level, mob, m, pair, player, ps, dt, now);
            double dist = mob.m_20270_(player);
            SneakXp.observe(player, ps, mob, pair, dist, posture(player), now);
            if (pair.state == State.PURSUING) threat = 2;
            else if (threat < 1 && (pair.state.ordinal() >= State.INVESTIGATING.ordinal()
                    || player.m_20148_().equals(m.leadCause) && m.hasLead(now))) threat = 1;
            // Debug output shows the nearest mob's numbers, and none when no mob is in range.
            if (ps.debug && dist < nearestDist) {
                nearestDist = dist;
                ps.debugLine = String.format("%s %s susp=%.2f rate=%.2f d=%.1f %s",
                        mob.m_6095_().m_147048_(), pair.state, pair.suspicion, rate, dist, pair.reason);
            }
        }
        ps.threat = threat;
        SneakXp.sweep(ps, now);
        if (ps.debug) StealthCommands.showDebug(player, ps);
    }

    /** Returns this pair's detection rate for the sample. */
    static double evaluate(ServerLevel level, Mob mob, Mind m, Pair pair, ServerPlayer player,
                           PlayerState ps, double dt, long now) {
        Profile pr = profile(mob);
        // Lead upkeep first: a lead that ran out is finished and cleared.
        if (m.lead != null && !m.hasLead(now)) leadFinished(mob, m);

        // Already targeting this player: refresh memory while it can see them.
        LivingEntity target = mob.m_5448_();
        // The state is set directly rather than through transition, so since, reason and API
        // events stay unchanged while the mob keeps its target.
        if (target == player) {
            pair.state = State.PURSUING;
            pair.refused = false;
            if (mob.m_21574_().m_148306_(player)) {
                pair.lastKnown = player.m_20182_();
                pair.lastSeen = now;
            }
            return 0;
        }
        boolean refused = pair.state == State.PURSUING && pair.refused;
        // A non-refused pursuit whose target is no longer this player has lost it. Suspicion rises
        // to at least 0.6 either way. A class 3 lead is placed only when the mob has no target at
        // all.
        if (pair.state == State.PURSUING && !refused) {
            // Held this target and lost it — search the last known position.
            transition(mob, pair, State.ALERTED, "lost target", now);
            pair.suspicion = Math.max(pair.suspicion, 0.6);
            if (target == null) m.setLead(pair.lastKnown != null ? pair.lastKnown : player.m_20182_(),
                    pr.memoryTicks(), 1.1, 3, player.m_20148_(), now);
        }

        // A mob holding any other target does not evaluate this player.
        if (target != null) return 0;
        // Blind mobs get no eyes and no contact check; their alert state only winds down.
        if (headless(mob, m, now)) {
            decay(mob, m, pair, pr, dt, now);
            return 0;
        }

        // ---- the eyes ----
        Vec3 eye = mob.m_146892_();
        double dx = player.m_20185_() - mob.m_20185_();
        double dz = player.m_20189_() - mob.m_20189_();
        // Contact: horizontally within reach and roughly level.
        if (!refused && Math.hypot(dx, dz) < StealthConfig.CONTACT_DISTANCE.get() + mob.m_20205_() / 2.0F
                && Math.abs(player.m_20186_() - mob.m_20186_()) < 1.5) {
            pursue(mob, m, pair, player, "contact", now);
            return 0;
        }
        Vec3 toPlayer = player.m_146892_().m_82546_(eye);
        double dist = toPlayer.m_82553_();
        // The dot product is clamped to [-1, 1] because rounding can push it just past that range,
        // and acos would then return NaN. Below 1e-3 the direction cannot be normalised, so the
        // angle is taken as 0.
        double angle = dist < 1e-3 ? 0.0
                : Math.toDegrees(Math.acos(Mth.m_14008_(
                        mob.m_20252_(1.0F).m_82526_(toPlayer.m_82490_(1.0 / dist)), -1.0, 1.0)));
        double rate = 0.0;
        // Hard gates: nothing is seen beyond the range or outside the peripheral cone.
        if (dist < pr.range() && angle <= pr.periHalf()) {
            int posture = posture(player);
            double exposure = exposure(level, mob, eye, player, posture);
            if (exposure > 0) {
                // Light is sampled at the player's eye position.
                BlockPos head = BlockPos.m_274446_(player.m_146892_());
                boolean lit = player.m_6060_() || player.m_142038_()
                        || player.m_21205_().m_204117_(GartelioStealth.LIGHT_SOURCES)
                        || player.m_21206_().m_204117_(GartelioStealth.LIGHT_SOURCES);
                double light = level.m_46803_(head);
                // Any live lead, even one caused by another player, sharpens sight by alertMult.
                boolean alerted = pair.state.ordinal() >= State.INVESTIGATING.ordinal()
                        || m.hasLead(now);
                rate = StealthMath.visualRate(
                        StealthConfig.DETECTION_RATE.get() * pr.rateMult(), dist, pr.range(),
                        angle, pr.frontHalf(), pr.periHalf(), exposure, light, lit,
                        pr.darkFloor(), posture, ps.sampleSpeed,
                        GartelioStealth.attr(player, GartelioStealth.VISUAL_STEALTH),
                        alerted ? pr.alertMult() : 1.0);
            }
        }

        // ---- refused pursuit (setTarget did not take) ----
        if (refused) {
            // Keep memory fresh while seen; once out of sight past the memory window, forget.
            if (rate > 0) {
                pair.lastSeen = now;
                pair.lastKnown = player.m_20182_();
            } else if (now - pair.lastSeen > pr.memoryTicks()) {
                transition(mob, pair, State.UNAWARE, "lost sight", now);
                pair.refused = false;
                pair.suspicion = 0;
            }
            return rate;
        }

        // ---- not seen: wind down ----
        if (rate <= 0) { decay(mob, m, pair, pr, dt, now); return 0; }

        // ---- rate-driven climb ----
        pair.suspicion = Math.min(1.0, pair.suspicion + rate * dt);
        pair.lastKnown = player.m_20182_();
        pair.lastSeen = now;
        // These thresholds only raise the state: 1.0 pursues, 0.6 investigates and 0.3 makes the
        // pair suspicious. A pair already ALERTED stays there however suspicion moves.
        if (pair.suspicion >= 1.0) {
            pursue(mob, m, pair, player, "sight", now);
        } else if (pair.suspicion >= 0.6 && pair.state.ordinal() < State.INVESTIGATING.ordinal()) {
            transition(mob, pair, State.INVESTIGATING, "glimpse", now);
            // The glimpse lead is class 1, so any noise of class 1 or higher replaces it.
            m.setLead(player.m_20182_(), StealthConfig.INVESTIGATE_SECONDS.get() * 20, pr.human() ? 0.8 : 0.9, 1, player.m_20148_(), now);
        } else if (pair.suspicion >= 0.3 && pair.state == State.UNAWARE) {
            transition(mob, pair, State.SUSPICIOUS, "glimpse", now);
        }
        // Every sample that sees a SUSPICIOUS player refreshes the glance, so it lasts 40 ticks
        // past the latest sighting.
        if (pair.state == State.SUSPICIOUS) {
            // Glance toward the player for 40 ticks.
            m.lookAt = player.m_146892_();
            m.lookUntil = now + 40;
        }
        return rate;
    }

    private static void decay(Mob mob, Mind m, Pair pair, Profile pr, double dt, long now) {
        // Pairs at ALERTED and above decay at half rate. SUSPICION_DECAY 0.2 with dt 0.5 removes
        // 0.1 per sample, or 0.05 when alerted. PURSUING never reaches this point, because
        // evaluate first turns it into ALERTED or returns.
        double rate = StealthConfig.SUSPICION_DECAY.get() * (pair.state.ordinal() >= State.ALERTED.ordinal() ? 0.5 : 1.0);
        pair.suspicion = Math.max(0, pair.suspicion - rate * dt);
        // States step down only while no lead is live.
        boolean lead = m.hasLead(now);
        switch (pair.state) {
            case ALERTED -> {
                // Every same-state transition refreshes since, so repeated high noise keeps
                // ALERTED from stepping down.
                if (!lead && now - pair.since > pr.memoryTicks()) transition(mob, pair, State.INVESTIGATING, "no clues", now);
            }
            case INVESTIGATING -> { if (!lead && pair.suspicion < 0.6) transition(mob, pair, State.SUSPICIOUS, "search over", now); }
            // Exits sit below the entry thresholds. SUSPICIOUS is entered at 0.3 but left only
            // below 0.15, so small swings around 0.3 do not toggle the state.
            case SUSPICIOUS -> { if (pair.suspicion < 0.15 && !lead) transition(mob, pair, State.UNAWARE, "calm", now); }
            default -> {}
        }
    }

    /**
     * The visual gate: fraction of three rays from the mob's eye that reach the player
     * unblocked. Standing or crouching aims at eye, 60% and 25% height; prone at 85%, 50% and
     * just above the feet.
     */
    static double exposure(ServerLevel level, Mob mob, Vec3 eye, Player player, int posture) {
        double y = player.m_20186_();
        double h = player.m_20206_();
        double[] heights = posture == 2
                ? new double[]{h * 0.85, h * 0.5, 0.10}
                : new double[]{player.m_20192_(), h * 0.6, h * 0.25};
        int visible = 0;
        for (double off : heights) {
            Vec3 to = new Vec3(player.m_20185_(), y + off, player.m_20189_());
            BlockHitResult hit = level.m_45547_(new SightClip(eye, to, mob));
            if (hit.m_6662_() == HitResult.Type.MISS) visible++;
        }
        // The result is 0, 1/3, 2/3 or 1. When all three rays are blocked, evaluate computes no
        // rate.
        return (double) visible / heights.length;
    }

    /** Sight clip: blocks tagged SEE_THROUGH contribute no collision shape, so they are seen
     *  through like air. */
    static final class SightClip extends ClipContext {
        SightClip(Vec3 from, Vec3 to, Entity entity) {
            // Fluid.NONE means fluids never block these rays.
            super(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity);
        }

        @Override
        public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
            return state.m_204336_(GartelioStealth.SEE_THROUGH) ? Shapes.m_83040_()
                    : super.m_45694_(state, level, pos);
        }
    }

    // ---------------- noise (fed by Noise) ----------------

    /**
     * Sets a shared lead (only a noise class at least as high as the current lead's moves it)
     * and raises the source's state. High noise goes straight to ALERTED; repeated medium noise
     * within 200 ticks builds to ALERTED.
     */
    static void hear(Mob mob, Noise.Event e, long now) {
        if (mob.m_5448_() != null) return; // already engaged
        Mind m = mind(mob);
        int cls = e.cls();
        boolean human = human(mob);
        // Because the test is >=, a noise of the same class replaces the lead, moving it and
        // restarting its timer. A quieter noise is ignored while a lead is live.
        if (!m.hasLead(now) || cls >= m.leadClass) {
            // Louder noises are investigated faster; humans approach low noises slowest.
            double speed = cls == 1 ? (human ? 0.7 : 0.9) : cls == 2 ? 1.05 : 1.2;
            // Humans approach gunshots from the side; everything else is investigated where it happened.
            Vec3 pos = human && "gunshot".equals(e.kind()) ? flank(mob, e.pos()) : e.pos();
            UUID cause = e.source() == null ? null : e.source().m_20148_();
            m.setLead(pos, StealthConfig.INVESTIGATE_SECONDS.get() * 20, speed, cls, cause, now);
        }
        if (e.source() == null) return;
        Pair pair = m.pair(e.source().m_20148_());
        // Pursuit is never downgraded by noise.
        if (pair.state == State.PURSUING) return;
        pair.lastKnown = e.pos();
        if (cls >= 3) {
            transition(mob, pair, State.ALERTED, "heard " + e.kind() + " (high)", now);
        } else if (cls == 2) {
            // The window opens at the first medium noise and lasts 200 ticks. Hits at 0, 100 and
            // 150 reach ALERTED. With hits at 0, 100 and 250, the window resets at 250 and the
            // count starts again at one.
            if (now - pair.noiseWindow > 200) { pair.noiseWindow = now; pair.noiseHits = 0; }
            // Capped at 0.95, below the 1.0 pursuit threshold, so medium noise alone never starts
            // a pursuit.
            pair.suspicion = Math.min(0.95, pair.suspicion + 0.15);
            if (++pair.noiseHits >= 3) {
                transition(mob, pair, State.ALERTED, "repeated noise", now);
            } else if (pair.state.ordinal() < State.INVESTIGATING.ordinal()) {
                transition(mob, pair, State.INVESTIGATING, "heard " + e.kind(), now);
            }
        } else {
            // Low noise: raise to INVESTIGATING, or just refresh the state clock.
            if (pair.state.ordinal() < State.INVESTIGATING.ordinal()) transition(mob, pair, State.INVESTIGATING, "heard " + e.kind() + " (low)", now);
            else pair.since = now;
        }
    }

    /** A point 5 blocks to a random side of the origin, pulled 2 blocks back toward the mob. */
    static Vec3 flank(Mob mob, Vec3 origin) {
        Vec3 to = origin.m_82546_(mob.m_20182_()).m_82542_(1, 0, 1);
        // A lead within 0.01 blocks horizontally has no direction to normalise, so the origin is
        // used as is.
        if (to.m_82556_() < 1e-4) return origin;
        Vec3 side = new Vec3(-to.f_82481_, 0, to.f_82479_).m_82541_()
                .m_82490_(mob.m_217043_().m_188499_() ? 5.0 : -5.0);
        // With the origin 10 blocks east of the mob, side is 5 blocks along z either way, and the
        // result is origin + (-2, 0, ±5).
        return origin.m_82549_(side).m_82546_(to.m_82541_().m_82490_(2.0));
    }

    // ---------------- transitions ----------------

    /**
     * Moves the pair to PURSUING, records the player's position, drops the lead and sets the
     * mob's target; {@code refused} records whether the target did not take.
     */
    static void pursue(Mob mob, Mind m, Pair pair, ServerPlayer player, String reason, long now) {
        // transition runs before setTarget so the pair is already PURSUING when the target change
        // event fires, and onChangeTarget lets it through. In the other order onChangeTarget would
        // deny the change unless the mob was recently hurt by this player.
        transition(mob, pair, State.PURSUING, reason, now);
        pair.pursuedSinceLead = true;
        pair.lastKnown = player.m_20182_();
        pair.lastSeen = now;
        m.clearLead();
        if (mob.m_5448_() != player) mob.m_6710_(player);
        pair.refused = mob.m_5448_() != player;
    }

    private static void transition(Mob mob, Pair pair, State next, String reason, long now) {
        // A transition into the current state only restarts the clock. Reason, logging, API events
        // and callouts are skipped.
        if (pair.state == next) {
            pair.since = now;
            return;
        }
        State from = pair.state;
        if (StealthConfig.DEBUG_LOG.get())
            GartelioStealth.LOG.info("[lazarusstealth] {} {} -> {} ({})", mob.m_6095_().m_147048_(), from, next, reason);
        pair.state = next;
        pair.since = now;
        pair.reason = reason;
        // Only human mobs fire API events and call out to allies.
        if (!human(mob) || !(mob.m_9236_().m_46003_(pair.id) instanceof ServerPlayer player)) return;
        StealthApi.fire(mob, player, from, next, reason);
        // Callouts fire only on a rise into ALERTED or PURSUING, and never for a reason starting
        // with "callout". An ally alerted by a callout therefore does not call out in turn, and
        // the chain stops after one hop.
        if (next.ordinal() > from.ordinal() && next.ordinal() >= State.ALERTED.ordinal()
                && !reason.startsWith("callout")) {
            callout(mob, player, pair.lastKnown != null ? pair.lastKnown : player.m_20182_(), now);
        }
    }

    /**
     * A human mob just rose to ALERTED or above — alert untargeted human allies within the
     * callout radius and send them to the given position.
     */
    private static void callout(Mob mob, ServerPlayer player, Vec3 where, long now) {
        double r = StealthConfig.HUMAN_CALLOUT_RADIUS.get();
        // A radius of zero or less disables callouts.
        if (r <= 0) return;
        List<Mob> allies = mob.m_9236_().m_6443_(Mob.class, mob.m_20191_().m_82400_(r),
                e -> e != mob && e.m_6084_() && human(e) && e.m_5448_() == null
                        && StealthApi.allies().test(mob, e) && engaged(e, player));
        for (Mob ally : allies) {
            Mind am = mind(ally);
            Pair ap = am.pair(player.m_20148_());
            // Allies already at ALERTED or above keep their state and lead.
            if (ap.state.ordinal() >= State.ALERTED.ordinal()) continue;
            ap.lastKnown = where;
            // The "callout" reason keeps this ally's transition from calling out again.
            transition(ally, ap, State.ALERTED, "callout", now);
            am.setLead(where, profile(ally).memoryTicks(), 1.1, 3, player.m_20148_(), now);
        }
    }

    /**
     * Clears a finished lead. If the player who caused it was not pursued since, is still
     * eligible and within 20 blocks, that counts as a diversion for SneakXp.
     */
    private static void leadFinished(Mob mob, Mind m) {
        UUID cause = m.leadCause;
        // cause is read first because clearLead nulls it.
        m.clearLead();
        if (cause == null || !(mob.m_9236_() instanceof ServerLevel level)) return;
        Pair pair = m.pairs.get(cause);
        // A diversion requires the cause to resolve to a ServerPlayer, to be unpursued since the
        // lead, within 20 blocks, and eligible.
        if (level.m_46003_(cause) instanceof ServerPlayer player && pair != null
                && !pair.pursuedSinceLead && mob.m_20270_(player) < 20 && eligible(player))
            SneakXp.diverted(player, mob);
    }

    // ---------------- wiring ----------------

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof Mob mob) || !covered(mob)) return;
        // put returns the previous value, so only the first join of a given mob object adds goals.
        // onLeave does not clear GOAL_ADDED, so a mob object that joins again does not stack
        // duplicate goals.
        if (GOAL_ADDED.put(mob, Boolean.TRUE) != null) return; // goals already added on an earlier join
        if (human(mob)) {
            // Humans get only InvestigateGoal, at priority 1; infected get both goals at 0.
            mob.f_21345_.m_25352_(1, new InvestigateGoal(mob));
            return;
        }
        // Infected get both goals at priority 0.
        mob.f_21345_.m_25352_(0, new InvestigateGoal(mob));
        mob.f_21345_.m_25352_(0, new IdleGazeGoal(mob));
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        // Leaving a level drops the mob's whole mind; its goals stay registered.
        if (event.getEntity() instanceof Mob mob) MINDS.remove(mob);
    }

    /** Mobs from spawners, eggs, dispensers and buckets (and commands, unless allowed) are
     *  marked as farmed for SneakXp. */
    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!covered(event.getEntity())) return;
        switch (event.getSpawnType()) {
            case SPAWNER, SPAWN_EGG, DISPENSER, BUCKET -> SneakXp.markFarm(event.getEntity());
            case COMMAND -> {
                if (!StealthConfig.XP_FROM_COMMAND_SPAWNS.get()) SneakXp.markFarm(event.getEntity());
            }
            default -> {}
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        forgetPlayer(event.getEntity().m_20148_());
        if (event.getEntity() instanceof ServerPlayer sp) PlayerState.forget(sp);
    }

    /** Mobs forget a player who changes dimension. */
    @SubscribeEvent
    public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        forgetPlayer(event.getEntity().m_20148_());
    }

    private static void forgetPlayer(UUID id) {
        // Every mind is scanned, in all levels.
        for (Mind m : MINDS.values()) m.pairs.remove(id);
    }

    // ---------------- investigation goals ----------------

    /** Paths toward the lead while looking at it, then searches around it; otherwise holds a glance. */
    static final class InvestigateGoal extends Goal {
        private final Mob mob;
        private long nextRepath;
        private Vec3 searchPoint;
        private int failedPaths;

        InvestigateGoal(Mob mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        private Mind active() {
            if (!StealthConfig.ENABLED.get() || mob.m_5448_() != null) return null;
            Mind m = MINDS.get(mob);
            long now = mob.m_9236_().m_46467_();
            // Active with a live lead or a pending glance.
            return m == null || !(m.hasLead(now) || m.lookAt != null && now < m.lookUntil) ? null : m;
        }

        @Override public boolean m_8036_() { return active() != null; }
        @Override public boolean m_8045_() { return active() != null; }
        @Override public boolean m_183429_() { return true; }

        @Override public void m_8056_() { nextRepath = 0; searchPoint = null; failedPaths = 0; }

        @Override
        public void m_8037_() {
            Mind m = MINDS.get(mob);
            if (m == null) return;
            long now = mob.m_9236_().m_46467_();
            if (!m.hasLead(now)) {
                // Finishing an expired lead here counts the diversion even when no sample has run
                // since expiry.
                if (m.lead != null) leadFinished(mob, m);
                // The glance stops movement and only turns the head until lookUntil.
                if (m.lookAt != null && now < m.lookUntil) {
                    mob.m_21573_().m_26573_();
                    mob.m_21563_().m_24946_(m.lookAt.f_82479_, m.lookAt.f_82480_, m.lookAt.f_82481_);
                }
                return;
            }
            Profile pr = profile(mob);
            // Arrival means being closer than 2 blocks to the lead (4.0 squared), in three
            // dimensions.
            if (!m.arrived && mob.m_20182_().m_82557_(m.lead) < 4.0) {
                m.arrived = true;
                m.searchUntil = now + pr.searchTicks();
                searchPoint = null;
            }
            if (m.arrived) {
                // Search wander: a random point within the search radius, re-rolled every 40-79 ticks.
                if (now >= nextRepath && (searchPoint == null || mob.m_21573_().m_26571_())) {
                    RandomSource r = mob.m_217043_();
                    int rad = pr.searchRadius();
                    // Offsets are whole numbers from -rad to rad on x and z: -8 to 8 for humans
                    // and -5 to 5 for infected. y stays the lead's.
                    searchPoint = m.lead.m_82520_(
                            r.m_188503_(2 * rad + 1) - rad, 0.0,
                            r.m_188503_(2 * rad + 1) - rad);
                    mob.m_21573_().m_26519_(searchPoint.f_82479_, searchPoint.f_82480_,
                            searchPoint.f_82481_, 0.7);
                    nextRepath = now + 40 + r.m_188503_(40);
                }
            } else {
                if (now >= nextRepath) {
                    // A path is requested at most once every 20 ticks.
                    nextRepath = now + 20;
                    // Repath when idle or heading elsewhere; after 3 failed paths the search
                    // simply begins here.
                    BlockPos end = mob.m_21573_().m_26567_();
                    if ((mob.m_21573_().m_26571_() || end == null || end.m_203193_(m.lead) > 36.0)
                            && !mob.m_21573_().m_26519_(m.lead.f_82479_, m.lead.f_82480_, m.lead.f_82481_, m.leadSpeed)) {
                        // failedPaths counts only path requests that return false, and it resets
                        // only when the goal starts. After three, the search begins where the mob
                        // stands.
                        if (++failedPaths >= 3) { m.arrived = true; m.searchUntil = now + pr.searchTicks(); }
                    }
                }
                mob.m_21563_().m_24946_(m.lead.f_82479_, m.lead.f_82480_ + 1.0, m.lead.f_82481_);
            }
        }
    }

    /**
     * Idle scan for infected: with no target, no lead and no pending glance, look around at a
     * random offset from the body's facing, re-rolled every 60-119 ticks.
     */
    static final class IdleGazeGoal extends Goal {
        private final Mob mob;
        private long nextGlance;
        private float offset;

        IdleGazeGoal(Mob mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            if (!StealthConfig.ENABLED.get() || mob.m_5448_() != null) return false;
            Mind m = MINDS.get(mob);
            long now = mob.m_9236_().m_46467_();
            return m == null || (!m.hasLead(now) && (m.lookAt == null || now >= m.lookUntil));
        }

        /**
         * The goal keeps running only while its start conditions hold, so any lead, glance or
         * target ends it.
         */
        @Override public boolean m_8045_() { return m_8036_(); }

        @Override
        public void m_8056_() {
            offset = 0;
            // The first glance comes 60 to 119 ticks after start. Until then the offset is 0.
            nextGlance = mob.m_9236_().m_46467_() + 60 + mob.m_217043_().m_188503_(60);
        }

        @Override
        public void m_8037_() {
            long now = mob.m_9236_().m_46467_();
            if (now >= nextGlance) {
                nextGlance = now + 60 + mob.m_217043_().m_188503_(60);
                // The offset lies in [-60, 60) degrees.
                offset = (mob.m_217043_().m_188501_() - 0.5f) * 120.0f;
            }
            // At 0 degrees the point is 4 blocks toward +z, and at 90 degrees it is 4 blocks
            // toward -x.
            double rad = Math.toRadians(mob.f_20883_ + offset);
            mob.m_21563_().m_24946_(mob.m_20185_() - Math.sin(rad) * 4.0,
                    mob.m_20188_(), mob.m_20189_() + Math.cos(rad) * 4.0);
        }
    }
}
