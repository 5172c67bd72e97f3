// Stand-in for Blaze3D's InputConstants: the key codes (GLFW values) and input type the mod names.
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    public static final int KEY_B = GLFW.GLFW_KEY_B;
    public static final int KEY_C = GLFW.GLFW_KEY_C;
    public static final int KEY_G = GLFW.GLFW_KEY_G;
    public static final int KEY_K = GLFW.GLFW_KEY_K;
    public static final int KEY_R = GLFW.GLFW_KEY_R;
    public static final int KEY_V = GLFW.GLFW_KEY_V;
    public static final int KEY_X = GLFW.GLFW_KEY_X;
    public static final int KEY_Z = GLFW.GLFW_KEY_Z;

    private InputConstants() {}

    /**
     * Only KEYSYM here; Blaze3D also has SCANCODE and MOUSE.
     */
    public enum Type {
        KEYSYM
    }
}
