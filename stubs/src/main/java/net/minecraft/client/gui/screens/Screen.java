// Stand-in for Minecraft's Screen: holds its widgets, renders them into a GuiGraphics and routes clicks and keys.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Opens the screen at a size: sets minecraft, font and size, then builds its widgets afresh. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        widgets.clear();
    }

    /** Host hook: the widgets in the order they were added. */
    public List<AbstractWidget> widgets() {
        return Collections.unmodifiableList(widgets);
    }

    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(guiGraphics, mouseX, mouseY, partialTick);
        for (AbstractWidget widget : new ArrayList<>(widgets)) {
            widget.render(guiGraphics, mouseX, mouseY, partialTick);
        }
    }

    /** A plain dimming of the world behind the screen. */
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, width, height, 0xC0101010);
    }

    public void tick() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    /** Escape closes the screen; other keys are left to subclasses. */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape always closes here; Minecraft first checks shouldCloseOnEsc and also moves focus
        // on tab and arrow keys.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return false;
    }

    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    /** A typed character; only screens that take text use it. */
    public boolean charTyped(char c, int modifiers) {
        return false;
    }

    /** The click goes to the first widget under the point that takes it. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Unlike Minecraft, the clicked widget is not given focus.
        for (AbstractWidget widget : new ArrayList<>(widgets)) {
            if (widget.mouseClicked(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public void mouseMoved(double mouseX, double mouseY) {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }
}
