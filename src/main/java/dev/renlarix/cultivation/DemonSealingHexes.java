package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModEffects;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.data.TechniqueManager;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.world.BeastScaling;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The hexes of demonic sealing.
 *
 * <p>Each hex is a {@code TechniqueDefinition}, recognised by its effect marker or, failing that,
 * by its name. Casting one needs an empty main hand and costs demonic qi, more for higher-numbered
 * hexes. Only the 2nd, 5th, 8th and 9th hexes have effects here; every hex technique the player
 * knows raises the power of the others.
 */
public final class DemonSealingHexes {

    /** Base demonic qi cost of a hex; higher-numbered hexes pay more. */
    public static final double DEMONIC_PER_HEX = 12;

    private DemonSealingHexes() {}

    /**
     * Take demonic qi for a hex. Returns false, and tells the player, if they hold too little.
     */
    public static boolean payDemonic(ServerPlayer player, TechniqueDefinition def, int number) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // Cost grows linearly with the hex number: the 2nd costs 12 × 1.7 = 20.4, the 9th costs 12
        // × 4.15 = 49.8.
        double cost = DEMONIC_PER_HEX * (1.0 + number * 0.35);
        if (data.getDemonicQi() < cost) {
            player.displayClientMessage(Component.literal(String.format(
                    "The hex wants %.0f demonic qi. You hold %.0f.", cost, data.getDemonicQi()))
                    .withStyle(ChatFormatting.DARK_PURPLE), true);
            return false;
        }
        data.addDemonicQi(-cost);
        return true;
    }

    /**
     * Add demonic qi to the player, warn them the first time they hold any, and sync.
     */
    public static void gather(ServerPlayer player, double amount, String reason) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        double before = data.getDemonicQi();
        data.addDemonicQi(amount);
        // The warning fires only when crossing from below 1 to at least 1, so a single gather that
        // stays under 1 or begins above it stays silent.
        if (before < 1 && data.getDemonicQi() >= 1) {
            player.sendSystemMessage(Component.literal(
                    "Something clings to you that meditation will not clear.")
                    .withStyle(ChatFormatting.DARK_PURPLE));
        }
        CultivationSync.sync(player);
    }

    /** The hex number a technique corresponds to, or 0 if it is not one. */
    public static int numberOf(TechniqueDefinition def) {
        // Markers are checked before names and in this order, so a technique carrying several
        // markers takes the lowest-listed number that matches.
        if (def.modAt("real_unreal", 0) > 0) return 2;
        if (def.modAt("inside_outside", 0) > 0) return 5;
        if (def.modAt("life_death_hex", 0) > 0) return 6;
        if (def.modAt("karmic_hex", 0) > 0) return 7;
        if (def.modAt("grasping_hand", 0) > 0) return 8;
        if (def.modAt("seal_heavens", 0) > 0) return 9;

        String n = def.name();
        if (n.contains("Real-Unreal")) return 2;
        if (n.contains("Inside-Outside") || n.contains("Inside Outside")) return 5;
        if (n.contains("Life-Death")) return 6;
        if (n.contains("Karmic Hex") || n.contains("Hex of Karma")) return 7;
        // A bare "Eighth" in any name counts as the 8th hex, so name matching can claim techniques
        // that only mention the word.
        if (n.contains("Grasping Hand") || n.contains("Eighth")) return 8;
        if (n.contains("Seal the Heavens") || n.contains("Ninth Hex")) return 9;
        return 0;
    }

    /**
     * Count the hex techniques the player has used.
     */
    public static int sequenceHeld(CultivatorData data) {
        int held = 0;
        for (String id : data.getTechniqueUses().keySet()) {
            TechniqueDefinition def = TechniqueManager.get(id);
            if (def != null && numberOf(def) > 0) held++;
        }
        return held;
    }

    /**
     * The sequence multiplier: {@code 1 + 0.07 × min(9, hexes held)}.
     */
    public static double sequenceMultiplier(CultivatorData data) {
        // Counts distinct technique ids with any recorded use, so repeats of one hex never stack.
        // The cap holds the bonus at 1.63 even if more than nine ids map to hexes; four hexes held
        // give 1.28.
        return 1.0 + Math.min(9, sequenceHeld(data)) * 0.07;
    }

    /**
     * Cast a hex. Returns false when the technique is not a hex or has no effect here; true when
     * the hex was handled, including when the hand was full or the qi ran short.
     */
    public static boolean cast(ServerPlayer player, TechniqueDefinition def, int tier, double power) {
        int number = numberOf(def);
        if (number == 0) return false;

        // A hex is an incantation gesture and needs an empty hand.
        if (!player.getMainHandItem().isEmpty()) {
            player.displayClientMessage(Component.literal(
                    "A hex is an incantation gesture. Your hand is full.")
                    .withStyle(ChatFormatting.GRAY), true);
            // Returns true so the caller treats the cast as consumed and does not fall through to
            // another handler, though no qi is taken.
            return true; // handled, nothing paid
        }

        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        // On shortfall the player has already been told by payDemonic; returning true stops
        // further handling.
        if (!payDemonic(player, def, number)) return true;

        // Read after payment but before the effect, so the multiplier reflects uses recorded up to
        // now; the current cast's own use is not counted unless already stored.
        double scaled = power * sequenceMultiplier(data);
        switch (number) {
            case 2 -> realUnreal(player, def, tier);
            case 5 -> insideOutside(player, def, tier, scaled);
            case 8 -> graspingHand(player, def, tier, scaled);
            case 9 -> sealTheHeavens(player, def, tier, scaled);
            // 6 and 7 have no effect here and are left to the caller.
            default -> {
                // Reached only for 6 and 7, after the qi has already been taken, so the caller
                // must not charge again when it handles those hexes.
                return false;
            }
        }

        // Runs only for hexes with an effect here; the other branches return before it.
        announce(player, number, def, data);
        return true;
    }

    // ---- 2nd --------------------------------------------------------------------------------

    /** The caster stops being <em>there</em>. Every mob that was targeting them stops looking. */
    private static void realUnreal(ServerPlayer player, TechniqueDefinition def, int tier) {
        ServerLevel level = player.serverLevel();
        Vector3f colour = PathPalette.of("sealing");

        // A ring of pillars around the caster, one more per tier.
        for (int i = 0; i < 4 + tier; i++) {
            double a = i / (4.0 + tier) * Math.PI * 2.0;
            TechniqueVfx.pillar(level, player.position().add(Math.cos(a) * 2.5, 0, Math.sin(a) * 2.5), 0.4, 1.9,
                    colour, 1.5f);
        }

        // The box is centred on the caster's block and reaches 20 blocks in every direction,
        // independent of the technique's range.
        for (Mob mob : level.getEntitiesOfClass(Mob.class, new AABB(player.blockPosition()).inflate(20))) {
            if (mob.getTarget() == player) {
                mob.setTarget(null);
                // Only mobs that were targeting this caster are confused; other hostile mobs
                // nearby are left alone.
                mob.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 120 + tier * 40, 0));
            }
        }
        player.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 100 + tier * 40, 0, false, false));
        level.playSound(null, player.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1.4f, 0.8f);
    }

    // ---- 5th --------------------------------------------------------------------------------

    /**
     * Reality turns inside out. The caster is cleared of seals, binds, slowness and weakness and
     * loses some deviation; everything nearby loses resistance and absorption and is wounded.
     */
    private static void insideOutside(ServerPlayer player, TechniqueDefinition def, int tier, double power) {
        ServerLevel level = player.serverLevel();

        // The caster first — they are at the centre of it.
        player.removeEffect(ModEffects.MERIDIAN_SEAL);
        player.removeEffect(ModEffects.APERTURE_BIND);
        player.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
        player.removeEffect(MobEffects.WEAKNESS);
        // Deviation is reduced before any damage is dealt, so the caster benefits even if nothing
        // is in range.
        player.getData(ModAttachments.CULTIVATOR).addDeviation(-0.15);

        int torn = 0;
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(player.blockPosition()).inflate(def.range()),
                e -> e != player && e.isAlive())) {
            // Resistance and absorption do not survive the inversion; then everything is hit.
            target.removeEffect(MobEffects.DAMAGE_RESISTANCE);
            target.removeEffect(MobEffects.ABSORPTION);
            // Removing the effect alone may leave absorption hearts from other sources, so the
            // amount is zeroed as well.
            target.setAbsorptionAmount(0f);
            target.hurt(level.damageSources().indirectMagic(player, player), (float) power);
            torn++;
        }

        Vector3f colour = PathPalette.of("space");
        TechniqueVfx.ring(level, player.position(), def.range() * 0.6, colour, 1.8f);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDER_EYE_DEATH, SoundSource.PLAYERS, 1.6f, 0.7f);
        player.displayClientMessage(Component.literal("The rift opens. " + torn
                + " thing(s) lose what was protecting them.").withStyle(ChatFormatting.LIGHT_PURPLE), true);
    }

    // ---- 8th --------------------------------------------------------------------------------

    /** The hand seizes the creature most directly in the caster's line of sight and pins it. */
    private static void graspingHand(ServerPlayer player, TechniqueDefinition def, int tier, double power) {
        ServerLevel level = player.serverLevel();
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();

        LivingEntity caught = null;
        // Starting at 0.7 means only targets within roughly 45° of the look direction can be
        // caught; the highest dot product, not the nearest entity, wins.
        double best = 0.7;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(player.blockPosition()).inflate(def.range()),
                x -> x != player && x.isAlive())) {
            // Direction is measured from the eye to the target's feet, so tall targets close by
            // are scored lower than their head position would suggest.
            double dot = e.position().subtract(eye).normalize().dot(look);
            if (dot > best) { best = dot; caught = e; }
        }
        if (caught == null) {
            player.displayClientMessage(Component.literal("The hand closes on nothing.").withStyle(ChatFormatting.GRAY), true);
            return;
        }

        caught.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100 + tier * 30, 9));
        // Taking its jump away for as long pins the target vertically together with the level-10
        // slowness.
        TechniqueCasting.root(level, caught, 100 + tier * 30);
        caught.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100 + tier * 30, 3));
        caught.hurt(level.damageSources().indirectMagic(player, player), (float) power * 1.3f);
        if (caught instanceof Mob mob) mob.setTarget(null);
        // Velocity is zeroed after the hurt call so knockback from the damage does not carry the
        // target out of the grip; hurtMarked pushes the new motion to clients.
        caught.setDeltaMovement(Vec3.ZERO);
        caught.hurtMarked = true;

        Vector3f colour = PathPalette.of("sealing");
        TechniqueVfx.seal(level, caught.position().add(0, caught.getBbHeight() * 0.6, 0), look, 1.2, colour, 2.2f);
        level.playSound(null, caught.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 1.4f, 0.9f);
    }

    // ---- 9th --------------------------------------------------------------------------------

    /**
     * Seal the heavens. Everything in range is slowed, meridian-sealed, wounded and loses its
     * target; higher realms are also aperture-bound and soul-fractured, and the caster takes karma.
     */
    private static void sealTheHeavens(ServerPlayer player, TechniqueDefinition def, int tier, double power) {
        ServerLevel level = player.serverLevel();
        int sealed = 0;
        int duration = 200 + tier * 80;

        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(player.blockPosition()).inflate(def.range()),
                e -> e != player && e.isAlive())) {
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, duration, 3));
            target.addEffect(new MobEffectInstance(ModEffects.MERIDIAN_SEAL, duration, 1));

            // Players report their cultivation realm; every other living entity is ranked by
            // BeastScaling, so both share one realm scale for the thresholds below.
            int theirRealm = (target instanceof ServerPlayer tp)
                    ? tp.getData(ModAttachments.CULTIVATOR).getRealm()
                    : BeastScaling.realmOf(target);
            if (theirRealm >= 4) {
                target.addEffect(new MobEffectInstance(ModEffects.APERTURE_BIND, duration, 0));
            }
            if (theirRealm >= 6) {
                target.addEffect(new MobEffectInstance(ModEffects.SOUL_FRACTURE, duration, 1));
            }
            // Karma is only added to targets that are players; beasts of realm 8 or more get the
            // seal effects without karma.
            if (theirRealm >= 8 && target instanceof ServerPlayer luckless) {
                KarmaSystem.add(luckless, 4,
                        "The Ninth Hex sealed the luck from the heavens above you.");
            }

            target.hurt(level.damageSources().indirectMagic(player, player), (float) power);
            if (target instanceof Mob mob) mob.setTarget(null);
            sealed++;
        }

        Vector3f colour = PathPalette.of("sealing");
        // One ring every 2 blocks out to the range; a range under 2 draws no rings.
        for (double r = 2; r <= def.range(); r += 2) {
            TechniqueVfx.ring(level, player.position(), r, colour, 2.0f);
        }
        TechniqueVfx.seal(level, player.position().add(0, 3, 0),
                new Vec3(0, -1, 0), 4.0, colour, 3.0f);
        level.playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 3.0f, 0.4f);

        player.sendSystemMessage(Component.literal("The Ninth Hex. " + sealed + " sealed.")
                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        // The caster takes karma on every cast, even when nothing was in range.
        KarmaSystem.add(player, 6,
                "Sealing the heavens is the act the tenth realm is named for.");
    }

    // ---- shared -----------------------------------------------------------------------------

    private static void announce(ServerPlayer player, int number, TechniqueDefinition def, CultivatorData data) {
        int held = sequenceHeld(data);
        // Index 0 is empty so the array can be indexed directly by hex number 1–9.
        String[] ord = {"", "First", "Second", "Third", "Fourth", "Fifth",
                "Sixth", "Seventh", "Eighth", "Ninth"};
        // Fires with the distinct-hex count, which may be lower than the cast number.
        SfTriggers.fire(player, "hex_sequence", held);
        player.displayClientMessage(Component.literal("The " + ord[number] + " Hex"
                + (held > 1 ? "  (" + held + " of nine held)" : ""))
                .withStyle(ChatFormatting.DARK_PURPLE), true);
    }
}
