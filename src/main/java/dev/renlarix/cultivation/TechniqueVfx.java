package dev.renlarix.cultivation;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Technique drawing.
 *
 * <p>Combat affordances are drawn with a limited particle <em>budget</em>, read as a
 * <em>constellation</em> of directional, geometric shapes — circles, arcs, rings,
 * sealing shapes — rather than volumetric glowing clouds. One technique should
 * read as one shape, at one place, in one direction: traceable.
 *
 * <p>This class is the shape vocabulary. A technique effect is a call into here
 * with a colour, not a block of particle maths:
 *
 * <pre>
 *   TechniqueVfx.seal(level, centre, facing, radius, violet, 1.2f);
 *   TechniqueVfx.hurledSeal(level, from, to, violet);
 * </pre>
 *
 * <p>Everything is driven through {@link DustParticleOptions} so there is no new
 * particle asset to ship. Colour carries identity — a technique is "the white
 * <em>seal</em>", told at a glance even at distance. The shapes are built from
 * sparse outlines rather than fills, which is what keeps the budget small and
 * the read clean.
 */
public final class TechniqueVfx {

    private TechniqueVfx() {
    }

    /**
     * The particle for a technique's colour. Everything in the vocabulary takes
     * one of these so the colour <em>is</em> the technique's identity — the same
     * white seal, read from anywhere.
     */
    public static ParticleOptions dust(Vector3f colour, float size) {
        return new DustParticleOptions(colour, size);
    }

    // ── The basis: a plane to draw in, derived from where it is facing ───

    /** Two vectors spanning the plane perpendicular to {@code dir}. */
    private static Vec3[] basis(Vec3 dir) {
        // When the direction is almost vertical, a Y up vector would be nearly parallel to it and
        // the cross product would collapse toward zero, so X is used instead.
        Vec3 up = Math.abs(dir.y) > 0.95
                ? new Vec3(1, 0, 0)
                : new Vec3(0, 1, 0);
        Vec3 right = dir.cross(up).normalize();
        // The second vector is the cross of right and dir, so it is at right angles to both. This
        // holds only if dir is normalised, which every caller here does.
        return new Vec3[]{right, right.cross(dir).normalize()};
    }

    // ── Affordance 1: the casting seal ────────────────────────────────────

    /**
     * The cast's sigil — a flat sealing circle held perpendicular to the throw,
     * built from a square frame, an inner ring, and a cross. This is the shape
     * that says "technique" before anything lands.
     *
     * @param facing the direction it is held in (the throw)
     */
    public static void seal(ServerLevel level, Vec3 centre, Vec3 facing,
                            double radius, Vector3f colour, float size) {
        Vec3[] b = basis(facing.normalize());
        Vec3 r = b[0];
        Vec3 u = b[1];
        ParticleOptions particle = dust(colour, size);

        // The outer frame — a square, because a sealing circle is drawn by hand
        // and hand-drawn things have corners.
        int per = 9;
        // Using <= gives ten points per side, including both corners, and each corner is drawn
        // twice. That is 40 particles for the frame.
        for (int i = 0; i <= per; i++) {
            double t = -1.0 + (2.0 * i / per);
            plot(level, particle, centre, r, u, t * radius, radius);
            plot(level, particle, centre, r, u, t * radius, -radius);
            plot(level, particle, centre, r, u, radius, t * radius);
            plot(level, particle, centre, r, u, -radius, t * radius);
        }

        // An inner ring — what makes it a circle rather than a square.
        int ring = 16;
        for (int i = 0; i < ring; i++) {
            double a = (i / (double) ring) * Math.PI * 2.0;
            // The ring's radius is 0.55, which keeps it inside the square frame of half-width 1.
            plot(level, particle, centre, r, u, Math.cos(a) * radius * 0.55, Math.sin(a) * radius * 0.55);
        }

        // A cross through it. This is the bit that reads as a <em>seal</em>.
        for (int i = -2; i <= 2; i++) {
            // The point i = 0 is plotted twice, at the centre of the cross.
            plot(level, particle, centre, r, u, i * radius * 0.12, 0);
            plot(level, particle, centre, r, u, 0, i * radius * 0.12);
        }
    }

    /** A flat ring lying on the ground — for templates, offerings, wards under your feet. */
    public static void ring(ServerLevel level, Vec3 centre, double radius,
                            Vector3f colour, float size) {
        ParticleOptions particle = dust(colour, size);
        // Steps are about 8 per block of radius with a floor of 20. A radius of 5 gives 40 points.
        int steps = (int) Math.max(20, radius * 8);
        for (int i = 0; i < steps; i++) {
            double a = (i / (double) steps) * Math.PI * 2.0;
            level.sendParticles(particle,
                    centre.x + Math.cos(a) * radius, centre.y, centre.z + Math.sin(a) * radius,
                    1, 0, 0, 0, 0.0);
        }
    }

