// Stand-in for Minecraft's LivingEntity: health, hands, attributes, effects and being hurt.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float health, maxHealth;
    private ItemStack mainHand = ItemStack.EMPTY, offHand = ItemStack.EMPTY;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private boolean fallFlying;
    public float f_20883_;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        maxHealth = health = type.maxHealth;
        for (Attribute a : DefaultAttributes.added(type)) attributes.put(a, new AttributeInstance(a));
    }

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); }
    public ItemStack m_21205_() { return mainHand; }
    public ItemStack m_21206_() { return offHand; }
    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public float m_21223_() { return health; }
    public float m_21233_() { return maxHealth; }
    public boolean m_21255_() { return fallFlying; }
    @Override public boolean m_6084_() { return super.m_6084_() && health > 0; }

    /**
     * Appends every effect, even one already present, and posts no effect events; Minecraft keeps
     * one instance per effect.
     */
    public boolean m_7292_(MobEffectInstance effect) { return effects.add(effect); }

    /** Line of sight: a collider ray from eye to eye that reaches the other. */
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != level || m_20280_(other) > 128 * 128) return false;
        return level.m_45547_(new ClipContext(m_146892_(), other.m_146892_(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    // ---- host side ----

    public List<MobEffectInstance> getEffects() { return effects; }
    public void setItemInHand(boolean main, ItemStack stack) { if (main) mainHand = stack; else offHand = stack; }
    public void setFallFlying(boolean v) { fallFlying = v; }
    public void setMaxHealth(float max) { maxHealth = health = max; }

    @Override public void setRot(float yRot, float xRot) { super.setRot(yRot, xRot); f_20883_ = yRot; }
    @Override public void face(double tx, double tz) { super.face(tx, tz); f_20883_ = yRot; }

    /** Health, at 0 the entity dies and leaves its level. */
    public void setHealth(float value) {
        health = Math.max(0, Math.min(maxHealth, value));
        // At zero the entity leaves the level at once; in Minecraft a dead entity stays for its
        // death animation first.
        if (health <= 0 && level instanceof ServerLevel s) s.removeEntity(this);
    }

    /** Posts LivingHurtEvent, then LivingDamageEvent with what the listeners left, then lowers health. */
    public boolean hurt(DamageSource source, float amount) {
        if (!m_6084_()) return false;
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = f_19797_;
        }
        // Posts no LivingAttackEvent, skips armor, absorption and hurt cooldown, and posts no
        // LivingDeathEvent, all of which Forge's LivingEntity does.
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, hurt.getAmount());
        if (MinecraftForge.EVENT_BUS.post(damage)) return false;
        setHealth(health - damage.getAmount());
        return true;
    }

    /** Lands after falling this far. */
    public void fall(float distance) {
        // Only posts the event: the distance the listeners set is not used and no fall damage is
        // dealt, unlike Minecraft.
        MinecraftForge.EVENT_BUS.post(new LivingFallEvent(this, distance, 1f));
    }
}
