// Stand-in for Minecraft's GoalSelector: runs goals by priority, one goal per flag.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    /** A goal with its priority (lower runs first) and whether it is running. */
    public static final class WrappedGoal {
        public final int priority;
        public final Goal goal;
        boolean running;

        WrappedGoal(int priority, Goal goal) { this.priority = priority; this.goal = goal; }

        public boolean isRunning() { return running; }
    }

    private final List<WrappedGoal> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(w -> w.priority));
    }

    public List<WrappedGoal> getAvailableGoals() { return Collections.unmodifiableList(goals); }

    /** Stops goals that cannot continue, starts usable ones whose flags are free, ticks the running. */
    public void tick() {
        for (WrappedGoal w : goals) {
            if (w.running && !w.goal.m_8045_()) { w.running = false; w.goal.m_8041_(); }
        }
        for (WrappedGoal w : goals) {
            if (w.running || !free(w) || !w.goal.m_8036_()) continue;
            for (WrappedGoal other : goals) {
                if (other.running && !Collections.disjoint(other.goal.getFlags(), w.goal.getFlags())) {
                    other.running = false;
                    other.goal.m_8041_();
                }
            }
            w.running = true;
            w.goal.m_8056_();
        }
        for (WrappedGoal w : goals) if (w.running) w.goal.m_8037_();
    }

    /** A running goal blocks a flag unless the new goal has a strictly better priority. */
    private boolean free(WrappedGoal w) {
        for (WrappedGoal other : goals) {
            if (other.running && other.priority <= w.priority
                    && !Collections.disjoint(other.goal.getFlags(), w.goal.getFlags())) return false;
        }
        return true;
    }
}
