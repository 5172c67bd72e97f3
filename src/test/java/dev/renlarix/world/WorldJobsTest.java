/*
 * Checks world wiring through a GameRun, mostly by reading the biome, placed-feature and trigger
 * registries from its server's registryAccess, and by placing features with console commands. The
 * config test instead runs host.Main as a child JVM twice in a temporary directory, first with no
 * config file and then with one, and compares stdout (player-facing text) and stderr (startup log)
 * between the runs. Small helpers keep the assertions short: output checks, mod-namespaced ids,
 * per-step feature ids and biome modifiers parsed from JSON.
 */
package dev.renlarix.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import dev.renlarix.GameRun;
import dev.renlarix.advancement.CultivationTrigger;
import dev.renlarix.core.ModItems;
import dev.renlarix.core.ModTabs;
import dev.renlarix.data.DesolateBeastManager;
import dev.renlarix.data.ScriptureManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import terrablender.api.RegionType;
import terrablender.api.Regions;

/** World features, the TerraBlender region and biome modifiers, config, ceilings, tab, trigger. */
class WorldJobsTest {

    /**
     * Asserts each part in turn and fails with the whole output attached, so the missing text can
     * be found.
     */
    private static void has(String out, String... parts) {
        for (String p : parts) assertTrue(out.contains(p), "missing '" + p + "' in:\n" + out);
    }

    /**
     * Builds an id in the mod's namespace.
     */
    private static ResourceLocation sf(String path) {
        return ResourceLocation.fromNamespaceAndPath("sundered_firmament", path);
    }

    // ---------- features ----------

    @Test
    void eachFeatureIsPlacedWhereItsConditionsHold() {
        GameRun g = new GameRun();
        String[] plain = { "sect_ruin", "beast_den", "buried_tomb", "herb_valley" };
        // All four features go at x -100, with z spaced 80 apart (-120, -40, 40, 120), so no
        // placement lands on another.
        for (int i = 0; i < plain.length; i++) {
            has(g.run("/place feature sundered_firmament:" + plain[i] + " -100 64 " + (i * 80 - 120)),
                    "Placed feature \"sundered_firmament:" + plain[i] + "\"");
        }
        // Blessed land needs aspected ground: the bone graveyard is deathly.
        g.run("/fillbiome 30 50 -10 50 80 10 sundered_firmament:bone_graveyard");
        // The block query checks that a qi font stands at the spot and carries the deathly aspect
        // of the filled biome.
        has(g.run("/place feature sundered_firmament:blessed_land 40 64 0", "block 40 64 0"),
                "Placed feature \"sundered_firmament:blessed_land\"", "sundered_firmament:qi_font", "Aspect:\"deathly\"");
        // The lair, in its boss's biome: EntityJobsTest.
        // A fallen sect needs dense qi: on this seed a dragon vein runs through z 1193 at x 0.
        has(g.run("/tp 0 64 1193", "/cultivation qi"), "(Blessed)");
        has(g.run("/place feature sundered_firmament:fallen_sect 0 64 1193"), "Placed feature \"sundered_firmament:fallen_sect\"");
    }

    @Test
    void featuresRefuseGroundThatLacksTheirConditions() {
        GameRun g = new GameRun();
        // Plains are unaspected, bossless and thin of qi at the spawn.
        for (String f : new String[] { "blessed_land", "lair", "fallen_sect" }) {
            // The origin is plains at spawn, which lacks each of these three features' conditions.
            has(g.run("/place feature sundered_firmament:" + f + " 0 64 0"), "Failed to place feature sundered_firmament:" + f);
        }
        // Uneven ground refuses blessed land even where the aspect is right.
        g.run("/fillbiome -10 50 -10 10 80 10 sundered_firmament:bone_graveyard",
                "/setblock 4 64 4 minecraft:stone", "/setblock 4 65 4 minecraft:stone", "/setblock 4 66 4 minecraft:stone",
                "/setblock 4 67 4 minecraft:stone");
        has(g.run("/place feature sundered_firmament:blessed_land 0 64 0"), "Failed to place");
    }

