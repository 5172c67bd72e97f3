// Stand-in for Minecraft's KeyMapping: a named key whose presses the host queues (press) and the mod consumes.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    /**
     * keyCode and category are ignored here, unlike vanilla.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Host hook: one press and release of the key, queued for consumeClick. */
    public void press() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
