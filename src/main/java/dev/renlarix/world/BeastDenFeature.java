package dev.renlarix.world;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Generates beast dens: domed cavities carved at the surface, littered with bone and
 * blocks of the local qi aspect, with a loot chest and a ring of markers at the mouth.
 *
 * The shape is hollowed directly rather than assembled from pieces.
 */
public class BeastDenFeature extends Feature<NoneFeatureConfiguration> {

    public BeastDenFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();

        // Surface height is the first free block above the terrain, hence the minus one for the
        // mouth.
        int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, origin.getX(), origin.getZ());
        // The mouth sits in the terrain's top layer; the cavity is carved upward from it.
        BlockPos mouth = new BlockPos(origin.getX(), surface - 1, origin.getZ());

        // Needs solid ground beneath the mouth.
        if (!level.getBlockState(mouth.below()).isSolid()) return false;

        String aspect = QiAspect.at(level, mouth);
        // Radius 5 to 8.
        int radius = 5 + random.nextInt(4);

        hollow(level, random, mouth, radius);
        strew(level, random, mouth, radius, aspect);
        // One below the mouth, so the chest offset of +1 puts it back at mouth level within one
        // block of the centre.
        hoard(level, random, mouth.below(1), aspect);
        markEntrance(level, random, mouth, radius, aspect);
        return true;
    }

    /** Carve a domed cavity up to four blocks tall, starting at mouth level. */
    private void hollow(WorldGenLevel level, RandomSource random, BlockPos mouth, int radius) {
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++)
                for (int dy = 0; dy < 4; dy++) {
                    double dist = Math.sqrt(dx * dx + dz * dz);
                    // The radius shrinks with height, giving the chamber a domed roof.
                    if (dist > radius * (1.0 - dy * 0.15)) continue;
                    if (random.nextFloat() < 0.08f) continue; // ragged walls

                    BlockPos p = mouth.offset(dx, dy, dz);
                    // Leave unbreakable blocks alone.
                    if (level.getBlockState(p).getDestroySpeed(level.getLevel(), p) < 0) continue;
                    // Flag 2 sends the change to clients without block updates to neighbours.
                    level.setBlock(p, Blocks.CAVE_AIR.defaultBlockState(), 2);
                }
    }

    /**
     * Litter on the cavity floor: bone blocks, with the aspect's own block mixed in
     * for some of them.
     */
    private void strew(WorldGenLevel level, RandomSource random, BlockPos mouth, int radius, String aspect) {
        BlockState litter = switch (aspect) {
            case "adamant" -> Blocks.TUFF.defaultBlockState();
            case "verdant" -> Blocks.MOSS_BLOCK.defaultBlockState();
            case "tempest" -> Blocks.PRISMARINE.defaultBlockState();
            case "solar" -> Blocks.SMOOTH_SANDSTONE.defaultBlockState();
            case "deathly" -> Blocks.BONE_BLOCK.defaultBlockState();
            default -> Blocks.BONE_BLOCK.defaultBlockState();
        };
        // Tries radius × 3 spots; occupied or unsupported ones are skipped, so fewer may be
        // placed.
        for (int i = 0; i < radius * 3; i++) {
            BlockPos p = mouth.offset(random.nextInt(radius * 2 + 1) - radius, 0,
                    random.nextInt(radius * 2 + 1) - radius);
            if (!level.getBlockState(p).isAir()) continue;
            if (!level.getBlockState(p.below()).isSolid()) continue;
            // Only about 40% take the aspect block; for deathly and unknown aspects all are bone.
            level.setBlock(p, random.nextFloat() < 0.4f ? litter : Blocks.BONE_BLOCK.defaultBlockState(), 2);
        }
    }

    /** A chest near the centre, filled from the beast den loot table. */
    private void hoard(WorldGenLevel level, RandomSource random, BlockPos centre, String aspect) {
        BlockPos chest = centre.offset(random.nextInt(3) - 1, 1, random.nextInt(3) - 1);
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 2);
        if (level.getBlockEntity(chest) instanceof ChestBlockEntity be) {
            // The loot seed comes from the feature's random, so the same placement fills the same
            // way.
            be.setLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                    ResourceLocation.fromNamespaceAndPath("sundered_firmament", "chests/beast_den")),
                    random.nextLong());
        }
    }

    /**
     * A few cobbled deepslate markers in a ring around the mouth, some topped with a wall:
     * enough to read as a dug thing rather than a noise cave.
     */
    private void markEntrance(WorldGenLevel level, RandomSource random, BlockPos mouth, int radius, String aspect) {
        for (int i = 0; i < 8; i++) {
            double angle = (i / 8.0) * Math.PI * 2;
            // Casting to int truncates toward zero, so the ring is slightly lopsided rather than
            // exactly round.
            BlockPos p = mouth.offset((int) (Math.cos(angle) * radius), 1, (int) (Math.sin(angle) * radius));
            // Each marker is skipped 40% of the time, leaving gaps in the ring.
            if (random.nextFloat() < 0.4f) continue;
            level.setBlock(p, Blocks.COBBLED_DEEPSLATE.defaultBlockState(), 2);
            if (random.nextFloat() < 0.5f)
                level.setBlock(p.above(), Blocks.COBBLED_DEEPSLATE_WALL.defaultBlockState(), 2);
        }
    }
}
