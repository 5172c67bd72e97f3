package dev.renlarix.world;

import dev.renlarix.core.ModEntities;
import dev.renlarix.data.BiomeBossDefinition;
import dev.renlarix.data.NovelMobDefinition;
import dev.renlarix.data.NovelMobManager;
import dev.renlarix.entity.DesolateBeastEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.WorldGenLevel;

/**
 * Places a biome boss and its escorts. The boss is a named, statted
 * {@link DesolateBeastEntity}; escorts are vindicators or silverfish clothed
 * via {@link NovelMobSystem#clothe}.
 */
public final class BossSpawner {

    /** Persistent-data key marking an entity as a biome boss. */
    public static final String TAG = "SfBiomeBoss";

    private BossSpawner() {}

    /**
     * Summon one boss encounter at {@code at}. Does nothing if the boss entity
     * cannot be created.
     */
    public static void place(WorldGenLevel level, BlockPos at, String bossId, BiomeBossDefinition def) {
        DesolateBeastEntity boss = ModEntities.DESOLATE_BEAST.get().create(level.getLevel());
        // Creating the entity can return null; then neither boss nor escorts are placed.
        if (boss == null) return;

        // Identity, position and stats are set before the boss is added to the level.
        boss.setBeast(bossId);
        // The persistent tag holds the boss id so the entity can be recognised as a biome boss
        // later.
        boss.getPersistentData().putString(TAG, bossId);
        boss.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0f, 0f);
        boss.setCustomName(Component.literal(def.name()));
        boss.setCustomNameVisible(true);
        boss.setPersistenceRequired();   // a boss never despawns
        applyAttr(boss, Attributes.MAX_HEALTH, def.health());
        applyAttr(boss, Attributes.ATTACK_DAMAGE, def.damage());
        applyAttr(boss, Attributes.ARMOR, def.armor());
        // Set after the max health attribute so the boss starts at its new full health.
        boss.setHealth(boss.getMaxHealth());
        level.addFreshEntity(boss);

        // Escorts stand in a ring around the boss.
        int n = def.escorts().size();
        for (int i = 0; i < n; i++) {
            String escortId = def.escorts().get(i);
            NovelMobDefinition mdef = NovelMobManager.get(escortId);
            // Escort ids without a definition are skipped but keep their ring slot, leaving a gap.
            if (mdef == null) continue;

            // Hostile escorts become vindicators, others silverfish, regardless of the boss.
            Mob e = (mdef.hostile() ? EntityType.VINDICATOR : EntityType.SILVERFISH).create(level.getLevel());
            if (e == null) continue;

            // Even angular spacing on a 3.5-block circle; the max keeps the division safe, though
            // the loop never runs with n of zero.
            double a = (i / (double) Math.max(1, n)) * Math.PI * 2;
            double r = 3.5;
            e.moveTo(at.getX() + 0.5 + Math.cos(a) * r, at.getY(), at.getZ() + 0.5 + Math.sin(a) * r, 0f, 0f);
            NovelMobSystem.clothe(e, escortId, mdef);   // clothed before it is added
            e.setPersistenceRequired();
            level.addFreshEntity(e);
        }
    }

    private static void applyAttr(Mob mob, Holder<Attribute> attr, double value) {
        AttributeInstance inst = mob.getAttribute(attr);
        // Zero or negative values leave the entity type's default attribute in place.
        if (inst != null && value > 0) inst.setBaseValue(value);
    }
}
