// Stand-in for Minecraft's Player: abilities, game mode, attack charge, profile, messages and attacking.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    /** A chat or action-bar line shown to this player. */
    public record Message(Component text, boolean actionBar) {}

    private final Abilities abilities = new Abilities();
    private final GameProfile profile;
    private final List<Message> messages = new ArrayList<>();
    private boolean creative, spectator;
    private float attackStrength = 1f;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.profile = profile;
    }

    public Abilities m_150110_() { return abilities; }
    public boolean m_7500_() { return creative; }
    public boolean m_5833_() { return spectator; }
    public float m_36403_(float partialTicks) { return attackStrength; }
    public GameProfile m_36316_() { return profile; }
    public void m_5661_(Component text, boolean actionBar) { messages.add(new Message(text, actionBar)); }

    /** Vanilla player sizes: standing 0.6 x 1.8, crouching 0.6 x 1.5, swimming or crawling 0.6 x 0.6. */
    @Override protected float[] dimensions() {
        return switch (pose) {
            case CROUCHING -> new float[] {0.6f, 1.5f, 1.27f};
            case SWIMMING, FALL_FLYING, SPIN_ATTACK -> new float[] {0.6f, 0.6f, 0.4f};
            default -> new float[] {0.6f, 1.8f, 1.62f};
        };
    }

    // ---- host side ----

    public List<Message> messages() { return messages; }
    public void setCreative(boolean v) { creative = v; }
    public void setSpectator(boolean v) { spectator = v; }
    public void setAttackStrength(float v) { attackStrength = v; }

    /** Crouching: shift held and the crouching pose. */
    public void setCrouching(boolean v) { shift = v; pose = v ? Pose.CROUCHING : Pose.STANDING; }

    /** A melee swing: posts AttackEntityEvent and, unless cancelled, hurts the target. */
    public void attack(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        if (target instanceof LivingEntity living) {
            float damage = m_21205_().m_41720_().attackDamage() * (0.2f + attackStrength * attackStrength * 0.8f);
            living.hurt(DamageSource.playerAttack(this), damage);
        }
    }
}
