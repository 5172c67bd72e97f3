/*
 * Draws random legacy loot for a given tier. roll chooses a kind for each draw, and each kind
 * method builds a pool of data-defined ids allowed at that tier, picks one uniformly, and wraps it
 * in the matching item. A kind with an empty pool, or a horn that fails its chance roll, yields
 * ItemStack.EMPTY, which roll drops.
 */
package dev.renlarix.world;

import dev.renlarix.core.ModItems;
import dev.renlarix.data.ArtifactDefinition;
import dev.renlarix.data.ArtifactManager;
import dev.renlarix.data.DesolateBeastDefinition;
import dev.renlarix.data.DesolateBeastManager;
import dev.renlarix.data.GuManager;
import dev.renlarix.data.PillDefinition;
import dev.renlarix.data.PillManager;
import dev.renlarix.data.ScriptureDefinition;
import dev.renlarix.data.ScriptureManager;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.data.TechniqueManager;
import dev.renlarix.item.ArtifactItem;
import dev.renlarix.item.CultivationManualItem;
import dev.renlarix.item.DesolateHornItem;
import dev.renlarix.item.PillItem;
import dev.renlarix.item.TechniqueScrollItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Legacy drops: technique scrolls, manuals, pills, artifacts and, rarely, a
 * desolate beast horn, each filtered by tier.
 */
public final class LegacyLoot
{
    private LegacyLoot() {}
    /**
     * Produce {@code rolls} draws, weighted by kind.
     */
    public static List<ItemStack> roll(RandomSource rng, int tier, double quality, int rolls)
    {
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < rolls; i++)
        {
            // The cumulative thresholds give 40% scroll, 22% manual, 20% pill, 12% artifact and 6%
            // horn.
            double pick = rng.nextDouble();
            ItemStack s = pick < 0.40 ? scroll(rng, tier)
                : pick < 0.62 ? manual(rng, tier)
                : pick < 0.82 ? pill(rng, tier)
                : pick < 0.94 ? artifact(rng, tier)
                : horn(rng, tier, quality);
            // Empty draws are skipped, so the list can be shorter than rolls, and it is empty when
            // rolls is zero or negative.
            if (s != null && !s.isEmpty()) out.add(s);
        }
        return out;
    }

    public static ItemStack scroll(RandomSource rng, int tier)
    {
        List<ResourceLocation> pool = new ArrayList<>();
        for (Map.Entry<ResourceLocation, TechniqueDefinition> e : TechniqueManager.sorted())
        {
            String id = e.getKey().toString();
            // Techniques gated by Gu are never dropped, and a technique whose minimum realm is
            // above the tier is excluded.
            if (GuManager.isGuGated(id)) continue;
            if (e.getValue().minRealm() > tier) continue;
            pool.add(e.getKey());
        }
        if (pool.isEmpty()) return ItemStack.EMPTY;
        return TechniqueScrollItem.of(ModItems.TECHNIQUE_SCROLL.get(),
            pool.get(rng.nextInt(pool.size())).toString());
    }

    public static ItemStack manual(RandomSource rng, int tier)
    {
        List<ResourceLocation> pool = new ArrayList<>();
        // Manuals are allowed up to one realm past the tier, judged by their maximum realm.
        for (Map.Entry<ResourceLocation, ScriptureDefinition> e : ScriptureManager.sorted())
            if (e.getValue().maxRealm() <= tier + 1) pool.add(e.getKey());
        if (pool.isEmpty()) return ItemStack.EMPTY;
        return CultivationManualItem.of(ModItems.CULTIVATION_MANUAL.get(),
            pool.get(rng.nextInt(pool.size())).toString());
    }

    public static ItemStack pill(RandomSource rng, int tier)
    {
        List<ResourceLocation> pool = new ArrayList<>();
        // Pills are capped one grade below the tier but never below grade 1. Tier 3 allows grades
        // up to 2, and tiers 0 to 2 allow grade 1 only.
        for (Map.Entry<ResourceLocation, PillDefinition> e : PillManager.sorted())
            if (e.getValue().grade() <= Math.max(1, tier - 1)) pool.add(e.getKey());
        if (pool.isEmpty()) return ItemStack.EMPTY;
        ItemStack stack = PillItem.of(ModItems.PILL.get(),
            pool.get(rng.nextInt(pool.size())).toString());
        // Each pill drop is a stack of 1 or 2.
        stack.setCount(1 + rng.nextInt(2));
        return stack;
    }

    public static ItemStack artifact(RandomSource rng, int tier)
    {
        List<ResourceLocation> pool = new ArrayList<>();
        for (ResourceLocation id : ArtifactManager.ids())
        {
            ArtifactDefinition d = ArtifactManager.get(id.toString());
            // Artifacts are allowed up to the tier's own grade, with a floor of grade 1.
            if (d != null && d.grade() <= Math.max(1, tier))
                pool.add(id);
        }
        if (pool.isEmpty()) return ItemStack.EMPTY;
        // Quality between 0.55 and 1.05.
        double quality = 0.55 + rng.nextDouble() * 0.50;
        return ArtifactItem.of(ModItems.ARTIFACT.get(),
            pool.get(rng.nextInt(pool.size())).toString(), Math.min(1.2, quality));
    }

    /** A desolate beast horn; higher quality raises the chance of one. */
    public static ItemStack horn(RandomSource rng, int tier, double quality)
    {
        // The horn is kept when the draw is at most 0.35 + 0.4 * quality. Quality 0.5 gives a 55%
        // chance, and within roll that is about 3.3% per draw. Quality of 1.625 or more always
        // passes.
        if (rng.nextDouble() > 0.35 + quality * 0.4) return ItemStack.EMPTY;
        List<ResourceLocation> pool = new ArrayList<>();
        // Beasts are allowed up to one realm above the tier.
        for (Map.Entry<ResourceLocation, DesolateBeastDefinition> e : DesolateBeastManager.sorted())
            if (e.getValue().realm() <= tier + 1) pool.add(e.getKey());
        if (pool.isEmpty()) return ItemStack.EMPTY;
        return DesolateHornItem.of(ModItems.DESOLATE_HORN.get(),
            pool.get(rng.nextInt(pool.size())).toString());
    }
}
