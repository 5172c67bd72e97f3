/*
 * Places one blessed land: on near-level ground whose Qi aspect is not neutral, it lays a broken
 * kerb ring in the aspect's stone, scatters aspect plants over a disc, and sets a Qi Font at the
 * centre whose block entity is given the aspect and a rolled radius and density. place fixes the
 * order: flatness check, aspect lookup, rolls, ring, plants, then the Font. The helpers share the
 * aspect string, with stone bricks and short grass as the fallback for any unlisted aspect. When a
 * check fails, place returns false before any block is written.
 */
package dev.renlarix.world;

import com.mojang.serialization.Codec;

import dev.renlarix.block.QiFontBlockEntity;
import dev.renlarix.core.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A blessed land: a Qi Font on level ground, ringed by a broken kerb and dressed
 * with plants in the material of the local Qi aspect. Neutral ground gets none.
 */
public class BlessedLandFeature extends Feature<NoneFeatureConfiguration> {

    public BlessedLandFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
        WorldGenLevel level = ctx.level();
        RandomSource rng = ctx.random();
        BlockPos at = ctx.origin();
        // WORLD_SURFACE_WG gives the height just above the topmost non-air block at worldgen time,
        // so centre is the first open cell over the ground, and everything else is placed relative
        // to it.
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, at.getX(), at.getZ());
        BlockPos centre = new BlockPos(at.getX(), y, at.getZ());

        // Only on level ground.
        if (!flat(level, centre)) return false;

        // The aspect at this spot decides the land's character.
        String aspect = QiAspect.at(level, centre);
        // A neutral aspect rejects the spot before any block is written, as the flatness check
        // does, so a refused placement leaves the terrain untouched.
        if (aspect.equals("neutral")) return false;

        // radius rolls 18 to 31 and density 0.45 up to just under 0.80; both are only handed to
        // the Font and shape nothing placed here.
        int radius = 18 + rng.nextInt(14);
        float density = 0.45f + rng.nextFloat() * 0.35f;

        // A broken kerb ring in the aspect's material.
        ring(level, rng, centre, aspect);
        // Plants matching the aspect around the centre.
        dress(level, rng, centre, aspect, 7 + rng.nextInt(4));

        // The Qi Font at the centre, configured to this land.
        level.setBlock(centre, ModBlocks.QI_FONT.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        // The block entity exists only after setBlock, so the Font must be placed before it is
        // configured; if the entity is not a QiFontBlockEntity the Font stays unconfigured.
        if (level.getBlockEntity(centre) instanceof QiFontBlockEntity font) {
            font.configure(aspect, radius, density);
        }

        return true;
    }

    /**
     * The kerb ring one block below the surface, with random gaps so it
     * reads as markers, not a wall.
     */
    private void ring(WorldGenLevel level, RandomSource rng, BlockPos c, String aspect) {
        BlockState kerb = kerbFor(aspect);
        int span = 4;
        // 28 evenly spaced angles on a circle of radius 4, rounded to whole blocks; for example i
        // = 7 is a quarter turn, cos gives 0 and sin gives 1, so the point lands at (0, 4).
        for (int i = 0; i < 28; i++) {
            double a = (i / 28.0) * Math.PI * 2;
            int x = (int) Math.round(Math.cos(a) * span);
            int z = (int) Math.round(Math.sin(a) * span);
            // Each point is skipped with a 22 percent chance, and the rolls are independent, so
            // neighbouring gaps can run together.
            if (rng.nextFloat() < 0.22f) continue; // gaps — never a wall
            // Offset −1 replaces the topmost ground block itself, so the ring sits flush with the
            // surface.
            BlockPos p = c.offset(x, -1, z);
            level.setBlock(p, kerb, Block.UPDATE_CLIENTS);
            // A little relief keeps it from reading as a level floor.
            if (rng.nextFloat() < 0.18f) {
                // An 18 percent chance per placed point raises one kerb block onto the surface;
                // those blocks are not air, so the later plant pass skips their cells.
                level.setBlock(p.above(), kerb, Block.UPDATE_CLIENTS);
            }
        }
    }

    private void dress(WorldGenLevel level, RandomSource rng, BlockPos c, String aspect, int reach) {
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                // Keeps only cells inside a disc of the given reach, which place sets to 7 to 10;
                // with reach 7, (4, 5) stays in at 41 while (5, 5) is out at 50 > 49.
                if (dx * dx + dz * dz > reach * reach) continue;
                // About 72 percent of disc cells are skipped, leaving the plants sparse.
                if (rng.nextFloat() < 0.72f) continue;
                BlockPos p = c.offset(dx, 0, dz);
                // A plant needs an open cell resting on a solid block; the centre is still air at
                // this point and may get a plant, which the Font then overwrites.
                if (!level.getBlockState(p).isAir()) continue;
                if (!level.getBlockState(p.below()).isSolid()) continue;

                BlockState deco = switch (aspect) {
                    case "verdant" -> rng.nextBoolean()
                            ? Blocks.LARGE_FERN.defaultBlockState()
                            : Blocks.MOSS_CARPET.defaultBlockState();
                    case "solar" -> rng.nextBoolean()
                            ? Blocks.TALL_GRASS.defaultBlockState()
                            : Blocks.DANDELION.defaultBlockState();
                    case "adamant" -> Blocks.POINTED_DRIPSTONE.defaultBlockState();
                    case "deathly" -> rng.nextFloat() < 0.3f
                            ? Blocks.BONE_BLOCK.defaultBlockState()
                            : Blocks.DEAD_BUSH.defaultBlockState();
                    case "tempest" -> Blocks.SEA_PICKLE.defaultBlockState();
                    default -> Blocks.SHORT_GRASS.defaultBlockState();
                };
                // canSurvive drops a rolled plant that the spot cannot hold, so an unsuitable roll
                // just leaves the cell empty.
                if (deco.canSurvive(level, p)) {
                    // Double-tall plants also need the cell above to be empty, and placeAt writes
                    // both halves; every other choice is set as a single block.
                    if (deco.getBlock() instanceof DoublePlantBlock) {
                        if (level.isEmptyBlock(p.above())) {
                            DoublePlantBlock.placeAt(level, deco, p, Block.UPDATE_CLIENTS);
                        }
                    } else {
                        level.setBlock(p, deco, Block.UPDATE_CLIENTS);
                    }
                }
            }
        }
    }

    private BlockState kerbFor(String aspect) {
        return switch (aspect) {
            case "verdant" -> Blocks.MOSSY_COBBLESTONE.defaultBlockState();
            case "deathly" -> Blocks.CRACKED_DEEPSLATE_BRICKS.defaultBlockState();
            case "adamant" -> Blocks.POLISHED_ANDESITE.defaultBlockState();
            case "solar" -> Blocks.SMOOTH_SANDSTONE.defaultBlockState();
            case "tempest" -> Blocks.PRISMARINE_BRICKS.defaultBlockState();
            default -> Blocks.STONE_BRICKS.defaultBlockState();
        };
    }

    /**
     * Samples nine columns on a 3×3 grid at offsets −4, 0 and 4, centre included; any column whose
     * surface differs from the centre's by more than 3 rejects the spot, so a centre at 64 with
     * one corner at 68 fails.
     */
    private boolean flat(WorldGenLevel level, BlockPos c) {
        for (int dx = -4; dx <= 4; dx += 4) {
            for (int dz = -4; dz <= 4; dz += 4) {
                int h = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, c.getX() + dx, c.getZ() + dz);
                if (Math.abs(h - c.getY()) > 3) return false;
            }
        }
        return true;
    }
}