    /**
     * A curved arc — a crescent, a slash, a fan of qi. Characteristically
     * <em>not</em> a full circle: the outline reads as a deliberate swing.
     */
    public static void arc(ServerLevel level, Vec3 centre, Vec3 facing, double radius,
                           Vector3f colour, float size) {
        Vec3[] b = basis(facing.normalize());
        ParticleOptions particle = dust(colour, size);
        int steps = 18;
        // A third of the circle, centred on the facing plane's up axis.
        double span = Math.PI * 2.0 / 3.0;
        for (int i = 0; i <= steps; i++) {
            double a = -span / 2 + (i / (double) steps) * span;
            // The sine goes on the right axis and the cosine on the up axis, so the middle of the
            // arc sits at the top. The up axis is squashed to 0.55, making the arc a flattened
            // crescent.
            plot(level, particle, centre, b[0], b[1], Math.sin(a) * radius, Math.cos(a) * radius * 0.55);
        }
    }

    /** A rising helix of two turns around {@code base}, offset by {@code phase}. */
    public static void spiral(ServerLevel level, Vec3 base, double radius, double height, double phase,
                              Vector3f colour, float size) {
        ParticleOptions particle = dust(colour, size);
        for (int i = 0; i < 10; i++) {
            double t = i / 10.0;
            // t stops at 0.9, so the helix reaches 90% of its height and covers 3.6π, just short
            // of two full turns.
            double a = phase + t * Math.PI * 4.0;
            level.sendParticles(particle,
                    base.x + Math.cos(a) * radius, base.y + t * height, base.z + Math.sin(a) * radius,
                    1, 0, 0, 0, 0.0);
        }
    }

    // ── Affordance 2: the projectile and its trail ────────────────────────

    public static void hurledSeal(ServerLevel level, Vec3 from, Vec3 to, Vector3f colour) {
        hurledSeal(level, from, to, colour, 1.0f);
    }

    /**
     * A seal thrown from {@code from} to {@code to}: a handful of seals drawn
     * along the line, growing as they travel.
     */
    public static void hurledSeal(ServerLevel level, Vec3 from, Vec3 to, Vector3f colour, float size) {
        Vec3 dir = to.subtract(from);
        double length = dir.length();
        // Very short throws draw nothing, which also avoids normalising a near-zero vector.
        if (length < 0.1) return;
        Vec3 unit = dir.normalize();
        // The frame count is clamped to 3..8 at one frame per 1.5 blocks. A 6-block throw gives 4
        // frames, which is 5 seals with both ends included. Each seal is about 60 particles.
        int frames = (int) Math.max(3, Math.min(8, length / 1.5));
        for (int i = 0; i <= frames; i++) {
            double t = (double) i / frames;
            Vec3 at = from.add(unit.scale(length * t));
            seal(level, at, unit, (0.35 + t * 0.75) * size, colour, (1.1f + (float) t * 0.6f) * size);
        }
    }

    /**
     * A rising column of rings. Reads as something <em>planted</em>, which is
     * the point.
     */
    public static void pillar(ServerLevel level, Vec3 base, double radius, double height,
                              Vector3f colour, float size) {
        ParticleOptions particle = dust(colour, size);
        // Two rings per block of height, at least 3. Each ring is twisted 0.3 rad more than the
        // one below, so the spokes spiral upward.
        int rings = (int) Math.max(3, height * 2);
        for (int i = 0; i < rings; i++) {
            double y = base.y + (height * i / rings);
            int spokes = 8;
            for (int k = 0; k < spokes; k++) {
                double a = (k / (double) spokes) * Math.PI * 2.0 + i * 0.3;
                level.sendParticles(particle,
                        base.x + Math.cos(a) * radius, y, base.z + Math.sin(a) * radius,
                        1, 0, 0, 0, 0.0);
            }
        }
    }

    /**
     * A sealing eye — for anything that marks a target. Two mirrored curves for
     * the lids and a small ring for the gaze; a glyph you can name a technique
     * by in a half-second.
     */
    public static void eye(ServerLevel level, Vec3 centre, Vec3 facing, double radius,
                           Vector3f colour, float size) {
        Vec3[] b = basis(facing.normalize());
        Vec3 r = b[0];
        Vec3 u = b[1];
        ParticleOptions particle = dust(colour, size);

        // Two lids — the same curve flipped, which is what reads as "eye"
        // rather than "banana".
        int steps = 20;
        for (int i = 0; i <= steps; i++) {
            double t = -1.0 + 2.0 * i / (double) steps;
            // The lid curve is a cosine, so it is widest at the centre and closes to zero at t =
            // ±1. The upper and lower lids therefore meet at the corners.
            double lid = Math.cos(t * Math.PI / 2.0) * radius * 0.55;
            plot(level, particle, centre, r, u, t * radius, lid);
            plot(level, particle, centre, r, u, t * radius, -lid);
        }

        // The gaze, so it is an eye looking <em>somewhere</em> rather than
        // closed.
        for (int k = 0; k < 8; k++) {
            double a = (k / 8.0) * Math.PI * 2.0;
            plot(level, particle, centre, r, u, Math.cos(a) * radius * 0.22, Math.sin(a) * radius * 0.22);
        }
    }

