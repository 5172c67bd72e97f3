package dev.renlarix.cultivation;

import dev.renlarix.core.ModParticles;
import dev.renlarix.data.TechniqueDefinition;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Visual and audio identity of a technique: its projectile trail, its impact
 * burst, how thick the trail is drawn, how large its glyph-billboard is drawn,
 * and the sound it makes on cast.
 *
 * <p>Particles and sounds key off the technique's <b>path</b> so all flame
 * techniques burn the same way: {@code flame} → flame trail + lava impact +
 * fire-charge sound; {@code frost} → snowflakes + glass break; and so on. Sizes,
 * densities and volumes key off the technique's <b>grade</b>, scaled by the
 * caster's realm and mastery tier.</p>
 *
 * <p>Pure — no GL or rendering state — so every caller reads the identical
 * identity.</p>
 */
public final class TechniqueVisuals {

    private TechniqueVisuals() {}

    /** The particle that streams behind a technique as it flies. Path-keyed. */
    public static ParticleOptions trail(TechniqueDefinition def) {
        // Each path string must match exactly; a path not listed, including a misspelt one, falls
        // to the default enchanted-hit particle instead of failing.
        return switch (def.path()) {
            case "flame" -> ParticleTypes.FLAME;
            case "frost", "water" -> ParticleTypes.SNOWFLAKE;
            case "lightning" -> ParticleTypes.ELECTRIC_SPARK;
            case "wind", "escape" -> ParticleTypes.CLOUD;
            case "earth" -> ParticleTypes.ASH;
            case "wood" -> ParticleTypes.HAPPY_VILLAGER; // green motes
            case "blood" -> ParticleTypes.DAMAGE_INDICATOR;
            case "bone" -> ParticleTypes.WHITE_ASH;
            case "poison" -> ParticleTypes.SNEEZE;
            case "light", "moon" -> ParticleTypes.END_ROD;
            // Mod particles are read through get() each call, so this must not run before the
            // registry has filled them in.
            case "star" -> ModParticles.QI_MOTE.get();
            case "space" -> ParticleTypes.PORTAL;
            case "wisdom", "dream" -> ParticleTypes.ENCHANT;
            case "dark", "demon", "devour" -> ParticleTypes.SCULK_SOUL;
            case "law", "sealing" -> ParticleTypes.GLOW;
            case "slaughter" -> ParticleTypes.CRIMSON_SPORE;
            case "time", "fate" -> ModParticles.KARMA_EMBER.get();
            case "dao", "violet" -> ParticleTypes.WITCH;
            case "sound" -> ParticleTypes.NOTE;
            case "aperture", "spirit" -> ModParticles.QI_MOTE.get();
            case "vitality", "rebirth" -> ParticleTypes.HEART;
            case "sword" -> ParticleTypes.SWEEP_ATTACK;
            case "body", "strength", "battle" -> ParticleTypes.CRIT;
            default -> ParticleTypes.ENCHANTED_HIT;
        };
    }

    /** The burst on a technique's impact. Path-keyed. */
    public static ParticleOptions impact(TechniqueDefinition def) {
        return switch (def.path()) {
            case "flame" -> ParticleTypes.LAVA;
            case "frost", "water" -> ParticleTypes.ITEM_SNOWBALL;
            case "lightning" -> ParticleTypes.FIREWORK;
            case "blood", "slaughter" -> ParticleTypes.DAMAGE_INDICATOR;
            case "dark", "demon", "devour" -> ParticleTypes.SOUL;
            case "law", "sealing" -> ParticleTypes.END_ROD;
            case "space" -> ParticleTypes.REVERSE_PORTAL;
            case "sword" -> ParticleTypes.SWEEP_ATTACK;
            case "time", "fate" -> ModParticles.KARMA_EMBER.get();
            default -> ParticleTypes.CRIT;
        };
    }

    /** Trail particle count per emission pulse, at realm 1 with no mastery. */
    public static int trailDensity(TechniqueDefinition def) {
        // Realm 1 with mastery 0 gives a scale of 1.22, so an immortal technique yields int(14 ×
        // 1.22) = 17 particles, not the bare base of 14.
        return trailDensity(def, 1, 0);
    }

    /**
     * Trail particle <b>count per emission pulse</b>: a per-grade base scaled
     * by the caster's {@code realm} and the technique's mastery tier, clamped
     * to 1..96.
     */
    public static int trailDensity(TechniqueDefinition def, int realm, int masteryTier) {
        int base = switch (def.grade()) {
            case "immortal" -> 14;
            case "emperor" -> 10;
            case "king" -> 7;
            case "heaven" -> 5;
            case "earth" -> 3;
            default -> 2;
        };
        // Each realm adds 22% and each mastery tier 15%; the two multiply, so realm 10 with tier 4
        // scales a base of 14 by 3.2 × 1.6 to 71.
        double realmScale = 1.0 + realm * 0.22;
        double masteryScale = 1.0 + masteryTier * 0.15;
        // The cast to int truncates after clamping, so a product of 1.9 still gives 1; negative
        // realm or tier values can push the product below 1 and are lifted back to 1.
        return (int) Math.max(1, Math.min(96, base * realmScale * masteryScale));
    }

