package dev.renlarix.client.screen;

import dev.renlarix.network.MinigameResultPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Base class for every cultivation minigame. Subclasses implement {@link #step()} (game logic) and
 * {@link #renderTrial} (the mechanic); the base draws a shared frame with a title and a feedback line,
 * and hands the final 0..1 score to the server.
 */
public abstract class MinigameScreen extends Screen {
    protected final String kind;
    protected final float difficulty;
    protected final String context;
    /**
     * Each screen gets its own random source, so layouts differ between openings.
     */
    protected final RandomSource rng = RandomSource.create();
    protected float time = 0;            // seconds since open
    protected String feedback = "";
    protected int feedbackTicks = 0;
    private boolean submitted = false;

    // Shared geometry - the trial panel.
    protected int panelX, panelY;
    protected int panelW = 400, panelH = 210;

    protected MinigameScreen(String kind, float difficulty, String context, Component title) {
        super(title);
        this.kind = kind;
        this.difficulty = difficulty;
        this.context = context;
    }

    @Override
    protected void init() {
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;
    }

    @Override
    public void tick() {
        // Assumes 20 ticks per second, adding 0.05 s each tick.
        time += 0.05f;
        if (feedbackTicks > 0) feedbackTicks--;
        step();
    }

    /** Per-tick game logic. */
    protected abstract void step();

    /** Render the mechanic inside the panel. */
    protected abstract void renderTrial(GuiGraphics g);

    /** Lock in the final accuracy and close - sends the result to the server. */
    protected void submit(float accuracy) {
        // Guards against double sends, as several paths can reach submit.
        if (submitted) return;
        submitted = true;
        PacketDistributor.sendToServer(
                new MinigameResultPayload(kind, Math.max(0, Math.min(1, accuracy)), context));
        // Clearing the screen calls onClose, which then sees submitted set and does not submit
        // again.
        if (minecraft != null) minecraft.setScreen(null);
    }

    /** Show a fading hint line. */
    protected void say(String text) {
        feedback = text;
        feedbackTicks = 26;
    }

    // --- shared rendering ---------------------------------------------------

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The veil and panel are drawn in render().
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        // A darkened veil over the world, the panel drawn in the shared style.
        g.fill(0, 0, width, height, 0xD0060810);
        SfStyle.panel(g, panelX, panelY, panelW, panelH);

        // Title.
        g.drawCenteredString(font, title.getString(), width / 2, panelY + 12, 0xFFC9A227);

        // Let the subclass draw the mechanic and its HUD.
        renderTrial(g);

        // Feedback line near the bottom.
        if (feedbackTicks > 0) {
            // Hints starting with "PERFECT" or "clean" are shown in the success colour.
            int c = feedback.startsWith("PERFECT") || feedback.startsWith("clean") ? 0xFF7CE0C0 : 0xFF8B94A5;
            g.drawCenteredString(font, feedback, width / 2, panelY + panelH - 18, c);
        }

        super.render(g, mx, my, pt);
    }

    @Override
    public void onClose() {
        // Closing without finishing counts as a botch, not a free pass.
        if (!submitted) submit(0.0f);
        else super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the minigame is open.
        return false;
    }
}
