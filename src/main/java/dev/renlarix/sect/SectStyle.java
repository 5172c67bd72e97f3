/*
 * Six hall styles, each a fixed set of six blocks (wall, plinth, floor, roof, trim, light) handed
 * out as default block states, plus a weighted random choice of style by sect alignment.
 * forAlignment draws a single roll from 0 to 99 and walks it through cumulative thresholds chosen
 * by the alignment.
 */
package dev.renlarix.sect;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A sect should look like what it is.
 *
 * Each sect builds its hall in a style drawn from its alignment, now and then borrowing
 * a neighbouring school's.
 */
public enum SectStyle {
    MOUNTAIN_GATE("Mountain Gate",
            Blocks.STONE_BRICKS, Blocks.POLISHED_ANDESITE, Blocks.DARK_OAK_PLANKS,
            Blocks.DEEPSLATE_TILES, Blocks.CHISELED_STONE_BRICKS, Blocks.LANTERN),
    CLOUD_TERRACE("Cloud Terrace",
            Blocks.QUARTZ_BRICKS, Blocks.SMOOTH_QUARTZ, Blocks.BIRCH_PLANKS,
            Blocks.WAXED_OXIDIZED_CUT_COPPER, Blocks.CHISELED_QUARTZ_BLOCK, Blocks.SEA_LANTERN),
    VERMILION_HALL("Vermilion Hall",
            Blocks.RED_NETHER_BRICKS, Blocks.RED_TERRACOTTA, Blocks.CRIMSON_PLANKS,
            Blocks.GOLD_BLOCK, Blocks.RED_GLAZED_TERRACOTTA, Blocks.LANTERN),
    BONE_RELIQUARY("Bone Reliquary",
            Blocks.DEEPSLATE_BRICKS, Blocks.BONE_BLOCK, Blocks.DARK_OAK_PLANKS,
            Blocks.BLACKSTONE, Blocks.CHISELED_POLISHED_BLACKSTONE, Blocks.SOUL_LANTERN),
    GREEN_BAMBOO("Green Bamboo",
            Blocks.BAMBOO_PLANKS, Blocks.BAMBOO_MOSAIC, Blocks.MOSS_BLOCK,
            Blocks.JUNGLE_PLANKS, Blocks.BAMBOO_BLOCK, Blocks.LANTERN),
    IRON_EDICT("Iron Edict",
            Blocks.TUFF_BRICKS, Blocks.POLISHED_TUFF, Blocks.OXIDIZED_COPPER,
            Blocks.WEATHERED_CUT_COPPER, Blocks.CHISELED_TUFF_BRICKS, Blocks.LANTERN);

    public final String label;
    /**
     * Blocks are stored rather than states, so each accessor builds a fresh default state when
     * called.
     */
    private final net.minecraft.world.level.block.Block wall, plinth, floor, roof, trim, light;

    SectStyle(String label, net.minecraft.world.level.block.Block wall,
              net.minecraft.world.level.block.Block plinth, net.minecraft.world.level.block.Block floor,
              net.minecraft.world.level.block.Block roof, net.minecraft.world.level.block.Block trim,
              net.minecraft.world.level.block.Block light) {
        this.label = label; this.wall = wall; this.plinth = plinth; this.floor = floor;
        this.roof = roof; this.trim = trim; this.light = light;
    }

    /**
     * Default states carry no facing or other set properties, so a caller that needs a rotated or
     * lit variant must adjust the state itself.
     */
    public BlockState wall() { return wall.defaultBlockState(); }
    public BlockState plinth() { return plinth.defaultBlockState(); }
    public BlockState floor() { return floor.defaultBlockState(); }
    public BlockState roof() { return roof.defaultBlockState(); }
    public BlockState trim() { return trim.defaultBlockState(); }
    public BlockState light() { return light.defaultBlockState(); }

    /**
     * A sect's style is drawn from its alignment, with a neighbour's style mixed in now
     * and then.
     */
    public static SectStyle forAlignment(WorldSect.Alignment alignment, RandomSource rng) {
        // A sect usually wears its faction's style, and sometimes its neighbours'.
        int roll = rng.nextInt(100);
        // The one roll is shared by every branch, and the thresholds are cumulative. Each style's
        // share is the gap between its bound and the one before, so the default case gives 42, 24,
        // 18, 11 and 5 chances in 100.
        return switch (alignment) {
            // Default covers every alignment except UNORTHODOX and DEMONIC, so BONE_RELIQUARY can
            // only come from the DEMONIC case.
            default -> roll < 42 ? MOUNTAIN_GATE : roll < 66 ? CLOUD_TERRACE
                    : roll < 84 ? VERMILION_HALL : roll < 95 ? GREEN_BAMBOO : IRON_EDICT;
            case UNORTHODOX -> roll < 40 ? GREEN_BAMBOO : roll < 62 ? VERMILION_HALL
                    : roll < 82 ? IRON_EDICT : roll < 94 ? MOUNTAIN_GATE : CLOUD_TERRACE;
            // Only four styles are possible here. A roll of 85 fails the 60 and 80 bounds and
            // passes 92, giving VERMILION_HALL.
            case DEMONIC -> roll < 60 ? BONE_RELIQUARY : roll < 80 ? IRON_EDICT
                    : roll < 92 ? VERMILION_HALL : MOUNTAIN_GATE;
        };
    }
}
