// Stand-in for Minecraft's ChatScreen: a chat line pre-filled with text; rendering shows that text.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    private final String initial;

    public ChatScreen(String initial) {
        super(Component.literal("Chat"));
        this.initial = initial;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(2, height - 14, width - 2, height - 2, 0x80000000);
        guiGraphics.drawString(font, initial, 4, height - 12, 0xFFFFFFFF, true);
    }
}
