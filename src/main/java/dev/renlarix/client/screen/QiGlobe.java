package dev.renlarix.client.screen;

import dev.renlarix.cultivation.BattleIntent;
import dev.renlarix.cultivation.PathPalette;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.ScriptureDefinition;
import dev.renlarix.data.ScriptureManager;

import net.minecraft.client.gui.GuiGraphics;

import org.joml.Vector3f;

/**
 * The essence, drawn as liquid inside a small well.
 *
 * The fill level follows the held essence, the colour follows the path, and impurity shows as
 * sediment motes suspended in the body. Deviation makes the body heave, and the surface moves with
 * the character of the practised method (see {@link QiCharacter}).
 */
public final class QiGlobe {

    private QiGlobe() {}

    public static void render(GuiGraphics g, CultivatorData data, int cx, int cy, int radius, float time) {
        int accent = pathColour(data);

        // A zero or negative maximum counts as empty, avoiding a division by zero; the ratio is
        // clamped so overfull essence never rises past the top.
        double fill = clamp(data.getMaxEssence() <= 0 ? 0 : data.getEssence() / data.getMaxEssence());
        double purity = data.getQiPurity();
        // deviation makes the surface move faster and heave more
        double deviation = clamp(data.getDeviation());

        // the well itself
        wellShadow(g, cx, cy, radius);

        // the essence: opaque, coloured, below the surface
        liquid(g, cx, cy, radius, fill, accent, purity, deviation, time, data);

        // the sediment suspended in the essence
        sediment(g, cx, cy, radius, fill, purity, time);

        // one ring per realm held, up to ten
        realmRings(g, cx, cy, radius, data.getRealm(), accent);

        // a faint arc for the dominant intent, since the path colour already carries the identity
        intentArc(g, cx, cy, radius, data, time);

        // the rim
        rim(g, cx, cy, radius, accent, data);
    }

    private static void wellShadow(GuiGraphics g, int cx, int cy, int r) {
        SfStyle.disc(g, cx, cy, r, 0xe0070a11);
        SfStyle.disc(g, cx, cy, r - 1, 0xff0b0e14);
    }

    private static void liquid(GuiGraphics g, int cx, int cy, int r, double fill, int accent,
                                double purity, double deviation, float time, CultivatorData data) {
        // An empty well skips both the body and the surface line, so nothing of the liquid is
        // drawn.
        if (fill <= 0.001) return;

        // Fill maps onto the full diameter: fill 0.5 with r 20 puts the surface at cy, and fill 1
        // at the top edge.
        int surfaceY = cy + r - (int) (fill * r * 2);

        // wave amplitude and speed both rise with deviation: an unstable essence visibly storms
        double amplitude = 0.6 + deviation * 3.2;
        double speed = 0.05 + deviation * 0.14;

        for (int dy = -r + 1; dy < r; dy++) {
            int y = cy + dy;
            // The subtraction of one keeps the liquid one pixel inside the rim; rows where this
            // leaves no width are skipped.
            int halfWidth = (int) Math.sqrt(Math.max(0, r * r - dy * dy)) - 1;
            if (halfWidth <= 0) continue;

            double wave = Math.sin(time * speed + dy * 0.25) * amplitude
                        + Math.sin(time * speed * 0.6 + dy * 0.11) * amplitude * 0.5;
            // The body's top edge is waved per row by dy, independently of the surface line drawn
            // later, so the two need not coincide exactly.
            if (y < surfaceY + wave) continue;

            // brightness rises with depth into the well
            double depth = (double) (y - surfaceY) / Math.max(1, cy + r - surfaceY);
            int body = shade(accent, 0.45 + depth * 0.4, purity);
            g.fill(cx - halfWidth, y, cx + halfWidth, y + 1, body);
        }

        // a bright surface line across the liquid
        int surfaceHalf = (int) Math.sqrt(Math.max(0, r * r - Math.pow(surfaceY - cy, 2)));
        for (int dx = -surfaceHalf; dx <= surfaceHalf; dx++) {
            // A surface touching the top or bottom gives surfaceHalf 0; this guard avoids dividing
            // by it.
            double xNorm = surfaceHalf == 0 ? 0 : (double) dx / surfaceHalf;
            // the surface follows the motion of the path, blended by the method memory
            int sy = surfaceY + (int) Math.round(QiCharacter.blendedSurface(data, xNorm, time, amplitude));
            // The displaced line can leave the disc, so points outside the well's vertical span or
            // its chord at that height are dropped.
            if (sy <= cy - r || sy >= cy + r) continue;
            int limit = (int) Math.sqrt(Math.max(0, r * r - Math.pow(sy - cy, 2))) - 1;
            if (Math.abs(dx) > limit) continue;

            g.fill(cx + dx, sy, cx + dx + 1, sy + 1, shade(accent, 1.0, purity));
            // A darker second pixel gives the line thickness, unless it would fall on or below the
            // bottom edge.
            if (sy + 1 < cy + r) {
                g.fill(cx + dx, sy + 1, cx + dx + 1, sy + 2, shade(accent, 0.55, purity));
            }
        }
    }

