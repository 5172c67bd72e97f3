// Stand-in for GeckoLib's GeoEntity: an entity animated by named controllers, with one-shot animations it can trigger.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

public interface GeoEntity {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** Starts a triggerable animation on the named controller (client and server share the entity here). */
    default void triggerAnim(String controllerName, String animName) {
        getAnimatableInstanceCache().getManager().tryTriggerAnimation(controllerName, animName);
    }
}
