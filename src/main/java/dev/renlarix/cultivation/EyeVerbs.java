/*
 * Carries out four eye arts on the server, each called with the casting player, a technique
 * definition and a tier. pierceStone scans a box of blocks around the player, puts coloured motes
 * on each block that isWorthSeeing accepts, and totals them by nameFor into an action-bar summary.
 * petrify and read collect living entities from a box inflated by the technique's range and keep
 * those inside a cone, found by the dot product with the look vector. Both take realms from the
 * cultivator attachment for players and from BeastScaling for everything else. seeTruth works on
 * every entity in the box: it strips invisibility, adds glowing, and reports puppet or tamed
 * owners kept in mob persistent data.
 */
package dev.renlarix.cultivation;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.TechniqueDefinition;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Eye art effects: seeing through stone, binding by gaze, reading a being's
 * state, and stripping away invisibility.
 */
public final class EyeVerbs {

    /**
     * Everything here is static, so the class is never instantiated.
     */
    private EyeVerbs() {
    }

    /** Pierce Stone: see through rock — list and light the valuable deposits nearby. */
    public static void pierceStone(ServerPlayer player, TechniqueDefinition def, int tier) {
        ServerLevel level = player.serverLevel();
        BlockPos center = player.blockPosition();
        // The double is truncated to an int, so range 8.0 at tier 2 gives a radius of 12, scanning
        // x and z from -12 to 12.
        int radius = (int) (def.range() + tier * 2);
        // Each loop condition checks this counter, so the scan stops once 220 blocks have matched.
        int found = 0;
        // Insertion order is kept, and the stream sort below is stable, so names with equal counts
        // stay in the order they were first met.
        java.util.Map<String, Integer> names = new java.util.LinkedHashMap<>();
        for (int x = -radius; x <= radius && found < 220; x++) {
            // The vertical span uses integer halving: radius 12 scans y from -6 to 6, and radius 5
            // scans y from -2 to 2.
            for (int y = -radius / 2; y <= radius / 2 && found < 220; y++) {
                for (int z = -radius; z <= radius && found < 220; z++) {
                    BlockPos pos = center.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    // Chests, soul lanterns, spirit veins and qi fonts pass this test but match no
                    // case in tintFor or nameFor, so they get grey motes and are tallied as
                    // "something".
                    if (isWorthSeeing(state)) {
                        org.joml.Vector3f colour = tintFor(state);
                        // Three dust motes of size 1.4 are spread 0.18 around the block centre.
                        level.sendParticles(new DustParticleOptions(colour, 1.4f),
                                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 3, 0.18, 0.18, 0.18, 0);
                        // The name's count starts at 1 and grows by 1 for each further match.
                        names.merge(nameFor(state), 1, Integer::sum);
                        found++;
                    }
                }
            }
        }
        if (found == 0) {
            player.displayClientMessage(Component.literal("Nothing but stone.").withStyle(ChatFormatting.GRAY), true);
        } else {
            // Sorts by count from high to low and keeps the top four, so counts of 5 iron and 2
            // gold give "5 iron, 2 gold". Counts never pass 220, so the subtracting comparator
            // cannot overflow.
            String summary = names.entrySet().stream()
                    .sorted((a, b) -> b.getValue() - a.getValue())
                    .limit(4)
                    .map(e -> e.getValue() + " " + e.getKey())
                    .reduce((a, b) -> a + ", " + b)
                    .orElse("");
            player.displayClientMessage(Component.literal(summary).withStyle(ChatFormatting.AQUA), true);
        }
        // Passing null as the player lets every nearby player hear the chime, the caster included.
        level.playSound(null, center, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1f, 1.7f);
    }

