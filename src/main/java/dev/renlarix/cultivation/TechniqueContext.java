package dev.renlarix.cultivation;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.world.BeastScaling;
import dev.renlarix.world.QiAspect;
import dev.renlarix.world.SpiritVeinTracker;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * The per-cast conditional engine — techniques that are strongest somewhere.
 *
 * <p>This is the function that makes location <em>tactics</em>: the same technique,
 * read at the same depth, lands a different number depending on what is under
 * your feet, what is above it, what time it is, and who you are pointed at.
 *
 * <p>Every term here is a function of <em>state a caster can see and reason
 * about</em>. The whole point is that "use it at night, in the open, against a
 * beast, while you bleed" is a plan a player can form and act on — not a die
 * roll. A conditional engine whose conditions the player cannot tell apart from
 * chance is just slot machines with lore.
 */
public final class TechniqueContext {

    private TechniqueContext() {
    }

    /**
     * The full contextual power multiplier for a cast. 1.0 is neutral; everything
     * else is the location, the target, and the moment doing their work.
     */
    public static double multiplier(ServerPlayer caster, TechniqueDefinition def, LivingEntity target, int tier) {
        ServerLevel level = caster.serverLevel();
        CultivatorData data = caster.getData(ModAttachments.CULTIVATOR);
        double m = 1.0;

        // ── Where you are standing ───────────────────────────────────────
        // Night and sky are the same axis wearing different clothes: open ground
        // under a sky gives the moon and the stars their say.
        double night = def.modAt("night_bonus", tier);
        if (night > 0 && !level.isDay()) m += night;

        double sky = def.modAt("sky_bonus", tier);
        if (sky > 0 && level.canSeeSky(caster.blockPosition())) m += sky;

        // Spirit-vein ground. The bonus scales with the local vein, capped at the
        // full modifier.
        double vein = def.modAt("vein_bonus", tier);
        // The vein reading is doubled before the cap, so a local bonus of 0.5 or more already
        // gives the full modifier; 0.25 gives half of it.
        if (vein > 0) m += vein * Math.min(1.0, SpiritVeinTracker.bonusAt(level, caster.blockPosition()) * 2.0f);

        // ── What you are doing it to ─────────────────────────────────────
        // A technique built for exploiting someone wounded grows with how much
        // health the target is missing. Knowing your target was the whole job.
        double wounded = def.modAt("wounded_bonus", tier);
        if (wounded > 0 && target != null) {
            // Max health is floored at 1 so a zero max cannot divide by zero. A target at 5 of 20
            // health is missing 0.75, adding 0.75 of the modifier.
            double missing = 1.0 - (target.getHealth() / Math.max(1, target.getMaxHealth()));
            m += wounded * missing;
        }

        double above = def.modAt("vs_stronger", tier);
        // Only targets above the caster's realm count. The gap is capped at 3, so a target six
        // realms up scores the same as one three up.
        if (above > 0 && target != null && targetRealm(target) > data.getRealm()) {
            m += above * Math.min(3, targetRealm(target) - data.getRealm());
        }

        if (target != null) {
            double vsBeast = def.modAt("vs_beast", tier);
            // Any non-player target counts as a beast here, including entities that are not
            // beasts.
            if (vsBeast > 0 && !(target instanceof Player)) m += vsBeast;

            double vsCultivator = def.modAt("vs_cultivator", tier);
            // A player target counts only if their aperture is opened; a player without one gets
            // no cultivator bonus.
            if (vsCultivator > 0 && target instanceof ServerPlayer tp && tp.getData(ModAttachments.CULTIVATOR).isApertureOpened()) m += vsCultivator;
        }

        double karma = def.modAt("vs_karma", tier);
        if (karma > 0 && target instanceof ServerPlayer tp) {
            // Karma is scaled so 100 karma gives the full modifier. Values above 100 exceed it,
            // and negative karma lowers the multiplier.
            m += karma * (tp.getData(ModAttachments.CULTIVATOR).getKarma() / 100.0);
        }

        // ── Your own state ───────────────────────────────────────────────
        // Desperation is a real number. Down low, every cast hits harder — which
        // is also the most reliable way to die, and the system never pretends
        // otherwise.
        double desperate = def.modAt("desperation", tier);
        if (desperate > 0) {
            double missing = 1.0 - (caster.getHealth() / Math.max(1, caster.getMaxHealth()));
            m += desperate * missing;
        }

        double rooted = def.modAt("rooted_bonus", tier);
        if (rooted > 0) {
            // "Rooted" = effectively standing still. A slow drift does not break
            // the root; the technique is about planting, not mobility.
            if (caster.getDeltaMovement().horizontalDistanceSqr() < 0.002) m += rooted;
        }

        // The element you stand in. Your path is the element in you.
        m *= QiAspect.affinity(def.path(), QiAspect.at(level, caster.blockPosition()));

        // Battle intent, read as it stands at the moment of release.
        m *= BattleIntent.multiplier(data, def.path());

        // Body that suits the path.
        m *= PhysiqueEffects.affinity(data, def.path());

        // Purity of the caster's qi.
        m *= QiPurity.outputMultiplier(data);

        // Dao marks that interfere with this path.
        m *= DaoMarks.powerInterference(data, def.path());

        // The additive bonuses above are summed first and only then scaled by the five factors.
        // Moving a term between those groups changes the result.
        return m;
    }

    /**
     * Player targets use their stored realm, and every other entity uses the beast scale, so the
     * two are compared on one ladder.
     */
    private static int targetRealm(LivingEntity target) {
        if (target instanceof ServerPlayer tp) return tp.getData(ModAttachments.CULTIVATOR).getRealm();
        return BeastScaling.realmOf(target);
    }

    /** A human-readable reason the multiplier is what it is. For the message line. */
    public static String describe(ServerPlayer caster, TechniqueDefinition def, int tier) {
        StringBuilder sb = new StringBuilder();
        ServerLevel level = caster.serverLevel();
        // Only night and sky are described; the other terms of the multiplier have no text here.
        if (def.modAt("night_bonus", tier) > 0) sb.append(level.isDay() ? "daylight dulls it. " : "the night favours it. ");
        if (def.modAt("sky_bonus", tier) > 0) sb.append(level.canSeeSky(caster.blockPosition()) ? "open sky. " : "no sky above. ");
        return sb.toString().trim();
    }
}
