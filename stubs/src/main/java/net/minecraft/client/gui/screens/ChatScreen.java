// Stand-in for Minecraft's ChatScreen: a chat line, pre-filled with text, that takes typed characters; enter sends it
// to the server (as a command when it starts with '/', else as chat to every player) and closes the screen.
package net.minecraft.client.gui.screens;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class ChatScreen extends Screen {
    private String line;

    public ChatScreen(String initial) {
        super(Component.literal("Chat"));
        this.line = initial;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        line += c;
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            if (!line.isEmpty()) line = line.substring(0, line.length() - 1);
            return true;
        }
        if (keyCode != GLFW.GLFW_KEY_ENTER) return super.keyPressed(keyCode, scanCode, modifiers);
        String sent = line.strip();
        minecraft.setScreen(null);
        if (sent.isEmpty()) return true;
        // Runs the command or broadcast directly for the server player, where Minecraft sends a
        // chat packet.
        NetworkRegistry.sendVanillaToServer(player -> {
            if (sent.startsWith("/")) {
                player.server.getCommands().performPrefixedCommand(new CommandSourceStack(player), sent);
            } else {
                player.server.getPlayerList().broadcastSystemMessage(
                        Component.literal("<" + player.getGameProfile().getName() + "> " + sent), false);
            }
        });
        return true;
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(2, height - 14, width - 2, height - 2, 0x80000000);
        guiGraphics.drawString(font, line, 4, height - 12, 0xFFFFFFFF, true);
    }
}