    /** Colour of the motes a deposit gives off. */
    private static org.joml.Vector3f tintFor(BlockState s) {
        // The first matching tag decides the colour, so the order only matters for a block
        // carrying more than one of these tags.
        if (s.is(net.minecraft.tags.BlockTags.DIAMOND_ORES)) return new org.joml.Vector3f(0.42f, 0.93f, 0.90f);
        if (s.is(net.minecraft.tags.BlockTags.EMERALD_ORES)) return new org.joml.Vector3f(0.30f, 0.90f, 0.42f);
        if (s.is(net.minecraft.tags.BlockTags.GOLD_ORES)) return new org.joml.Vector3f(0.98f, 0.82f, 0.28f);
        if (s.is(net.minecraft.tags.BlockTags.IRON_ORES)) return new org.joml.Vector3f(0.87f, 0.72f, 0.6f);
        if (s.is(net.minecraft.tags.BlockTags.LAPIS_ORES)) return new org.joml.Vector3f(0.26f, 0.4f, 0.86f);
        if (s.is(net.minecraft.tags.BlockTags.REDSTONE_ORES)) return new org.joml.Vector3f(0.9f, 0.2f, 0.2f);
        if (s.is(Blocks.ANCIENT_DEBRIS)) return new org.joml.Vector3f(0.62f, 0.36f, 0.30f);
        if (s.is(Blocks.SPAWNER)) return new org.joml.Vector3f(0.55f, 0.25f, 0.75f);
        return new org.joml.Vector3f(0.85f, 0.85f, 0.85f);
    }

    /** Short human name of what a block is. */
    private static String nameFor(BlockState s) {
        if (s.is(net.minecraft.tags.BlockTags.DIAMOND_ORES)) return "diamond";
        if (s.is(net.minecraft.tags.BlockTags.EMERALD_ORES)) return "emerald";
        if (s.is(net.minecraft.tags.BlockTags.GOLD_ORES)) return "gold";
        if (s.is(net.minecraft.tags.BlockTags.IRON_ORES)) return "iron";
        if (s.is(net.minecraft.tags.BlockTags.LAPIS_ORES)) return "lapis";
        if (s.is(net.minecraft.tags.BlockTags.REDSTONE_ORES)) return "redstone";
        if (s.is(Blocks.ANCIENT_DEBRIS)) return "ancient debris";
        if (s.is(Blocks.SPAWNER)) return "spawner";
        return "something";
    }

    /** What the Eye finds worth seeing: ore, a spawner, a chest, a soul lantern, spirit veins and qi fonts. */
    private static boolean isWorthSeeing(BlockState s) {
        // This is the sole filter for the scan, and it covers both vanilla tags and the mod's own
        // blocks.
        return s.is(net.minecraft.tags.BlockTags.DIAMOND_ORES)
                || s.is(net.minecraft.tags.BlockTags.GOLD_ORES)
                || s.is(net.minecraft.tags.BlockTags.IRON_ORES)
                || s.is(net.minecraft.tags.BlockTags.EMERALD_ORES)
                || s.is(net.minecraft.tags.BlockTags.LAPIS_ORES)
                || s.is(net.minecraft.tags.BlockTags.REDSTONE_ORES)
                || s.is(Blocks.ANCIENT_DEBRIS)
                || s.is(Blocks.SPAWNER)
                || s.is(Blocks.CHEST)
                || s.is(Blocks.SOUL_LANTERN)
                || s.is(dev.renlarix.core.ModBlocks.SPIRIT_VEIN.get())
                || s.is(dev.renlarix.core.ModBlocks.QI_FONT.get());
    }

