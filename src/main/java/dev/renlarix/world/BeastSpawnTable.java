package dev.renlarix.world;

import dev.renlarix.ModConfigs;
import dev.renlarix.core.ModEntities;
import dev.renlarix.data.DesolateBeastDefinition;
import dev.renlarix.data.DesolateBeastManager;
import dev.renlarix.entity.DesolateBeastEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;

public final class BeastSpawnTable {
    private BeastSpawnTable() {
    }

    /** How often (ticks) a given player is considered for encounter spawning. */
    public static final int INTERVAL = 600;

    /** The realm band for a place's qi richness. */
    public static int[] bandFor(double richness) {
        // Bands overlap between steps, so a beast of realm 4 can appear in both the first and the
        // second.
        if (richness < 0.45) return new int[]{3, 4};
        if (richness < 0.90) return new int[]{4, 6};
        if (richness < 1.40) return new int[]{5, 8};
        if (richness < 2.00) return new int[]{7, 10};
        if (richness < 2.70) return new int[]{9, 12};
        return new int[]{10, 14};
    }

    /**
     * Per-attempt spawn probability at a richness. Attempts happen every
     * {@link #INTERVAL} ticks, so the chance is kept small: poor ground is
     * almost silent, and only the richest ground offers frequent encounters.
     * The config multiplier scales everything.
     */
    public static double chanceFor(double richness) {
        if (richness < 0.45) return 0.004;
        // Capped at 14 percent, which is reached at richness of about 3.4. Below 0.45 the chance
        // is a flat 0.4 percent rather than the formula's value.
        return Math.min(0.14, 0.01 + richness * 0.038);
    }

    /** Beasts whose realm falls in the band. */
    public static List<String> candidates(int lo, int hi) {
        List<String> out = new ArrayList<>();
        // Looks each definition up by its string id; ids with no definition are skipped.
        for (ResourceLocation id : DesolateBeastManager.ids()) {
            DesolateBeastDefinition def = DesolateBeastManager.get(id.toString());
            if (def != null && def.realm() >= lo && def.realm() <= hi) out.add(id.toString());
        }
        return out;
    }

    /**
     * Try to bring one beast of the right realm near this player. Returns the
     * beast id if one spawned, else null. The chance internally makes it rare.
     */
    public static String trySpawn(ServerLevel level, Player player) {
        RandomSource rng = level.random;
        BlockPos at = player.blockPosition();
        // A nearby spirit vein adds to the richness, calling deeper predators.
        double richness = QiDensity.at(level, at) + SpiritVeinTracker.bonusAt(level, at) * 0.8;
        // The config multiplier applies after the cap, so it can push the chance above 0.14.
        if (rng.nextDouble() > chanceFor(richness) * ModConfigs.DESOLATE_SPAWN_CHANCE.get()) return null;

        int[] band = bandFor(richness);
        List<String> pool = candidates(band[0], band[1]);
        if (pool.isEmpty()) return null;
        String id = pool.get(rng.nextInt(pool.size()));

        // A point a comfortable distance away, off to one side — so it arrives
        // rather than teleporting into your face.
        double angle = rng.nextDouble() * Math.PI * 2;
        // Distance is 48 to 80 blocks inclusive.
        int dist = 48 + rng.nextInt(33);
        int x = at.getX() + (int) (Math.cos(angle) * dist);
        int z = at.getZ() + (int) (Math.sin(angle) * dist);
        // Loaded is checked at sea level only. Without it the heightmap read would land on an
        // unloaded chunk.
        if (!level.isLoaded(new BlockPos(x, level.getSeaLevel(), z))) return null;
        int y = level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z);

        DesolateBeastEntity beast = ModEntities.DESOLATE_BEAST.get().create(level);
        if (beast == null) return null;
        beast.setBeast(id);
        beast.moveTo(x + 0.5, y, z + 0.5, rng.nextFloat() * 360f, 0);
        // If the body does not fit at the surface point, the spawn is abandoned rather than moved;
        // the entity was never added, so discarding it leaves no trace.
        if (!level.noCollision(beast)) {
            beast.discard();
            return null;
        }
        level.addFreshEntity(beast);
        DesolateBeastSystem.makeBoss(beast, id, DesolateBeastManager.get(id));
        return id;
    }
}
