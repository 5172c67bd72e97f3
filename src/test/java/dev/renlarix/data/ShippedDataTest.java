/*
 * Checks the data files shipped under src/main/resources against what the managers loaded once the
 * game started. One test counts the .json files in each data folder and requires that count to
 * equal the entries its manager holds, so a file the codecs reject shows up as a shortfall. It
 * also requires realms 1 to 14 to exist. A second test follows the technique ids named by
 * scriptures, Gu and fusions and requires each of them to resolve.
 */
package dev.renlarix.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlarix.GameRun;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntSupplier;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ShippedDataTest {

    @BeforeAll
    static void startServer() {
        // Building a GameRun starts the game, which loads the data every manager here reads.
        new GameRun();
    }

    private static long files(String folder) throws IOException {
        // The walk goes down through subfolders and counts only files ending in .json.
        try (Stream<Path> s = Files.walk(Path.of("src/main/resources/data/sundered_firmament", folder))) {
            return s.filter(p -> p.toString().endsWith(".json")).count();
        }
    }

    @Test
    void everyFileOfEveryFolderLoads() throws IOException {
        Map<String, IntSupplier> loaded = new LinkedHashMap<>();
        loaded.put("scriptures", () -> ScriptureManager.ids().size());
        loaded.put("techniques", () -> TechniqueManager.ids().size());
        loaded.put("pills", () -> PillManager.ids().size());
        loaded.put("artifacts", () -> ArtifactManager.ids().size());
        loaded.put("formations", () -> FormationManager.ids().size());
        loaded.put("fusions", () -> FusionManager.all().size());
        loaded.put("astral_stars", () -> AstralStarManager.ids().size());
        loaded.put("gu", () -> GuManager.ids().size());
        loaded.put("bloodlines", () -> BloodlineManager.ids().size());
        loaded.put("desolate_beasts", () -> DesolateBeastManager.ids().size());
        loaded.put("biome_bosses", () -> BiomeBossManager.ids().size());
        loaded.put("novel_mobs", () -> NovelMobManager.ids().size());
        loaded.put("spirit_plants", () -> SpiritPlantManager.ids().size());
        loaded.put("physiques", () -> PhysiqueManager.all().size());
        loaded.put("lore", () -> LoreManager.all().size());
        for (var e : loaded.entrySet()) {
            long shipped = files(e.getKey());
            assertTrue(shipped > 0, e.getKey() + " is empty");
            // A manager holding fewer entries than its folder has files means a file was refused
            // on loading.
            assertEquals(shipped, e.getValue().getAsInt(), e.getKey() + ": a file was refused");
        }
        assertTrue(files("cultivation_realms") > 0);
        // Realms are checked by number, 1 to 14, rather than by file count.
        for (int realm = 1; realm <= 14; realm++) assertNotNull(RealmManager.get(realm), "realm " + realm);
    }

    @Test
    void crossReferencesResolve() {
        for (var id : ScriptureManager.ids())
            for (var stage : ScriptureManager.get(id).stages())
                for (String t : stage.grants()) assertNotNull(TechniqueManager.get(t), id + " grants " + t);
        for (var id : GuManager.ids()) {
            String t = GuManager.get(id.toString()).technique();
            assertNotNull(TechniqueManager.get(t), id + " names " + t);
        }
        for (var e : FusionManager.all()) {
            assertNotNull(TechniqueManager.get(e.getValue().result()), e.getKey() + " yields " + e.getValue().result());
            for (String in : e.getValue().inputs()) assertNotNull(TechniqueManager.get(in), e.getKey() + " takes " + in);
        }
        // This one id is checked by name because no loop above reaches it.
        assertNotNull(TechniqueManager.get("sundered_firmament:ri_karma_relocation"));
    }
}
