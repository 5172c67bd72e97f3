// Stand-in for GeckoLib's RawAnimation: a queue of named animation stages, each looped or played once.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RawAnimation {
    public record Stage(String animationName, boolean loop) {}

    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    public RawAnimation thenLoop(String animationName) {
        stages.add(new Stage(animationName, true));
        return this;
    }

    public RawAnimation thenPlay(String animationName) {
        stages.add(new Stage(animationName, false));
        return this;
    }

    public List<Stage> getAnimationStages() {
        return Collections.unmodifiableList(stages);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        for (Stage stage : stages) {
            if (out.length() > 0) out.append(" -> ");
            out.append(stage.animationName()).append(stage.loop() ? " (loop)" : "");
        }
        return out.toString();
    }
}
