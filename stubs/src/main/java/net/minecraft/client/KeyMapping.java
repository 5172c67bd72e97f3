// Stand-in for Minecraft's KeyMapping: a named key whose presses the host queues (press/setDown) and the mod consumes.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final int defaultKey;
    private final String category;
    private int clickCount;
    private boolean down;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.defaultKey = keyCode;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    /** Host hook: one press and release of the key, queued for consumeClick. */
    public void press() {
        clickCount++;
    }

    /** Host hook: hold or release the key. Going down also queues a click, as a key-down does. */
    public void setDown(boolean value) {
        if (value && !down) clickCount++;
        down = value;
    }

    public boolean isDown() {
        return down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
