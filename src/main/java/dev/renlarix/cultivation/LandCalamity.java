package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.block.CaveHeavenAnchorBlockEntity;
import dev.renlarix.data.NovelMobDefinition;
import dev.renlarix.data.NovelMobManager;
import dev.renlarix.world.BeastScaling;
import dev.renlarix.world.NovelMobSystem;
import dev.renlarix.world.QiDepletion;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * A cave heaven left untended does not stop being a cave heaven. It turns on its
 * owner.
 *
 * A calamity puts a problem in front of the anchor. If it is not answered, the
 * heaven loses a tier, and what leaves with the tier is banked continuation.
 */
public final class LandCalamity {

    private LandCalamity() {
    }

    /** How often one comes due, at the base rate. */
    public static final int INTERVAL_TICKS = 48_000; // roughly forty minutes
    /** The five minutes the owner has to come back. */
    public static final int WINDOW_TICKS = 6_000;

    // -----------------------------------------------------------------
    // The kinds of bad thing a cave heaven can do
    // -----------------------------------------------------------------

    public enum Kind {
        /** Something comes out of the wild at the boundary. */
        BEAST_TIDE("A beast tide breaks against the land.", "Kill what came through."),
        /** Qi here grows thin and bitter - the land is forgetting how to give. */
        QI_DROUGHT("The qi here has gone still and sour.", "Stand in it and hold it open."),
        /** The ground gives way under the anchor itself. */
        EARTH_SPLIT("The ground under the anchor is giving way.", "Repair what cracked."),
        /** Something takes root that the land will not suffer. */
        SPIRIT_BLIGHT("Something is rotting the spirit plants.", "Clear what is spreading.");

        public final String announcement;
        public final String remedy;

        Kind(String announcement, String remedy) {
            this.announcement = announcement;
            this.remedy = remedy;
        }
    }

    // -----------------------------------------------------------------
    // Timing
    // -----------------------------------------------------------------

    /**
     * Whether a calamity falls due now. A higher tier comes due more often, down
     * to a fixed floor on the interval.
     */
    public static boolean due(int tier, long age, RandomSource random) {
        // Nothing can come due until the heaven is at least one base interval old, whatever its
        // tier.
        if (age < INTERVAL_TICKS) return false;
        // Each tier shortens the interval by 1,800 ticks until it reaches the 30,000 floor: tier 0
        // gives 48,000, tier 5 gives 39,000, and tier 10 and above all give 30,000.
        int interval = Math.max(INTERVAL_TICKS - tier * 1_800, 30_000);
        // This passes only in the first 20 ticks of each interval, so a caller checking once per
        // tick gets up to 20 rolls at 0.85 each. Missing every one of them is very unlikely, so a
        // calamity almost always lands near the start of the window.
        return age % interval < 20 && random.nextFloat() < 0.85f;
    }

    // -----------------------------------------------------------------
    // Beginning
    // -----------------------------------------------------------------

