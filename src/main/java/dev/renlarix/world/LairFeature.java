/*
 * Builds a boss lair where a boss definition targets the biome at the feature origin, then stocks
 * it with chests and the boss. place finds the first matching definition, resolves floor, wall and
 * accent blocks through block, carves a round walled bowl at the surface, and hands the centre to
 * shape for the layout named in the lair spec. Chests are placed and given the definition's loot
 * table before BossSpawner.place runs one block above the centre. Every setBlock uses flag 2,
 * which sends the change to clients without neighbour updates.
 */
package dev.renlarix.world;

import com.mojang.serialization.Codec;

import dev.renlarix.data.BiomeBossDefinition;
import dev.renlarix.data.BiomeBossManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Lays out a boss lair in a biome that has a boss definition, and seeds it with
 * the boss and its trove. Blocks, size and shape come from the definition's
 * lair spec, with plain stone blocks as fallbacks.
 */
public class LairFeature extends Feature<NoneFeatureConfiguration>
{
    public LairFeature(Codec<NoneFeatureConfiguration> codec)
    {
        super(codec);
    }

    /**
     * Resolves a block id from the lair spec, returning the fallback when the id does not parse or
     * the block registry has no entry under it.
     */
    private static BlockState block(String id, BlockState fallback)
    {
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) return fallback;
        Block b = BuiltInRegistries.BLOCK.get(rl);
        return !BuiltInRegistries.BLOCK.containsKey(rl) ? fallback : b.defaultBlockState();
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> ctx)
    {
        WorldGenLevel level = ctx.level();
        BlockPos origin = ctx.origin();
        RandomSource random = ctx.random();

        // Only the path of the biome key is kept, so the namespace is ignored when matching
        // against a definition's biome. A biome with no key gives an empty string and nothing is
        // built.
        String biome = level.getBiome(origin).unwrapKey()
            .map(k -> k.location().getPath()).orElse("");
        if (biome.isEmpty()) return false;
        BiomeBossDefinition def = null;
        String bossId = null;
        // Takes the first definition in the manager's id order whose biome matches. Later matches
        // for the same biome are never used.
        for (ResourceLocation id : BiomeBossManager.ids())
        {
            BiomeBossDefinition d = BiomeBossManager.get(id.toString());
            if (d != null && d.biome().equals(biome)) { def = d; bossId = id.toString(); break; }
        }
        // Returning false here leaves the world untouched, since no block has been set yet.
        if (def == null) return false;

        BiomeBossDefinition.LairSpec spec = def.lair();
        BlockState floor  = block(spec.floor(),  Blocks.STONE.defaultBlockState());
        BlockState wall   = block(spec.wall(),   Blocks.COBBLESTONE.defaultBlockState());
        BlockState accent = block(spec.accent(), Blocks.MOSSY_COBBLESTONE.defaultBlockState());

        // Build at the surface of the origin's column.
        BlockPos centre = origin.atY(level.getHeight(Heightmap.Types.WORLD_SURFACE_WG, origin.getX(), origin.getZ()));

        int r = spec.radius();
        int h = spec.height();

        // Cleared, floored bowl of open air.
        for (int dx = -r - 1; dx <= r + 1; dx++)
            for (int dz = -r - 1; dz <= r + 1; dz++)
            {
                // Columns are kept within a circle of radius r + 1. Those farther out than r - 0.5
                // form the rim wall: with r = 5, a column at distance 4.7 is rim and one at 4.4 is
                // open interior.
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist > r + 1) continue;
                boolean rim = dist > r - 0.5;
                for (int dy = -1; dy <= h; dy++)
                {
                    BlockPos p = centre.offset(dx, dy, dz);
                    // One layer below the surface is floor, and the sum (dx + dz) masked with 3
                    // picks every fourth diagonal for the accent block. For example, (2, 2) gives
                    // 4 and is accent, while (1, 0) gives 1 and is floor.
                    if (dy == -1)
                        level.setBlock(p, (dx + dz & 3) == 0 ? accent : floor, 2);
                    else if (rim)
                    {
                        // A doorway on the south edge, a lair with a way in.
                        boolean doorway = dz > r - 2 && Math.abs(dx) <= 1 && dy <= 2;
                        // The doorway clears rim columns with dz above r - 2 and |dx| at most 1
                        // for the three lowest layers. With r = 5, (0, 5) opens at dy 0, 1 and 2.
                        level.setBlock(p, doorway ? Blocks.AIR.defaultBlockState() : wall, 2);
                    }
                    else level.setBlock(p, Blocks.AIR.defaultBlockState(), 2);
                }
            }

        // The shape of ruin.
        shape(level, centre, spec, wall, accent, r, h);

        // The trove.
        for (int i = 0; i < Math.max(1, spec.chests()); i++)
        {
            // Chests sit on the floor near the north edge and step two blocks east from x = -1.
            // Three chests land at x = -1, 1 and 3, and at least one is always placed.
            BlockPos chest = centre.offset(-1 + i * 2, 0, -r + 2);
            level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 2);
            BlockEntity be = level.getBlockEntity(chest);
            // The loot table is set only when the chest's block entity is a randomizable
            // container, seeded from the feature's random source.
            if (be instanceof RandomizableContainerBlockEntity box)
                box.setLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                    ResourceLocation.parse(def.lootTable())), random.nextLong());
        }

        // The boss itself.
        BossSpawner.place(level, centre.above(), bossId, def);
        // Reports success once the lair, chests and boss placement call have all run.
        return true;
    }

    /**
     * Adds the interior layout named by spec.shape(). An unknown name adds nothing, leaving the
     * cleared bowl as it is.
     */
    private static void shape(WorldGenLevel level, BlockPos centre, BiomeBossDefinition.LairSpec spec,
                              BlockState wall, BlockState accent, int r, int h)
    {
        switch (spec.shape())
        {
            case "nest" ->
            {
                // Nest: accent blocks at floor level in a 5x5 patch, except where |dx| + |dz| is
                // below 2, which leaves the centre and its four neighbours open.
                for (int dx = -2; dx <= 2; dx++)
                    for (int dz = -2; dz <= 2; dz++)
                        if (Math.abs(dx) + Math.abs(dz) >= 2)
                            level.setBlock(centre.offset(dx, 0, dz), accent, 2);
            }
            case "roost" ->
            {
                // Roost: four wall pillars at quarter turns on radius r - 2, from dy 1 to h - 1.
                // The int cast truncates near-zero trig values, so with r = 6 the pillars stand at
                // (4,0), (0,4), (-4,0) and (0,-4).
                for (int i = 0; i < 4; i++)
                {
                    double a = (i / 4.0) * Math.PI * 2;
                    int px = (int) (Math.cos(a) * (r - 2)), pz = (int) (Math.sin(a) * (r - 2));
                    for (int dy = 1; dy <= h - 1; dy++)
                        level.setBlock(centre.offset(px, dy, pz), wall, 2);
                }
            }
            case "ring" ->
            {
                for (int i = 0; i < 8; i++)
                {
                    // Ring: eight accent posts three blocks high on radius r - 1. The diagonals
                    // truncate, so with r = 6, 45 degrees gives 3.54 and lands at (3, 3).
                    double a = (i / 8.0) * Math.PI * 2;
                    int px = (int) (Math.cos(a) * (r - 1)), pz = (int) (Math.sin(a) * (r - 1));
                    for (int dy = 0; dy < 3; dy++)
                        level.setBlock(centre.offset(px, dy, pz), accent, 2);
                }
            }
            case "hollow" ->
            {
                for (int dy = 1; dy <= h; dy++)
                {
                    // Hollow: each layer draws a square outline whose half-width shrinks by an
                    // inset of dy*2/h, using integer division. With h = 4, the insets for dy 1 to
                    // 4 are 0, 1, 1 and 2.
                    int inset = (dy * 2) / Math.max(1, h);
                    for (int dx = -r + inset; dx <= r - inset; dx++)
                        for (int dz = -r + inset; dz <= r - inset; dz++)
                            if (Math.abs(dx) == r - inset || Math.abs(dz) == r - inset)
                                level.setBlock(centre.offset(dx, dy, dz), wall, 2);
                }
            }
            default -> { }
        }
    }
}