    /** Petrifying gaze: a cone of lesser beings stands frozen and weakened for a few seconds. */
    public static void petrify(ServerPlayer player, TechniqueDefinition def, int tier, double qi) {
        ServerLevel level = player.serverLevel();
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        net.minecraft.world.phys.Vec3 look = player.getLookAngle();
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        int gazed = 0;
        // The box comes from the player's block position inflated by the range. It is a cube with
        // no further distance check, so targets near its corners lie farther away than the range.
        for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(player.blockPosition()).inflate(def.range()),
                e -> e != player && e.isAlive())) {
            // The vector points from the eyes to the target's feet, and both vectors are unit
            // length, so the dot product is the cosine of the angle between them.
            net.minecraft.world.phys.Vec3 toTarget = target.position().subtract(eye).normalize();
            if (toTarget.dot(look) < 0.55) continue; // ~55 degree cone

            // A higher realm does not look away. Compare by realm, not raw qi.
            int theirRealm = target instanceof ServerPlayer tp
                    ? tp.getData(ModAttachments.CULTIVATOR).getRealm()
                    : dev.renlarix.world.BeastScaling.realmOf(target);
            // The test is strict, so a target of equal realm is still held.
            if (theirRealm > data.getRealm()) {
                if (target instanceof ServerPlayer other) {
                    other.displayClientMessage(Component.literal("Their gaze slides off you.")
                            .withStyle(ChatFormatting.GRAY), true);
                }
                continue;
            }

            // For example, qi 50 at tier 2 gives 30 + 30 + 24 = 84 ticks. The amplifiers 6, 2 and
            // 4 are effect levels VII, III and V.
            int ticks = (int) (30 + qi * 0.6 + tier * 12);
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 6));
            target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, 2));
            target.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, ticks, 4));
            if (target instanceof net.minecraft.world.entity.Mob mob) {
                // Clearing the target means a hostile mob stops chasing the caster, although it
                // may pick a target again later.
                mob.setTarget(null); // it forgets you
            }
            // A bright eye opening on them.
            TechniqueVfx.eye(level, target.position().add(0, target.getBbHeight() * 0.8, 0), look, 0.7,
                    PathPalette.of(def.path()), 1.6f);
            // Only targets that were actually held are counted. Skipped higher-realm targets are
            // not.
            gazed++;
        }
        player.displayClientMessage(Component.literal(gazed == 0 ? "Nothing meets your eye." : gazed + " held where they stand.")
                .withStyle(ChatFormatting.LIGHT_PURPLE), true);
        // The sound plays only when at least one target was held, but the message is shown in both
        // cases.
        if (gazed > 0) {
            level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_CHARGE, SoundSource.PLAYERS, 1.2f, 1.5f);
        }
    }

    /** Read: report a being's realm, aspect, marks and what the Eye can tell. */
    public static void read(ServerPlayer player, TechniqueDefinition def, int tier) {
        ServerLevel level = player.serverLevel();
        // Read what's within a narrow cone around sight.
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        net.minecraft.world.phys.Vec3 look = player.getLookAngle();
        LivingEntity best = null;
        // The starting threshold means only entities within about 37 degrees of sight qualify. Of
        // those, the most centred one wins, not the nearest.
        double bestDot = 0.8;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(player.blockPosition()).inflate(def.range()),
                candidate -> candidate != player && candidate.isAlive())) {
            double dot = e.position().subtract(eye).normalize().dot(look);
            if (dot > bestDot) {
                bestDot = dot;
                best = e;
            }
        }
        // When nothing is in focus, the same box is queried again so that every living entity in
        // it can be marked.
        if (best == null) {
            // Nothing to focus on -- let the Eye mark what is alive around you instead.
            int marked = 0;
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    new net.minecraft.world.phys.AABB(player.blockPosition()).inflate(def.range()),
                    candidate -> candidate != player && candidate.isAlive())) {
                // Anything implementing Monster counts as hostile and gets a red ring; everything
                // else gets a blue one.
                boolean hostile = e instanceof net.minecraft.world.entity.monster.Monster;
                org.joml.Vector3f colour = hostile
                        ? new org.joml.Vector3f(0.90f, 0.28f, 0.24f)
                        : new org.joml.Vector3f(0.44f, 0.82f, 0.96f);
                for (int i = 0; i < 6; i++) {
                    // Six motes are placed 60 degrees apart on a circle of radius 0.7, 0.4 blocks
                    // above the entity's head.
                    double angle = (i / 6.0) * Math.PI * 2.0;
                    level.sendParticles(new DustParticleOptions(colour, 1.2f),
                            e.getX() + Math.cos(angle) * 0.7, e.getY() + e.getBbHeight() + 0.4, e.getZ() + Math.sin(angle) * 0.7,
                            1, 0, 0, 0, 0);
                }
                marked++;
            }
            player.displayClientMessage(Component.literal(marked == 0 ? "Nothing lives within your sight."
                    : "Nothing under your gaze \u2014 but " + marked + " marked nearby.")
                    .withStyle(marked == 0 ? ChatFormatting.GRAY : ChatFormatting.AQUA), true);
            // Returning here skips the detailed report and the eye effect.
            return;
        }
        // The mark the Eye leaves: a violet ring at its feet.
        for (int i = 0; i < 12; i++) {
            double angle = (i / 12.0) * Math.PI * 2.0;
            level.sendParticles(new DustParticleOptions(new org.joml.Vector3f(0.78f, 0.55f, 0.95f), 1.5f),
                    best.getX() + Math.cos(angle) * 0.8, best.getY() + 0.1, best.getZ() + Math.sin(angle) * 0.8,
                    1, 0, 0, 0, 0);
        }
        // The report goes to chat as several lines, unlike the single action-bar messages used
        // elsewhere.
        player.sendSystemMessage(Component.literal(best.getName().getString())
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
        // Health values are rounded to whole numbers, so 7.6 / 20 shows as "8 / 20".
        player.sendSystemMessage(Component.literal(String.format("  %.0f / %.0f health", best.getHealth(), best.getMaxHealth()))
                .withStyle(ChatFormatting.GRAY));
        // Players and beasts both carry a realm.
        int theirRealm;
        if (best instanceof ServerPlayer theirs) {
            CultivatorData tData = theirs.getData(ModAttachments.CULTIVATOR);
            // The shown realm uses integer division with a floor of 1: realm 7 shows as 2, and
            // realm 2 shows as 1.
            theirRealm = tData.isConcealed()
                    ? Math.max(1, tData.getRealm() / 3)   // a concealed cultivator shows less
                    : tData.getRealm();
        } else {
            theirRealm = dev.renlarix.world.BeastScaling.realmOf(best);
        }
        // A realm of 0 prints no line. The word " beast" is added only for entities that are not
        // players.
        if (theirRealm > 0) {
            player.sendSystemMessage(Component.literal("  Realm " + theirRealm
                    + (best instanceof ServerPlayer ? "" : " beast")).withStyle(ChatFormatting.DARK_AQUA));
        }
        // BeastScaling is asked for the aspect of players too, and a "neutral" result prints
        // nothing.
        String aspect = dev.renlarix.world.BeastScaling.aspectOf(best);
        if (!aspect.equals("neutral")) {
            player.sendSystemMessage(Component.literal("  Bred in " + dev.renlarix.world.QiAspect.displayName(aspect))
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
        if (tier >= 3) {
            // This counts active effects of any kind, beneficial ones included.
            int marks = best.getActiveEffects().size();
            player.sendSystemMessage(Component.literal("  " + marks + " condition(s) upon it")
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        // The Eye opens just ahead of the caster, looking where they look.
        TechniqueVfx.eye(level, eye.add(look.scale(1.5)), look, 0.8, PathPalette.of(def.path()), 1.4f);
    }

    /** True Seeing: strip invisibility and set everything nearby glowing; name puppets and tamed beasts. */
    public static void seeTruth(ServerPlayer player, TechniqueDefinition def, int tier) {
        ServerLevel level = player.serverLevel();
        int exposed = 0;
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                new net.minecraft.world.phys.AABB(player.blockPosition()).inflate(def.range()),
                candidate -> candidate != player && candidate.isAlive())) {
            // Invisibility is checked before it is removed, so the tally counts only entities that
            // were hidden.
            boolean veiled = e.hasEffect(MobEffects.INVISIBILITY);
            e.removeEffect(MobEffects.INVISIBILITY); // strips invisibility
            // The glow lasts 160 + 60 × tier ticks, so tier 2 gives 280. The trailing false
            // arguments make it non-ambient and hide its particles.
            e.addEffect(new MobEffectInstance(MobEffects.GLOWING, 160 + tier * 60, 0, false, false));
            if (e instanceof net.minecraft.world.entity.Mob mob) {
                net.minecraft.nbt.CompoundTag pdata = mob.getPersistentData();
                // The puppet key is checked first, so a mob carrying both owner keys is reported
                // only as a puppet.
                if (pdata.hasUUID("sf_puppet_owner")) {
                    player.sendSystemMessage(Component.literal("  " + mob.getName().getString() + " is a corpse on strings.")
                            .withStyle(ChatFormatting.DARK_PURPLE));
                } else if (pdata.hasUUID("sf_tamed_owner")) {
                    player.sendSystemMessage(Component.literal("  " + mob.getName().getString() + " follows someone.")
                            .withStyle(ChatFormatting.GREEN));
                }
            }
            // Every entity in the box still glows, but only those that were invisible add to the
            // count.
            if (veiled) {
                exposed++;
            }
        }
        player.displayClientMessage(Component.literal(exposed > 0
                ? exposed + " were hiding." : "Nothing here is pretending.").withStyle(ChatFormatting.AQUA), true);
        level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1f, 1.9f);
    }
}
