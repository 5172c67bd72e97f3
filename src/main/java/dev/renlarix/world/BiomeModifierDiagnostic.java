/*
 * Scans every registered biome as the server is about to start and logs any placed feature that
 * occurs more than once within a single decoration step of one biome. onServerStarting walks the
 * biome registry, counts the features of each step by registry key, and collects one formatted
 * line per offender. Only after the whole scan is that list written: a single info line when it is
 * empty, otherwise an error banner around all offenders. Nothing in the registry is changed; the
 * class only reads and logs.
 */
package dev.renlarix.world;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.slf4j.Logger;

/**
 * Early diagnosis of duplicated biome features. A feature listed more than once in the
 * SAME decoration step of the SAME biome produces a "feature order cycle" and world
 * generation fails.
 * <p>
 * This walks every biome when the server is about to start and reports the offenders
 * by name, so the log says which biome, which step, and which feature.
 */
@EventBusSubscriber(modid = "sundered_firmament")
public final class BiomeModifierDiagnostic {

    private static final Logger LOG = LogUtils.getLogger();

    private BiomeModifierDiagnostic() {}

    /**
     * Runs on each server start through the event bus; the class-level subscriber annotation
     * registers this static handler, and the private constructor keeps outside code from creating
     * an instance.
     */
    @SubscribeEvent
    public static void onServerStarting(ServerAboutToStartEvent event) {
        // registryOrThrow throws if the biome registry is absent, so the scan never runs against a
        // missing registry.
        Registry<Biome> biomes = event.getServer().registryAccess().registryOrThrow(Registries.BIOME);
        int checked = 0;
        List<String> faults = new ArrayList<>();

        for (var entry : biomes.entrySet()) {
            ResourceKey<Biome> key = entry.getKey();
            checked++;
            List<HolderSet<PlacedFeature>> steps =
                    entry.getValue().getGenerationSettings().features();

            for (int stepIndex = 0; stepIndex < steps.size(); stepIndex++) {
                // A fresh map for each step means a feature used once in each of two different
                // steps of a biome is not reported; only repeats inside one step count.
                Map<String, Integer> counts = new HashMap<>();
                for (Holder<PlacedFeature> holder : steps.get(stepIndex)) {
                    // Inline features have no registry key; they are all counted
                    // together under "(inline)".
                    String name = holder.unwrapKey()
                            .map(k -> k.location().toString())
                            .orElse("(inline)");
                    // merge starts a name at 1 and adds 1 on each repeat, so a feature listed
                    // three times in one step ends at 3 and is reported with that count.
                    counts.merge(name, 1, Integer::sum);
                }
                for (Map.Entry<String, Integer> e : counts.entrySet()) {
                    if (e.getValue() > 1) {
                        // The list index is matched to the Decoration enum by ordinal; an index
                        // past the enum's end is printed as the bare number instead of a step
                        // name.
                        String step = stepIndex < GenerationStep.Decoration.values().length
                                ? GenerationStep.Decoration.values()[stepIndex].name()
                                : String.valueOf(stepIndex);
                        // Each offender becomes one indented line: biome id, step in brackets,
                        // feature id or (inline), and how many times it appears.
                        faults.add(String.format("  %s [%s]: %s appears %d times",
                                key.location(), step, e.getKey(), e.getValue()));
                    }
                }
            }
        }

        // With no offenders only the number of biomes checked is logged, and the early return
        // skips the error banner.
        if (faults.isEmpty()) {
            LOG.info("Biome feature lists: {} biomes checked, no duplicates. "
                    + "Any stale copies were collapsed by the dedupe modifier.", checked);
            return;
        }

        LOG.error("=================================================================");
        LOG.error(" DUPLICATED BIOME FEATURES — world generation will fail with");
        LOG.error(" \"Feature order cycle found\". A feature listed twice in one biome");
        LOG.error(" is a cycle with itself.");
        LOG.error("");
        // Offenders are logged one per call so each gets its own log line inside the banner.
        for (String f : faults) {
            LOG.error("{}", f);
        }
        LOG.error("");
        LOG.error(" This almost always means an OLDER VERSION of Sundered Firmament is");
        LOG.error(" still present. Extracting over an existing install never deletes");
        LOG.error(" renamed files, so both copies load and each biome is decorated twice.");
        LOG.error("");
        LOG.error(" These should have been removed automatically by the dedupe modifier. If you");
        LOG.error(" are seeing this, that modifier did not run — check it is registered.");
        LOG.error("");
        LOG.error(" You can also clear the stale copies: python FIX_STALE_FILES.py --delete");
        LOG.error("=================================================================");
    }
}
