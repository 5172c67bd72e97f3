package dev.renlarix.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;

/**
 * The NPC cultivator as a living thing.
 *
 * They cultivate, break through, gather stores and go looking for ground
 * to found a sect of their own.
 *
 * A mind is one compound stored in the entity's persistent data, so it survives
 * unload and travels with the world.
 */
public final class CultivatorMind {

    /**
     * Key in the entity's persistent data; changing it orphans every saved mind.
     */
    public static final String TAG = "SfMind";

    public enum Pursuit {
        /** Sitting, absorbing where they stand. */
        CULTIVATING,
        /** Travelling, gathering stores, hunting ground they can claim. */
        SEEKING,
        /** Ready to found; looking for ground worth claiming. */
        FOUNDING,
        /** A sect stands on this ground. */
        ESTABLISHED
    }

    /**
     * Declaration order runs from worst to best standing.
     */
    public enum Regard {
        HOSTILE, WARY, NEUTRAL, FRIENDLY, SWORN
    }

    /** Current realm, starting at 1. */
    public int realm = 1;
    /** Progress toward the next breakthrough. */
    public double essence = 0;
    public Pursuit pursuit = Pursuit.CULTIVATING;
    public Regard regard = Regard.NEUTRAL;

    /** Stones and herbs they have gathered - their eventual sect treasury. */
    public int stores = 0;
    /** Quiet decision steps spent on good ground; drives their breakthroughs. */
    public int focus = 0;

    /** The sect they founded, if any. Empty until then. */
    public String sectName = "";
    /** Standing with players (negative = wary). */
    public int rapport = 0;

    /** Realm at which a cultivator stops being a wanderer and becomes a founder. */
    public static final int FOUNDING_REALM = 4;

    /** Essence needed to leave the current realm. */
    public double breakthroughAt() {
        // Grows faster than linearly: realm 1 needs 60, realm 2 about 216, realm 4 about 780.
        return 60.0 * Math.pow(realm, 1.85);
    }

    /** How many stones/herbs it takes to put down a sect. */
    public int foundingStores() {
        // Realm 4 needs 48 stores, realm 5 needs 54.
        return 24 + realm * 6;
    }

    public boolean readyToFound() {
        // An empty sect name is the marker for having founded nothing yet.
        return realm >= FOUNDING_REALM && stores >= foundingStores() && sectName.isEmpty();
    }

    /** Adjust standing, clamped, and set the resulting mood. */
    public void nudge(int delta) {
        // Rapport stays within -40 to 40. Bands: -25 or below hostile, -24 to -8 wary, -7 to 11
        // neutral, 12 to 29 friendly, 30 and up sworn.
        rapport = Math.max(-40, Math.min(40, rapport + delta));
        regard = rapport <= -25 ? Regard.HOSTILE
                : rapport <= -8 ? Regard.WARY
                : rapport < 12 ? Regard.NEUTRAL
                : rapport < 30 ? Regard.FRIENDLY
                : Regard.SWORN;
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putInt("realm", realm);
        t.putDouble("essence", essence);
        t.putString("pursuit", pursuit.name());
        t.putString("regard", regard.name());
        t.putInt("stores", stores);
        t.putInt("focus", focus);
        t.putString("sect", sectName);
        t.putInt("rapport", rapport);
        return t;
    }

    public static CultivatorMind load(CompoundTag t) {
        CultivatorMind m = new CultivatorMind();
        if (t == null || t.isEmpty()) return m;
        // Missing or zero realm reads back as 1, the starting realm.
        m.realm = Math.max(1, t.getInt("realm"));
        m.essence = t.getDouble("essence");
        m.stores = t.getInt("stores");
        m.focus = t.getInt("focus");
        m.sectName = t.getString("sect");
        m.rapport = t.getInt("rapport");
        try {
            // Enums are saved by name; an unknown or missing name falls back to the default rather
            // than failing the load.
            m.pursuit = Pursuit.valueOf(t.getString("pursuit"));
        } catch (IllegalArgumentException ignored) {
            m.pursuit = Pursuit.CULTIVATING;
        }
        try {
            m.regard = Regard.valueOf(t.getString("regard"));
        } catch (IllegalArgumentException ignored) {
            m.regard = Regard.NEUTRAL;
        }
        return m;
    }

    public static CultivatorMind of(Mob mob) {
        // An absent compound yields an empty tag, which load turns into a fresh mind.
        return load(mob.getPersistentData().getCompound(TAG));
    }

    public void store(Mob mob) {
        mob.getPersistentData().put(TAG, save());
    }
}
