/*
 * Runs a three-attempt prediction trial around six burrows laid out in two rows of three. step()
 * drives a timer-based phase cycle: rest for a random dwell, then telegraph a randomly chosen
 * different burrow for tellTicks. It then resolves by comparing the net with that target, moves
 * the Gu there and pauses before the next attempt. Clicks and the number keys place the net only
 * during the telegraph, and the net is cleared whenever a new rest begins. After the third
 * resolve, the fraction caught is submitted.
 */
package dev.renlarix.client.screen;

import dev.renlarix.data.GuDefinition;
import dev.renlarix.data.GuManager;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Gu Hunt: a small Gu is bolting between six burrows, with a random dwell time then a brief telegraph
 * before each dash. Net the burrow it is going to while the telegraph lasts.
 */
public class GuHuntScreen extends MinigameScreen {
    private static final int BURROWS = 6;
    private static final int ATTEMPTS = 3;

    /**
     * Burrow centres in panel-relative pixels; mouseClicked and renderTrial both add the same
     * panel offset.
     */
    private final int[] bx = new int[6], by = new int[6];
    /**
     * Burrow the Gu currently sits in. target is where the telegraphed dash will land.
     */
    private int at;
    private int target;
    private int phase;        // 0 rest, 1 telegraph, 2 resolve
    /**
     * Counts down in step(); each phase lasts until it reaches zero.
     */
    private int timer;
    private int attempt = 0;
    private int caught = 0;
    /**
     * Burrow index the net covers, or -1 for none. Only the last choice made during a telegraph
     * counts.
     */
    private int netAt = -1;
    /**
     * Ticks of red tint on the Gu after a resolve.
     */
    private int flash = 0;
    private final int tellTicks;
    private final String guName;

    public GuHuntScreen(float difficulty, String context) {
        super("gu_hunt", difficulty, context, Component.literal("GU HUNT"));
        GuDefinition def = GuManager.get(context);
        this.guName = def == null ? "something small" : def.name();
        // Telegraph length is 34 ticks at difficulty 0, 23 at 0.5 and 12 at 1, and never below 9.
        this.tellTicks = Math.max(9, (int) (34 - difficulty * 22));
        // Two rows of three burrows.
        for (int i = 0; i < BURROWS; i++) {
            // Columns sit at x 70, 160 and 250, rows at y 60 and 122. Index i is in column i % 3
            // and row i / 3.
            bx[i] = 70 + (i % 3) * 90;
            by[i] = 60 + (i / 3) * 62;
        }
        this.at = rng.nextInt(BURROWS);
        rest();
    }

    private void rest() {
        phase = 0;
        // Dwell of 20 to 39 ticks.
        timer = 20 + rng.nextInt(20);
        // Clearing the net here stops a choice from one attempt carrying into the next.
        netAt = -1;
    }

    private void telegraph() {
        phase = 1;
        // Redraws until the target differs from the current burrow, so every dash actually moves.
        // This loop ends only because BURROWS is above 1.
        do {
            target = rng.nextInt(BURROWS);
        } while (target == at);
        timer = tellTicks;
    }

    @Override
    protected void step() {
        if (flash > 0) flash--;
        // Decrementing before the check means a timer set to n ends its phase on the n-th tick.
        timer--;
        if (timer > 0) return;
        switch (phase) {
            case 0 -> telegraph();
            case 1 -> {
                // Resolve: the dash happens now - the net must be where it is going.
                boolean hit = netAt == target;
                // Only netting the target scores. Netting the Gu's current burrow gets its own
                // message but scores nothing.
                if (hit) {
                    caught++;
                    say("caught it mid-bolt");
                } else if (netAt == at) {
                    say("the net lands where it WAS");
                } else {
                    say("it slips away");
                }
                flash = 8;
                // The Gu arrives whatever happened, so the next telegraph starts from the target.
                at = target;
                phase = 2;
                // A 12-tick resolve pause during which the flash plays out.
                timer = 12;
            }
            default -> {
                // An attempt is counted only after its resolve pause, so the score is submitted
                // after the third; for example, 2 caught gives 2/3 ≈ 0.667.
                attempt++;
                if (attempt >= ATTEMPTS) {
                    submit(caught / (float) ATTEMPTS);
                    return;
                }
                rest();
            }
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int b) {
        // Outside the telegraph a click only shows a hint, so the net cannot be pre-placed during
        // the rest.
        if (phase != 1) {
            say("nothing to net yet");
            return true;
        }
        int px = panelX + 20, py = panelY + 40;
        for (int i = 0; i < BURROWS; i++) {
            // Uses a 22 px hit radius, just outside the drawn 20 px burrow ring.
            if (Math.hypot(mx - (px + bx[i]), my - (py + by[i])) <= 22) {
                netAt = i;
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_6 && phase == 1) {
            // GLFW key codes 1 to 6 are consecutive, so subtracting the code for 1 gives burrow
            // index 0 to 5.
            netAt = key - GLFW.GLFW_KEY_1;
            return true;
        }
        // Other keys, and 1-6 outside the telegraph, go to the base Screen handling.
        return super.keyPressed(key, scan, mods);
    }

    @Override
    protected void renderTrial(GuiGraphics g) {
        int px = panelX + 20, py = panelY + 40;
        g.drawCenteredString(font, "Hunting " + guName, width / 2, panelY + 26, 0xFF8B94A5);
        g.drawCenteredString(font, phase == 1 ? "it is about to bolt - net where it is GOING" : "wait for the tell",
                width / 2, panelY + 38, phase == 1 ? 0xFFC9A227 : 0xFF8B94A5);

        for (int i = 0; i < BURROWS; i++) {
            int x = px + bx[i], y = py + by[i];
            SfStyle.ring(g, x, y, 20, 0x80C9A227);
            g.drawCenteredString(font, String.valueOf(i + 1), x, y + 24, 0xFF8B94A5);
            if (netAt == i) {
                SfStyle.ring(g, x, y, 23, 0xFF7CE0C0);
                SfStyle.ring(g, x, y, 26, SfStyle.fade(0xFF7CE0C0, 0.4f));
            }
        }

        // The Gu: sitting in its burrow, or leaning towards its target during the telegraph.
        int gx = px + bx[at], gy = py + by[at];
        if (phase == 1) {
            // lean goes from 0 to 1 as the telegraph runs out, and the Gu moves at most 30% of the
            // way; at half time, for example, it is 15% along.
            double lean = 1 - (timer / (double) tellTicks);
            int tx = px + bx[target], ty = py + by[target];
            gx += (int) ((tx - gx) * lean * 0.3);
            gy += (int) ((ty - gy) * lean * 0.3);
        }
        // The Gu is red during the resolve flash, gold while telegraphing and teal at rest.
        int color = flash > 0 ? 0xFFD4453C : (phase == 1 ? 0xFFC9A227 : 0xFF7CE0C0);
        SfStyle.disc(g, gx, gy, 6, color);
        SfStyle.disc(g, gx, gy, 10, SfStyle.fade(color, 0.25f));

        // Clamped so the final resolve pause still shows 3 / 3 rather than 4.
        g.drawString(font, "attempt " + Math.min(attempt + 1, ATTEMPTS) + " / " + ATTEMPTS,
                panelX + 24, panelY + panelH - 40, 0xFF8B94A5, false);
        g.drawString(font, "caught " + caught, panelX + 130, panelY + panelH - 40, 0xFF7CE0C0, false);
        g.drawString(font, "click a burrow or press 1-6", panelX + panelW - 160, panelY + panelH - 40,
                0xFF8B94A5, false);
    }
}
