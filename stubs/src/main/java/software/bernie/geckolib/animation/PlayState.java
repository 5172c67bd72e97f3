// Stand-in for GeckoLib's PlayState: what a controller's handler answers (the mod only ever keeps playing).
package software.bernie.geckolib.animation;

public enum PlayState {
    /**
     * Unlike GeckoLib, there is no STOP here.
     */
    CONTINUE
}
