// Stand-in for Minecraft's BossEvent: a boss bar; the stand-in draws no boss bars, so it keeps none of their looks.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    public enum BossBarColor { RED }

    public enum BossBarOverlay { PROGRESS }

    protected BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
    }

    public void setProgress(float progress) {
    }

    public BossEvent setDarkenScreen(boolean darkenScreen) {
        return this;
    }
}
