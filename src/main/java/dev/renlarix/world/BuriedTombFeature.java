/*
 * Carves a sealed tomb at a random absolute depth under the feature origin's column: a
 * deepslate-walled box, four pillars, a central dais with a lantern and a chest, up to two
 * offering chests, two spawners and four soul fires. place rolls depth and size, checks that the
 * centre block is solid, then runs the builders in a fixed order. chamber must come first because
 * it hollows the space the others fill. Offerings only go into air, so anything placed earlier
 * blocks them, and wards runs last and writes over whatever already sits at its positions.
 */
package dev.renlarix.world;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * One sealed tomb, built from scratch underground: a deepslate chamber with
 * pillars, a dais with a chest, offering chests, spawners and soul fires.
 */
public class BuriedTombFeature extends Feature<NoneFeatureConfiguration> {

    public BuriedTombFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource rng = ctx.random();
        BlockPos at = ctx.origin();

        // Only inside solid ground.
        int depth = 12 + rng.nextInt(28);
        // depth is an absolute y of 12 to 39, not an offset from the surface, so the tomb's height
        // does not follow the terrain above it.
        BlockPos centre = new BlockPos(at.getX(), depth, at.getZ());
        // Only the centre block is tested; a non-solid centre, such as open cave space, rejects
        // the spot before anything is written.
        if (!level.getBlockState(centre).isSolid()) return false;

        // half 6 gives a room 13 blocks across and half 8 one 17 blocks across, wall to wall
        // including the shell.
        int half = 6 + rng.nextInt(3);   // 6..8
        // The open space spans rows 0 to 4 above the centre, with the ceiling shell at row 5 and
        // the floor shell at row −1.
        int ceiling = 5;

        chamber(level, rng, centre, half, ceiling);
        pillars(level, centre, half, ceiling);
        sarcophagus(level, rng, centre);
        offerings(level, rng, centre, half);
        wards(level, rng, centre, half, ceiling);

