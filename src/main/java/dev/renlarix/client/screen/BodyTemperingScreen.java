package dev.renlarix.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Body Tempering. Six blows land, each of which the body must be braced for at the right moment.
 * Hold space to brace; blows come faster as the session wears on. Each blow is scored by how long
 * the brace had been held when it landed.
 */
public class BodyTemperingScreen extends MinigameScreen {
    private static final int BLOWS = 6;

    private int blow = 0;
    private int countdown;
    private int interval;
    private boolean bracing = false;
    private int braceStart = -1;
    private float score = 0;
    private int flash = 0;

    public BodyTemperingScreen(float difficulty, String context) {
        super("tempering", difficulty, context, Component.literal("BODY TEMPERING"));
        // Difficulty 0 gives 58 ticks between blows and difficulty 1 gives 36.
        this.interval = (int) (58 - difficulty * 22);   // ticks between blows
        this.countdown = interval;
    }

    @Override
    protected void step() {
        if (flash > 0) flash--;
        countdown--;
        if (countdown > 0) return;

        // The blow lands. Judge the bracing.
        float blowScore;
        if (!bracing) {
            blowScore = 0;
            say("the blow lands on slack muscle");
        } else {
            // Ticks held is the current tick count, time * 20, less the tick when bracing began.
            int held = (int) (time * 20) - braceStart;
            // Best is a brace held 4 to 18 ticks; too short or too long scores less, and not
            // bracing at all scores 0.
            if (held < 4) { blowScore = 0.5f; say("braced late"); }
            else if (held <= 18) { blowScore = 1f; say("PERFECT brace"); }
            else if (held <= 30) { blowScore = 0.65f; say("held too long"); }
            else { blowScore = 0.3f; say("your guard is tired"); }
        }
        score += blowScore;
        flash = 6;

        blow++;
        if (blow >= BLOWS) {
            submit(score / BLOWS);
            return;
        }
        // Each interval is 88% of the last, floored at 20 ticks.
        interval = Math.max(20, (int) (interval * 0.88));   // ever faster
        countdown = interval;
        // Bracing is cleared after each blow, so the key must be released and pressed again to
        // brace for the next one.
        bracing = false;
        braceStart = -1;
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // The !bracing check stops key repeat from resetting braceStart while the key is held.
        if ((key == 32 || key == 340) && !bracing) { bracing = true; braceStart = (int) (time * 20); return true; }
        return super.keyPressed(key, scan, mods);
    }
    @Override
    public boolean keyReleased(int key, int scan, int mods) {
        if (key == 32 || key == 340) { bracing = false; braceStart = -1; return true; }
        return super.keyReleased(key, scan, mods);
    }
    @Override
    public boolean mouseClicked(double mx, double my, int b) {
        if (!bracing) { bracing = true; braceStart = (int) (time * 20); }
        return true;
    }
    @Override
    public boolean mouseReleased(double mx, double my, int b) { bracing = false; braceStart = -1; return true; }

    @Override
    protected void renderTrial(GuiGraphics g) {
        int cx = width / 2, cy = panelY + 104;
        g.drawCenteredString(font, "HOLD space to brace. Release after the blow.", cx, panelY + 30, 0xFF8B94A5);
        g.drawCenteredString(font, "Blow " + Math.min(blow + 1, BLOWS) + " of " + BLOWS, cx, panelY + 44, 0xFF8B94A5);

        // A flash on a blow over the whole panel, then decay.
        if (flash > 0) g.fill(panelX + 2, panelY + 2, panelX + panelW - 2, panelY + panelH - 2,
            SfStyle.fade(0xFFD4453C, flash / 12f));

        // The figure, with guard rings while braced.
        int bodyColor = bracing ? 0xFFC9A227 : 0xFF8B94A5;
        SfStyle.disc(g, cx, cy - 18, 9, bodyColor);           // head
        g.fill(cx - 9, cy - 8, cx + 9, cy + 24, bodyColor);   // torso
        if (bracing) {
            int guard = 30;
            SfStyle.ring(g, cx, cy, guard, SfStyle.fade(0xFFC9A227, 0.6f));
            SfStyle.ring(g, cx, cy, guard + 3, SfStyle.fade(0xFFC9A227, 0.3f));
        }

        // The descending blow.
        double t = 1.0 - countdown / (double) interval;
        int hy = panelY + 46 + (int) (t * (cy - 46 - panelY));
        g.fill(cx - 20, hy, cx + 20, hy + 10, 0xFFD4453C);
        g.fill(cx - 3, hy - 14, cx + 3, hy, 0xFF8B94A5);

        g.drawString(font, "tempering", panelX + 24, panelY + panelH - 40, 0xFF8B94A5, false);
        SfStyle.bar(g, panelX + 24, panelY + panelH - 29, panelW - 48, 6,
            blow == 0 ? 0 : score / blow, 0xFFC9A227);
    }
}
