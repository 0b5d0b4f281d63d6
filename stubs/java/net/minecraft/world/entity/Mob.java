// Stand-in for Minecraft's Mob: target, goals, navigation, look control and sensing.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private final Sensing sensing = new Sensing(this);
    private LivingEntity target;
    private boolean noAi, leashed;

    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public LivingEntity m_5448_() { return target; }

    /** Posts LivingChangeTargetEvent; a cancelled change keeps the old target. */
    public void m_6710_(LivingEntity newTarget) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, newTarget,
                LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (!MinecraftForge.EVENT_BUS.post(event)) target = event.getNewTarget();
    }

    public PathNavigation m_21573_() { return navigation; }
    public LookControl m_21563_() { return lookControl; }
    public Sensing m_21574_() { return sensing; }
    public boolean m_21525_() { return noAi; }
    /**
     * A plain flag here; Minecraft reports leashed when a leash holder exists.
     */
    public boolean m_21523_() { return leashed; }

    // ---- host side ----

    public void setNoAi(boolean v) { noAi = v; }
    public void setLeashed(boolean v) { leashed = v; }

    /**
     * Goals and navigation tick here on either side, straight from tick; in Minecraft they run in
     * the server-only AI step, which also ticks sensing and the target selector.
     */
    @Override public void tick() {
        super.tick();
        if (noAi) return;
        f_21345_.tick();
        navigation.tick();
    }
}
