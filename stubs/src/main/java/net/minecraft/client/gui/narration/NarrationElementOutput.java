// Stand-in for Minecraft's NarrationElementOutput: narration is not spoken here, so it only collects text.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    /**
     * Minecraft's add also takes a narration element type.
     */
    void add(Component text);
}
