/*
 * Registers the mod's blocks and ties the register to the mod event bus. Two helpers build shared
 * property sets: station for the three profession craft stations and herb for the three wild
 * herbs. Each helper call returns a fresh Properties, so one block's later tweak, such as a light
 * level, does not leak into another. Block entity types in ModBlockEntities fetch several of these
 * blocks, so this register has to be on the bus as well.
 */
package dev.renlarix.core;

import dev.renlarix.block.AwakeningAltarBlock;
import dev.renlarix.block.CaveHeavenAnchorBlock;
import dev.renlarix.block.CraftStationBlock;
import dev.renlarix.block.FormationCoreBlock;
import dev.renlarix.block.HerbBlock;
import dev.renlarix.block.InheritanceStoneBlock;
import dev.renlarix.block.QiFontBlock;
import dev.renlarix.block.SpiritFieldBlock;
import dev.renlarix.block.SpiritVeinBlock;
import dev.renlarix.data.ProfessionType;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    private ModBlocks() {}

    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("sundered_firmament");

    /**
     * strength(3.5, 9.0) is hardness then blast resistance; requiresCorrectToolForDrops means
     * breaking it with the wrong tool yields no drop.
     */
    public static final DeferredBlock<Block> AWAKENING_ALTAR = BLOCKS.register("awakening_altar",
            () -> new AwakeningAltarBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.STONE).strength(3.5F, 9.0F).requiresCorrectToolForDrops()
                    .lightLevel(state -> 7).sound(SoundType.DEEPSLATE_TILES)));

    public static final DeferredBlock<Block> SPIRIT_VEIN = BLOCKS.register("spirit_vein",
            () -> new SpiritVeinBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE).strength(5.0F, 12.0F).requiresCorrectToolForDrops()
                    .lightLevel(state -> 10).sound(SoundType.AMETHYST)));

    /**
     * Unlike its neighbours it has no tool requirement, and noOcclusion keeps the faces of
     * adjacent blocks from being culled against it.
     */
    public static final DeferredBlock<Block> FORMATION_CORE = BLOCKS.register("formation_core",
            () -> new FormationCoreBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN).strength(2.0F, 6.0F).lightLevel(state -> 8)
                    .noOcclusion().sound(SoundType.AMETHYST)));

    /** Craft-station blocks: one shared property set, differentiated by the profession they serve. */
    private static BlockBehaviour.Properties station(MapColor colour) {
        // Every station gets hardness 3, blast resistance 8 and light 6; only the map colour
        // varies per call.
        return BlockBehaviour.Properties.of().mapColor(colour).strength(3.0F, 8.0F)
                .requiresCorrectToolForDrops().lightLevel(state -> 6).sound(SoundType.DEEPSLATE_TILES);
    }

    /**
     * Besides map colour, the ProfessionType argument is what distinguishes the three stations.
     */
    public static final DeferredBlock<Block> PILL_FURNACE = BLOCKS.register("pill_furnace",
            () -> new CraftStationBlock(station(MapColor.COLOR_ORANGE), ProfessionType.ALCHEMY));
    public static final DeferredBlock<Block> INSCRIPTION_TABLE = BLOCKS.register("inscription_table",
            () -> new CraftStationBlock(station(MapColor.COLOR_PURPLE), ProfessionType.INSCRIPTION));
    public static final DeferredBlock<Block> REFINEMENT_FORGE = BLOCKS.register("refinement_forge",
            () -> new CraftStationBlock(station(MapColor.COLOR_GRAY), ProfessionType.REFINEMENT));

    /**
     * Blast resistance 1200 against hardness 4: quick to mine with the right tool, but explosions
     * barely touch it.
     */
    public static final DeferredBlock<Block> CAVE_HEAVEN_ANCHOR = BLOCKS.register("cave_heaven_anchor",
            () -> new CaveHeavenAnchorBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN).strength(4.0F, 1200.0F).requiresCorrectToolForDrops()
                    .lightLevel(state -> 12).sound(SoundType.AMETHYST)));

    /** Herb blocks: one shared property set, some with an added light level. */
    private static BlockBehaviour.Properties herb() {
        // No collision and instant break; OffsetType.XZ shifts the model horizontally by an amount
        // derived from the block position, so rows of herbs do not line up.
        return BlockBehaviour.Properties.of().mapColor(MapColor.PLANT).noCollission()
                .instabreak().sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ);
    }

    public static final DeferredBlock<Block> WILD_CLOUDMOSS = BLOCKS.register("wild_cloudmoss",
            () -> new HerbBlock(herb().lightLevel(state -> 3)));
    public static final DeferredBlock<Block> WILD_STILLHEART_LOTUS = BLOCKS.register("wild_stillheart_lotus",
            () -> new HerbBlock(herb().lightLevel(state -> 5)));
    /**
     * Keeps herb() as is, so this herb gives no light.
     */
    public static final DeferredBlock<Block> WILD_IRONVEIN_ROOT = BLOCKS.register("wild_ironvein_root",
            () -> new HerbBlock(herb()));

    /**
     * strength with one argument sets hardness and blast resistance both to 0.6.
     */
    public static final DeferredBlock<Block> SPIRIT_FIELD = BLOCKS.register("spirit_field",
            () -> new SpiritFieldBlock(BlockBehaviour.Properties.of().mapColor(MapColor.DIRT)
                    .strength(0.6F).sound(SoundType.GRAVEL).noOcclusion()));
    public static final DeferredBlock<Block> QI_FONT = BLOCKS.register("qi_font",
            () -> new QiFontBlock(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY)
                    .strength(12.0F, 1200.0F).requiresCorrectToolForDrops()
                    .lightLevel(state -> 7).sound(SoundType.AMETHYST)));
    /**
     * No strength call, so hardness and blast resistance stay at the Properties.of() defaults.
     */
    public static final DeferredBlock<Block> INHERITANCE_STONE = BLOCKS.register("inheritance_stone",
            () -> new InheritanceStoneBlock(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE)
                    .sound(SoundType.DEEPSLATE).lightLevel(state -> 7)));

    /**
     * Call with the mod bus during mod construction so these blocks exist before the block entity
     * types that reference them.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
    }
}
