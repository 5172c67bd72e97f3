/*
 * Builds a ruined sect compound around the surface column above the feature origin, but only where
 * qi density there is at least 0.55 and the surrounding ground is close to level. place sets a
 * radius and runs four builders in a fixed order, all sharing the level, random source and centre:
 * scars and rubble first, then the great hall, the outer halls and the ring wall. The order
 * matters because each builder re-reads the surface heightmap, so later builders stand on whatever
 * earlier ones cut or stacked, and the hall floor overwrites scars under the centre. Every write
 * uses flag 2, which updates clients without notifying neighbours.
 */
package dev.renlarix.world;

import com.mojang.serialization.Codec;

import dev.renlarix.core.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A fallen sect: a battlefield that became ground, scarred in lines running
 * out from the centre, with a ruined great hall at the middle holding an
 * inheritance stone and a vault chest, outer halls scattered around it, and
 * a broken ring wall at the edge.
 *
 * <p>Only placed on dense qi and broadly flat ground.
 */
public class FallenSectFeature extends Feature<NoneFeatureConfiguration> {

    public FallenSectFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource random = ctx.random();
        BlockPos origin = ctx.origin();
        // The worldgen surface heightmap gives the first free block above the topmost solid one,
        // so the centre is the air block resting on the ground.
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, origin.getX(), origin.getZ());
        BlockPos centre = new BlockPos(origin.getX(), y, origin.getZ());

        // Only on dense qi and ground flat enough to hold the site.
        if (QiDensity.at(level, centre) < 0.55f) return false;
        if (!broadlyFlat(level, centre)) return false;

        // The aspect only selects the scar floor block in the battlefield step; the other builders
        // ignore it.
        String aspect = QiAspect.at(level, centre);

        // Gives a radius from 46 to 71, which is shared by the scar lengths, the rubble square,
        // the hall distances and the wall ring.
        int radius = 46 + random.nextInt(26);
        battlefield(level, random, centre, radius, aspect);
        greatHall(level, random, centre);
        outerHalls(level, random, centre, radius);
        wall(level, random, centre, radius);
        return true;
    }

    // ---- the battlefield that became ground ---------------------------------

    private void battlefield(WorldGenLevel level, RandomSource random, BlockPos centre,
                             int radius, String aspect) {
        // Something heavy fell here once. Five to eight scars run out from the
        // centre at different angles, each a cleft floored with the aspect's block.
        BlockState scar = switch (aspect) {
            case "verdant" -> Blocks.MOSSY_COBBLESTONE.defaultBlockState();
            case "solar" -> Blocks.SMOOTH_SANDSTONE.defaultBlockState();
            case "deathly" -> Blocks.BONE_BLOCK.defaultBlockState();
            default -> Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        };

        // The bound is redrawn on every check, so the count lies between 5 and 8 but depends on
        // which draw first fails, and each check consumes a random value.
        for (int scars = 0; scars < 5 + random.nextInt(4); scars++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // For example, a radius of 50 gives lengths from 25 to 74, so a scar can run past the
            // ring wall.
            int length = radius / 2 + random.nextInt(radius);
            for (int t = 0; t < length; t++) {
                // Truncating toward zero means neighbouring t steps can land on the same column,
                // and that column is cut again from its new, lower surface.
                int x = centre.getX() + (int) (Math.cos(angle) * t);
                int z = centre.getZ() + (int) (Math.sin(angle) * t);
                int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
                int depth = 2 + random.nextInt(3);
                for (int d = 0; d < depth; d++) {
                    // At d = 0 the position is the free block above the ground, so the cleft is
                    // one block shallower than depth. For example, with depth 3 the blocks at
                    // surface and surface-1 become air and the scar block sits at surface-2.
                    BlockPos at = new BlockPos(x, surface - d, z);
                    // A negative destroy speed marks unbreakable blocks such as bedrock; these are
                    // left in place.
                    if (level.getBlockState(at).getDestroySpeed(level.getLevel(), at) < 0) continue;
                    level.setBlock(at, d == depth - 1 ? scar : Blocks.AIR.defaultBlockState(), 2);
                }
            }
        }

        // Rubble across everything.
        for (int i = 0; i < radius * 4; i++) {
            // Offsets run from -radius to radius-1, so rubble falls across a square rather than a
            // disc.
            int x = centre.getX() + random.nextInt(radius * 2) - radius;
            int z = centre.getZ() + random.nextInt(radius * 2) - radius;
            int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);
            BlockPos at = new BlockPos(x, surface, z);
            // Rubble only goes onto an empty block, so it never replaces ground or earlier
            // placements.
            if (!level.getBlockState(at).isAir()) continue;
            // The thresholds split the rubble into 40% cobbled deepslate, 30% scar block, 20% bone
            // and 10% cracked stone bricks.
            float r = random.nextFloat();
            level.setBlock(at,
                    r < 0.4f ? Blocks.COBBLED_DEEPSLATE.defaultBlockState()
                            : r < 0.7f ? scar
                            : r < 0.9f ? Blocks.BONE_BLOCK.defaultBlockState()
                            : Blocks.CRACKED_STONE_BRICKS.defaultBlockState(),
                    2);
        }
    }

    // ---- the great hall that stood because the formation held ---------------

    private void greatHall(WorldGenLevel level, RandomSource random, BlockPos centre) {
        // w is a half-width, so the hall covers 27 by 27 columns, and h caps the height of each
        // wall column.
        int w = 13;
        int h = 9;

        for (int dx = -w; dx <= w; dx++) {
            for (int dz = -w; dz <= w; dz++) {
                // The floor replaces the top ground layer at y-1 across the whole square,
                // including under the walls.
                level.setBlock(centre.offset(dx, -1, dz),
                        Blocks.POLISHED_DEEPSLATE.defaultBlockState(), 2);

                boolean edge = Math.abs(dx) == w || Math.abs(dz) == w;
                if (edge) {
                    // A ruin, not a hall: each wall column stops at its own
                    // height, and some blocks in it are gone.
                    int standing = random.nextInt(h);
                    for (int dy = 0; dy < standing; dy++) {
                        if (random.nextFloat() < 0.25f) continue;
                        level.setBlock(centre.offset(dx, dy, dz),
                                random.nextFloat() < 0.35f
                                        ? Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState()
                                        : Blocks.DEEPSLATE_BRICKS.defaultBlockState(),
                                2);
                    }
                }
            }
        }

        // The four pillars stand at ±8, five blocks in from each wall.
        for (int px : new int[]{-w + 5, w - 5}) {
            for (int pz : new int[]{-w + 5, w - 5}) {
                // nextInt(7) plus 3 gives pillars from 3 to 9 blocks tall.
                int pillar = 3 + random.nextInt(h - 2);
                for (int dy = 0; dy < pillar; dy++) {
                    level.setBlock(centre.offset(px, dy, pz),
                            Blocks.POLISHED_DEEPSLATE.defaultBlockState(), 2);
                }
            }
        }

        // What stood: one inheritance stone at the centre, under a lantern,
        // and the sect's vault just south of it.
        level.setBlock(centre, ModBlocks.INHERITANCE_STONE.get().defaultBlockState(), 2);
        // The lantern sits directly on top of the stone.
        level.setBlock(centre.above(), Blocks.SOUL_LANTERN.defaultBlockState(), 2);

        // The vault sits six blocks toward negative z, inside the hall walls.
        BlockPos vault = centre.offset(0, 0, -6);
        level.setBlock(vault, Blocks.CHEST.defaultBlockState(), 2);
        // The block entity only exists after the chest is set, so it is fetched afterwards. The
        // loot table and seed are attached to it instead of filling it now.
        BlockEntity be = level.getBlockEntity(vault);
        if (be instanceof ChestBlockEntity chest) {
            chest.setLootTable(
                    ResourceKey.create(Registries.LOOT_TABLE,
                            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "chests/sect_vault")),
                    random.nextLong());
        }
    }

    // ---- the outer halls: how the disciples lived ---------------------------

    private void outerHalls(WorldGenLevel level, RandomSource random, BlockPos centre,
                            final int radius) {
        // As with the scars, the bound is redrawn on every check, giving between 6 and 10 halls.
        for (int i = 0; i < 6 + random.nextInt(5); i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // radius-20 ranges from 26 to 51, so halls sit 18 to radius-3 blocks out and their
            // centres stay inside the ring, although a wide hall can cross it.
            int dist = 18 + random.nextInt(radius - 20);
            int x = centre.getX() + (int) (Math.cos(angle) * dist);
            int z = centre.getZ() + (int) (Math.sin(angle) * dist);
            // y is the free block above the local surface, so every hall builds on its own ground
            // height rather than the centre's.
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);

            BlockPos at = new BlockPos(x, y, z);
            // Half-width 4 to 7, so a hall spans 9 to 15 columns.
            int w = 4 + random.nextInt(4);
            for (int dx = -w; dx <= w; dx++) {
                for (int dz = -w; dz <= w; dz++) {
                    level.setBlock(at.offset(dx, -1, dz),
                            Blocks.POLISHED_ANDESITE.defaultBlockState(), 2);
                    if (Math.abs(dx) == w || Math.abs(dz) == w) {
                        // Outer-hall walls are 0 to 3 blocks high, lower than the great hall's.
                        int standing = random.nextInt(4);
                        for (int dy = 0; dy < standing; dy++) {
                            level.setBlock(at.offset(dx, dy, dz),
                                    Blocks.STONE_BRICKS.defaultBlockState(), 2);
                        }
                    }
                }
            }

            if (random.nextFloat() < 0.5f) {
                // The chest lands on the floor-top level within one block of the hall centre.
                BlockPos chest = at.offset(random.nextInt(3) - 1, 0, random.nextInt(3) - 1);
                level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 2);
                BlockEntity be = level.getBlockEntity(chest);
                if (be instanceof ChestBlockEntity c) {
                    c.setLootTable(
                            ResourceKey.create(Registries.LOOT_TABLE,
                                    ResourceLocation.fromNamespaceAndPath("sundered_firmament", "chests/sect_ruin")),
                            random.nextLong());
                }
            }
        }
    }

    // ---- the outer wall -----------------------------------------------------

    private void wall(WorldGenLevel level, RandomSource random, BlockPos centre, int radius) {
        // A ring wall around the site. Most of it is gone; the parts left
        // are low.
        for (int i = 0; i < 720; i++) {
            // i/2.0 sweeps 0 to 359.5 degrees in half-degree steps.
            double angle = Math.toRadians(i / 2.0);
            int x = centre.getX() + (int) (Math.cos(angle) * radius);
            int z = centre.getZ() + (int) (Math.sin(angle) * radius);
            // Neighbouring steps often truncate to the same column. Because y is re-read each
            // time, a repeat stacks on top of bricks already placed there.
            int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, x, z);

            // Four gaps of thirty degrees each are left open as gates.
            if (i / 60 % 4 == 0) continue;

            // Only reached outside the skipped ranges: i/60 % 4 is 0 for i from 0 to 59, 240 to
            // 299 and 480 to 539, so those 30-degree arcs, starting at 0, 120 and 240 degrees,
            // stay open. Otherwise 30% of columns get a single block and the rest get 2 to 4.
            int height = random.nextFloat() < 0.3f ? 1 : 2 + random.nextInt(3);
            for (int dy = 0; dy < height; dy++) {
                level.setBlock(new BlockPos(x, y + dy, z),
                        random.nextFloat() < 0.4f
                                ? Blocks.CRACKED_STONE_BRICKS.defaultBlockState()
                                : Blocks.STONE_BRICKS.defaultBlockState(),
                        2);
            }
        }
    }

    /**
     * Samples a 5 by 5 grid at 15-block spacing out to 30 blocks, which is 25 columns including
     * the centre, and fails on the first sample that is too far off.
     */
    private boolean broadlyFlat(WorldGenLevel level, BlockPos centre) {
        for (int dx = -30; dx <= 30; dx += 15) {
            for (int dz = -30; dz <= 30; dz += 15) {
                int h = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG,
                        centre.getX() + dx, centre.getZ() + dz);
                // For example, with the centre at y 70, a sample at 80 or 60 rejects the site,
                // while 79 or 61 passes.
                if (Math.abs(h - centre.getY()) > 9) return false;
            }
        }
        return true;
    }
}