    private static void sediment(GuiGraphics g, int cx, int cy, int r, double fill, double purity, float time) {
        // a near-pure essence carries no sediment, and a near-empty well shows none
        if (purity > 0.92 || fill <= 0.05) return;

        // Mote count scales with impurity: purity 0.5 gives 13 motes, and just above the 0.92
        // cutoff about 2.
        int motes = (int) ((1.0 - purity) * 26);
        int surfaceY = cy + r - (int) (fill * r * 2);
        for (int i = 0; i < motes; i++) {
            double a = i * 2.39996; // golden angle, so the motes scatter evenly
            // Cycling i mod 11 under a square root spreads motes over the area of the disc rather
            // than bunching at the centre.
            double rad = (r - 3) * Math.sqrt((i % 11) / 11.0);
            int px = cx + (int) (Math.cos(a + time * 0.004) * rad);
            // each mote lives between the surface and the bottom of the well, sinking and wrapping around
            double drift = ((time * 0.35 + i * 37) % Math.max(1, (cy + r) - surfaceY));
            int py = surfaceY + (int) drift;
            if (py <= surfaceY + 1 || py >= cy + r - 1) continue;
            if ((px - cx) * (px - cx) + (py - cy) * (py - cy) > (r - 2) * (r - 2)) continue;
            g.fill(px, py, px + 1, py + 1, 0x906b5b45);
        }
    }

    private static void realmRings(GuiGraphics g, int cx, int cy, int r, int realm, int accent) {
        // A realm of zero or below draws no rings; at most ten are drawn, two pixels apart, each
        // slightly more opaque.
        for (int i = 1; i <= Math.min(10, realm); i++) {
            int rr = r + 2 + i * 2;
            int alpha = 0x30 + i * 8;
            SfStyle.ring(g, cx, cy, rr, (alpha << 24) | (accent & 0x00ffffff));
        }
    }

    private static void intentArc(GuiGraphics g, int cx, int cy, int r, CultivatorData data, float time) {
        String path = data.dominantIntent();
        if (path.isEmpty()) return;
        int tier = BattleIntent.tier(data.intentIn(path));
        if (tier <= 0) return;

        Vector3f tint = PathPalette.of(path);
        // Channels from 0..1 are scaled to bytes without clamping, so values outside that range
        // would bleed into neighbouring channels.
        int colour = ((int) (tint.x * 255) << 16) | ((int) (tint.y * 255) << 8) | (int) (tint.z * 255);
        int rr = r + 26;
        // an arc that grows with tier, slowly turning so it never reads as a static icon
        double sweep = Math.PI * 0.4 + tier * Math.PI * 0.18;
        double start = time * 0.008;
        // At most three arcs, spaced a third of a turn apart; tier 3 or higher sweeps about 0.94
        // pi each.
        for (int arc = 0; arc < Math.min(3, tier); arc++) {
            double offset = start + arc * (Math.PI * 2 / 3);
            for (double a = 0; a < sweep; a += 0.03) {
                int px = cx + (int) (Math.cos(offset + a) * rr);
                int py = cy + (int) (Math.sin(offset + a) * rr);
                g.fill(px, py, px + 1, py + 1, 0xa0000000 | colour);
            }
        }
    }

    private static void rim(GuiGraphics g, int cx, int cy, int r, int accent, CultivatorData data) {
        int rim = data.isWithering() ? 0xff5a5560 : 0xffc9a227;
        SfStyle.ring(g, cx, cy, r, rim);
        SfStyle.ring(g, cx, cy, r + 1, 0x40c9a227);
    }

    private static int pathColour(CultivatorData data) {
        ScriptureDefinition script = ScriptureManager.get(data.getScriptureId());
        // A missing scripture falls back to the spirit palette for colour, while its motion falls
        // back to DRIFT.
        Vector3f tint = PathPalette.of(script == null ? "spirit" : script.path());
        return ((int) (tint.x * 255) << 16) | ((int) (tint.y * 255) << 8) | (int) (tint.z * 255);
    }

    /**
     * Scale a colour toward its own luminance as purity falls. A pure essence is saturated; a muddy one
     * is washed out.
     */
    private static int shade(int rgb, double brightness, double purity) {
        int r = (rgb >> 16) & 0xff, green = (rgb >> 8) & 0xff, blue = rgb & 0xff;
        double grey = (r + green + blue) / 3.0;
        // Saturation never drops below 0.35, so even zero purity keeps some hue.
        double sat = 0.35 + purity * 0.65;
        r = (int) ((grey + (r - grey) * sat) * brightness);
        green = (int) ((grey + (green - grey) * sat) * brightness);
        blue = (int) ((grey + (blue - grey) * sat) * brightness);
        return 0xff000000 | (clampByte(r) << 16) | (clampByte(green) << 8) | clampByte(blue);
    }

    private static int clampByte(int v) {
        return Math.max(0, Math.min(255, v));
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }
}