    /**
     * Bring one about around the anchor.
     */
    public static Kind begin(ServerLevel level, BlockPos anchor, int tier, ServerPlayer owner) {
        RandomSource random = level.random;
        Kind kind = Kind.values()[random.nextInt(Kind.values().length)];

        if (owner != null) {
            owner.sendSystemMessage(Component.literal("Calamity: your cave heaven")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            owner.sendSystemMessage(Component.literal("  " + kind.announcement)
                    .withStyle(ChatFormatting.RED));
            owner.sendSystemMessage(Component.literal("  " + kind.remedy
                            + "  You have five minutes.")
                    .withStyle(ChatFormatting.GRAY));
        }

        switch (kind) {
            case BEAST_TIDE -> {
                // The tide is clothed in local beasts where there are any, and the
                // strongest hostile local leads it.
                List<String> local = NovelMobSystem.candidatesFor(level, anchor);
                // The wave count grows with tier without any cap, so tier 0 spawns 3 mobs and tier
                // 7 spawns 10.
                int waves = 3 + tier;
                for (int i = 0; i < waves; i++) {
                    Mob mob = (random.nextBoolean() ? EntityType.RAVAGER : EntityType.VINDICATOR)
                            .create(level);
                    if (mob == null) continue;
                    double angle = random.nextDouble() * Math.PI * 2;
                    // Mobs spawn on a ring 8 to 17 blocks out from the anchor, one block above its
                    // level.
                    double dist = 8 + random.nextInt(10);
                    mob.moveTo(anchor.getX() + Math.cos(angle) * dist,
                            anchor.getY() + 1,
                            anchor.getZ() + Math.sin(angle) * dist);
                    // With no local candidates, the mobs stay plain ravagers and vindicators. A
                    // picked id that is missing or not hostile also leaves that mob unclothed.
                    if (!local.isEmpty()) {
                        String pick = local.get(random.nextInt(local.size()));
                        NovelMobDefinition mdef = NovelMobManager.get(pick);
                        if (mdef != null && mdef.hostile()) {
                            NovelMobSystem.clothe(mob, pick, mdef);
                        }
                    }
                    // The scaling level is capped at 9 no matter how high the tier goes.
                    BeastScaling.markAsScaled(mob, Math.min(9, tier));
                    BeastScaling.evaluate(mob);
                    level.addFreshEntity(mob);
                }

                String leader = null;
                int best = -1;
                // The loop keeps the first hostile id with the highest tier it sees, because the
                // comparison is strict and ties do not replace it.
                for (String id : local) {
                    NovelMobDefinition mdef = NovelMobManager.get(id);
                    if (mdef == null || !mdef.hostile()) continue;
                    if (mdef.tier() > best) {
                        best = mdef.tier();
                        leader = id;
                    }
                }
                if (leader != null) {
                    Mob head = EntityType.RAVAGER.create(level);
                    NovelMobDefinition ldef = NovelMobManager.get(leader);
                    if (head != null && ldef != null) {
                        head.moveTo(anchor.getX() + 0.5, anchor.getY() + 1, anchor.getZ() + 6.5);
                        NovelMobSystem.clothe(head, leader, ldef);
                        AttributeInstance hp = head.getAttribute(Attributes.MAX_HEALTH);
                        // Health must be restored after raising max health, or the leader would
                        // spawn at its old, unscaled health.
                        if (hp != null) hp.setBaseValue(hp.getBaseValue() * 2.0);
                        head.setHealth(head.getMaxHealth());
                        head.setCustomNameVisible(true);
                        // The leader scales one level above the rest of the tide, but is still
                        // capped at 9.
                        BeastScaling.markAsScaled(head, Math.min(9, tier + 1));
                        BeastScaling.evaluate(head);
                        level.addFreshEntity(head);
                    }
                }
            }
            case QI_DROUGHT -> QiDepletion.draw(level, anchor, 1400.0);
            case EARTH_SPLIT -> {
                // Crack the earth one to three blocks down just around the anchor.
                for (int i = 0; i < 24; i++) {
                    // Offsets are -5..5 horizontally and 1 to 3 blocks below the anchor, with 24
                    // tries. Repeated positions simply hit air again.
                    BlockPos p = anchor.offset(random.nextInt(11) - 5, -1 - random.nextInt(3),
                            random.nextInt(11) - 5);
                    // A negative destroy speed means the block is unbreakable, such as bedrock, so
                    // it is skipped.
                    if (level.getBlockState(p).getDestroySpeed(level, p) < 0) continue;
                    // Blocks with block entities are left alone, so the anchor itself and any
                    // containers are never removed.
                    if (level.getBlockState(p).hasBlockEntity()) continue;
                    level.setBlockAndUpdate(p, Blocks.AIR.defaultBlockState());
                }
            }
            case SPIRIT_BLIGHT -> {
                for (int i = 0; i < 30; i++) {
                    // This covers a 15x15 square, from the anchor's level up to 2 blocks above it.
                    // Only leaves and replaceable blocks become dead bushes, and only where the
                    // roll lands on one.
                    BlockPos p = anchor.offset(random.nextInt(15) - 7, random.nextInt(3) ,
                            random.nextInt(15) - 7);
                    if (level.getBlockState(p).isAir()) continue;
                    if (level.getBlockState(p).hasBlockEntity()) continue;
                    if (level.getBlockState(p).is(BlockTags.LEAVES)
                            || level.getBlockState(p).is(BlockTags.REPLACEABLE)) {
                        level.setBlockAndUpdate(p, Blocks.DEAD_BUSH.defaultBlockState());
                    }
                }
            }
        }

        // A null player means the sound is broadcast to everyone nearby, including the owner.
        level.playSound(null, anchor, SoundEvents.WITHER_SPAWN, SoundSource.BLOCKS, 2.0f, 0.6f);
        return kind;
    }

    // -----------------------------------------------------------------
    // How it ends
    // -----------------------------------------------------------------

    /**
     * The owner came back. The heaven holds and deepens.
     */
    public static void resolve(ServerLevel level, BlockPos anchor,
                               CaveHeavenAnchorBlockEntity be, ServerPlayer owner) {
        // The heaven deepens whether or not the owner is online. A null owner only skips the
        // messages and the advancement.
        be.deepenFromCalamity();
        if (owner != null) {
            owner.sendSystemMessage(Component.literal("The land holds.")
                    .withStyle(ChatFormatting.GREEN, ChatFormatting.BOLD));
            owner.sendSystemMessage(Component.literal("  It comes out of this deeper than it went in.")
                    .withStyle(ChatFormatting.GRAY));
            SfTriggers.fire(owner, "calamity_held", 1);
        }
        TechniqueVfx.pillar(level, Vec3.atCenterOf(anchor), 1.5, 4, PathPalette.of("earth"), 2.4f);
        level.playSound(null, anchor, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.6f, 1.2f);
    }

    /**
     * The owner never came. The heaven loses a tier, and with it whatever the
     * tier was holding for its owner.
     */
    public static void lapse(ServerLevel level, BlockPos anchor,
                             CaveHeavenAnchorBlockEntity be, ServerPlayer owner) {
        // The tier loss applies even when the owner is null, so an absent owner still loses the
        // tier.
        be.degradeFromCalamity();
        if (owner != null) {
            owner.sendSystemMessage(Component.literal("Your cave heaven was not defended.")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
            owner.sendSystemMessage(Component.literal("  A tier is gone, and what was banked in it with the tier.")
                    .withStyle(ChatFormatting.GRAY));
        }
        level.playSound(null, anchor, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 1.6f, 0.5f);
    }
}
