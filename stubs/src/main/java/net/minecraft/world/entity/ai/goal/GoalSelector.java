// Stand-in for Minecraft's GoalSelector: goals by priority; a running goal holds its flags against lower-priority ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

public class GoalSelector {
    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        entries.add(new Entry(priority, goal));
        entries.sort(Comparator.comparingInt(e -> e.priority));
    }

    public void removeGoal(Goal goal) {
        for (Entry e : entries) {
            if (e.goal == goal && e.running) {
                e.running = false;
                goal.stop();
            }
        }
        entries.removeIf(e -> e.goal == goal);
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (Entry e : new ArrayList<>(entries)) {
            if (filter.test(e.goal)) removeGoal(e.goal);
        }
    }

    public void tick() {
        for (Entry e : entries) {
            if (e.running && !e.goal.canContinueToUse()) {
                e.running = false;
                e.goal.stop();
            }
        }
        EnumSet<Goal.Flag> held = EnumSet.noneOf(Goal.Flag.class);
        for (Entry e : entries) {
            if (e.running) {
                held.addAll(e.goal.getFlags());
                continue;
            }
            if (overlaps(held, e.goal.getFlags())) continue;
            if (e.goal.canUse()) {
                for (Entry lower : entries) {
                    // Any running lower-priority goal that shares a flag is stopped here; the game
                    // stops it only when its isInterruptable() returns true, a check Goal lacks in
                    // this stub.
                    if (lower.running && lower.priority > e.priority && overlaps(lower.goal.getFlags(), e.goal.getFlags())) {
                        lower.running = false;
                        lower.goal.stop();
                    }
                }
                e.running = true;
                e.goal.start();
                held.addAll(e.goal.getFlags());
            }
        }
        for (Entry e : entries) {
            if (e.running) e.goal.tick();
        }
    }

    private static boolean overlaps(EnumSet<Goal.Flag> held, EnumSet<Goal.Flag> wanted) {
        for (Goal.Flag f : wanted) if (held.contains(f)) return true;
        return false;
    }
}
