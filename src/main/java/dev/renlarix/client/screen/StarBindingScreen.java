/*
 * Client screen where the player picks one star from a pool of star ids, then plays a three-pulse
 * timing game; the chosen index and the average pulse score go to the server in a BindStarPayload
 * and the screen closes. Clicking near a star (hit-tested through starPos) selects it and enables
 * the action button, which calls beginResonance to switch into resonance mode. While resonating,
 * tick moves the marker, and SPACE, ENTER or any mouse click calls lock. render always draws the
 * star rail from AstralStarManager lookups, then the resonance panel or the detail panel depending
 * on the resonating flag.
 */
package dev.renlarix.client.screen;

import dev.renlarix.client.ClientCultivationState;
import dev.renlarix.cultivation.AstralBinding;
import dev.renlarix.data.AstralStarDefinition;
import dev.renlarix.data.AstralStarManager;
import dev.renlarix.network.BindStarPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * The rite of astral binding: the player picks one star from the offered pool,
 * then plays a short resonance game whose average score is sent to the server
 * together with the chosen index.
 */
public class StarBindingScreen extends Screen {

    private final List<String> pool;
    private final int slotIndex;
    private final int slotsTotal;

    /**
     * -1 means no star is chosen yet; beginResonance and renderDetail both check it before
     * indexing the pool.
     */
    private int selected = -1;

    private float time = 0f;
    private boolean resonating = false;
    /**
     * Counts pulses already locked, from 0 up to PULSES; renderResonance shows pulse + 1 as the
     * current one.
     */
    private int pulse = 0;
    private static final int PULSES = 3;
    /**
     * One score per locked pulse, cleared whenever a new resonance begins.
     */
    private final List<Float> scores = new ArrayList<>();

    // The little game: a marker sweeps the rail; press SPACE/click when it
    // sits in the band. Band width and sweep speed both come from the star's layer.
    private float marker = 0f;
    private float markerDir = 1f;
    private float bandCenter = 0.5f;
    private float bandHalf = 0.14f;
    private float sweepSpeed = 0.022f;
    private String feedback = "";
    private int feedbackTicks = 0;
    /**
     * Set just before the payload is sent, so a further key press or click before the screen
     * closes cannot send a second payload.
     */
    private boolean sent = false;

    private SfButton actionButton;
    private final RandomSource rng = RandomSource.create();

    public StarBindingScreen(List<String> pool, int slotIndex, int slotsTotal) {
        super(Component.literal("The Firmament"));
        this.pool = pool;
        this.slotIndex = slotIndex;
        this.slotsTotal = slotsTotal;
    }

