package dev.renlarix.sect;

import net.minecraft.core.BlockPos;

/**
 * A sect's hall grows as the sect does, and the tier comes from the renown a sect has earned.
 */
public final class SectGrandeur {

    private SectGrandeur() {
    }

    /**
     * Renown thresholds 35, 80, 140 and 220 give tiers 1 to 4; a null sect counts as tier 0.
     */
    public static int tierOf(Sect sect) {
        int r = sect == null ? 0 : sect.renown();
        if (r >= 220) return 4;
        if (r >= 140) return 3;
        if (r >= 80) return 2;
        if (r >= 35) return 1;
        return 0;
    }

    public static String describe(int tier) {
        return switch (tier) {
            case 4 -> "a great hall, tiered and bannered";
            case 3 -> "a two-storey hall under a double roof";
            case 2 -> "a pillared hall on a raised plinth";
            case 1 -> "a hall on a stone plinth";
            default -> "a plain hall";
        };
    }

    /** Extra footprint each way, at each tier. */
    public static int extraHalf(int tier) {
        return switch (tier) {
            case 4 -> 4;
            case 3 -> 3;
            case 2 -> 2;
            case 1 -> 1;
            default -> 0;
        };
    }

    /** Extra height in blocks, at each tier. */
    public static int extraHeight(int tier) {
        // Tier 1 adds width but no height.
        return switch (tier) {
            case 4 -> 7;
            case 3 -> 5;
            case 2 -> 2;
            default -> 0;
        };
    }

    /**
     * A stepped stone plinth beneath the hall, from the first tier up; the tier sets the plinth's size.
     */
    public static void plinth(net.minecraft.server.level.ServerLevel level, BlockPos centre,
            int half, int tier, net.minecraft.world.level.block.state.BlockState stone,
            net.minecraft.world.level.block.state.BlockState trim) {
        if (tier < 1) {
            return;
        }
        // Tiers 1 and 2 lay one step here, tiers 3 and 4 lay two; the top step is the widest.
        int steps = 1 + tier / 2;
        for (int s = 0; s < steps; s++) {
            // Each step below reaches one block further; at half 5 with two steps, the top reaches
            // 9 and the next 8.
            int reach = half + 2 + (steps - s);
            for (int x = -reach; x <= reach; x++) {
                for (int z = -reach; z <= reach; z++) {
                    boolean edge = Math.abs(x) == reach || Math.abs(z) == reach;
                    level.setBlockAndUpdate(centre.offset(x, -1 - s, z), edge ? trim : stone);
                }
            }
        }
        // trimmed steps across the front (+z)
        int width = 2 + tier;
        for (int s = 0; s < steps; s++) {
            // The front run sits on each step's outer +z edge, overwriting that stretch with trim.
            int z = half + 2 + (steps - s);
            for (int x = -width; x <= width; x++) {
                level.setBlockAndUpdate(centre.offset(x, -1 - s, z), trim);
            }
        }
    }

    /** A colonnade around the hall, from the second tier up. */
    public static void pillars(net.minecraft.server.level.ServerLevel level, BlockPos centre,
            int half, int height, int tier, net.minecraft.world.level.block.state.BlockState pillar,
            net.minecraft.world.level.block.state.BlockState cap) {
        if (tier < 2) {
            return;
        }
        int reach = half + 2;
        int spacing = 3;
        // Posts are placed every three blocks but only where the grid meets the ring at half + 2,
        // so a corner has a post only when the spacing lands on it.
        for (int x = -reach; x <= reach; x++) {
            for (int z = -reach; z <= reach; z++) {
                boolean onXSide = Math.abs(x) == reach && (z + reach) % spacing == 0;
                boolean onZSide = Math.abs(z) == reach && (x + reach) % spacing == 0;
                if (!(onXSide || onZSide)) {
                    continue;
                }
                for (int y = 0; y < height - 1; y++) {
                    level.setBlockAndUpdate(centre.offset(x, y, z), pillar);
                }
                level.setBlockAndUpdate(centre.offset(x, height - 1, z), cap);
            }
        }
    }

    /** Stacked roofs, narrowing upwards, with an eave raised at each corner. */
    public static void tieredRoof(net.minecraft.server.level.ServerLevel level, BlockPos centre,
            int half, int baseY, int tier, net.minecraft.world.level.block.state.BlockState roof,
            net.minecraft.world.level.block.state.BlockState eave) {
        // three roofs at tier 4, two at tier 3, otherwise one
        int tiers = tier >= 4 ? 3 : (tier >= 3 ? 2 : 1);
        int y = baseY;
        // The lowest roof overhangs the walls by three; each roof above is two narrower and two
        // higher.
        int reach = half + 3;
        for (int t = 0; t < tiers; t++) {
            for (int x = -reach; x <= reach; x++) {
                for (int z = -reach; z <= reach; z++) {
                    boolean eaveRing = Math.abs(x) == reach || Math.abs(z) == reach;
                    level.setBlockAndUpdate(centre.offset(x, y, z), eaveRing ? eave : roof);
                }
            }
            // the stepped point at each corner of this one
            for (int ox : new int[]{-1, 1}) {
                for (int oz : new int[]{-1, 1}) {
                    level.setBlockAndUpdate(centre.offset(ox * reach, y + 1, oz * reach), eave);
                }
            }
            reach -= 2;
            y += 2;
            // Narrowing stops once reach drops below 2, so a small hall may get fewer roofs than
            // its tier allows.
            if (reach < 2) {
                break;
            }
        }
        // the finial
        if (tier >= 3) {
            // The finial sits at the y just above the last roof.
            level.setBlockAndUpdate(centre.offset(0, y, 0), eave);
            level.setBlockAndUpdate(centre.offset(0, y + 1, 0), roof);
        }
    }

    /** Log posts topped with soul lanterns at the four corners, from the fourth tier up. */
    public static void ornament(net.minecraft.server.level.ServerLevel level, BlockPos centre,
            int half, int tier) {
        if (tier < 4) {
            return;
        }
        // The posts stand five blocks out from the walls, beyond the colonnade at half + 2.
        int reach = half + 5;
        for (int ox : new int[]{-1, 1}) {
            for (int oz : new int[]{-1, 1}) {
                BlockPos p = centre.offset(ox * reach, 0, oz * reach);
                for (int y = 0; y < 6; y++) {
                    level.setBlockAndUpdate(p.above(y), net.minecraft.world.level.block.Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
                }
                level.setBlockAndUpdate(p.above(6), net.minecraft.world.level.block.Blocks.SOUL_LANTERN.defaultBlockState());
            }
        }
    }
}
