// Stand-in for Minecraft's PlayerSkin: only its arm model (wide or slim), which keys the player renderers.
package net.minecraft.client.resources;

public final class PlayerSkin {
    private PlayerSkin() {}

    public enum Model {
        WIDE,
        SLIM
    }
}