    /** The radius spread of a technique's trail cluster — stronger techniques bloom wider. Higher realm blooms wider still. */
    public static double trailSpread(TechniqueDefinition def, int realm) {
        double base = switch (def.grade()) {
            case "immortal" -> 0.55;
            case "emperor" -> 0.42;
            case "king" -> 0.32;
            case "heaven" -> 0.24;
            default -> 0.14;
        };
        // No clamp here, unlike trailDensity: realm 10 gives an immortal spread of 0.55 × 1.8 =
        // 0.99.
        return base * (1.0 + realm * 0.08);
    }

    /** The world-unit size of the projectile glyph-billboard. Higher realm draws the glyph larger. */
    public static float glyphScale(TechniqueDefinition def, int realm, int masteryTier) {
        float base = switch (def.grade()) {
            case "immortal" -> 2.6f;
            case "emperor" -> 2.1f;
            case "king" -> 1.7f;
            case "heaven" -> 1.4f;
            default -> 1.1f;
        };
        // Stronger caster + more refined mastery → larger glyph.
        return base * (1.0f + realm * 0.05f) * (1.0f + masteryTier * 0.04f);
    }

    /** The sound a technique makes on cast. Path-keyed so a flame bursts, a frost glass-shatters, a lightning thunders. */
    public static SoundEvent castSound(TechniqueDefinition def) {
        return switch (def.path()) {
            case "flame" -> SoundEvents.FIRECHARGE_USE;
            case "frost" -> SoundEvents.GLASS_BREAK;
            case "water" -> SoundEvents.BUCKET_EMPTY;
            // Some sound constants are holders and need value() to reach the SoundEvent; the
            // others are used directly.
            case "lightning" -> SoundEvents.TRIDENT_THUNDER.value();
            case "wind", "escape" -> SoundEvents.ELYTRA_FLYING;
            case "blood", "slaughter" -> SoundEvents.PLAYER_ATTACK_CRIT;
            case "dark", "demon", "devour" -> SoundEvents.SOUL_ESCAPE.value();
            case "law", "sealing" -> SoundEvents.BEACON_POWER_SELECT;
            case "space" -> SoundEvents.ENDERMAN_TELEPORT;
            case "sound" -> SoundEvents.NOTE_BLOCK_CHIME.value();
            case "star", "moon", "light" -> SoundEvents.AMETHYST_BLOCK_CHIME;
            case "dao", "time", "fate" -> SoundEvents.WARDEN_SONIC_BOOM;
            case "sword" -> SoundEvents.PLAYER_ATTACK_SWEEP;
            default -> SoundEvents.PLAYER_ATTACK_STRONG;
        };
    }

    /**
     * The cast sound's <em>volume</em> — driven jointly by the technique's
     * <b>grade</b> and the caster's <b>realm</b>, so the stronger the move
     * <i>and</i> the deeper the cultivator, the <b>louder</b> it sounds
     * (capped at 6.0).
     */
    public static float castVolume(TechniqueDefinition def, int realm) {
        float base = switch (def.grade()) {
            case "immortal" -> 3.4f;
            case "emperor" -> 2.6f;
            case "king" -> 1.9f;
            case "heaven" -> 1.4f;
            default -> 0.9f; // earth/mortal
        };
        // Only the 6.0 ceiling applies; an immortal technique reaches it from realm 12, since 3.4
        // × 1.72 = 5.85 and 3.4 × 1.78 = 6.05.
        return Math.min(6.0f, base * (1.0f + realm * 0.06f));
    }

    /**
     * The cast sound's <em>pitch</em>: higher grades start lower and graver,
     * while each {@code tier} raises the pitch slightly.
     */
    public static float castPitch(TechniqueDefinition def, int tier) {
        float base = switch (def.grade()) {
            case "immortal" -> 0.60f;
            case "emperor" -> 0.75f;
            case "king" -> 0.90f;
            default -> 1.05f; // heaven/earth/mortal ring highest
        };
        // This overload has no floor or ceiling, so a negative tier can drive the pitch toward or
        // below zero.
        return base + tier * 0.05f;
    }

    /**
     * The cast sound's pitch, additionally <b>dropping with the caster's
     * realm</b>: the deeper the cultivation behind the move, the graver its
     * voice. Never falls below 0.35.
     */
    public static float castPitch(TechniqueDefinition def, int tier, int realm) {
        // Each realm lowers pitch by 0.035; an immortal at tier 0 hits the 0.35 floor from realm
        // 8, since 0.60 − 0.28 = 0.32.
        return Math.max(0.35f, castPitch(def, tier) - realm * 0.035f);
    }
}
