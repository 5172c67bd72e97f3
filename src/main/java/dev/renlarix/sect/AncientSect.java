/*
 * Adds two pre-filled sects at seeded spots 2200 to 4799 blocks from the origin, carves a floating
 * island under a sect, and builds disciple minds. seed appends each WorldSect to the WorldSects
 * list. carveIsland then reads the id, x, z and skyY that seed sets.
 */
package dev.renlarix.sect;

import dev.renlarix.entity.CultivatorMind;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;

/**
 * Two ancient sects, one orthodox and one demonic, placed far from the world
 * origin on floating islands. They are flagged {@code ancient} and start with
 * full halls and disciples.
 */
public final class AncientSect {
    private AncientSect() {}

    public static final int COUNT = 2;
    private static final int MIN_DIST = 2200;
    private static final int MAX_DIST = 4800;
    private static final int ISLAND_Y = 148;

    /** Adds the ancient sects, placed deterministically from the world seed. */
    public static void seed(ServerLevel level, WorldSects sects) {
        // Mixing the world seed with a fixed constant means a given world always gets the same
        // positions, names and heights.
        RandomSource r = RandomSource.create(level.getSeed() ^ 0x5F1EA7C1E27L);
        for (int i = 0; i < COUNT; i++) {
            // Each sect gets an evenly spaced base angle plus up to 0.9 radians of jitter. With
            // COUNT 2 the bases are 0 and pi, so the two sects land on roughly opposite sides.
            double ang = (i / (double) COUNT) * Math.PI * 2 + r.nextDouble() * 0.9;
            int dist = MIN_DIST + r.nextInt(MAX_DIST - MIN_DIST);
            int x = (int) (Math.cos(ang) * dist);
            int z = (int) (Math.sin(ang) * dist);

            WorldSect s = new WorldSect();
            s.id = "ancient_" + i;
            s.x = x;
            s.z = z;
            s.alignment = i == 0 ? WorldSect.Alignment.ORTHODOX : WorldSect.Alignment.DEMONIC;
            s.style = i == 0 ? SectStyle.CLOUD_TERRACE : SectStyle.BONE_RELIQUARY;
            s.name = ancientName(s.alignment, r);
            s.foundedAt = 0L;
            s.lastAdvanced = level.getGameTime();
            // Halls and disciples start at their ceilings, and power follows from them. For
            // example, 5 halls and 20 disciples give 5*8 + 20*2 = 80.
            s.halls = s.hallCeiling();
            s.builtHalls = 0;
            s.disciples = s.discipleCeiling();
            s.power = s.halls * 8 + s.disciples * 2;
            s.ancient = true;
            s.skyY = ISLAND_Y + r.nextInt(24);
            sects.all().add(s);
        }
    }

    private static String ancientName(WorldSect.Alignment a, RandomSource r) {
        String[] orthodox = {"Cloudfall Terrace", "Nine Serenities Pavilion", "The Unsundered Gate", "Whitecrane Height"};
        String[] demonic = {"The Hollow Throne", "Bonelantern Reliquary", "The Devouring Court", "Nine Corpses Hall"};
        String[] pool = a == WorldSect.Alignment.DEMONIC ? demonic : orthodox;
        return pool[r.nextInt(pool.length)];
    }

    /** Carve a floating island at the sect's position and sky height. */
    public static void carveIsland(ServerLevel level, WorldSect sect) {
        // Seeding from the sect id makes re-carving the same sect repeat the same outline and
        // roots.
        RandomSource r = RandomSource.create(sect.id.hashCode() ^ 0x15AD15L);
        int cx = sect.x, cz = sect.z, cy = sect.skyY;
        int rad = SectCompound.radiusFor(sect) + 6;

        for (int dx = -rad; dx <= rad; dx++) {
            for (int dz = -rad; dz <= rad; dz++) {
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > rad) continue;
                // taper the mass within a noisy outline
                double edge = (rad - d) + r.nextInt(3) - 1.0;
                // The jitter is -1, 0 or +1, so columns near the rim are randomly dropped, which
                // roughens the outline.
                if (edge < 0.5) continue;
                // The top rises at most 3 blocks toward the centre, reached at edge 27. Depth
                // grows with edge: at edge 10 it is 2 + 10^0.85*1.15, about 10.14, so 10.
                int top = cy + (int) Math.min(3, edge / 9.0);
                int depth = (int) (2 + Math.pow(edge, 0.85) * 1.15);
                for (int y = top; y > top - depth; y--) {
                    level.setBlockAndUpdate(new BlockPos(cx + dx, y, cz + dz),
                            y == top ? Blocks.GRASS_BLOCK.defaultBlockState()
                                    : (y > top - 3 ? Blocks.DIRT.defaultBlockState() : Blocks.STONE.defaultBlockState()));
                }
                // deepslate roots hanging below the inner part of the island
                if (d < rad * 0.42 && r.nextFloat() < 0.55) {
                    // Root length grows toward the centre. With rad 20 and d 0 the base is 8.4,
                    // times a factor from 1.6 to under 3.4, giving 13 to 28 blocks.
                    int len = (int) ((rad * 0.42 - d) * (1.6 + r.nextFloat() * 1.8));
                    for (int y = top - depth; y > top - depth - len; y--) {
                        level.setBlockAndUpdate(new BlockPos(cx + dx, y, cz + dz),
                                Blocks.DEEPSLATE.defaultBlockState());
                    }
                }
            }
        }
    }

    /** Build a disciple mind for an ancient sect; elders are realm 9, others realm 4 to 8. */
    public static CultivatorMind discipleMind(RandomSource r, boolean elder) {
        CultivatorMind m = new CultivatorMind();
        m.realm = elder ? 9 : 4 + r.nextInt(5);
        // Essence starts between 15% and just under 75% of breakthroughAt(), and stores start
        // between 10 and 39.
        m.essence = m.breakthroughAt() * (0.15 + r.nextDouble() * 0.6);
        m.stores = 10 + r.nextInt(30);
        m.pursuit = CultivatorMind.Pursuit.CULTIVATING;
        return m;
    }
}
