package dev.renlarix.world;

import dev.renlarix.data.NovelMobDefinition;
import dev.renlarix.data.NovelMobManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Dresses existing mobs as data-defined novel mobs: name, nameplate, attributes,
 * drops.
 *
 * A novel mob is applied stochastically at spawn time inside its habitat biome.
 * The tag on the vessel records which definition it wears.
 */
public final class NovelMobSystem
{
    private NovelMobSystem() {}

    public static final String TAG = "SfNovelMob";

    /** Paint an existing mob as a novel definition. Never spawns anything. */
    public static void clothe(Mob mob, String mobId, NovelMobDefinition def)
    {
        // The persistent tag is what onDeath and onNaturalSpawn read, so it must be written for
        // drops to work and to stop a second clothing.
        CompoundTag data = mob.getPersistentData();
        data.putString(TAG, mobId);

        mob.setCustomName(Component.literal(def.name())
            .append(Component.literal("  \u00A77[" + tierWord(def.tier()) + "]")));
        mob.setCustomNameVisible(true);
        // Persistence keeps a clothed mob from despawning like an ordinary one.
        mob.setPersistenceRequired();

        apply(mob, Attributes.MAX_HEALTH, def.health());
        apply(mob, Attributes.MOVEMENT_SPEED, def.speed());
        if (def.damage() > 0) apply(mob, Attributes.ATTACK_DAMAGE, def.damage());
        // Health is refilled after the new maximum is set; otherwise the mob would keep its old
        // current health.
        mob.setHealth(mob.getMaxHealth());
    }

    private static void apply(LivingEntity e, Holder<Attribute> attr, double value)
    {
        AttributeInstance inst = e.getAttribute(attr);
        // Zero or negative values leave the vanilla base untouched, as does a mob that lacks the
        // attribute.
        if (inst != null && value > 0) inst.setBaseValue(value);
    }

    /**
     * Candidates for a position: definitions whose habitat matches the biome here.
     * Has no side effects.
     */
    public static List<String> candidatesFor(ServerLevel level, BlockPos pos)
    {
        String biome = level.getBiome(pos).unwrapKey().map(k -> k.location().getPath()).orElse("");
        List<String> out = new ArrayList<>();
        for (ResourceLocation id : NovelMobManager.ids())
        {
            NovelMobDefinition def = NovelMobManager.get(id.toString());
            if (def == null || def.habitat().isEmpty()) continue;
            // Matching is by substring either way round, so habitat "forest" also matches
            // "birch_forest"; an empty biome path matches every habitat.
            if (biome.contains(def.habitat()) || def.habitat().contains(biome))
                out.add(id.toString());
        }
        return out;
    }

    public static String tierWord(int tier)
    {
        return switch (tier)
        {
            case 1 -> "Weak";
            case 2 -> "Fierce";
            case 3 -> "Deadly";
            case 4 -> "Terrible";
            default -> "Calamitous";
        };
    }

    /**
     * Called for a natural spawn. Most spawns stay vanilla; a small share is
     * dressed as a novel mob of the local habitat.
     */
    public static void onNaturalSpawn(Mob mob, ServerLevel level)
    {
        // Mobs already carrying the tag are never clothed again.
        if (mob.getPersistentData().contains(TAG)) return;
        // About 18% of natural spawns go on to the novel mob check.
        if (level.random.nextFloat() > 0.18f) return;

        // Richer qi allows higher-tier mobs.
        double richness = QiDensity.at(level, mob.blockPosition()) + SpiritVeinTracker.bonusAt(level, mob.blockPosition()) * 0.80;
        // Richness below 0.45 allows up to tier 2, below 1.00 tier 3, below 1.80 tier 4, and above
        // that tier 5.
        int ceiling = richness < 0.45 ? 2 : richness < 1.00 ? 3 : richness < 1.80 ? 4 : 5;
        List<String> here = candidatesFor(level, mob.blockPosition());
        here = here.stream().filter(id -> {
            NovelMobDefinition d = NovelMobManager.get(id);
            return d != null && d.tier() <= ceiling;
        }).toList();
        if (here.isEmpty()) return;
        String pick = here.get(level.random.nextInt(here.size()));
        NovelMobDefinition def = NovelMobManager.get(pick);
        if (def == null) return;

        // Hostility must agree with the vessel, so the brain still behaves.
        boolean vesselHostile = mob instanceof Monster;
        // The pick is made before this check, so a mismatch leaves the mob vanilla rather than
        // trying another candidate.
        if (def.hostile() != vesselHostile) return;

        clothe(mob, pick, def);
    }

    /** Drops for a novel vessel, from its definition. */
    public static void onDeath(LivingEntity victim, ServerLevel level)
    {
        String mobId = victim.getPersistentData().getString(TAG);
        if (mobId.isEmpty()) return;
        NovelMobDefinition def = NovelMobManager.get(mobId);
        if (def == null) return;
        for (String entry : def.drops())
        {
            // Malformed drop ids are skipped rather than failing the whole drop list.
            ResourceLocation rl = ResourceLocation.tryParse(entry.trim());
            if (rl == null) continue;
            Item item = BuiltInRegistries.ITEM.get(rl);
            if (item == null) continue;
            // Each drop entry yields 1 to tier items; a tier of zero or less still gives exactly
            // one.
            int count = 1 + level.random.nextInt(Math.max(1, def.tier()));
            victim.spawnAtLocation(new ItemStack(item, count));
        }
    }
}
