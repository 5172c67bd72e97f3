/*
 * Builds a small ruined structure during world generation. place reads the surface height at the
 * origin, gives up on uneven ground, then picks a radius of 4 to 6 and builds in a fixed order:
 * paved floor, corner pillars, altar, loot chest, and sometimes an elder. Every step draws from
 * the one RandomSource, so reordering or adding a roll changes every later result for the same
 * seed. All blocks are set with flag 2, which sends the change to clients.
 */
package dev.renlarix.world;

import com.mojang.serialization.Codec;

import dev.renlarix.core.ModBlocks;
import dev.renlarix.core.ModEntities;
import dev.renlarix.core.ModItems;
import dev.renlarix.entity.SectElderEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * A small collapsed stronghold: a paved ruin, columns standing or broken, an altar stone,
 * a cache of loot, and sometimes a surviving elder.
 */
public class SectRuinFeature extends Feature<NoneFeatureConfiguration> {

    public SectRuinFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.level();
        RandomSource random = context.random();
        BlockPos origin = context.origin();
        int baseY = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, origin.getX(), origin.getZ());
        // The surface height is the first free Y, so one below it is the top ground block, which
        // the floor paving replaces.
        BlockPos base = new BlockPos(origin.getX(), baseY - 1, origin.getZ());

        if (!isFlatEnough(level, base)) {
            return false;
        }

        // Yields 4, 5 or 6; the floor disc, pillar corners and chest and elder offsets all scale
        // from it.
        int radius = 4 + random.nextInt(3);
        floor(level, random, base, radius);
        pillars(level, random, base, radius);
        // The altar runs after the floor, so it overwrites whatever floor block sits above the
        // centre. The chest runs after the altar, so it can steer around the altar.
        altarStone(level, random, base);
        cache(level, random, base, radius);
        survivor(level, random, base, radius);
        return true;
    }

    private void floor(WorldGenLevel level, RandomSource random, BlockPos base, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                // Keeps a disc. With radius 4, the offset (3,3) gives 18 > 16 and is skipped,
                // while (3,2) gives 13 and is paved.
                if (dx * dx + dz * dz > radius * radius) {
                    continue;
                }
                if (random.nextFloat() < 0.18f) {
                    continue; // missing tiles are what make it read as old
                }
                BlockPos pos = base.offset(dx, 0, dz);
                level.setBlock(pos, weatheredBrick(random), 2);
                // Keep the ground above it from swallowing the ruin.
                for (int dy = 1; dy <= 3; dy++) {
                    BlockPos above = pos.above(dy);
                    // Only blocks that are present and replaceable are cleared, up to three above
                    // each tile; solid blocks over the ruin stay.
                    if (!level.getBlockState(above).isAir() && level.getBlockState(above).canBeReplaced()) {
                        level.setBlock(above, Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }
        }
    }

    private void pillars(WorldGenLevel level, RandomSource random, BlockPos base, int radius) {
        int inset = radius - 1;
        int[][] corners = {{-inset, -inset}, {-inset, inset}, {inset, -inset}, {inset, inset}};
        for (int[] c : corners) {
            if (random.nextFloat() < 0.15f) {
                continue;
            }
            // Columns are 2 to 5 blocks tall, and half of them get a slab one block above the top.
            int height = 2 + random.nextInt(4);
            for (int dy = 1; dy <= height; dy++) {
                level.setBlock(base.offset(c[0], dy, c[1]), weatheredBrick(random), 2);
            }
            if (random.nextBoolean()) {
                // Broken at the top, because nothing old stays whole.
                level.setBlock(base.offset(c[0], height + 1, c[1]),
                        Blocks.MOSSY_STONE_BRICK_SLAB.defaultBlockState(), 2);
            }
        }
    }

    private void altarStone(WorldGenLevel level, RandomSource random, BlockPos base) {
        BlockPos centre = base.above();
        // A 45% chance of a spirit vein block, otherwise chiseled brick with a possible slab on
        // top.
        if (random.nextFloat() < 0.45f) {
            // Some of these still hold a spirit vein.
            level.setBlock(centre, ModBlocks.SPIRIT_VEIN.get().defaultBlockState(), 2);
        } else {
            level.setBlock(centre, Blocks.CHISELED_STONE_BRICKS.defaultBlockState(), 2);
            if (random.nextBoolean()) {
                level.setBlock(centre.above(), Blocks.MOSSY_STONE_BRICK_SLAB.defaultBlockState(), 2);
            }
        }
    }

    private void cache(WorldGenLevel level, RandomSource random, BlockPos base, int radius) {
        // For radius 5, nextInt gives 0..4, so the offset is -2..2 and the chest stays near the
        // centre.
        int dx = random.nextInt(radius) - radius / 2;
        int dz = random.nextInt(radius) - radius / 2;
        BlockPos chestPos = base.offset(dx, 1, dz);
        // The altar already fills the centre block, so the chest moves diagonally to (1,1,1).
        if (chestPos.equals(base.above())) {
            chestPos = chestPos.offset(1, 0, 1);
        }
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState()
                .setValue(ChestBlock.FACING, Direction.Plane.HORIZONTAL.getRandomDirection(random)), 2);

        // If the chest block did not produce a chest block entity, the chest stays empty.
        if (!(level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest)) {
            return;
        }
        int tier = 2 + random.nextInt(4);
        List<ItemStack> loot = LegacyLoot.roll(random, tier, 0.35, 2 + random.nextInt(3));
        int slot = 0;
        for (ItemStack stack : loot) {
            if (slot >= chest.getContainerSize()) {
                break;
            }
            chest.setItem(slot, stack);
            // Each loot stack skips 1 to 3 slots, so items scatter. The loop stops once the slot
            // passes the container size.
            slot += 1 + random.nextInt(3);
        }
        // A few spirit stones in the next free slot, if there is one.
        if (slot < chest.getContainerSize()) {
            chest.setItem(slot, new ItemStack(ModItems.SPIRIT_STONE.get(), 1 + random.nextInt(4)));
        }
    }

    private void survivor(WorldGenLevel level, RandomSource random, BlockPos base, int radius) {
        // About a 45% chance of an elder.
        if (random.nextFloat() > 0.45f) {
            return;
        }
        SectElderEntity elder = ModEntities.SECT_ELDER.get().create(level.getLevel());
        if (elder == null) {
            return;
        }
        int dx = random.nextInt(radius) - radius / 2;
        int dz = random.nextInt(radius) - radius / 2;
        // The +0.5 centres the elder in its block column, and base Y + 1 stands it on the floor.
        elder.moveTo(base.getX() + dx + 0.5, base.getY() + 1, base.getZ() + dz + 0.5,
                random.nextFloat() * 360f, 0f);
        elder.setTier(1 + random.nextInt(4));
        // Without this the elder could despawn once no player is near.
        elder.setPersistenceRequired();
        level.addFreshEntity(elder);
    }

    private BlockState weatheredBrick(RandomSource random) {
        // 40% mossy, 25% cracked and 35% plain stone bricks.
        float roll = random.nextFloat();
        if (roll < 0.4f) {
            return Blocks.MOSSY_STONE_BRICKS.defaultBlockState();
        }
        if (roll < 0.65f) {
            return Blocks.CRACKED_STONE_BRICKS.defaultBlockState();
        }
        return Blocks.STONE_BRICKS.defaultBlockState();
    }

    private boolean isFlatEnough(WorldGenLevel level, BlockPos base) {
        int y = base.getY();
        // Samples nine points at offsets -3, 0 and 3. With base Y 64, a point whose surface is at
        // 68 gives 67 - 64 = 3, which is over 2, so the site is rejected.
        for (int dx = -3; dx <= 3; dx += 3) {
            for (int dz = -3; dz <= 3; dz += 3) {
                int h = level.getHeight(Heightmap.Types.WORLD_SURFACE_WG,
                        base.getX() + dx, base.getZ() + dz);
                if (Math.abs(h - 1 - y) > 2) {
                    return false;
                }
            }
        }
        return true;
    }
}