    @Override
    protected void init() {
        actionButton = SfButton.builder(Component.literal("Reach for it"), b -> beginResonance())
            .bounds(width - 150, height - 44, 130, 20).build();
        addRenderableWidget(actionButton);
        addRenderableWidget(SfButton.builder(Component.literal("Turn away"), b -> onClose())
            .bounds(20, height - 44, 100, 20).build());
        // Stays disabled until mouseClicked selects a star.
        actionButton.active = false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void tick() {
        // Only feeds animation: the starfield and the star halos.
        time += 0.05f;
        if (feedbackTicks > 0) feedbackTicks--;
        if (!resonating) return;
        marker += sweepSpeed * markerDir;
        // The marker bounces between the rail ends, clamped so it never leaves the [0, 1] range.
        if (marker >= 1f) { marker = 1f; markerDir = -1f; }
        if (marker <= 0f) { marker = 0f; markerDir = 1f; }
    }

    private void beginResonance() {
        if (selected < 0 || resonating) return;
        AstralStarDefinition star = AstralStarManager.get(pool.get(selected));
        if (star == null) return;
        resonating = true;
        pulse = 0;
        scores.clear();
        // Deeper layers: narrower band, faster sweep.
        bandHalf = (float) Math.max(0.035, 0.19 - star.layer() * 0.016);
        sweepSpeed = (float) (0.016 + star.layer() * 0.0035);
        newPulse();
        // Input now comes through keyPressed and mouseClicked; the button only shows the key hint.
        actionButton.active = false;
        actionButton.setMessage(Component.literal("Lock  [Space]"));
    }

    private void newPulse() {
        // The centre lies in [0.25, 0.75), so even the widest band (half-width 0.19) stays inside
        // the rail.
        bandCenter = 0.25f + rng.nextFloat() * 0.5f;
        // The marker starts at a random end and always heads inward.
        marker = rng.nextBoolean() ? 0f : 1f;
        markerDir = marker == 0f ? 1f : -1f;
    }

    private void lock() {
        if (!resonating || sent) return;
        float dist = Math.abs(marker - bandCenter);
        float score;
        // Inside the band the score falls linearly from 1 at the centre to 0.55 at the edge;
        // outside it starts at 0.4 and drops by the extra distance, never below 0. Example with
        // bandHalf 0.1: dist 0.05 gives 0.775, dist 0.2 gives 0.3.
        if (dist <= bandHalf) score = 1f - (dist / bandHalf) * 0.45f;
        else score = Math.max(0f, 0.4f - (dist - bandHalf));
        scores.add(score);
        // The same 0.9 and 0.55 thresholds pick the pip colours in renderResonance.
        feedback = score > 0.9f ? "PERFECT RESONANCE" : score > 0.55f ? "resonance held" : "the note slips";
        feedbackTicks = 30;
        pulse++;
        if (pulse >= PULSES) {
            float avg = 0f;
            for (float s : scores) avg += s;
            // At this point scores holds exactly PULSES entries, because it is cleared at the
            // start and gains one per lock.
            avg /= PULSES;
            sent = true;
            PacketDistributor.sendToServer(new BindStarPayload(selected, avg));
            minecraft.setScreen(null);
        } else {
            newPulse();
        }
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        // Other keys, Escape included, go to the default handling.
        if (resonating && (key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_ENTER)) {
            lock();
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (resonating) { lock(); return true; }
        for (int i = 0; i < pool.size(); i++) {
            int[] p = starPos(i);
            // Hit radius is 16 pixels around each star centre; the lowest index that matches wins.
            if (Math.hypot(mx - p[0], my - p[1]) <= 16) {
                selected = i;
                actionButton.active = true;
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    private int[] starPos(int i) {
        int n = Math.max(1, pool.size());
        double spread = Math.min(width - 240, 460);
        // A single star sits in the centre; otherwise stars are spaced evenly across the spread.
        // Example: width 700 gives spread 460, and with 5 stars index 2 lands at x = 350.
        double x = width / 2.0 - spread / 2 + spread * (n == 1 ? 0.5 : ((double) i / (n - 1)));
        // The rail arcs upward by up to 34 pixels in the middle: for 5 stars, index 2 has
        // sin(0.5π) = 1, so y = 86, and both ends stay at y = 120.
        double y = 120 + Math.sin((double) i / Math.max(1, n - 1) * Math.PI) * -34;
        return new int[] { (int) x, (int) y };
    }

    // --- rendering ---------------------------------------------------------

    @Override
    public void renderBackground(net.minecraft.client.gui.GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Drawn in render() instead.
    }

    @Override
    public void render(net.minecraft.client.gui.GuiGraphics g, int mx, int my, float pt) {
        // renderBackground is empty, so this dim layer and the starfield are the only background.
        SfStyle.dim(g, width, height);
        SfStyle.starfield(g, width, height, 20260723L, time);

        g.drawCenteredString(font, "THE NINE LAYERS OPEN ABOVE YOU", width / 2, 24, 0xFFC9A227);
        g.drawCenteredString(font, "Astral slot " + (slotIndex + 1) + " of " + slotsTotal,
            width / 2, 38, 0xFF8B94A5);
        // The rail of candidates.
        for (int i = 0; i < pool.size(); i++) {
            AstralStarDefinition star = AstralStarManager.get(pool.get(i));
            if (star == null) continue;
            int[] p = starPos(i);
            // Radius grows one pixel for every two layers, because the division is on integers.
            int r = 4 + star.layer() / 2;
            // This local shadows the pulse counter; the halo alpha swings between 0.3 and 1.0
            // times 0.18, phase-shifted by index so stars twinkle out of step.
            float pulse = 0.65f + 0.35f * (float) Math.sin(time * 1.6 + i);
            SfStyle.disc(g, p[0], p[1], r + 4, SfStyle.fade(star.tint(), 0.18f * pulse));
            SfStyle.disc(g, p[0], p[1], r, star.tint());
            if (i == selected) {
                SfStyle.ring(g, p[0], p[1], r + 9, 0xFFC9A227);
                SfStyle.ring(g, p[0], p[1], r + 11, 0x80C9A227);
            }
            g.drawCenteredString(font, "L" + star.layer(), p[0], p[1] + r + 8,
                i == selected ? 0xFFC9A227 : 0xFF8B94A5);
        }

        if (resonating) renderResonance(g);
        else renderDetail(g);

        super.render(g, mx, my, pt);
    }

    private void renderDetail(net.minecraft.client.gui.GuiGraphics g) {
        int px = width / 2 - 190, py = height - 176, pw = 380, ph = 116;
        SfStyle.panel(g, px, py, pw, ph);
        if (selected < 0) {
            g.drawCenteredString(font, "Choose a star. Only one will answer tonight.", width / 2, py + ph / 2 - 4, 0xFF8B94A5);
            return;
        }
        AstralStarDefinition star = AstralStarManager.get(pool.get(selected));
        if (star == null) return;
        g.drawString(font, star.name(), px + 12, py + 12, star.tint(), false);
        g.drawString(font, "Layer " + star.layer()
            + (star.constellation().isEmpty() ? "" : "  -  " + star.constellation()),
            px + 12, py + 26, 0xFF8B94A5, false);
        int row = py + 44;
        for (var e : star.attributes().entrySet()) {
            g.drawString(font, String.format("+%.2f %s", e.getValue(), e.getKey()), px + 12, row, 0xFF7CE0C0, false);
            row += 11;
        }
        if (!star.grantsTechnique().isEmpty())
            g.drawString(font, "grants a technique", px + 12, row, 0xFFC9A227, false);
        // Odds are computed on the client from cached cultivation state with an assumed resonance
        // of 0.75; the score actually sent comes from the timing game.
        double chance = AstralBinding.successChance(ClientCultivationState.get(), star, 0.75);
        g.drawString(font, "Baseline odds at fair resonance", px + 200, py + 44, 0xFF8B94A5, false);
        SfStyle.bar(g, px + 200, py + 56, 168, 6, chance,
            chance > 0.6 ? 0xFF7CE0C0 : chance > 0.3 ? 0xFFC9A227 : 0xFFD4453C);
        g.drawString(font, String.format("%.0f%%", chance * 100), px + 200, py + 66, 0xFFE8E2D4, false);
        g.drawString(font, "Your hand on the rhythm decides the rest.", px + 200, py + 82, 0xFF8B94A5, false);
        if (!star.description().isEmpty())
            g.drawString(font, star.description(), px + 12, py + ph - 16, 0xFF8B94A5, false);
    }

    private void renderResonance(net.minecraft.client.gui.GuiGraphics g) {
        int px = width / 2 - 190, py = height - 176, pw = 380, ph = 116;
        SfStyle.panel(g, px, py, pw, ph);
        g.drawCenteredString(font, "MATCH THE STAR'S RHYTHM", width / 2, py + 12, 0xFFC9A227);
        g.drawCenteredString(font, "Pulse " + (pulse + 1) + " of " + PULSES, width / 2, py + 26, 0xFF8B94A5);
        int bx = px + 24, bw = pw - 48, by = py + 48, bh = 16;
        g.fill(bx, by, bx + bw, by + bh, 0x88000000);
        g.fill(bx, by, bx + bw, by + 1, 0x80C9A227);
        g.fill(bx, by + bh - 1, bx + bw, by + bh, 0x80C9A227);
        // Band edges are converted from rail fractions into pixels across the bar width.
        int bandL = bx + (int) ((bandCenter - bandHalf) * bw);
        int bandR = bx + (int) ((bandCenter + bandHalf) * bw);
        g.fill(bandL, by, bandR, by + bh, SfStyle.fade(0xFF7CE0C0, 0.3f));
        g.fill(bx + (int) (bandCenter * bw) - 1, by, bx + (int) (bandCenter * bw) + 1, by + bh, 0xFF7CE0C0);
        int mxp = bx + (int) (marker * bw);
        g.fill(mxp - 1, by - 4, mxp + 2, by + bh + 4, 0xFFC9A227);
        // score pips
        for (int i = 0; i < PULSES; i++) {
            // Three pips 22 pixels apart; filled ones take the colour for that pulse's score, the
            // rest are faint white.
            int dx = width / 2 - 30 + i * 22;
            int c = i < scores.size() ? (scores.get(i) > 0.9f ? 0xFF7CE0C0 : scores.get(i) > 0.55f ? 0xFFC9A227 : 0xFFD4453C) : 0x40FFFFFF;
            SfStyle.disc(g, dx, py + 84, 5, c);
        }
        // Each lock shows its feedback for 30 ticks, counted down in tick, before the instruction
        // text returns.
        if (feedbackTicks > 0)
            g.drawCenteredString(font, feedback, width / 2, py + 96,
                feedback.startsWith("PERFECT") ? 0xFF7CE0C0 : 0xFF8B94A5);
        else
            g.drawCenteredString(font, "click or press SPACE inside the band", width / 2, py + 96, 0xFF8B94A5);
    }
}
