/*
 * Reaches optional mods only through reflection, so the mod runs with any subset of them
 * installed. The Method, Field and Capability handles are static and resolved when the class
 * initializes, each only if its mod is loaded. A null handle makes the wrapper return a neutral
 * value: 0, false, NaN or nothing. Lookup and call failures funnel into warn, which logs once per
 * mod id through the WARNED set. XP works differently, by dispatching a PuffishSkills command, and
 * report summarizes which handles resolved.
 */
package com.gartelio.stealth;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

/**
 * Every optional-dependency touchpoint, behind reflection.
 *
 * Lookups are resolved once at class load, against the loaded mod set; any failure leaves a
 * neutral value and logs a single warning per mod.
 */
final class Integrations {

    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Shared by warn and grantXp. A key is added on its first warning, so later failures under the
     * same key stay silent.
     */
    private static final Set<String> WARNED = new HashSet<>();

    private Integrations() {}

    // ─── GartelioMoodles ─────────────────────────────────────────────────────────────────────
    private static final Method MOODLES_EXHAUSTION =
            method("lazarusmoodles", "com.gartelio.moodles.GartelioMoodlesApi",
                    "exhaustionLevel", ServerPlayer.class);

    /** Exhaustion moodle level, or 0 when Moodles is absent or has no reading for this player. */
    static int exhaustion(ServerPlayer player) {
        Object level = invoke("lazarusmoodles", MOODLES_EXHAUSTION, null, player);
        // Any result that is not an Integer, including null from a missing handle or a failed
        // call, reads as level 0.
        return level instanceof Integer i ? i : 0;
    }

    // ─── Encumbered ─────────────────────────────────────────────────────────────────────────
    // Load is actual weight over allowed weight.
    private static final Method ENCUMBER_WEIGHT =
            method("encumber", "net.khofo.encumber.events.WeightEvent",
                    "calculateWeight", Player.class);
    /**
     * The capacity lookup takes an extra int argument, which loadFraction always passes as 1.
     */
    private static final Method ENCUMBER_CAPACITY =
            method("encumber", "net.khofo.encumber.events.WeightEvent",
                    "getWeightWithBoostItem", Player.class, int.class);

    /** Encumber load fraction (1.0 = at allowed weight), or 0 when Encumbered is absent. */
    static double loadFraction(ServerPlayer player) {
        Object weight = invoke("encumber", ENCUMBER_WEIGHT, null, player);
        Object capacity = invoke("encumber", ENCUMBER_CAPACITY, null, player, 1);
        // Both values must be Doubles and the capacity positive, which also rules out division by
        // zero. For example, weight 30 over capacity 40 gives 0.75.
        if (!(weight instanceof Double w) || !(capacity instanceof Double c) || c <= 0) return 0;
        return w / c;
    }

    // ─── DualHitboxZombies ──────────────────────────────────────────────────────────────────
    private static final Method DHZ_HEADLESS =
            method("dualhitboxzombies", "com.example.dualhitboxzombies.util.ZombieVariantHelper",
                    "hasMissingHead", Zombie.class);
    private static final Method DHZ_HEAD_DAMAGE =
            method("dualhitboxzombies", "com.example.dualhitboxzombies.event.ZombieCombatEvents",
                    "applyHeadDamage", Zombie.class, DamageSource.class, float.class);

    /** True for a zombie whose head is already gone. Always false when the mod is absent. */
    static boolean headless(Mob mob) {
        if (!(mob instanceof Zombie zombie)) return false;
        // Comparing against Boolean.TRUE turns a null from an absent mod or a failed call into
        // false.
        return Boolean.TRUE.equals(invoke("dualhitboxzombies", DHZ_HEADLESS, null, zombie));
    }

    /**
     * Route a finisher through the zombie head-damage pass. False when the mob is not a zombie,
     * the mod is absent, or the pass did not report success.
     */
    static boolean dhzHeadDamage(Mob mob, DamageSource source, float amount) {
        if (!(mob instanceof Zombie zombie)) return false;
        return Boolean.TRUE.equals(
                invoke("dualhitboxzombies", DHZ_HEAD_DAMAGE, null, zombie, source, amount));
    }

    // ─── PeakStamina ────────────────────────────────────────────────────────────────────────
    private static final Capability<?> STAMINA_CAP = staminaCap();
    private static final Field STAMINA_FIELD =
            field(
                    "peakstamina",
                    "com.peakstamina.capabilities.StaminaCapability",
                    "stamina");