    private static void plot(ServerLevel level, ParticleOptions p,
                             Vec3 centre, Vec3 r, Vec3 u, double x, double y) {
        Vec3 at = centre.add(r.scale(x)).add(u.scale(y));
        level.sendParticles(p, at.x, at.y, at.z, 1, 0, 0, 0, 0.0);
    }

    /**
     * Gather — qi a technique <em>draws in</em> from around its caster before
     * it swings. Called step by step over the cast's wind-up, so the player
     * watches the power arrive and can time the read of what is coming.
     *
     * <p>Rings converge on {@code at} as {@code step} rises and tighten into it at
     * the end. It is deliberate and gradual — an indicator, not noise.
     *
     * @param step 0..12; higher = closer to release
     */
    public static void gather(ServerLevel level, Vec3 at, double radius,
                              Vector3f colour, float size, int step) {
        for (int ring = 0; ring < 3; ring++) {
            // Starts far out and falls in as step rises.
            double t = Math.max(0, 1.0 - (step + ring * 3) / 12.0);
            double r = radius * t;
            // Rings that have shrunk under 0.15 are skipped rather than drawn as a clump at the
            // centre.
            if (r < 0.15) continue;
            int points = 10 + ring * 4;
            for (int i = 0; i < points; i++) {
                double a = (i / (double) points) * Math.PI * 2.0 + step * 0.12 + ring;
                var p = new DustParticleOptions(colour, size * (float) (0.6 + t * 0.7));
                level.sendParticles(p,
                        at.x + Math.cos(a) * r, at.y + ring * 0.25, at.z + Math.sin(a) * r,
                        1, 0, 0, 0, 0.0);
            }
        }
    }

    /**
     * Release — the technique leaves the hand. Qi driven down a line reads as a
     * departure: a tightening spark-chain racing out along the cast direction.
     * This is the beat that tells you the number landed NOW.
     */
    public static void release(ServerLevel level, Vec3 at, Vec3 dir, double reach,
                               Vector3f colour, float size) {
        // Particles run from 0.5 out to just short of reach. A reach of 0.5 or less draws nothing.
        for (double d = 0.5; d < reach; d += 0.55) {
            double spread = 0.12 + d * 0.07;
            for (int i = 0; i < 4; i++) {
                double a = (i / 4.0) * Math.PI * 2.0 + d;
                // The side offset lies in the horizontal plane, perpendicular to dir. A
                // straight-up dir has zero x and z, so normalize yields a zero vector and the side
                // spread is lost.
                Vec3 side = new Vec3(-dir.z, 0, dir.x).normalize().scale(Math.cos(a) * spread);
                // Size shrinks linearly from 1.3 times the base at the hand toward 0.7 times at
                // full reach.
                var p = new DustParticleOptions(colour, size * (float) (1.3 - (d / reach) * 0.6));
                level.sendParticles(p,
                        at.x + dir.x * d + side.x,
                        at.y + dir.y * d + Math.sin(a) * spread,
                        at.z + dir.z * d + side.z,
                        1, 0, 0, 0, 0.0);
            }
        }
    }

    /**
     * A ground glyph that rotates — a technique's anchored formation, slowly
     * turning under your feet or a target's. While it spins it is unmistakably
     * <em>summoning</em>.
     *
     * @param spin radians — advanced by the caller each call so it turns
     */
    public static void glyph(ServerLevel level, Vec3 at, double radius,
                             Vector3f colour, float size, float spin) {
        // Radial arms first — a rune's skeleton.
        for (int arm = 0; arm < 6; arm++) {
            double base = (arm / 6.0) * Math.PI * 2.0 + spin;
            // Arms are stepped every 0.3 blocks, so a radius under 0.3 draws no arms, only the
            // ring.
            for (double d = 0.3; d <= radius; d += 0.3) {
                var p = new DustParticleOptions(colour, size);
                level.sendParticles(p,
                        at.x + Math.cos(base) * d, at.y + 0.08, at.z + Math.sin(base) * d,
                        1, 0, 0, 0, 0.0);
            }
        }
        // Then a ring that counter-turns — the part that makes it alive.
        for (int i = 0; i < 24; i++) {
            // The ring turns at -1.6 times the spin, so it rotates opposite to the arms and
            // faster.
            double a = (i / 24.0) * Math.PI * 2.0 - spin * 1.6;
            double r = radius * 0.62;
            level.sendParticles(new DustParticleOptions(colour, size * 0.8f),
                    at.x + Math.cos(a) * r, at.y + 0.05, at.z + Math.sin(a) * r,
                    1, 0, 0, 0, 0.0);
        }
    }
}
