package dev.renlarix.world;

import dev.renlarix.RenlaRix;

import net.neoforged.fml.ModList;

import terrablender.api.Regions;

/**
 * Registers the Sundered overworld region with TerraBlender.
 *
 * <p>Fails soft: if TerraBlender is absent or the registration throws, only
 * the aspected biomes are lost and the rest of the mod keeps working.
 */
public final class TerraBlenderCompat {

    /**
     * How much of the overworld the region claims.
     */
    private static final int WEIGHT = 3;

    /**
     * Static helper only, never instantiated.
     */
    private TerraBlenderCompat() {
    }

    /**
     * Register the overworld region, if TerraBlender is present.
     */
    public static void register() {
        // Checked before any TerraBlender class is touched, so the mod still loads when the
        // library is absent.
        if (!ModList.get().isLoaded("terrablender")) {
            RenlaRix.LOGGER.info(
                    "TerraBlender not present. The five aspected biomes will not generate;"
                            + " everything else works, and vanilla biomes still carry qi aspects.");
            return;
        }

        // Throwable rather than Exception also catches linkage errors from an incompatible
        // TerraBlender build.
        try {
            Regions.register(new SunderedRegion(WEIGHT));
            RenlaRix.LOGGER.info("Registered the Sundered overworld region with TerraBlender.");
        } catch (Throwable t) {
            // Present-but-broken TerraBlender loses the region instead of
            // failing the mod load.
            RenlaRix.LOGGER.error(
                    "TerraBlender is present but the region would not register."
                            + " Biomes will not generate; nothing else is affected.", t);
        }
    }
}