    /** Current stamina, or NaN when PeakStamina is absent / its fields changed shape. */
    static double stamina(ServerPlayer player) {
        Object cap = staminaInstance(player);
        if (cap == null) return Double.NaN;
        try {
            // The field is read as a float and widened to double.
            return STAMINA_FIELD.getFloat(cap);
        } catch (ReflectiveOperationException | RuntimeException e) {
            warn("peakstamina", e);
            return Double.NaN;
        }
    }

    /** Spend stamina. No-op when PeakStamina is absent. */
    static void spendStamina(ServerPlayer player, double amount) {
        Object cap = staminaInstance(player);
        if (cap == null) return;
        try {
            // Stamina is floored at 0, so 6 minus a cost of 10 stores 0 rather than a negative
            // value.
            STAMINA_FIELD.setFloat(cap, (float) Math.max(0, STAMINA_FIELD.getFloat(cap) - amount));
        } catch (ReflectiveOperationException | RuntimeException e) {
            warn("peakstamina", e);
        }
    }

    // ─── PuffishSkills experience ───────────────────────────────────────────────────────────

    /** Grant Stealth category XP (see {@link SneakXp}) through PuffishSkills' own command. */
    static void grantXp(ServerPlayer player, int amount) {
        // Amounts of zero or less, or an absent mod, do nothing.
        if (amount <= 0 || !ModList.get().isLoaded("puffish_skills")) return;
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        // The command is dispatched with a source derived from the server's own command source,
        // and its integer result is kept.
        int result = server.m_129892_().m_230957_(
                server.m_129893_()
                        .m_81324_()
                        .m_81325_(4),
                "puffish_skills experience add "
                        + player.m_36316_().getName()
                        + " puffish_skills:furtividade " + amount);
        // A result of 0 or less counts as failure and is logged once under its own key, separate
        // from the mod-id keys warn uses.
        if (result <= 0 && WARNED.add("puffish_xp")) {
            LOG.warn("[lazarusstealth] 'puffish_skills experience add' failed; is "
                    + "config/puffish_skills/categories/furtividade installed and listed in config.json?");
        }
    }

    /** One-line presence summary of the integrations. */
    static String report() {
        // Reports only whether the handles resolved, not whether calls through them succeed.
        return "moodles=" + (MOODLES_EXHAUSTION != null)
                + " encumbered=" + (ENCUMBER_WEIGHT != null && ENCUMBER_CAPACITY != null)
                + " peakstamina=" + (STAMINA_CAP != null && STAMINA_FIELD != null)
                + " dhz=" + (DHZ_HEADLESS != null)
                + " puffish=" + ModList.get().isLoaded("puffish_skills")
                + " tacz=" + ModList.get().isLoaded("tacz");
    }

    private static Object staminaInstance(ServerPlayer player) {
        // resolve().orElse(null) yields null when the player does not carry the capability.
        if (STAMINA_CAP == null || STAMINA_FIELD == null) return null;
        return player.getCapability(STAMINA_CAP).resolve().orElse(null);
    }

    // ─── Reflection plumbing ────────────────────────────────────────────────────────────────

    private static Object invoke(String mod, Method method, Object target, Object... args) {
        // A null handle returns at once without warning, because the lookup either already warned
        // or the mod is absent.
        if (method == null) return null;
        try {
            // A null target makes this a static call.
            return method.invoke(target, args);
        } catch (ReflectiveOperationException | RuntimeException e) {
            warn(mod, e);
            return null;
        }
    }

    private static Method method(String mod, String className, String name, Class<?>... params) {
        if (!ModList.get().isLoaded(mod)) return null;
        try {
            // getMethod finds only public methods, including inherited ones.
            return Class.forName(className).getMethod(name, params);
        } catch (ReflectiveOperationException | LinkageError e) {
            warn(mod, e);
            return null;
        }
    }

    private static Field field(String mod, String className, String name) {
        if (!ModList.get().isLoaded(mod)) return null;
        try {
            // getField sees only public fields.
            return Class.forName(className).getField(name);
        } catch (ReflectiveOperationException | LinkageError e) {
            warn(mod, e);
            return null;
        }
    }

    private static Capability<?> staminaCap() {
        if (!ModList.get().isLoaded("peakstamina")) return null;
        try {
            // The static INSTANCE field is read with a null receiver. A value that is not a
            // Capability falls into the ClassCastException catch.
            return (Capability<?>) Class.forName(
                    "com.peakstamina.capabilities.StaminaCapability")
                    .getField("INSTANCE").get(null);
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            warn("peakstamina", e);
            return null;
        }
    }

    private static void warn(String mod, Throwable e) {
        // Set.add returns false for a repeat, so each key logs at most once while the game runs.
        if (WARNED.add(mod)) {
            LOG.warn("[lazarusstealth] {} integration unavailable, using neutral values: {}",
                    mod, e.toString());
        }
    }
}
