// Stand-in for GeckoLib's AnimationController: a named channel whose handler picks the animation each frame; triggered one-shots play over it.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import software.bernie.geckolib.animatable.GeoEntity;

public class AnimationController<T extends GeoEntity> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoEntity> {
        PlayState handle(AnimationState<A> state);
    }

    private final String name;
    private final AnimationStateHandler<T> handler;
    private final Map<String, RawAnimation> triggerable = new HashMap<>();
    private RawAnimation current;
    private RawAnimation triggered;
    private double triggeredSince = -1;

    /**
     * The transitionTicks and animatable arguments are ignored here, so nothing blends between
     * animations as it does in GeckoLib.
     */
    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.handler = handler;
    }

    public AnimationController<T> triggerableAnim(String animName, RawAnimation animation) {
        triggerable.put(animName, animation);
        return this;
    }

    public String getName() {
        return name;
    }

    /** What plays now (null when nothing does). */
    public RawAnimation getCurrentRawAnimation() {
        return current;
    }

    public void setAnimation(RawAnimation animation) {
        current = animation;
    }

    /** Queues a triggerable animation by name; unknown names are ignored. */
    public void tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerable.get(animName);
        if (animation == null) return;
        triggered = animation;
        triggeredSince = -1;
    }

    /**
     * One frame at the given time (seconds): a triggered animation plays until the sum of its stages' lengths has
     * passed, then the handler decides again.
     */
    public void process(AnimationState<T> state, double seconds, ToDoubleFunction<String> animationLength) {
        if (triggered != null) {
            if (triggeredSince < 0) triggeredSince = seconds;
            double length = 0;
            for (RawAnimation.Stage stage : triggered.getAnimationStages()) {
                length += animationLength.applyAsDouble(stage.animationName());
            }
            if (seconds - triggeredSince < length) {
                current = triggered;
                return;
            }
            triggered = null;
            current = null;
        }
        state.withController(this);
        // The returned PlayState is ignored here, while GeckoLib stops the controller when the
        // handler returns STOP.
        handler.handle(state);
    }
}
