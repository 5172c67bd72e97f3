/*
 * Holds one desolate beast's stats and links as decoded from JSON by CODEC; the record carries no
 * logic of its own.
 */
package dev.renlarix.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

public record DesolateBeastDefinition(
        String name,
        String baseEntity,
        int realm,
        double health,
        double damage,
        double armor,
        double speed,
        List<String> summons,
        String bloodline,
        String description
) {
    /**
     * name, base_entity and health are required, so a file missing any of them fails to decode.
     * The rest default to realm 4, damage 12.0, armor 8.0, speed 0.30 and no summons. bloodline is
     * a plain string, with "" meaning none.
     */
    public static final Codec<DesolateBeastDefinition> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("name").forGetter(DesolateBeastDefinition::name),
            Codec.STRING.fieldOf("base_entity").forGetter(DesolateBeastDefinition::baseEntity),
            Codec.INT.optionalFieldOf("realm", 4).forGetter(DesolateBeastDefinition::realm),
            Codec.DOUBLE.fieldOf("health").forGetter(DesolateBeastDefinition::health),
            Codec.DOUBLE.optionalFieldOf("damage", 12.0).forGetter(DesolateBeastDefinition::damage),
            Codec.DOUBLE.optionalFieldOf("armor", 8.0).forGetter(DesolateBeastDefinition::armor),
            Codec.DOUBLE.optionalFieldOf("speed", 0.30).forGetter(DesolateBeastDefinition::speed),
            Codec.STRING.listOf().optionalFieldOf("summons", List.of()).forGetter(DesolateBeastDefinition::summons),
            Codec.STRING.optionalFieldOf("bloodline", "").forGetter(DesolateBeastDefinition::bloodline),
            Codec.STRING.optionalFieldOf("description", "").forGetter(DesolateBeastDefinition::description)
    ).apply(inst, DesolateBeastDefinition::new));
}