    @Test
    void biomeModifiersPutTheFeaturesIntoTheirBiomes() {
        GameRun g = new GameRun();
        Registry<Biome> biomes = g.game.server().registryAccess().registryOrThrow(Registries.BIOME);
        // The result is sorted because only the set of surface features is asserted here, not the
        // order in which they were added.
        List<String> plainsSurface = ids(biomes.get(Biomes.PLAINS.location()), GenerationStep.Decoration.SURFACE_STRUCTURES);
        assertEquals(List.of("sundered_firmament:beast_den", "sundered_firmament:blessed_land",
                "sundered_firmament:fallen_sect", "sundered_firmament:sect_ruin"), plainsSurface.stream().sorted().toList());
        assertEquals(List.of("sundered_firmament:buried_tomb"),
                ids(biomes.get(Biomes.PLAINS.location()), GenerationStep.Decoration.UNDERGROUND_STRUCTURES));
        assertEquals(List.of("sundered_firmament:herb_valley"),
                ids(biomes.get(Biomes.PLAINS.location()), GenerationStep.Decoration.VEGETAL_DECORATION));
        // Lairs only where a boss lives.
        assertTrue(ids(biomes.get(sf("bone_mire")), GenerationStep.Decoration.SURFACE_STRUCTURES)
                .contains("sundered_firmament:lair"));
        assertFalse(ids(biomes.get(sf("verdant_deepwood")), GenerationStep.Decoration.SURFACE_STRUCTURES)
                .contains("sundered_firmament:lair"));
    }

    /**
     * features() holds one list per decoration step, indexed by the step's ordinal.
     * unwrapKey().orElseThrow() fails on any feature without a registry key.
     */
    private static List<String> ids(Biome biome, GenerationStep.Decoration step) {
        List<String> out = new ArrayList<>();
        for (Holder<PlacedFeature> h : biome.getGenerationSettings().features().get(step.ordinal())) {
            out.add(h.unwrapKey().orElseThrow().location().toString());
        }
        return out;
    }

    // ---------- TerraBlender region, dedupe, diagnostic ----------

    @Test
    void theSunderedRegionSwapsVanillaBiomesForTheModsOwn() {
        GameRun g = new GameRun();
        Registry<Biome> biomes = g.game.server().registryAccess().registryOrThrow(Registries.BIOME);
        // Takes the first overworld region that is a SunderedRegion. orElseThrow fails the test if
        // none was registered.
        var region = Regions.get(RegionType.OVERWORLD).stream().filter(r -> r instanceof SunderedRegion).findFirst().orElseThrow();
        Map<ResourceLocation, ResourceLocation> swaps = new LinkedHashMap<>();
        // Each entry is keyed by the vanilla biome it replaces, and a later entry for the same
        // vanilla biome overwrites the earlier one. A size of 24 therefore counts distinct vanilla
        // biomes.
        region.addBiomes(biomes, p -> swaps.put(p.getFirst().vanillaBiome().location(), p.getSecond().location()));
        assertEquals(24, swaps.size());
        assertEquals(sf("adamant_spires"), swaps.get(ResourceLocation.parse("minecraft:jagged_peaks")));
        assertEquals(sf("bone_mire"), swaps.get(ResourceLocation.parse("minecraft:mangrove_swamp")));
        // Every biome the region names exists, and each of the mod's biomes takes one vanilla climate.
        for (ResourceLocation to : swaps.values()) assertTrue(biomes.containsKey(to), to.toString());
        // Twenty-four distinct targets against 24 keys makes the mapping one-to-one.
        assertEquals(24, swaps.values().stream().distinct().count());
    }

