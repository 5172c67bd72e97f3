package dev.renlarix.core;

import dev.renlarix.ModConfigs;
import dev.renlarix.RenlaRix;

import java.lang.reflect.Field;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

/**
 * Late-realm cultivators outgrow vanilla attribute ceilings, at which point
 * the numbers stop moving.
 *
 * <p>Rather than require a companion mod, raise the ceilings directly with a
 * reflective write to {@code RangedAttribute#maxValue}. The write only ever
 * raises a ceiling, no-ops when it is already sufficient, and defers to
 * AttributeFix when that mod is present.</p>
 */
public final class AttributeCeilings {
    private AttributeCeilings() {}

    /**
     * Each entry pairs an attribute with the ceiling it must reach; label is used only in log
     * lines.
     */
    private record Ceiling(Holder<Attribute> attribute, String label, double required) {}

    /**
     * Built on each call rather than held in a static field, so the config values are read when
     * raise() runs, not at class load.
     */
    private static Ceiling[] ceilings() {
        return new Ceiling[]{
                new Ceiling(Attributes.ARMOR, "armor", ModConfigs.CAP_ARMOR.get()),
                new Ceiling(Attributes.ARMOR_TOUGHNESS, "armor toughness", ModConfigs.CAP_ARMOR_TOUGHNESS.get()),
                new Ceiling(Attributes.MAX_HEALTH, "max health", ModConfigs.CAP_MAX_HEALTH.get()),
                new Ceiling(Attributes.ATTACK_DAMAGE, "attack damage", ModConfigs.CAP_ATTACK_DAMAGE.get()),
                new Ceiling(Attributes.MOVEMENT_SPEED, "movement speed", ModConfigs.CAP_MOVEMENT_SPEED.get())
        };
    }

    /**
     * Catches Throwable so that any reflective or linkage failure only logs a warning and leaves
     * vanilla ceilings in place instead of aborting startup.
     */
    public static void raise() {
        try {
            raiseInner();
        } catch (Throwable t) {
            RenlaRix.LOGGER.warn("Attribute ceilings left at vanilla values: {}", t.toString());
        }
    }

    private static void raiseInner() {
        // AttributeFix handles this itself; when present, defer to it.
        if (ModCompat.attributeFix()) {
            RenlaRix.LOGGER.info("AttributeFix present — leaving attribute ceilings to it.");
            return;
        }

        // The field is looked up once and reused for every attribute, since all of them share
        // RangedAttribute's declaration.
        Field maxField = findMaxValueField();
        if (maxField == null) {
            RenlaRix.LOGGER.warn(
                    "Could not reach RangedAttribute's maximum. Armour above 30 will be clipped; "
                            + "install AttributeFix to lift it.");
            return;
        }

        int raised = 0;
        for (Ceiling ceiling : ceilings()) {
            try {
                Attribute attribute = ceiling.attribute().value();
                // Attributes that are not RangedAttribute have no maxValue field to write, so they
                // are skipped silently.
                if (!(attribute instanceof RangedAttribute)) continue;
                RangedAttribute ranged = (RangedAttribute) attribute;
                double current = ranged.getMaxValue();
                // Ceilings are only ever raised: with a vanilla armor max of 30 and a configured
                // 20, nothing is written.
                if (current >= ceiling.required()) continue; // already high enough: no-op
                // A failure here is caught per attribute, so one bad write leaves the rest still
                // raised.
                maxField.setDouble(ranged, ceiling.required());
                RenlaRix.LOGGER.info("Raised {} ceiling {} -> {}",
                        ceiling.label(), current, ceiling.required());
                raised++;
            } catch (Exception e) {
                // Per-attribute guard: one unexpected attribute must not stop the rest.
                RenlaRix.LOGGER.warn("Could not raise the {} ceiling: {}",
                        ceiling.label(), e.toString());
            }
        }
        // Zero also covers the case where every attempt threw, so this message can appear after
        // warnings.
        if (raised == 0) {
            RenlaRix.LOGGER.info("Attribute ceilings already sufficient; nothing raised.");
        }
    }

    /**
     * Locate the {@code maxValue} field by name across mapping layers first
     * ({@code maxValue} in some toolchains, the SRG name {@code f_22307_} in
     * others), and only then by type as a last resort. Returns null if no
     * field could be found or made accessible.
     */
    private static Field findMaxValueField() {
        // Named lookups come first because they are exact; the type scan below is only a guess.
        for (String name : new String[]{"maxValue", "f_22307_"}) {
            try {
                Field field = RangedAttribute.class.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (Exception ignored) {
                // Try the next name.
            }
        }

        // Last resort: use the last double field RangedAttribute declares.
        Field candidate = null;
        // Declaration order from getDeclaredFields is not guaranteed by the JVM, so the last
        // double field found is a heuristic.
        for (Field field : RangedAttribute.class.getDeclaredFields()) {
            if (field.getType() == double.class) {
                candidate = field; // take the last double field declared
            }
        }
        // Null tells raiseInner to warn and leave every ceiling unchanged.
        if (candidate == null) return null;
        try {
            candidate.setAccessible(true);
            return candidate;
        } catch (Exception e) {
            return null;
        }
    }
}