        return true;
    }

    /** The room itself — hollowed out, with a shell of deepslate masonry. */
    private void chamber(WorldGenLevel level, RandomSource rng, BlockPos c, int half, int h) {
        for (int dx = -half; dx <= half; dx++) {
            for (int dz = -half; dz <= half; dz++) {
                for (int dy = -1; dy <= h; dy++) {
                    BlockPos p = c.offset(dx, dy, dz);
                    // Shell means any cell on the outer faces of the box: the side walls at ±half
                    // plus the floor row and the ceiling row.
                    boolean shell = Math.abs(dx) == half || Math.abs(dz) == half || dy == -1 || dy == h;
                    if (shell) {
                        // Never replace anything indestructible — bedrock
                        // in the way simply stays.
                        if (level.getBlockState(p).getDestroySpeed(level.getLevel(), p) < 0) continue;
                        level.setBlock(p, wall(rng), Block.UPDATE_CLIENTS);
                    } else {
                        // Interior cells become cave air whatever was there before, so ore, water
                        // or cave space inside the box is all cleared.
                        level.setBlock(p, Blocks.CAVE_AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    /** A random mix of polished, brick, cracked and tiled deepslate. */
    private BlockState wall(RandomSource rng) {
        // The thresholds give about 45 percent polished, 27 percent brick, 20 percent cracked and
        // 8 percent tiled deepslate.
        float r = rng.nextFloat();
        if (r < 0.45f) return Blocks.POLISHED_DEEPSLATE.defaultBlockState();
        if (r < 0.72f) return Blocks.DEEPSLATE_BRICKS.defaultBlockState();
        if (r < 0.92f) return Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
        return Blocks.DEEPSLATE_TILES.defaultBlockState();
    }

    private void pillars(WorldGenLevel level, BlockPos c, int half, int h) {
        // Pillars stand two in from each wall, at x and z of ±(half − 2), rising from the floor
        // row to just under the ceiling, with chiseled deepslate at the top.
        for (int sx : new int[]{-half + 2, half - 2}) {
            for (int sz : new int[]{-half + 2, half - 2}) {
                for (int dy = 0; dy < h; dy++) {
                    BlockPos p = c.offset(sx, dy, sz);
                    BlockState col = dy == h - 1 ? Blocks.CHISELED_DEEPSLATE.defaultBlockState()
                            : Blocks.POLISHED_DEEPSLATE.defaultBlockState();
                    level.setBlock(p, col, Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    private void sarcophagus(WorldGenLevel level, RandomSource rng, BlockPos c) {
        // A dais with a lantern on it, and a chest in front.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                // The dais is a 3×5 block pad on the floor row, so it replaces interior air, not
                // the floor shell; the centre is then swapped for chiseled deepslate under the
                // lantern.
                level.setBlock(c.offset(dx, 0, dz), Blocks.POLISHED_DEEPSLATE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
        level.setBlock(c, Blocks.CHISELED_DEEPSLATE.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(c.above(), Blocks.SOUL_LANTERN.defaultBlockState(), Block.UPDATE_CLIENTS);

        // The chest sits at z −3, one past the dais edge at −2, so it is not overwritten by the
        // dais.
        BlockPos chest = c.offset(0, 0, -3);
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), Block.UPDATE_CLIENTS);
        if (level.getBlockEntity(chest) instanceof ChestBlockEntity be) {
            // The chest holds only a loot table reference and a seed drawn from the feature's
            // random until its contents are generated.
            be.setLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                    ResourceLocation.fromNamespaceAndPath("sundered_firmament", "chests/tomb_method")),
                    rng.nextLong());
        }
    }

    private void offerings(WorldGenLevel level, RandomSource rng, BlockPos c, int half) {
        for (int i = 0; i < 2; i++) {
            // Offsets span −(half − 2) to half − 2: with half 6, nextInt(9) gives 0 to 8, and
            // subtracting 4 gives −4 to 4, within the pillar line.
            BlockPos p = c.offset(rng.nextInt(half * 2 - 3) - (half - 2), 0,
                    rng.nextInt(half * 2 - 3) - (half - 2));
            // A cell already taken by the dais, a pillar or the tomb chest is skipped without a
            // retry, so a tomb can end up with fewer than two offerings.
            if (!level.getBlockState(p).isAir()) continue;
            level.setBlock(p, Blocks.CHEST.defaultBlockState(), Block.UPDATE_CLIENTS);
            if (level.getBlockEntity(p) instanceof ChestBlockEntity be) {
                be.setLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                        ResourceLocation.fromNamespaceAndPath("sundered_firmament", "chests/tomb_offering")),
                        rng.nextLong());
            }
        }
    }

    /** Spawners and soul fires guarding the tomb. */
    private void wards(WorldGenLevel level, RandomSource rng, BlockPos c, int half, int h) {
        // Two skeleton spawners at random inner corners.
        for (int i = 0; i < 2; i++) {
            // Each spawner picks one of the four pillar corners on the floor row, replacing that
            // pillar's bottom block; both spawners can pick the same corner.
            BlockPos p = c.offset(rng.nextBoolean() ? -half + 2 : half - 2, 0,
                    rng.nextBoolean() ? -half + 2 : half - 2);
            level.setBlock(p, Blocks.SPAWNER.defaultBlockState(), Block.UPDATE_CLIENTS);
            if (level.getBlockEntity(p) instanceof SpawnerBlockEntity spawner) {
                // The spawned mob is a fair coin flip between wither skeleton and plain skeleton.
                spawner.setEntityId(rng.nextBoolean() ? EntityType.WITHER_SKELETON : EntityType.SKELETON, rng);
            }
        }

        // Soul fire near each corner.
        for (int sx : new int[]{-half + 1, half - 1}) {
            for (int sz : new int[]{-half + 1, half - 1}) {
                // Soul fires sit one in from each wall, at ±(half − 1), on the floor row directly
                // above the deepslate floor shell.
                level.setBlock(c.offset(sx, 0, sz), Blocks.SOUL_FIRE.defaultBlockState(), Block.UPDATE_CLIENTS);
            }
        }
    }
}