    @Test
    void dedupeKeepsOneOfEachFeaturePerStepInAFixedOrder() {
        GameRun g = new GameRun();
        Holder<Biome> plains = g.game.server().registryAccess().registryOrThrow(Registries.BIOME).getHolder(Biomes.PLAINS).orElseThrow();
        Registry<PlacedFeature> placed = g.game.server().registryAccess().registryOrThrow(Registries.PLACED_FEATURE);
        Holder<PlacedFeature> herbs = placed.getHolder(sf("herb_valley")).orElseThrow();
        Holder<PlacedFeature> ruin = placed.getHolder(sf("sect_ruin")).orElseThrow();
        // The biome already lists the herb valley, and the add_features modifier adds it again.
        List<List<Holder<PlacedFeature>>> steps = new ArrayList<>();
        // Every step gets an empty list so that the modifiers can index any step by ordinal. Only
        // vegetal decoration is filled, with the ruin first.
        for (GenerationStep.Decoration s : GenerationStep.Decoration.values()) steps.add(new ArrayList<>());
        steps.get(GenerationStep.Decoration.VEGETAL_DECORATION.ordinal()).addAll(List.of(ruin, herbs));
        // The modifiers run in list order: add_features appends a second herb valley, then
        // dedupe_features drops the duplicate.
        List<List<Holder<PlacedFeature>>> out = ModifiableBiomeInfo.applyBiomeModifiers(plains, steps,
                List.of(modifier("{\"type\": \"neoforge:add_features\", \"biomes\": \"#minecraft:is_overworld\", "
                        + "\"features\": \"sundered_firmament:herb_valley\", \"step\": \"vegetal_decoration\"}"),
                        modifier("{\"type\": \"sundered_firmament:dedupe_features\"}")));
        // The result lists herbs before ruin, which is not the input order, so dedupe sets its own
        // order rather than keeping insertion order.
        assertEquals(List.of(herbs, ruin), out.get(GenerationStep.Decoration.VEGETAL_DECORATION.ordinal()));
    }

