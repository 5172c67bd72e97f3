/*
 * Lists the building types a sect can raise, each with a display name, Spirit Stone cost,
 * footprint width, height and effect text. Each type also picks its wall, trim, roof and floor
 * blocks through switches that fall back to a shared default. Sect stores buildings under the enum
 * constant name, byName maps that name back, and Sect.buildingNear uses footprint / 2 as a
 * building's half-width when measuring reach.
 */
package dev.renlarix.sect;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Buildings a sect can raise at its hall. Each is a cost, a footprint, and an effect on
 * the grounds.
 */
public enum SectBuilding {
    /**
     * Footprint 9 gives a half-width of 4 in the reach test, and 11 for SPIRIT_TERRACE gives 5.
     */
    DORMITORY("Disciple Dormitory", 48, 9, 5, "Houses four more disciples than the hall alone could."),
    TRAINING_YARD("Training Yard", 40, 7, 4, "Disciples here advance in half the time."),
    ALCHEMY_PAVILION("Alchemy Pavilion", 72, 9, 6, "Crafting on the grounds yields more experience."),
    GUARD_POST("Guard Post", 56, 7, 5, "Two disciples stand watch here and answer intrusions."),
    SPIRIT_TERRACE("Spirit Terrace", 96, 11, 4, "Thickens ambient qi across the whole of the sect's grounds."),
    CULTIVATION_FORMATION("Cultivation Formation", 120, 9, 5,
        "Pressure several times over. Everything you train here comes faster, and it hurts.");

    public final String display;
    public final int cost;
    public final int footprint;
    public final int height;
    public final String effect;

    SectBuilding(String display, int cost, int footprint, int height, String effect) {
        this.display = display;
        this.cost = cost;
        this.footprint = footprint;
        this.height = height;
        this.effect = effect;
    }

    /**
     * Matches the constant name, not the display name, by a linear search. Unlike valueOf, it
     * returns null for an unknown name instead of throwing.
     */
    public static SectBuilding byName(String name) {
        for (SectBuilding b : values()) if (b.name().equals(name)) return b;
        return null;
    }

    /** The material of the walls. */
    public BlockState wall() {
        // DORMITORY, TRAINING_YARD and CULTIVATION_FORMATION fall to the default stone bricks.
        return switch (this) {
            case ALCHEMY_PAVILION -> Blocks.POLISHED_DEEPSLATE.defaultBlockState();
            case GUARD_POST -> Blocks.COBBLED_DEEPSLATE.defaultBlockState();
            case SPIRIT_TERRACE -> Blocks.SMOOTH_QUARTZ.defaultBlockState();
            default -> Blocks.STONE_BRICKS.defaultBlockState();
        };
    }

    /** The trim material. */
    public BlockState trim() {
        return switch (this) {
            case TRAINING_YARD -> Blocks.CHISELED_STONE_BRICKS.defaultBlockState();
            case ALCHEMY_PAVILION -> Blocks.CHISELED_DEEPSLATE.defaultBlockState();
            case SPIRIT_TERRACE -> Blocks.CHISELED_QUARTZ_BLOCK.defaultBlockState();
            case CULTIVATION_FORMATION -> Blocks.POLISHED_DEEPSLATE.defaultBlockState();
            default -> Blocks.CHISELED_STONE_BRICKS.defaultBlockState();
        };
    }

    public BlockState roof() {
        return switch (this) {
            case GUARD_POST -> Blocks.DEEPSLATE_TILE_SLAB.defaultBlockState();
            case SPIRIT_TERRACE -> Blocks.QUARTZ_SLAB.defaultBlockState();
            default -> Blocks.DARK_OAK_SLAB.defaultBlockState();
        };
    }

    public BlockState floor() {
        return switch (this) {
            case TRAINING_YARD -> Blocks.SMOOTH_STONE.defaultBlockState();
            case SPIRIT_TERRACE -> Blocks.QUARTZ_BRICKS.defaultBlockState();
            default -> Blocks.POLISHED_ANDESITE.defaultBlockState();
        };
    }

    /** Whether the building is walled in; only the Training Yard is open. */
    public boolean enclosed() {
        // Every other type returns true.
        return this != TRAINING_YARD;
    }
}
