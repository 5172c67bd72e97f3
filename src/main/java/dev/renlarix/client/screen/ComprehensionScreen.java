/*
 * Runs a 300-step sorting trial: step spawns a mote at a fixed interval at the bottom of a field,
 * where it is randomly marked genuine or noise, and lifts every live mote until it is clicked or
 * escapes near the top. Clicks mark the nearest-listed live mote within reach as caught and count
 * it by kind. At the end the score blends the share of genuine motes caught with the share of
 * catches that were genuine. The only visual cue is the pulse drawn in renderTrial.
 */
package dev.renlarix.client.screen;

import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.data.TechniqueManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Comprehension. You sift a stream of glimmers; true insight pulses steadily while noise flickers.
 * Take the motes that are real and refuse the ones that are not. Scored on how much true insight
 * you caught and on how much noise you took for it.
 */
public class ComprehensionScreen extends MinigameScreen {
    private static final int DURATION = 300;

    /**
     * Caught and missed motes stay in the list, and every loop skips them by these flags.
     */
    private static class Mote {
        double x, y;        // normalised position
        double vy;
        double phase;       // flicker phase
        boolean genuine;    // true insight versus noise
        boolean caught;
        boolean missed;
    }

    private final List<Mote> motes = new ArrayList<>();
    private int ticks = 0;
    /**
     * Genuine motes still rising when time runs out are counted in none of these.
     */
    private int caughtTrue = 0, caughtFalse = 0, escapedTrue = 0;
    private final int spawnEvery;
    private final String techniqueName;

    public ComprehensionScreen(float difficulty, String context) {
        super("comprehension", difficulty, context, Component.literal("COMPREHENSION"));
        // Difficulty 0.5 gives a mote every 18 steps and difficulty 1 gives one every 14, with 8
        // as the floor.
        this.spawnEvery = Math.max(8, (int) (22 - difficulty * 8));
        TechniqueDefinition def = TechniqueManager.get(context);
        this.techniqueName = def == null ? "your art" : def.name();
    }

    @Override
    protected void step() {
        ticks++;
        if (ticks % spawnEvery == 0) {
            Mote m = new Mote();
            m.x = 0.08 + rng.nextDouble() * 0.84;
            // y = 1 is the bottom of the field, because screen y adds y × ph; motes rise as y
            // shrinks.
            m.y = 1.0;
            m.vy = 0.006 + rng.nextDouble() * 0.004 + difficulty * 0.004;
            m.phase = rng.nextDouble() * 6.28;
            m.genuine = rng.nextDouble() < 0.42;    // noise outnumbers truth
            motes.add(m);
        }
        for (Mote m : motes) {
            if (m.caught || m.missed) continue;
            m.y -= m.vy;
            // Escape happens just short of the top edge, so at 0.008 per step a mote is live for
            // about 118 steps.
            if (m.y <= 0.06) {
                m.missed = true;
                if (m.genuine) escapedTrue++;
            }
        }
        if (ticks >= DURATION) {
            int totalTrue = caughtTrue + escapedTrue;
            // Without any resolved genuine mote, capture defaults to 0.5, while precision below
            // falls to 0 when nothing was caught.
            float capture = totalTrue == 0 ? 0.5f : (float) caughtTrue / totalTrue;
            float precision = caughtTrue + caughtFalse == 0 ? 0 : (float) caughtTrue / (caughtTrue + caughtFalse);
            // For example, 6 genuine catches, 2 noise catches and 4 escapes give 0.6 × 0.45 + 0.75
            // × 0.55 = 0.6825.
            submit(capture * 0.45f + precision * 0.55f);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int b) {
        // These bounds must match renderTrial, or clicks miss what is drawn.
        int px = panelX + 20, pw = panelW - 40;
        int py = panelY + 52, ph = panelH - 96;
        for (Mote m : motes) {
            if (m.caught || m.missed) continue;
            double sx = px + m.x * pw, sy = py + m.y * ph;
            // An 11-pixel radius, slightly larger than the outer halo drawn; when two motes
            // overlap, the one earlier in the list, the older one, wins.
            if (Math.hypot(mx - sx, my - sy) <= 11) {
                m.caught = true;
                if (m.genuine) { caughtTrue++; say("clean insight"); }
                else { caughtFalse++; say("that was noise"); }
                return true;
            }
        }
        return super.mouseClicked(mx, my, b);
    }

    @Override
    protected void renderTrial(GuiGraphics g) {
        int px = panelX + 20, pw = panelW - 40;
        int py = panelY + 52, ph = panelH - 96;
        g.drawCenteredString(font, "Contemplating " + techniqueName, width / 2, panelY + 28, 0xFF8B94A5);
        g.drawCenteredString(font, "True insight pulses steadily. Noise flickers.", width / 2, panelY + 40, 0xFF8B94A5);

        for (Mote m : motes) {
            if (m.caught || m.missed) continue;
            int sx = px + (int) (m.x * pw), sy = py + (int) (m.y * ph);
            float pulse;
            if (m.genuine) {
                // Genuine motes swing smoothly between 0.2 and 1.0 alpha.
                pulse = 0.6f + 0.4f * (float) Math.sin(time * 2.2 + m.phase);
            } else {
                // Noise pulses about four times faster and, through the absolute value, twice per
                // cycle, ranging from 0.35 to 1.0.
                pulse = 0.35f + 0.65f * (float) Math.abs(Math.sin(time * 9.0 + m.phase));
            }
            int color = m.genuine ? 0xFF7CE0C0 : 0xFF8B94A5;
            SfStyle.disc(g, sx, sy, 5, SfStyle.fade(color, pulse));
            SfStyle.disc(g, sx, sy, 9, SfStyle.fade(color, pulse * 0.22f));
        }
        g.fill(px, py + ph, px + pw, py + ph + 1, 0x80C9A227);

        g.drawString(font, "insight " + caughtTrue, panelX + 24, panelY + panelH - 40, 0xFF7CE0C0, false);
        g.drawString(font, "noise " + caughtFalse, panelX + 100, panelY + panelH - 40, 0xFFD4453C, false);
        SfStyle.bar(g, panelX + 24, panelY + panelH - 29, panelW - 48, 6, 1.0 - ticks / (double) DURATION, 0xFFC9A227);
    }
}
