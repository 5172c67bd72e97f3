// Stand-in for GeckoLib's RawAnimation: a queue of named animation stages (whether a stage loops is not kept).
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RawAnimation {
    public record Stage(String animationName) {}

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    /**
     * Looping is not recorded here, unlike GeckoLib.
     */
    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName));
        return this;
    }

    public RawAnimation thenPlay(String animationName) {
        stages.add(new Stage(animationName));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return Collections.unmodifiableList(stages);
    }
}
