/*
 * Parses JSON definitions through their codecs and checks the parsed values. It covers both the
 * defaults filled in for omitted fields and the refusal of a definition with a required field
 * missing.
 */
package dev.renlarix.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import org.junit.jupiter.api.Test;

class DefinitionCodecTest {

    @Test
    void techniqueTakesDefaultsAndItsLadder() {
        TechniqueDefinition t = TechniqueDefinition.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"name\":\"Palm\",\"category\":\"strike\",\"essence_cost\":5,\"modifiers\":{\"knockback\":1},"
                        + "\"ladder\":{\"unlocks\":{\"1\":{\"knockback\":0.5},\"2\":{\"knockback\":0.25}}}}"))
                .getOrThrow();
        assertEquals("mortal", t.grade());
        assertEquals(40, t.cooldownTicks());
        assertEquals(TechniqueDefinition.Casting.DEFAULT, t.casting());
        // The base knockback 1 plus the unlocks 0.5 at level 1 and 0.25 at level 2 gives 1.75 at
        // level 2.
        assertEquals(1.75, t.modAt("knockback", 2), 1e-9);
        // Only the level-1 unlock applies here, so 1 + 0.5 = 1.5.
        assertEquals(1.5, t.modAt("knockback", 1), 1e-9);
    }

    @Test
    void missingRequiredFieldIsRefused() {
        var result = PillDefinition.CODEC.parse(JsonOps.INSTANCE,
                JsonParser.parseString("{\"name\":\"Qi Gathering Pill\"}"));
        // Only a name is given, so parsing yields an error and no value.
        assertTrue(result.error().isPresent());
        assertTrue(result.result().isEmpty());
    }
}
