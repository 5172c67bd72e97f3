// Stand-in for Minecraft's SimpleCriterionTrigger: tests a firing against each listening criterion.
package net.minecraft.advancements.critereon;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    /**
     * Listeners here are shared by all players, unlike Minecraft's per-player listeners, so onMet
     * can run for any player who passes.
     */
    private final List<Listener<T>> listeners = new ArrayList<>();

    /** Listens with a decoded criterion; onMet runs for each player who meets it. */
    public void addListener(T instance, Consumer<ServerPlayer> onMet) {
        listeners.add(new Listener<>(instance, onMet));
    }

    protected void trigger(ServerPlayer player, Predicate<T> test) {
        for (Listener<T> l : List.copyOf(listeners)) {
            boolean playerOk = l.instance().player().map(p -> p.matches(player)).orElse(true);
            if (playerOk && test.test(l.instance())) l.onMet().accept(player);
        }
    }

    public interface SimpleInstance extends CriterionTriggerInstance {
        Optional<ContextAwarePredicate> player();
    }

    private record Listener<T>(T instance, Consumer<ServerPlayer> onMet) {
    }
}