    private static BiomeModifier modifier(String json) {
        // getOrThrow fails the test on any JSON the codec rejects.
        return BiomeModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(json)).getOrThrow();
    }

    // ---------- config, ceilings, compat report, tab, trigger ----------

    /** Starts the game in its own process, in dir, and plays the lines; returns stdout then stderr. */
    private static String[] play(Path dir, String... lines) throws IOException, InterruptedException {
        // The child runs with the test's own Java binary and classpath. Its working directory is
        // dir, so the relative config path resolves inside the temporary folder.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "host.Main").directory(dir.toFile()).start();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Stderr is drained on a separate thread, so the child cannot stall on a full error pipe
        // while stdout is being read.
        Thread drain = new Thread(() -> copy(p.getErrorStream(), err));
        drain.start();
        try (OutputStream in = p.getOutputStream()) {
            // Closing the stream after the lines and a final quit gives the child end-of-input.
            in.write((String.join("\n", lines) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
        }
        // readAllBytes returns only when the child closes stdout.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        // The join makes sure the error stream was copied in full before it is turned into a
        // string.
        drain.join();
        return new String[] { out, err.toString(StandardCharsets.UTF_8) };
    }

    /**
     * The IOException is wrapped unchecked because the Thread lambda cannot throw checked
     * exceptions.
     */
    private static void copy(java.io.InputStream from, OutputStream to) {
        try {
            from.transferTo(to);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Test
    void theCommonConfigIsReadAtStartAndChangesTheGame(@TempDir Path dir) throws Exception {
        String[] breakthrough = { "/cultivation awaken", "/cultivation essence 100", "/cultivation breakthrough", "hud",
                "/cultivation sect found Azure Cloud" };
        // In the first run the config directory does not exist, so defaults apply and stderr
        // reports the default ceiling and the compat and region lines.
        String[] plain = play(dir, breakthrough);
        assertFalse(plain[0].contains("Cultivating unaided"), plain[0]);
        has(plain[0], "qi 0.", "Found a sect at Star Core or above.");
        has(plain[1], "Raised armor ceiling 30.0 -> 100000.0",
                "Companion mods — curios:false attributefix:false geckolib:true",
                "Registered the Sundered overworld region with TerraBlender.",
                "TerraBlender region sundered_firmament:overworld places 24 biomes",
                "Biome feature lists: 25 biomes checked, no duplicates.");

        Files.createDirectories(dir.resolve("config"));
        // Each setting changes one line checked below: the armor ceiling drops to 50, the level
        // cap brings the unaided message, and both the qi HUD line and the sect reply disappear.
        Files.writeString(dir.resolve("config/sundered_firmament-common.toml"),
                "[scriptures]\ncrudeLevelCap = 1\n\n[ceilings]\narmor = 50.0  # lower than the default\n"
                        + "[cultivation]\nshowQiOnHud = false\n[sects]\nsectsEnabled = false\n");
        String[] capped = play(dir, breakthrough);
        has(capped[1], "Loaded config/sundered_firmament-common.toml", "Raised armor ceiling 30.0 -> 50.0");
        has(capped[0], "Cultivating unaided, you have wrung out everything instinct can give.");
        assertFalse(capped[0].contains("qi 0.") || capped[0].contains("Found a sect at"), capped[0]);
    }

    @Test
    void raisedCeilingsLetCultivatorsPastVanillasCaps() {
        ServerPlayer p = new GameRun().game.player();
        var armor = p.getAttribute(Attributes.ARMOR);
        // Vanilla stops armour at 30; the mod's ceilings (one loop over five attributes) sit far above.
        armor.setBaseValue(400);
        // A value of at least 400 shows the attribute was not clamped at vanilla's 30.
        assertTrue(armor.getValue() >= 400, "armor " + armor.getValue());
    }

    @Test
    void theCreativeTabListsTheModsItems() {
        // The GameRun is built only for its setup, so that the registries and the tab's contents
        // exist.
        new GameRun();
        var tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(sf("main"));
        assertEquals(ModTabs.MAIN.get(), tab);
        List<ItemStack> items = tab.getDisplayItems();
        assertTrue(items.stream().anyMatch(s -> s.is(ModItems.AWAKENING_ALTAR_ITEM.get())));
        // One manual per scripture and one horn per desolate beast, each tagged with its id.
        assertEquals(ScriptureManager.ids().size(), items.stream().filter(s -> s.is(ModItems.CULTIVATION_MANUAL.get())).count());
        assertEquals(DesolateBeastManager.ids().size(), items.stream().filter(s -> s.is(ModItems.DESOLATE_HORN.get())).count());
    }

    @Test
    void theCultivationTriggerMeetsCriteriaByTypeAndThreshold() {
        GameRun g = new GameRun();
        // The trigger is looked up by id in the registry and cast to the mod's type in order to
        // add listeners directly.
        CultivationTrigger trigger = (CultivationTrigger) BuiltInRegistries.TRIGGER_TYPES.get(sf("cultivation"));
        List<String> met = new ArrayList<>();
        for (String criterion : new String[] { "{\"type\": \"blessed_land\"}", "{\"type\": \"blessed_land\", \"threshold\": 2}",
                "{\"type\": \"river\"}" }) {
            var instance = CultivationTrigger.TriggerInstance.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(criterion))
                    .getOrThrow();
            // Each listener records the player's name and its criterion, which makes the list show
            // exactly which criteria were met.
            trigger.addListener(instance, p -> met.add(p.getName().getString() + " " + criterion));
        }
        // A single use on a qi font meets only the plain blessed_land criterion. The threshold-2
        // criterion needs more than one, and the river type does not match.
        g.run("/setblock 3 64 3 sundered_firmament:qi_font", "useon 3 64 3");
        assertEquals(List.of("Dev {\"type\": \"blessed_land\"}"), met);
    }
}
