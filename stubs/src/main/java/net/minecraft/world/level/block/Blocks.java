// Stand-in for Minecraft's Blocks: the vanilla blocks this mod places, registered under minecraft ids.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/**
 * Unlike Minecraft's Blocks, most entries here are plain Block instances with no state properties
 * or behaviour of their own, so slabs, walls, panes, lanterns, carpets, barrels, lecterns,
 * campfires, bells, liquids, fire and snow lack what their own classes give them. Apart from the
 * plants' grass sound, no entry sets a map colour, a sound type or requiresCorrectToolForDrops,
 * which Minecraft's definitions set on many of them, stone, deepslate and obsidian among them.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable()));
    public static final Block CAVE_AIR = register("cave_air", new Block(Properties.of().air().noCollission().replaceable()));
    /**
     * Minecraft makes water and lava LiquidBlocks that hold a fluid and a LEVEL property; here
     * they are plain blocks with neither.
     */
    public static final Block WATER = register("water", new Block(Properties.of().liquid().noCollission().replaceable().strength(100)));
    public static final Block LAVA = register("lava", new Block(Properties.of().liquid().noCollission().replaceable().strength(100).lightLevel(s -> 15)));
    public static final Block FIRE = register("fire", new Block(Properties.of().noCollission().replaceable().instabreak().lightLevel(s -> 15)));
    public static final Block SOUL_FIRE = register("soul_fire", new Block(Properties.of().noCollission().replaceable().instabreak().lightLevel(s -> 10)));
    /**
     * Minecraft's snow is a SnowLayerBlock whose LAYERS property sets its shape, with deeper
     * layers colliding; here it is a plain block without collision.
     */
    public static final Block SNOW = register("snow", new Block(Properties.of().noCollission().replaceable().strength(0.1F)));
    public static final Block SCULK_VEIN = register("sculk_vein", new Block(Properties.of().noCollission().strength(0.2F)));
    /**
     * Minecraft makes short grass a TallGrassBlock, the dandelion a FlowerBlock and the dead bush
     * a DeadBushBlock; here all three are the one Plant class.
     */
    public static final Block SHORT_GRASS = register("short_grass", new Plant(Properties.of().noCollission().replaceable().instabreak().sound(SoundType.GRASS)));
    public static final Block TALL_GRASS = register("tall_grass", new DoublePlantBlock(Properties.of().noCollission().replaceable().instabreak().sound(SoundType.GRASS)));
    public static final Block LARGE_FERN = register("large_fern", new DoublePlantBlock(Properties.of().noCollission().replaceable().instabreak().sound(SoundType.GRASS)));
    public static final Block DANDELION = register("dandelion", new Plant(Properties.of().noCollission().instabreak().sound(SoundType.GRASS)));
    public static final Block DEAD_BUSH = register("dead_bush", new Plant(Properties.of().noCollission().instabreak().sound(SoundType.GRASS)));
    public static final Block ANCIENT_DEBRIS = register("ancient_debris", new Block(Properties.of().strength(30F, 1200F)));
    public static final Block BAMBOO_BLOCK = register("bamboo_block", new Block(Properties.of().strength(2F, 3F)));
    public static final Block BAMBOO_MOSAIC = register("bamboo_mosaic", new Block(Properties.of().strength(2F, 3F)));
    public static final Block BAMBOO_PLANKS = register("bamboo_planks", new Block(Properties.of().strength(2F, 3F)));
    public static final Block BARREL = register("barrel", new Block(Properties.of().strength(2.5F, 2.5F)));
    public static final Block BIRCH_PLANKS = register("birch_planks", new Block(Properties.of().strength(2F, 3F)));
    public static final Block BLACKSTONE = register("blackstone", new Block(Properties.of().strength(1.5F, 6F)));
    public static final Block BLUE_ICE = register("blue_ice", new Block(Properties.of().strength(2.8F, 2.8F)));
    public static final Block BONE_BLOCK = register("bone_block", new Block(Properties.of().strength(2F, 2F)));
    public static final Block BOOKSHELF = register("bookshelf", new Block(Properties.of().strength(1.5F, 1.5F)));
    public static final Block CHISELED_DEEPSLATE = register("chiseled_deepslate", new Block(Properties.of().strength(3.5F, 6F)));
    public static final Block CHISELED_POLISHED_BLACKSTONE = register("chiseled_polished_blackstone", new Block(Properties.of().strength(1.5F, 6F)));
    public static final Block CHISELED_QUARTZ_BLOCK = register("chiseled_quartz_block", new Block(Properties.of().strength(0.8F, 0.8F)));
    public static final Block CHISELED_STONE_BRICKS = register("chiseled_stone_bricks", new Block(Properties.of().strength(1.5F, 6F)));
    public static final Block CHISELED_TUFF_BRICKS = register("chiseled_tuff_bricks", new Block(Properties.of().strength(1.5F, 6F)));
    public static final Block COARSE_DIRT = register("coarse_dirt", new Block(Properties.of().strength(0.5F, 0.5F)));
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate", new Block(Properties.of().strength(3.5F, 6F)));
    public static final Block COBBLED_DEEPSLATE_WALL = register("cobbled_deepslate_wall", new Block(Properties.of().strength(3.5F, 6F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(Properties.of().strength(2F, 6F)));
    public static final Block COPPER_BLOCK = register("copper_block", new Block(Properties.of().strength(3F, 6F)));
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", new Block(Properties.of().strength(3.5F, 6F)));
    public static final Block CRACKED_STONE_BRICKS = register("cracked_stone_bricks", new Block(Properties.of().strength(1.5F, 6F)));
    public static final Block CRIMSON_NYLIUM = register("crimson_nylium", new Block(Properties.of().strength(0.4F, 0.4F)));
    public static final Block CRIMSON_PLANKS = register("crimson_planks", new Block(Properties.of().strength(2F, 3F)));
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", new Block(Properties.of().strength(50F, 1200F).lightLevel(s -> 10)));
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", new Block(Properties.of().strength(2F, 3F)));
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", new Block(Properties.of().strength(2F, 3F)));
    public static final Block DARK_PRISMARINE = register("dark_prismarine", new Block(Properties.of().strength(1.5F, 6F)));
    public static final Block DEEPSLATE = register("deepslate", new Block(Properties.of().strength(3F, 6F)));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(Properties.of().strength(3.5F, 6F)));
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", new Block(Properties.of().strength(3.5F, 6F)));
    public static final Block DEEPSLATE_TILE_SLAB = register("deepslate_tile_slab", new Block(Properties.of().strength(3.5F, 6F)));
    public static final Block DIRT = register("dirt", new Block(Properties.of().strength(0.5F, 0.5F)));
    public static final Block FROSTED_ICE = register("frosted_ice", new Block(Properties.of().strength(0.5F, 0.5F)));
    public static final Block GOLD_BLOCK = register("gold_block", new Block(Properties.of().strength(3F, 6F)));
    public static final Block GRASS_BLOCK = register("grass_block", new Block(Properties.of().strength(0.6F, 0.6F)));
    public static final Block JUNGLE_PLANKS = register("jungle_planks", new Block(Properties.of().strength(2F, 3F)));
    public static final Block LECTERN = register("lectern", new Block(Properties.of().strength(2.5F, 2.5F)));
    public static final Block MAGMA_BLOCK = register("magma_block", new Block(Properties.of().strength(0.5F, 0.5F).lightLevel(s -> 3)));
    public static final Block MOSSY_COBBLESTONE = register("mossy_cobblestone", new Block(Properties.of().strength(2F, 6F)));
    public static final Block MOSSY_STONE_BRICKS = register("mossy_stone_bricks", new Block(Properties.of().strength(1.5F, 6F)));
    public static final Block MOSSY_STONE_BRICK_SLAB = register("mossy_stone_brick_slab", new Block(Properties.of().strength(1.5F, 6F)));
    public static final Block MOSS_BLOCK = register("moss_block", new Block(Properties.of().strength(0.1F, 0.1F)));
    public static final Block NETHER_BRICKS = register("nether_bricks", new Block(Properties.of().strength(2F, 6F)));
    public static final Block OBSIDIAN = register("obsidian", new Block(Properties.of().strength(50F, 1200F)));
    public static final Block OXIDIZED_COPPER = register("oxidized_copper", new Block(Properties.of().strength(3F, 6F)));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Properties.of().strength(0.5F, 0.5F)));
    public static final Block PACKED_MUD = register("packed_mud", new Block(Properties.of().strength(1F, 3F)));
    public static final Block POLISHED_ANDESITE = register("polished_andesite", new Block(Properties.of().strength(1.5F, 6F)));
    public static final Block POLISHED_BASALT = register("polished_basalt", new Block(Properties.of().strength(1.25F, 4.2F)));
    public static final Block POLISHED_BLACKSTONE = register("polished_blackstone", new Block(Properties.of().strength(2F, 6F)));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", new Block(Properties.of().strength(3.5F, 6F)));
    public static final Block POLISHED_TUFF = register("polished_tuff", new Block(Properties.of().strength(1.5F, 6F)));
    public static final Block PRISMARINE = register("prismarine", new Block(Properties.of().strength(1.5F, 6F)));
    public static final Block PRISMARINE_BRICKS = register("prismarine_bricks", new Block(Properties.of().strength(1.5F, 6F)));
    public static final Block QUARTZ_BRICKS = register("quartz_bricks", new Block(Properties.of().strength(0.8F, 0.8F)));
    public static final Block QUARTZ_SLAB = register("quartz_slab", new Block(Properties.of().strength(2F, 6F)));
    public static final Block RED_GLAZED_TERRACOTTA = register("red_glazed_terracotta", new Block(Properties.of().strength(1.4F, 1.4F)));
    public static final Block RED_NETHER_BRICKS = register("red_nether_bricks", new Block(Properties.of().strength(2F, 6F)));
    public static final Block RED_TERRACOTTA = register("red_terracotta", new Block(Properties.of().strength(1.25F, 4.2F)));
    public static final Block SCULK = register("sculk", new Block(Properties.of().strength(0.2F, 0.2F)));
    public static final Block SEA_LANTERN = register("sea_lantern", new Block(Properties.of().strength(0.3F, 0.3F).lightLevel(s -> 15)));
    public static final Block SMOOTH_QUARTZ = register("smooth_quartz", new Block(Properties.of().strength(2F, 6F)));
    public static final Block SMOOTH_SANDSTONE = register("smooth_sandstone", new Block(Properties.of().strength(2F, 6F)));
    public static final Block SMOOTH_STONE = register("smooth_stone", new Block(Properties.of().strength(2F, 6F)));
    public static final Block STONE = register("stone", new Block(Properties.of().strength(1.5F, 6F)));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(Properties.of().strength(1.5F, 6F)));
    public static final Block STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log", new Block(Properties.of().strength(2F, 2F)));
    public static final Block STRIPPED_MANGROVE_LOG = register("stripped_mangrove_log", new Block(Properties.of().strength(2F, 2F)));
    public static final Block STRIPPED_SPRUCE_LOG = register("stripped_spruce_log", new Block(Properties.of().strength(2F, 2F)));
    public static final Block TUFF = register("tuff", new Block(Properties.of().strength(1.5F, 6F)));
    public static final Block TUFF_BRICKS = register("tuff_bricks", new Block(Properties.of().strength(1.5F, 6F)));
    public static final Block WAXED_OXIDIZED_CUT_COPPER = register("waxed_oxidized_cut_copper", new Block(Properties.of().strength(3F, 6F)));
    public static final Block WEATHERED_CUT_COPPER = register("weathered_cut_copper", new Block(Properties.of().strength(3F, 6F)));
    /**
     * Minecraft gives light 15 only while the campfire's LIT property is true; this plain block
     * has no LIT and always gives 15.
     */
    public static final Block CAMPFIRE = register("campfire", new Block(Properties.of().strength(2F, 2F).lightLevel(s -> 15)));
    public static final Block GLASS_PANE = register("glass_pane", new Block(Properties.of().strength(0.3F).noOcclusion().forceSolidOff()));
    public static final Block LANTERN = register("lantern", new Block(Properties.of().strength(3.5F).noOcclusion().forceSolidOff().lightLevel(s -> 15)));
    public static final Block SOUL_LANTERN = register("soul_lantern", new Block(Properties.of().strength(3.5F).noOcclusion().forceSolidOff().lightLevel(s -> 10)));
    public static final Block BELL = register("bell", new Block(Properties.of().strength(5F).noOcclusion().forceSolidOff()));
    public static final Block MOSS_CARPET = register("moss_carpet", new Block(Properties.of().strength(0.1F).noOcclusion().forceSolidOff()));
    public static final Block RED_CARPET = register("red_carpet", new Block(Properties.of().strength(0.1F).noOcclusion().forceSolidOff()));
    /**
     * Minecraft's light depends on the pickle count and waterlogging (3 plus 3 per pickle, none
     * when dry); here it is fixed at 6, the value for one live pickle.
     */
    public static final Block SEA_PICKLE = register("sea_pickle", new Block(Properties.of().strength(0).noOcclusion().forceSolidOff().lightLevel(s -> 6)));
    public static final Block POINTED_DRIPSTONE = register("pointed_dripstone", new Block(Properties.of().strength(1.5F).noOcclusion().forceSolidOff()));
    public static final Block CHEST = register("chest", new ChestBlock(Properties.of().strength(2.5F)));
    public static final Block SPAWNER = register("spawner", new SpawnerBlock(Properties.of().strength(5.0F).noOcclusion()));
    public static final Block WHITE_BED = register("white_bed", new BedBlock(Properties.of().strength(0.2F).noOcclusion()));

    static {
        // Vanilla's tag data for the blocks present here.
        tag(BlockTags.REPLACEABLE, AIR, CAVE_AIR, WATER, LAVA, FIRE, SOUL_FIRE, SNOW, SHORT_GRASS, TALL_GRASS,
                LARGE_FERN, DEAD_BUSH);
        tag(BlockTags.FLOWERS, DANDELION);
        tag(BlockTags.LOGS, STRIPPED_DARK_OAK_LOG, STRIPPED_MANGROVE_LOG, STRIPPED_SPRUCE_LOG);
        tag(BlockTags.INCORRECT_FOR_IRON_TOOL, OBSIDIAN, CRYING_OBSIDIAN, ANCIENT_DEBRIS);
    }

    private static Block register(String path, Block block) {
        BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("minecraft", path), block);
        return block;
    }

    /**
     * Tags are bound in code when the class loads, whereas Minecraft fills them from data packs,
     * so here only the blocks listed above carry these tags.
     */
    private static void tag(TagKey<Block> tag, Block... blocks) {
        for (Block b : blocks) BuiltInRegistries.BLOCK.getHolder(BuiltInRegistries.BLOCK.getKey(b)).orElseThrow().bindTag(tag);
    }

    /** The grass, ferns, flowers and bushes: plants on soil. */
    static final class Plant extends BushBlock {
        private static final MapCodec<Plant> CODEC = simpleCodec(Plant::new);

        Plant(Properties properties) { super(properties); }

        @Override
        protected MapCodec<Plant> codec() { return CODEC; }
    }
}
