package dev.renlarix.world;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelReader;

/**
 * The places worth walking toward: named sites where the qi has a character
 * of its own and an aspect, and a bonus that fades toward the site's edge.
 *
 * <p>They are placed by a grid with jitter rather than by scanning the world
 * for good qi.
 */
public final class GreatSites {

    private static final int GRID = 1800;

    private GreatSites() {}

    public record Site(String name, String character, int centreX, int centreZ, int radius,
                       String aspect, float qiBonus) {}

    /** Each Site's name, its description and its aspect. */
    private static final String[][] NAMES = {
            {"Sunset Cloud Valley", "Cloud sits in it until midday and the light comes through gold.", "solar"},
            {"Buried Spirit Lake", "Something is under the water. The fish will not go near the middle.", "lunar"},
            {"The Dark Forest", "Old growth, and no birds in it.", "verdant"},
            {"Medicine Sovereign Valley", "Plants grow here that have no business growing anywhere.", "verdant"},
            {"Nine Cranes Ridge", "The cranes came back every year long after the sect stopped.", "tempest"},
            {"Stillwater Basin", "The water has not moved in living memory.", "lunar"},
            {"The Ashen Steps", "Terraces cut by somebody, and nothing has grown on them since.", "deathly"},
            {"Ironbone Gorge", "The walls ring when struck.", "adamant"},
            {"Thunder Pool Hollow", "Storms arrive here first and leave last.", "tempest"},
            {"The Sundered Shelf", "The ground is cut clean through, and it was not water that did it.", "adamant"},
    };

    /** The site over this column, if any - cells can hold none. */
    public static Site at(LevelReader level, BlockPos pos) {
        long seed = seedOf(level);
        // floorDiv keeps negative coordinates in the right cell; -1 is cell -1, not cell 0.
        int cx = Math.floorDiv(pos.getX(), GRID);
        int cz = Math.floorDiv(pos.getZ(), GRID);

        // Nine cells, because a site is large and its cell corner is not where
        // it sits: standing just inside the next cell over, a site from the
        // corner of this one can still be underfoot.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                Site site = siteInCell(level, cx + dx, cz + dz, seed);
                if (site == null) continue;
                long ddx = pos.getX() - site.centreX();
                long ddz = pos.getZ() - site.centreZ();
                // Math is done in long so that squared distances across large coordinates cannot
                // overflow int.
                if (ddx * ddx + ddz * ddz <= (long) site.radius() * site.radius()) return site;
            }
        }
        return null;
    }

    private static Site siteInCell(LevelReader level, int cellX, int cellZ, long seed) {
        // The same cell and seed always yield the same hash, so sites need no storage.
        long h = mix(cellX, cellZ, seed);

        // Only about a quarter of cells hold a site at all.
        if ((h & 0xFF) > 58) return null;

        // The offset uses 10 bits (0 to 1023), so centres lie in the first 1024 blocks of a
        // 1800-block cell.
        int centreX = cellX * GRID + (int) (((h >> 8) & 0x3FF) % GRID);
        int centreZ = cellZ * GRID + (int) (((h >> 20) & 0x3FF) % GRID);

        // Sites belong on dragon veins, because that is where strong qi
        // gathers.
        if (!dev.renlarix.world.DragonVeins.isNode(level, new net.minecraft.core.BlockPos(centreX, 64, centreZ)))
            return null;

        // The shift is signed and can give a negative remainder; the next line folds it back into
        // range.
        int which = (int) ((h >> 32) % NAMES.length);
        if (which < 0) which += NAMES.length;

        // The radius is 130 to 319 blocks.
        int radius = 130 + (int) (((h >> 40) & 0xFF) % 190);

        return new Site(NAMES[which][0], NAMES[which][1], centreX, centreZ, radius, NAMES[which][2],
                0.22f + ((h >> 48) & 0x7) * 0.03f);
    }

    /**
     * The qi bonus a Site adds at this column, falling off toward its edge -
     * being near the middle of a good place is better than standing in its
     * doorway.
     */
    public static float bonusAt(LevelReader level, BlockPos pos) {
        Site site = at(level, pos);
        if (site == null) return 0f;
        double dx = pos.getX() - site.centreX();
        double dz = pos.getZ() - site.centreZ();
        // d runs from 0 at the centre to 1 at the edge, so the bonus falls quadratically; halfway
        // out it keeps a quarter.
        double d = Math.sqrt(dx * dx + dz * dz) / site.radius();
        return (float) (site.qiBonus() * (1.0 - d) * (1.0 - d));
    }

    public static String aspectAt(LevelReader level, BlockPos pos) {
        Site site = at(level, pos);
        // Returns an empty string, never null, when there is no site.
        return site == null ? "" : site.aspect();
    }

    private static long mix(int x, int z, long seed) {
        long h = seed ^ ((long) x * 0x9E3779B97F4A7C15L) ^ ((long) z * 0xC2B2AE3D27D4EB4DL);
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        return h ^ (h >>> 33);
    }

    private static long seedOf(LevelReader level) {
        // Any reader that is not a ServerLevel uses seed 0, and so gets a layout that differs from
        // the server's.
        return level instanceof net.minecraft.server.level.ServerLevel s ? s.getSeed() : 0L;
    }
}
