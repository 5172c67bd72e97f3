package dev.renlarix.sect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

/**
 * A sect somewhere in the world.
 *
 * <p>It has disciples, halls, an alignment and a view of you, and it grows in
 * steps of virtual time rather than by simulation.
 */
public class WorldSect {

    public enum Alignment {
        ORTHODOX("Orthodox", "Cultivates in the open. Will treat with you before it fights."),
        UNORTHODOX("Unorthodox", "Takes what is faster. Treats a neighbour as a resource."),
        DEMONIC("Demonic", "Does not treat with anyone.");

        public final String label;
        public final String blurb;
        Alignment(String label, String blurb) { this.label = label; this.blurb = blurb; }

        public boolean hostileOnSight() { return this != ORTHODOX; }
    }

    /** The state of play between this sect and the player. */
    public enum Stance { UNAWARE, KNOWS_OF_YOU, ALLIED, RIVAL, AT_WAR }

    public String id;
    public String name;
    public Alignment alignment;
    public int x, z;             // centre

    /** Its grandeur. */
    public int halls = 1;
    public int disciples = 3;
    /** Computed from halls and disciples. Shown to the player in words. */
    public int power = 10;

    /** What stands here. */
    public SectStyle style = SectStyle.MOUNTAIN_GATE;

    /** Whether this is an ancient sect. */
    public boolean ancient = false;

    /** Height above the surface; 0 = rooted to the ground. */
    public int skyY = 0;

    public Stance stance = Stance.UNAWARE;
    public long lastAdvanced;
    public long foundedAt;

    /** Whether this sect has found the player's base yet. */
    public boolean foundYourBase = false;

    /** Halls actually built in-world. */
    public int builtHalls = 0;

    public WorldSect() {}

    /** Ticks between growth steps. */
    public static final long GROWTH_INTERVAL = 6_000L;

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id);
        tag.putString("name", name);
        tag.putString("alignment", alignment.name());
        tag.putInt("x", x);
        tag.putInt("z", z);
        tag.putInt("halls", halls);
        tag.putInt("disciples", disciples);
        tag.putInt("power", power);
        tag.putString("stance", stance.name());
        tag.putString("style", style.name());
        tag.putBoolean("ancient", ancient);
        tag.putInt("sky_y", skyY);
        tag.putLong("last", lastAdvanced);
        tag.putLong("founded", foundedAt);
        tag.putBoolean("found_base", foundYourBase);
        tag.putInt("built_halls", builtHalls);
        return tag;
    }

    public static WorldSect load(CompoundTag tag) {
        WorldSect s = new WorldSect();
        s.id = tag.getString("id");
        s.name = tag.getString("name");
        // valueOf throws on an unknown or missing alignment or stance. Only style falls back to a
        // default.
        s.alignment = Alignment.valueOf(tag.getString("alignment"));
        s.x = tag.getInt("x");
        s.z = tag.getInt("z");
        s.halls = tag.getInt("halls");
        s.disciples = tag.getInt("disciples");
        s.power = tag.getInt("power");
        // Tags without "style" keep the MOUNTAIN_GATE default, as do tags with an unknown style
        // name.
        if (tag.contains("style")) {
            try { s.style = SectStyle.valueOf(tag.getString("style")); }
            catch (IllegalArgumentException e) { s.style = SectStyle.MOUNTAIN_GATE; }
        }
        s.stance = Stance.valueOf(tag.getString("stance"));
        s.lastAdvanced = tag.getLong("last");
        s.foundedAt = tag.getLong("founded");
        s.foundYourBase = tag.getBoolean("found_base");
        s.builtHalls = tag.getInt("built_halls");
        s.ancient = tag.getBoolean("ancient");
        s.skyY = tag.getInt("sky_y");
        return s;
    }

    /**
     * Advances the sect for however much time has passed since it was last
     * advanced, one step per growth interval, computed numerically instead of
     * simulated.
     *
     * Returns how many halls were added.
     */
    public int advanceTo(long gameTime, RandomSource rng) {
        // A lastAdvanced of zero means the sect has never been advanced. The first call only
        // records the time, so no growth is back-dated to time zero.
        if (lastAdvanced == 0) { lastAdvanced = gameTime; return 0; }
        long elapsed = gameTime - lastAdvanced;
        if (elapsed < GROWTH_INTERVAL) return 0;
        // Catch-up is capped at 40 steps (240,000 ticks). Setting lastAdvanced to now discards any
        // time beyond that and any remainder below one interval.
        int intervals = (int) Math.min(40, elapsed / GROWTH_INTERVAL); // never more than 40 steps
        lastAdvanced = gameTime;

        int built = 0;
        for (int i = 0; i < intervals; i++) {
            // Disciples are recruited.
            if (rng.nextFloat() < 0.55f) disciples += 1 + rng.nextInt(2);
            // An established sect founds another hall now and then.
            if (disciples >= halls * 6 && halls < hallCeiling() && rng.nextFloat() < 0.35f) {
                halls++;
                built++;
            }
            // Unorthodox and demonic sects grow by TAKING, and may lose
            // members doing it.
            if (alignment != Alignment.ORTHODOX) {
                float growth = alignment == Alignment.DEMONIC ? 0.4f : 0.18f;
                if (rng.nextFloat() < growth) {
                    disciples += alignment == Alignment.DEMONIC ? 4 : 2;
                    if (rng.nextFloat() < (alignment == Alignment.DEMONIC ? 0.22f : 0.1f)) disciples -= 5;
                }
                // This demonic hall growth ignores hallCeiling, so a demonic sect can go past 14
                // halls.
                if (alignment == Alignment.DEMONIC && rng.nextFloat() < 0.12f) {
                    halls++;
                    built++;
                }
            }
            // Disciples are kept between 1 and discipleCeiling each step, so raids that cost 5
            // never leave a sect empty.
            disciples = Math.max(1, disciples);
            if (disciples > discipleCeiling()) disciples = discipleCeiling();
            if (disciples < 1) disciples = 1;
        }
        // Power is recomputed only after at least one step has run. 4 halls and 20 disciples give
        // 4*8 + 20*2 = 72.
        power = halls * 8 + disciples * 2;
        return built;
    }

    /** The most halls this sect grows to by recruitment. */
    public int hallCeiling() {
        return switch (alignment) {
            case ORTHODOX -> 22;
            case UNORTHODOX -> 18;
            case DEMONIC -> 14;
        };
    }

    /**
     * The disciple cap is 14 per allowed hall: 308 for orthodox, 252 for unorthodox and 196 for
     * demonic sects.
     */
    public int discipleCeiling() { return hallCeiling() * 14; }

    public int distanceTo(int px, int pz) {
        // The deltas are long so squaring large coordinates cannot overflow before the square
        // root.
        long dx = px - x, dz = pz - z;
        return (int) Math.sqrt(dx * dx + dz * dz);
    }

    /** Worth sending dispatches to, or going to pick a fight with. */
    public boolean readyToChallenge() {
        // A demonic sect needs less, and does not wait to find the player's base.
        if (alignment == Alignment.DEMONIC) return halls >= 2 && power >= 30;
        return halls >= 4 && power >= 60 && foundYourBase;
    }
}
