package dev.renlarix.client.screen;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * The one button every screen uses. It renders a solid body, a visible frame,
 * and an explicit selected state, so "which one is active" is never a guess.
 */
public class SfButton extends AbstractWidget {
    private final Runnable action;
    private boolean selected;
    private boolean subtle;

    public SfButton(int x, int y, int w, int h, Component label, Runnable action) {
        super(x, y, w, h, label);
        this.action = action;
    }

    public SfButton selected(boolean value) {
        this.selected = value;
        return this;
    }

    public SfButton subtle(boolean value) {
        this.subtle = value;
        return this;
    }

    public void setSelected(boolean value) {
        this.selected = value;
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        boolean hovered = isHovered();
        int x = getX();
        int y = getY();
        int w = width;
        int h = height;

        // Body fill: most opaque when selected, then hovered; subtle buttons are the faintest.
        int body = selected ? 0xE0202B3D
            : hovered ? 0xC01A2333
            : subtle ? 0x60141B27 : 0x9A141B27;
        g.fill(x, y, x + w, y + h, body);

        // 1px frame, hotter when hovered or selected, so the edge you are about
        // to click is always visible.
        int frame = selected ? 0xFFC9A227
            : hovered ? 0x80C9A227
            : 0x30C9A227;
        g.fill(x, y, x + w, y + 1, frame);
        g.fill(x, y + h - 1, x + w, y + h, frame);
        g.fill(x, y, x + 1, y + h, frame);
        g.fill(x + w - 1, y, x + w, y + h, frame);

        if (selected) {
            // The two-pixel accent stripe on the left edge is drawn over the frame so selected
            // buttons stand out even without colour in the body.
            g.fill(x, y, x + 2, y + h, 0xFF7CE0C0);
        }

        // An inactive button keeps its body and frame but dims the label; onClick does not check
        // active, so only the base widget's own gating stops clicks.
        int textColor = !active ? 0xFF5A6272
            : selected ? 0xFFE8E2D4
            : hovered ? 0xFFC9A227
            : 0xFF8B94A5;

        Font font = Minecraft.getInstance().font;
        g.drawString(font, getMessage(), x + (w - font.width(getMessage())) / 2,
            y + (h - 8) / 2, textColor, false);
    }

    public void onPress() {
        // A null action makes the button inert rather than throwing.
        if (action != null) action.run();
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }

    /** Fluent construction so call sites read like the control does. */
    public static Builder builder(Component label, Consumer<SfButton> onPress) {
        return new Builder(label, onPress);
    }

    public static class Builder {
        private final Component label;
        private final Consumer<SfButton> onPress;
        private int x;
        private int y;
        private int w = 80;
        private int h = 18;
        private boolean selected;
        private boolean subtle;

        Builder(Component label, Consumer<SfButton> onPress) {
            this.label = label;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            return this;
        }

        public Builder selected(boolean v) {
            this.selected = v;
            return this;
        }

        public Builder subtle(boolean v) {
            this.subtle = v;
            return this;
        }

        public SfButton build() {
            // The Runnable captures the widget itself so callers can retoggle
            // selection from their own handler.
            SfButton[] holder = new SfButton[1];
            SfButton button = new SfButton(x, y, w, h, label, () -> {
                if (onPress != null) onPress.accept(holder[0]);
            });
            holder[0] = button;
            // Selected and subtle are applied after the action is wired, so build() returns the
            // same instance the handler receives.
            return button.selected(selected).subtle(subtle);
        }
    }
}
