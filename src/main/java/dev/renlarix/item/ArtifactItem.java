/*
 * Builds and shows artifact stacks whose identity lives in data components, not in separate items.
 * of() writes the id and quality, the two readers fill in defaults for missing components, and
 * getName and the tooltip look the id up in the artifact manager on every call. A forged flag
 * switches the tooltip between a fixed line and an awakening percentage computed from the local
 * player's cultivation state. Effect values are multiplied by the stack's quality before they are
 * shown.
 */
package dev.renlarix.item;

import dev.renlarix.client.ClientCultivationState;
import dev.renlarix.core.ModDataComponents;
import dev.renlarix.cultivation.ArtifactAwakening;
import dev.renlarix.data.ArtifactDefinition;
import dev.renlarix.data.ArtifactManager;
import dev.renlarix.data.CultivatorData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * One item base for all artifacts. The {@code artifact_id} component picks the
 * definition from {@link ArtifactManager}. No id, or an undefined id, means a blank shell.
 */
public class ArtifactItem extends Item {

    public ArtifactItem(Properties properties) {
        super(properties);
    }

    /**
     * Quality is stored as a float component, so the double argument is narrowed to float
     * precision.
     */
    public static ItemStack of(Item item, String artifactId, double quality) {
        ItemStack stack = new ItemStack(item);
        stack.set(ModDataComponents.ARTIFACT_ID.get(), artifactId);
        // quality scales the effects shown in the tooltip
        stack.set(ModDataComponents.ARTIFACT_QUALITY.get(), (float) quality);
        return stack;
    }

    /**
     * An absent id becomes the empty string, so callers and the manager lookup never receive null.
     */
    public static String artifactIdOf(ItemStack stack) {
        String id = stack.get(ModDataComponents.ARTIFACT_ID.get());
        return id == null ? "" : id;
    }

    /**
     * A stack with no quality component counts as full quality, 1.0, so its effects show unscaled.
     */
    public static double qualityOf(ItemStack stack) {
        Float q = stack.get(ModDataComponents.ARTIFACT_QUALITY.get());
        return q == null ? 1.0 : q;
    }

    @Override
    public Component getName(ItemStack stack) {
        ArtifactDefinition def = ArtifactManager.get(artifactIdOf(stack));
        return def == null ? super.getName(stack)
                : Component.literal(def.name()).withStyle(def.gradeColor());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        Boolean forged = stack.get(ModDataComponents.ARTIFACT_FORGED.get());
        // Boolean.TRUE.equals treats a missing component, which is null, as not forged.
        if (Boolean.TRUE.equals(forged)) {
            tooltip.add(Component.literal("Forged. Awake.").withStyle(ChatFormatting.DARK_AQUA));
        } else {
            // found artifacts show how far they are awakened for the local player's cultivation
            CultivatorData d = ClientCultivationState.get();
            // Potency is a fraction, so 0.5 prints as 50% awake. The line turns gold only from
            // 0.999 upward.
            double p = ArtifactAwakening.potency(d, artifactIdOf(stack));
            tooltip.add(Component.literal(String.format("Found. %.0f%% awake \u2014 %s",
                    p * 100, ArtifactAwakening.describe(p)))
                    .withStyle(p >= 0.999 ? ChatFormatting.GOLD : ChatFormatting.GRAY));
        }
        ArtifactDefinition def = ArtifactManager.get(artifactIdOf(stack));
        // The forged or awakening line is added before this check, so even a blank shell shows it.
        if (def == null) {
            tooltip.add(Component.literal("Blank.").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        double q = qualityOf(stack);
        tooltip.add(Component.literal((def.kind().equals("talisman") ? "Talisman" : "Refined treasure")
                + String.format("  -  %.0f%% quality", q * 100)).withStyle(def.gradeColor()));
        tooltip.add(Component.literal("Passive while carried").withStyle(ChatFormatting.DARK_AQUA));
        // show effects scaled by quality
        def.effects().forEach((k, v) -> tooltip.add(Component.literal(
                String.format("  %s: %+.2f", k.replace('_', ' '), v * q))
                .withStyle(ChatFormatting.DARK_AQUA)));
        if (!def.description().isEmpty()) {
            tooltip.add(Component.literal(def.description())
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }
}
