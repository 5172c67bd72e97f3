package dev.renlarix.sect;

import dev.renlarix.core.ModBlocks;
import dev.renlarix.core.ModEntities;
import dev.renlarix.entity.SectCultivatorEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * Builds a sect compound in the world: a paved courtyard, a wall (or gate posts
 * for orthodox sects), the main hall, mirrored pairs of side buildings, a paifang
 * at the gate, a treasury at the back and the sect's resident cultivators.
 * Every alignment uses the same footprint with a different skin
 * ({@link #paletteFor}); the sect's {@link SectStyle}, when set, takes precedence
 * over its alignment. The compound scales with the number of halls.
 */
public final class SectCompound {
    public static final int BUILD_RANGE = 220;

    private SectCompound() {
    }

    private record Palette(BlockState wall, BlockState floor, BlockState roof, BlockState trim, BlockState post) {
    }

    private static Palette paletteFor(SectStyle style) {
        return new Palette(style.wall(), style.floor(), style.roof(), style.trim(), style.plinth());
    }

    private static Palette paletteFor(WorldSect.Alignment alignment) {
        return switch (alignment) {
            case ORTHODOX -> new Palette(Blocks.POLISHED_ANDESITE.defaultBlockState(),
                    Blocks.SMOOTH_STONE.defaultBlockState(),
                    Blocks.DARK_OAK_PLANKS.defaultBlockState(),
                    Blocks.CHISELED_STONE_BRICKS.defaultBlockState(),
                    Blocks.STRIPPED_DARK_OAK_LOG.defaultBlockState());
            case UNORTHODOX -> new Palette(Blocks.DEEPSLATE_BRICKS.defaultBlockState(),
                    Blocks.POLISHED_DEEPSLATE.defaultBlockState(),
                    Blocks.DARK_PRISMARINE.defaultBlockState(),
                    Blocks.COPPER_BLOCK.defaultBlockState(),
                    Blocks.STRIPPED_SPRUCE_LOG.defaultBlockState());
            case DEMONIC -> new Palette(Blocks.BLACKSTONE.defaultBlockState(),
                    Blocks.POLISHED_BLACKSTONE.defaultBlockState(),
                    Blocks.NETHER_BRICKS.defaultBlockState(),
                    Blocks.CRYING_OBSIDIAN.defaultBlockState(),
                    Blocks.POLISHED_BASALT.defaultBlockState());
        };
    }

    /**
     * Wall radius for a sect: at least 12 plus three per hall, and wide enough to
     * clear the main hall and the side buildings beside it, plus a margin.
     */
    public static int radiusFor(WorldSect sect) {
        int TERRACE = 4, LESSER = 3, GAP = 3, MARGIN = 5;
        // The hall half-extent is capped at 9. This must match mainHalf in raise, or the wall can
        // cut through the main hall.
        int mainHalf = Math.min(9, TERRACE + sect.halls);
        int outermost = (sect.halls > 1
                ? mainHalf + TERRACE + GAP + (2 * LESSER + 1) + (2 * LESSER + 1) : mainHalf + TERRACE);
        // Worked example: 5 halls gives mainHalf = min(9, 4+5) = 9 and outermost = 9+4+3+7+7 = 30,
        // so the radius is max(12+15, 30+5) = 35. With one hall only the main hall's half-extent
        // plus the terrace counts.
        return Math.max(12 + sect.halls * 3, outermost + MARGIN);
    }

    /** Ground level of a footprint position: just above the sky island for ancient sects, else the surface. */
    private static BlockPos standAt(ServerLevel level, WorldSect sect, BlockPos at) {
        if (sect.ancient && sect.skyY > 0) return at.atY(sect.skyY + 1);
        return at.atY(level.getHeight(Heightmap.Types.WORLD_SURFACE, at.getX(), at.getZ()));
    }

    /** Builds the compound around {@code sect} and spawns its remembered cultivators.
     * The sect's {@link SectStyle} (when set) re-skins it past its alignment. */
    public static void raise(ServerLevel level, WorldSect sect) {
        // The island is carved before any height lookup. For ancient sects, standAt and the centre
        // both use skyY+1 rather than the heightmap.
        if (sect.ancient && sect.skyY > 0) AncientSect.carveIsland(level, sect);
        BlockPos centre = sect.ancient && sect.skyY > 0
                ? new BlockPos(sect.x, sect.skyY + 1, sect.z)
                : new BlockPos(sect.x, level.getHeight(Heightmap.Types.WORLD_SURFACE, sect.x, sect.z), sect.z);
        Palette palette = sect.style != null ? paletteFor(sect.style) : paletteFor(sect.alignment);
        // The random source is seeded from the sect id's hash. Rebuilding the same sect gives the
        // same wall pattern, cultivator placement and chest loot seeds.
        RandomSource random = RandomSource.create(sect.id.hashCode());
        int radius = radiusFor(sect);
        boolean walled = sect.alignment != WorldSect.Alignment.ORTHODOX;

        courtyard(level, centre, radius, palette);
        if (walled) {
            wall(level, centre, radius, palette, random);
        } else {
            // orthodox sects have no wall: just two gate posts marking the entrance.
            gatePosts(level, centre, radius, palette);
        }

        // The main hall stands behind the centre, furnished inside.
        int mainHalf = Math.min(9, 4 + sect.halls);
        // The back offset is negative. The main hall sits toward -z and the gate opens on +z, so
        // side pairs run from the back toward the gate.
        int back = -(radius / 2);
        hall(level, centre.offset(0, 0, back), mainHalf, 5 + sect.halls / 2, palette, true);
        mainHallInterior(level, centre.offset(0, 0, back), mainHalf, palette);

        // Side buildings in mirrored pairs; the kind depends on how near the pair is to the gate.
        int pairs = Math.max(0, sect.halls - 1) / 2;
        // These spacing constants repeat TERRACE, LESSER and GAP from radiusFor. If you change one
        // set, change the other, or the side buildings can stand past the wall radius.
        int TERRACE = 4, LESSER = 3, GAP = 3;
        int side = mainHalf + TERRACE + 2 * LESSER + TERRACE;
        for (int k = 0; k < pairs; k++) {
            // Pairs are spaced 10 blocks apart in z. A pair is skipped once it would come within 8
            // of the wall. Because z only grows with k, break is equivalent to skipping every
            // later pair.
            int z = back + TERRACE + k * 10;
            if (z > radius - 8) break;
            // Kinds are counted from the gate: the pair nearest the gate (the last k) gets towers,
            // the next gets training grounds, and so on. Sects with many pairs therefore fill the
            // back with dormitories.
            int fromGate = pairs - 1 - k;
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                BlockPos at = standAt(level, sect, centre.offset(sgn * side, 0, z));
                switch (fromGate) {
                    case 0 -> { tower(level, at, 2, 2, palette); towerInterior(level, at); }
                    case 1 -> trainingGround(level, at, palette);
                    case 2 -> { alchemyHall(level, at, palette); alchemyInterior(level, at); }
                    case 3 -> { tower(level, at, 3, 4, palette); pavilionInterior(level, at, 3); }
                    // further from the gate: plain dormitory halls, furnished inside.
                    default -> { hall(level, at, 3, 4, palette, false); dormInterior(level, at, 3); }
                }
            }
        }
        // an odd number of side halls leaves one hall on the axis.
        if ((sect.halls - 1) % 2 == 1) {
            BlockPos at = centre.offset(0, 0, back + side);
            if (at.getZ() - centre.getZ() < radius - 8) hall(level, standAt(level, sect, at), 3, 4, palette, false);
        }

        // The paifang sits 2 inside the radius on +z, lined up with the gate gap the wall leaves
        // between 84 and 96 degrees.
        paifang(level, centre.offset(0, 0, radius - 2), palette);
        // The treasury stands 5 inside the radius at the back, or behind the main hall where the
        // hall reaches further back: past the hall's podium (4), its own shell (5) and a four-block
        // walk, which for every size a walled sect reaches also keeps its column off the wall's
        // back cell. It is placed at surface height, not through standAt. On a sky island it
        // therefore lands on whatever surface the heightmap reports at that column.
        treasury(level, centre.offset(0, 0, Math.min(-(radius - 5), back - mainHalf - 13)), palette, sect, random);
        populate(level, centre, sect, radius, random);
    }

    private static void populate(ServerLevel level, BlockPos centre, WorldSect sect, int radius, RandomSource random) {
        // up to twelve cultivators, counting those already around the compound.
        int want = Math.min(12, 2 + sect.disciples / 4);
        // Existing cultivators within radius+4 count toward the target. Raising the same compound
        // again does not stack extra spawns, and if enough already exist none are added.
        int already = level.getEntitiesOfClass(SectCultivatorEntity.class,
                new AABB(centre).inflate(radius + 4)).size();
        for (int i = already; i < want; i++) {
            SectCultivatorEntity e = ModEntities.SECT_CULTIVATOR.get().create(level);
            // A failed create skips this index without retrying, so fewer than want may spawn.
            if (e == null) continue;
            // The first max(1, halls/3) spawn indices are elders. When already is at least that
            // count, no new elders appear.
            boolean elder = i < Math.max(1, sect.halls / 3);
            double angle = random.nextDouble() * Math.PI * 2;
            // Elders stand 2 blocks from the centre. Disciples stand at 4 up to radius-3, and the
            // max(1, ...) keeps nextInt's bound positive for small radii.
            double dist = elder ? 2 : 4 + random.nextInt(Math.max(1, radius - 6));
            e.moveTo(centre.getX() + Math.cos(angle) * dist, centre.getY(),
                    centre.getZ() + Math.sin(angle) * dist, random.nextFloat() * 360f, 0f);
            e.configure(elder ? 2 + sect.halls / 3 : 1, sect.alignment.name());
            e.setCustomName(Component.literal(sect.name + (elder ? " Elder" : " Disciple")));
            // Persistence is required so that sect members are not despawned like ordinary mobs.
            e.setPersistenceRequired();
            if (sect.ancient) {
                // ancient sects give each cultivator a mind and record the sect's alignment.
                AncientSect.discipleMind(random, elder).store(e);
                e.getPersistentData().putString("SfAlignment", sect.alignment.name());
            }
            level.addFreshEntity(e);
        }
    }

    private static void courtyard(ServerLevel level, BlockPos centre, int radius, Palette palette) {
        for (int dx = -radius; dx <= radius; dx++)
            for (int dz = -radius; dz <= radius; dz++) {
                // The courtyard is clipped to a disc. It also clears four blocks of air above
                // every paved cell so that later structures start on open ground.
                if (dx * dx + dz * dz > radius * radius) continue;
                BlockPos at = centre.offset(dx, -1, dz);
                // Every fourth diagonal, where (dx+dz) is a multiple of 4, is paved with trim,
                // giving diagonal stripes. The & 3 also behaves correctly for negative sums.
                level.setBlock(at, ((dx + dz) & 3) == 0 ? palette.trim() : palette.floor(), 2);
                for (int dy = 0; dy < 4; dy++) level.setBlock(centre.offset(dx, dy, dz), Blocks.AIR.defaultBlockState(), 2);
            }
    }

    private static void wall(ServerLevel level, BlockPos centre, int radius, Palette palette, RandomSource random) {
        // The wall is sampled every 2 degrees, and the (int) truncation toward zero can leave
        // small gaps or doubled columns along the circle. Every 30 degrees the column is 2 taller,
        // forming a merlon.
        for (int i = 0; i < 360; i += 2) {
            double a = Math.toRadians(i);
            // Cosine and sine are used unrotated, so 90 degrees is +z, the gate side.
            int x = (int) (Math.cos(a) * radius), z = (int) (Math.sin(a) * radius);
            boolean gate = i > 84 && i < 96;              // the gate opening on the +z side
            int h = gate ? 0 : 4 + (i % 30 == 0 ? 2 : 0);
            for (int dy = 0; dy < h; dy++)
                level.setBlock(centre.offset(x, dy, z), dy == h - 1 ? palette.trim() : palette.wall(), 2);
        }
    }

    private static void gatePosts(ServerLevel level, BlockPos centre, int radius, Palette palette) {
        for (int side = -1; side <= 1; side += 2) {
            // The posts stand 4 to either side of the axis, one block inside the radius, spanning
            // the paifang's inner posts.
            BlockPos foot = centre.offset(side * 4, 0, radius - 1);
            for (int dy = 0; dy < 7; dy++) level.setBlock(foot.above(dy), palette.post(), 2);
            level.setBlock(foot.above(7), palette.trim(), 2);
        }
    }

    /** Default state of one of the mod's own blocks, by registry object. */
    private static BlockState mod(DeferredBlock<?> block) {
        return block.get().defaultBlockState();
    }

    /** Main hall interior: a lacquered colonnade down both sides, a raised dais at
     *  the back wall with the inheritance stone on top, and the qi font before it
     *  between two red carpets. */
    private static void mainHallInterior(ServerLevel level, BlockPos centre, int half, Palette palette) {
        BlockState lacquer = Blocks.STRIPPED_MANGROVE_LOG.defaultBlockState();
        // Columns are placed every 2 blocks, inset 2 from the side walls, and run 4 high
        // regardless of hall height.
        for (int dz = -half + 2; dz <= half - 2; dz += 2)
            for (int dx : new int[]{-half + 2, half - 2})
                for (int dy = 0; dy < 4; dy++) level.setBlock(centre.offset(dx, dy, dz), lacquer, 2);
        // The dais is 5 wide and 3 deep at the back wall, with a 3-wide second step. This puts the
        // inheritance stone at height 2 on top of the second step.
        for (int dx = -2; dx <= 2; dx++)
            for (int dz = -half + 1; dz <= -half + 3; dz++) {
                level.setBlock(centre.offset(dx, 0, dz), palette.trim(), 2);
                if (Math.abs(dx) <= 1 && dz <= -half + 2)
                    level.setBlock(centre.offset(dx, 1, dz), palette.trim(), 2);
            }
        level.setBlock(centre.offset(0, 2, -half + 1), mod(ModBlocks.INHERITANCE_STONE), 2);
        // The font and its flanking carpets are set 5 in from the back wall. This assumes half is
        // at least 5, which mainHalf guarantees for halls of 1 or more.
        level.setBlock(centre.offset(0, 0, -half + 5), mod(ModBlocks.QI_FONT), 2);
        for (int dx : new int[]{-2, 2})
            level.setBlock(centre.offset(dx, 0, -half + 5), Blocks.RED_CARPET.defaultBlockState(), 2);
    }

    /** A study pavilion: bookshelf walls, the inscription table, a lectern beside it. */
    private static void pavilionInterior(ServerLevel level, BlockPos centre, int half) {
        for (int dy = 0; dy < 3; dy++)
            for (int k = -half + 1; k <= half - 1; k++) {
                level.setBlock(centre.offset(-half + 1, dy, k), Blocks.BOOKSHELF.defaultBlockState(), 2);
                level.setBlock(centre.offset(half - 1, dy, k), Blocks.BOOKSHELF.defaultBlockState(), 2);
            }
        level.setBlock(centre.offset(0, 0, 0), mod(ModBlocks.INSCRIPTION_TABLE), 2);
        level.setBlock(centre.offset(0, 0, -half + 1), Blocks.LECTERN.defaultBlockState(), 2);
    }

    /** The alchemy hall's quiet corner: furnace, ingredient patch, barrels. */
    private static void alchemyInterior(ServerLevel level, BlockPos centre) {
        level.setBlock(centre.offset(1, 0, -1), mod(ModBlocks.PILL_FURNACE), 2);
        for (int dx = -2; dx <= -1; dx++)
            level.setBlock(centre.offset(dx, 0, 1), mod(ModBlocks.SPIRIT_FIELD), 2);
        level.setBlock(centre.offset(-2, 0, -2), Blocks.BARREL.defaultBlockState(), 2);
        level.setBlock(centre.offset(-1, 0, -2), Blocks.BARREL.defaultBlockState(), 2);
    }

    /** A bell hung inside the tower's ground storey. */
    private static void towerInterior(ServerLevel level, BlockPos centre) {
        level.setBlock(centre.offset(0, 2, 0), Blocks.BELL.defaultBlockState(), 2);
    }

    /** Disciple dorm: a row of every-other-tile beds down the side wall and a chest. */
    private static void dormInterior(ServerLevel level, BlockPos centre, int half) {
        // Beds go every other tile, and each head occupies dz+1 to the east. Stopping at half-2
        // keeps the last head inside the wall.
        for (int dz = -half + 1; dz <= half - 2; dz += 2) {
            BlockPos foot = centre.offset(-half + 1, 0, dz);
            Direction facing = Direction.EAST;
            BlockState base = Blocks.WHITE_BED.defaultBlockState().setValue(BedBlock.FACING, facing);
            level.setBlock(foot, base.setValue(BedBlock.PART, BedPart.FOOT), 2);
            level.setBlock(foot.relative(facing), base.setValue(BedBlock.PART, BedPart.HEAD), 2);
        }
        level.setBlock(centre.offset(half - 1, 0, -half + 1), Blocks.CHEST.defaultBlockState(), 2);
    }

    /**
     * The paifang (牌坊): the sect's ceremonial archway, two tiled roofs over
     * four posts.
     */
    private static void paifang(ServerLevel level, BlockPos centre, Palette palette) {
        // The inner posts at -2 and 2 continue up as the tablet frame from 7 to 9, so the tablet
        // band sits directly on them.
        int[] xs = {-5, -2, 2, 5};                       // post positions across the span
        for (int x : xs)                                 // four posts
            for (int dy = 0; dy < 7; dy++) level.setBlock(centre.offset(x, dy, 0), palette.post(), 2);
        for (int x = -5; x <= 5; x++)                    // the plain lintel binding the posts
            level.setBlock(centre.offset(x, 7, 0), palette.trim(), 2);
        for (int x = -2; x <= 2; x++)                    // the tablet band above the lintel
            level.setBlock(centre.offset(x, 9, 0), palette.trim(), 2);
        for (int dy = 7; dy <= 9; dy++) {                // tablet frame posts (the band's ends)
            level.setBlock(centre.offset(-2, dy, 0), palette.post(), 2);
            level.setBlock(centre.offset(2, dy, 0), palette.post(), 2);
        }
        for (int x = -6; x <= 6; x++)                    // lower tile roof, one deep either way
            for (int dz = -1; dz <= 1; dz++) level.setBlock(centre.offset(x, 8, dz), palette.roof(), 2);
        for (int x = -3; x <= 3; x++)                    // smaller upper tile roof
            for (int dz = -1; dz <= 1; dz++) level.setBlock(centre.offset(x, 10, dz), palette.roof(), 2);
        for (int sx : new int[]{-6, 6})                  // the roof's dragon-head eaves at each end
            level.setBlock(centre.offset(sx, 9, 0), palette.trim(), 2);
        for (int sx : new int[]{-3, 3})                  // the upper roof's eaves
            level.setBlock(centre.offset(sx, 11, 0), palette.trim(), 2);
        // The three trim blocks at height 6 form the name board just under the lintel, between the
        // inner posts.
        level.setBlock(centre.offset(0, 6, 0), palette.trim(), 2);
        level.setBlock(centre.offset(-1, 6, 0), palette.trim(), 2);
        level.setBlock(centre.offset(1, 6, 0), palette.trim(), 2);
    }

    private static void tower(ServerLevel level, BlockPos centre, int half, int storeys, Palette palette) {
        for (int dx = -half - 2; dx <= half + 2; dx++)
            for (int dz = -half - 2; dz <= half + 2; dz++)
                level.setBlock(centre.offset(dx, -1, dz), palette.trim(), 2);
        int y = 0;
        for (int s = 0; s < storeys; s++) {
            int h = 3;
            for (int dy = 0; dy < h; dy++)
                for (int dx = -half; dx <= half; dx++)
                    for (int dz = -half; dz <= half; dz++) {
                        // Only the shell's perimeter is placed. A door 2 high is left on +z in the
                        // ground storey, and upper storeys get mid-side windows.
                        if (Math.abs(dx) != half && Math.abs(dz) != half) continue;
                        boolean open = dz == half && dx == 0 && dy < 2 && s == 0;
                        boolean window = dy == 1 && (dx == 0 || dz == 0) && s > 0;
                        if (!open) level.setBlock(centre.offset(dx, y + dy, dz),
                                window ? Blocks.GLASS_PANE.defaultBlockState() : palette.wall(), 2);
                    }
            y += h;
            // an overhanging eave ring
            int span = half + 1;
            for (int dx = -span; dx <= span; dx++)
                for (int dz = -span; dz <= span; dz++)
                    if (Math.abs(dx) == span || Math.abs(dz) == span)
                        level.setBlock(centre.offset(dx, y, dz), palette.roof(), 2);
            // raised trim at the eave corners
            for (int sx = -1; sx <= 1; sx += 2) for (int sz = -1; sz <= 1; sz += 2)
                level.setBlock(centre.offset(sx * span, y + 1, sz * span), palette.trim(), 2);
            // Each storey is 3 walls plus 1 eave row, so after n storeys the pyramid roof starts
            // at 4n.
            y++;
        }
        // stepped pyramid roof
        for (int k = 0; half - k >= 0; k++)
            for (int dx = -(half - k); dx <= half - k; dx++)
                for (int dz = -(half - k); dz <= half - k; dz++)
                    level.setBlock(centre.offset(dx, y + k, dz), palette.roof(), 2);
    }

    /** A hall with a tall chimney stack topped by campfires: the alchemy hall. */
    private static void alchemyHall(ServerLevel level, BlockPos centre, Palette palette) {
        hall(level, centre, 3, 4, palette, false);
        // The stack sits inside the hall's 3-half footprint at x 1..2, z -2..-1, over the same
        // corner as the pill furnace. It is 13 posts tall with campfires at dy 13.
        for (int dy = 0; dy < 14; dy++) for (int ox = 1; ox <= 2; ox++) for (int oz = -2; oz <= -1; oz++)
            level.setBlock(centre.offset(ox, dy, oz), dy < 13 ? palette.post() : Blocks.CAMPFIRE.defaultBlockState(), 2);
    }

    /**
     * The sparring ground: a cleared packed-earth square marked out with posts,
     * with the refinement forge at one side.
     */
    private static void trainingGround(ServerLevel level, BlockPos centre, Palette palette) {
        int span = 5;
        for (int dx = -span; dx <= span; dx++)
            for (int dz = -span; dz <= span; dz++) {
                // Coarse dirt is placed where (7dx+3dz) mod 5 is 0. Java's remainder can be
                // negative, so only an exact 0 matches and the speckle is irregular.
                level.setBlock(centre.offset(dx, -1, dz),
                        ((dx * 7 + dz * 3) % 5 == 0) ? Blocks.COARSE_DIRT.defaultBlockState() : Blocks.PACKED_MUD.defaultBlockState(), 2);
                for (int dy = 0; dy < 3; dy++) level.setBlock(centre.offset(dx, dy, dz), Blocks.AIR.defaultBlockState(), 2);
            }
        // posts at the corners and three edge midpoints, capped with trim
        for (int[] q : new int[][]{{ -span, -span }, { span, -span }, { -span, span }, { span, span }, { 0, -span }, { -span, 0 }, { span, 0 }})
            for (int dy = 0; dy < 3; dy++)
                level.setBlock(centre.offset(q[0], dy, q[1]), dy == 2 ? palette.trim() : palette.post(), 2);
        level.setBlock(centre.offset(0, 0, -span + 1), mod(ModBlocks.REFINEMENT_FORGE), 2);
    }

    /**
     * A hall: a stepped podium, a walled shell with a front door and a window band,
     * front pillars, a balustrade, entrance steps, corner lanterns and a tiered roof
     * with a finial. The {@code main} hall gets three roof tiers instead of two.
     */
    private static void hall(ServerLevel level, BlockPos centre, int half, int height, Palette palette, boolean main) {
        // --- terrain: a stepped podium ------------------------------------
        for (int dx = -half - 4; dx <= half + 4; dx++) for (int dz = -half - 4; dz <= half + 4; dz++)
            level.setBlock(centre.offset(dx, -2, dz), palette.floor(), 2);
        // The podium is two steps: floor at -2, reaching 4 out, and trim at -1, reaching 3 out.
        // The stair shelf below extends the entrance to 5 out.
        for (int dx = -half - 3; dx <= half + 3; dx++) for (int dz = -half - 3; dz <= half + 3; dz++)
            level.setBlock(centre.offset(dx, -1, dz), palette.trim(), 2);

        // --- shell: walls, front door, a window band, front pillars -------
        for (int dy = 0; dy < height; dy++)
            for (int dx = -half; dx <= half; dx++)
                for (int dz = -half; dz <= half; dz++) {
                    boolean edge = Math.abs(dx) == half || Math.abs(dz) == half;
                    // The door is 3 wide and 3 high on the +z face. Interior cells are set to air,
                    // so hall wipes anything already inside.
                    boolean door = dz == half && Math.abs(dx) <= 1 && dy < 3;
                    boolean window = edge && dy == 2 && ((dx + dz) % 3 == 0);
                    level.setBlock(centre.offset(dx, dy, dz),
                            edge && !door ? (window ? Blocks.GLASS_PANE.defaultBlockState() : palette.wall())
                                          : Blocks.AIR.defaultBlockState(), 2);
                }
        // Front pillars stand one block in front of the +z wall on even dx offsets from -half.
        for (int dx = -half; dx <= half; dx += 2) for (int dy = 0; dy < height; dy++) {
            level.setBlock(centre.offset(dx, dy, half + 1), palette.post(), 2);
        }

        // --- balustrade: a low trim ring around the podium, gapped at the steps
        int bal = half + 3;
        for (int dx = -bal; dx <= bal; dx++) for (int dz = -bal; dz <= bal; dz++)
            if ((Math.abs(dx) == bal || Math.abs(dz) == bal) && !(dz == bal && Math.abs(dx) <= 1)
                    && (dx + dz) % 2 == 0)
                level.setBlock(centre.offset(dx, 0, dz), palette.trim(), 2);

        // --- a stair shelf down the entrance reaching the ground ----------
        for (int dx = -1; dx <= 1; dx++) {
            level.setBlock(centre.offset(dx, -1, half + 4), palette.trim(), 2);
            level.setBlock(centre.offset(dx, -2, half + 5), palette.floor(), 2);
        }

        // --- eaves accent ring at the top of the walls --------------------
        for (int dx = -half - 1; dx <= half + 1; dx++) for (int dz = -half - 1; dz <= half + 1; dz++)
            if (Math.abs(dx) == half + 1 || Math.abs(dz) == half + 1)
                level.setBlock(centre.offset(dx, height - 1, dz), palette.trim(), 2);

        // --- lanterns at the four outer corners ---------------------------
        for (int sx = -1; sx <= 1; sx += 2) for (int sz = -1; sz <= 1; sz += 2)
            level.setBlock(centre.offset(sx * (half + 2), height - 2, sz * (half + 2)), Blocks.LANTERN.defaultBlockState(), 2);

        // --- upswept, overhanging roof: tapering eave tiers + a finial ------
        int y = height;
        int tiers = main ? 3 : 2;
        int reach = half + 2;
        // Each tier shrinks reach by 3 and stops once reach falls below 2. Worked example: half 3
        // gives reach 5, then 2, so both tiers are built; a main hall with half 9 gives 11, 8 and
        // 5.
        for (int tier = 0; tier < tiers && reach >= 2; tier++) {
            // a pyramidal tile tier that tucks in by one block per course
            int base = y;
            for (int k = 0; reach - k >= 1; k++) {
                int span = reach - k;
                for (int dx = -span; dx <= span; dx++) for (int dz = -span; dz <= span; dz++)
                    if (Math.abs(dx) == span || Math.abs(dz) == span || span == 1)
                        level.setBlock(centre.offset(dx, base + k, dz), k == 0 ? palette.trim() : palette.roof(), 2);
                // A tier ends with a solid 3x3 cap at span 1. y is moved above the cap so the neck
                // and next tier stack on it.
                if (span == 1) { y = base + k + 1; break; }
            }
            // dragon-head eaves: raise the four corners of this tier
            for (int sx = -1; sx <= 1; sx += 2) for (int sz = -1; sz <= 1; sz += 2)
                level.setBlock(centre.offset(sx * (reach), base + 1, sz * (reach)), palette.trim(), 2);
            reach -= 3;
            // a short neck under the next tier
            if (tier < tiers - 1 && reach >= 2) {
                int w = reach - 1;
                for (int dy = 0; dy < 2; dy++) for (int dx = -w; dx <= w; dx++) for (int dz = -w; dz <= w; dz++)
                    if (Math.abs(dx) == w || Math.abs(dz) == w)
                        level.setBlock(centre.offset(dx, y + dy, dz), palette.wall(), 2);
                y += 2;
            }
        }
        // the apex finial
        level.setBlock(centre.offset(0, y, 0), palette.trim(), 2);
    }

    private static void treasury(ServerLevel level, BlockPos centre, Palette palette, WorldSect sect, RandomSource random) {
        BlockPos at = centre.atY(level.getHeight(Heightmap.Types.WORLD_SURFACE, centre.getX(), centre.getZ()));
        int half = 4;
        for (int dy = -1; dy <= 5; dy++)
            for (int dx = -half - 1; dx <= half + 1; dx++)
                for (int dz = -half - 1; dz <= half + 1; dz++) {
                    boolean shell = dy == -1 || dy == 5 || Math.abs(dx) > half || Math.abs(dz) > half;
                    level.setBlock(at.offset(dx, dy, dz), shell ? palette.wall() : Blocks.AIR.defaultBlockState(), 2);
                }
        // more halls, more chests (up to five).
        int chests = Math.min(5, 1 + sect.halls / 2);
        String table = sect.alignment == WorldSect.Alignment.ORTHODOX
                ? "sundered_firmament:chests/sect_vault" : "sundered_firmament:chests/beast_den";
        for (int i = 0; i < chests; i++) {
            BlockPos chest = at.offset(-2 + i, 0, -2);
            level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 2);
            // The loot table is set only if the placed block's entity is a randomizable container.
            // The seed comes from the sect-seeded random, so contents repeat for the same sect.
            if (level.getBlockEntity(chest) instanceof RandomizableContainerBlockEntity box) {
                box.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.parse(table)), random.nextLong());
            }
        }
        level.setBlock(at.offset(0, 3, 0), Blocks.LANTERN.defaultBlockState(), 2);
    }
}
