/*
 * Applies the player's physique as saved flat attribute modifiers and answers queries other
 * systems make about affinity, cost, cooldown and flags. apply first removes all five physique
 * modifiers by their fixed ids, then adds new ones from the definition, so calling it again after
 * a physique change replaces the bonuses rather than stacking them. Each query looks the
 * definition up again and falls back to 1.0 affinity or a 0 modifier when the physique id does not
 * resolve.
 */
package dev.renlarix.cultivation;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.PhysiqueDefinition;
import dev.renlarix.data.PhysiqueManager;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Turns the active physique into live mechanics: attribute bonuses on the
 * player, and query helpers other systems call for affinities and modifiers.
 */
public final class PhysiqueEffects {

    private PhysiqueEffects() {}

    /**
     * Ids take the form "physique_" plus the key, distinct from the partial form's ids, so a
     * physique bonus and a form bonus can sit on one attribute together.
     */
    private static ResourceLocation id(String key) {
        return ResourceLocation.fromNamespaceAndPath("sundered_firmament", "physique_" + key);
    }

    /** Re-apply attribute modifiers for the player's current physique. */
    public static void apply(ServerPlayer player) {
        CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
        PhysiqueDefinition def = PhysiqueManager.get(data.getPhysiqueId());

        // Clearing runs before the null check, so a physique that no longer resolves still has its
        // old bonuses stripped.
        clear(player, Attributes.MAX_HEALTH, "health");
        clear(player, Attributes.ARMOR, "armor");
        clear(player, Attributes.ATTACK_DAMAGE, "damage");
        clear(player, Attributes.MOVEMENT_SPEED, "speed");
        clear(player, Attributes.KNOCKBACK_RESISTANCE, "knockback_resistance");
        if (def == null) return;

        set(player, Attributes.MAX_HEALTH, "health", def.attributes().get("health"));
        set(player, Attributes.ARMOR, "armor", def.attributes().get("armor"));
        set(player, Attributes.ATTACK_DAMAGE, "damage", def.attributes().get("damage"));
        set(player, Attributes.MOVEMENT_SPEED, "speed", def.attributes().get("speed"));
        // Knockback resistance is read from the modifier map, not the attribute map.
        set(player, Attributes.KNOCKBACK_RESISTANCE, "knockback_resistance", def.modifiers().get("knockback_resistance"));
    }

    private static void clear(ServerPlayer player, Holder<Attribute> attr, String key) {
        AttributeInstance inst = player.getAttribute(attr);
        if (inst != null) inst.removeModifier(id(key));
    }

    private static void set(ServerPlayer player, Holder<Attribute> attr, String key, Double value) {
        // A missing or zero value adds nothing; clear has already removed any earlier modifier.
        // Adding a permanent modifier whose id is already present fails, which is why apply always
        // clears first.
        if (value == null || value == 0) return;
        AttributeInstance inst = player.getAttribute(attr);
        if (inst == null) return;
        inst.addPermanentModifier(new AttributeModifier(id(key), value, AttributeModifier.Operation.ADD_VALUE));
    }

    /** Multiplier for casting with {@code path}; 1.0 without a physique. */
    public static double affinity(CultivatorData d, String path) {
        PhysiqueDefinition def = PhysiqueManager.get(d.getPhysiqueId());
        // Affinity is left entirely to the definition.
        return def == null ? 1.0 : def.affinity(path);
    }

    /** Raw modifier, 0 without a physique. */
    public static double modifier(CultivatorData d, String key) {
        PhysiqueDefinition def = PhysiqueManager.get(d.getPhysiqueId());
        return def == null ? 0.0 : def.modifier(key);
    }

    /** Cost multiplier from {@code cost_reduction}, capped at 0.35: 0.2 → 0.8× cost. */
    public static double costMultiplier(CultivatorData d) {
        // Reductions above the cap are cut: 0.5 becomes 0.35, giving 0.65 times the cost. A
        // negative reduction raises cost, so -0.1 gives 1.1 times.
        return 1.0 - Math.min(0.35, modifier(d, "cost_reduction"));
    }

    public static double cooldownMultiplier(CultivatorData d) {
        // Uses the same 0.35 cap as costMultiplier, so cooldowns never drop below 0.65 times their
        // length.
        return 1.0 - Math.min(0.35, modifier(d, "cooldown_reduction"));
    }

    public static boolean has(CultivatorData d, String flag) {
        // A flag counts as present only when its modifier is strictly positive; a zero or negative
        // value, or no physique, reads as absent.
        return modifier(d, flag) > 0;
    }

    public static String displayName(CultivatorData d) {
        PhysiqueDefinition def = PhysiqueManager.get(d.getPhysiqueId());
        // Players whose physique id does not resolve are shown as "Unmeasured".
        return def == null ? "Unmeasured" : def.name();
    }
}
