/*
 * Defines a sect disciple mob whose link to its sect is only a stored id looked up in SectData.
 * Once bound, every server tick counts training toward a sect-set threshold and may raise
 * cultivation up to a cap derived from renown, while every 100 ticks it checks the sect still
 * exists and walks back to the hall when outside the sect radius. Each cultivation change goes
 * through applyCultivation, which rescales health and damage and renames the mob. Death subtracts
 * the disciple and some renown from the sect, and makeRaider separately marks and rescales the mob
 * as a rival.
 */
package dev.renlarix.entity;

import dev.renlarix.sect.Sect;
import dev.renlarix.sect.SectData;
import dev.renlarix.sect.SectEffects;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A sect disciple: a cultivator bound to their sect, not to you personally.
 * They stay near the sect hall, fight monsters and whatever hurts them,
 * and grow in cultivation as their sect's renown allows.
 */
public class DiscipleEntity extends PathfinderMob {

    /**
     * Null until bind or a load that has a "Sect" entry; while null, tick, die and canAttack skip
     * all sect logic.
     */
    private UUID sectId;
    /**
     * Kept in 1 to 5 by bind and by the training cap; loading only enforces the lower bound.
     */
    private int cultivation = 1;
    /**
     * Ticks since the last training check, saved so progress survives unloading.
     */
    private int trainingTicks;

    public DiscipleEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Together with removeWhenFarAway, keeps disciples from despawning.
        setPersistenceRequired();
    }

    /**
     * These base values match the 24.0 and 3.0 that applyCultivation multiplies, so they change
     * together.
     */
    public static AttributeSupplier.Builder attributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // Lower priority numbers win, so fighting outranks strolling (4) and looking (5, 6).
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 0.55, 0.7f));
        goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 8f));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        // Fight what hurt them, then any nearby monster.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The true flag requires the monster to be visible before it is targeted.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }

    /** Assign a sect. Cultivation sets power tier and the honorific. */
    public void bind(Sect sect, int cultivation) {
        this.sectId = sect.id();
        // Out-of-range tiers are clamped: 7 becomes 5 and 0 becomes 1.
        this.cultivation = Math.max(1, Math.min(5, cultivation));
        applyCultivation();
    }

    public UUID getSectId() {
        return sectId;
    }

    public int getCultivation() {
        return cultivation;
    }

    private void applyCultivation() {
        // Power scales steeply with cultivation - each stage is a real jump.
        double power = Math.pow(1.45, cultivation - 1);
        AttributeInstance hp = getAttribute(Attributes.MAX_HEALTH);
        AttributeInstance dmg = getAttribute(Attributes.ATTACK_DAMAGE);
        if (hp != null) hp.setBaseValue(24.0 * power);
        if (dmg != null) dmg.setBaseValue(3.0 * power);
        // Healing follows the new maximum, so every tier change leaves the disciple at full
        // health.
        setHealth(getMaxHealth());
        // For example "Core Disciple (r3)".
        setCustomName(Component.literal(title() + " (r" + cultivation + ")"));
    }

    private String title() {
        return switch (cultivation) {
            case 1 -> "Outer Disciple";
            case 2 -> "Inner Disciple";
            case 3 -> "Core Disciple";
            case 4 -> "Senior Disciple";
            // Covers cultivation 5 and any value above it.
            default -> "Sect Guardian";
        };
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || sectId == null) return;

        // Patrol the sect hall: drift back if they wander too far.
        if (tickCount % 100 == 0 && level().getServer() != null) {
            Sect sect = SectData.get(level().getServer()).byId(sectId);
            if (sect == null) {
                // Returning here keeps the training step from running on a removed entity.
                discard(); // their sect no longer exists
                return;
            }
            double distSq = blockPosition().distSqr(sect.hall());
            int r = sect.radius();
            // The cast to long keeps r × r from overflowing int; a radius of 32 allows a squared
            // distance up to 1024.
            if (distSq > (long) r * r) {
                // Aims at the centre of the block above the hall.
                getNavigation().moveTo(sect.hall().getX() + 0.5, sect.hall().getY() + 1,
                        sect.hall().getZ() + 0.5, 1.0);
            }
        }

        // Training: the sect's facilities set how fast cultivation grows; renown caps it.
        int needed = SectEffects.trainingTicks(level(), sectId);
        trainingTicks++;
        if (trainingTicks >= needed && cultivation < 5) {
            trainingTicks = 0;
            Sect sect = level().getServer() == null ? null
                    : SectData.get(level().getServer()).byId(sectId);
            // Renown divided by 60 in integer steps sets the cap: renown 130 allows up to 3, below
            // 60 allows only 1; a blocked rise still resets the counter, so a full wait starts
            // again.
            if (sect != null && cultivation < Math.min(5, 1 + sect.renown() / 60)) {
                cultivation++;
                applyCultivation();
            }
        }
    }

    @Override
    public void die(DamageSource source) {
        if (!level().isClientSide && sectId != null && level().getServer() != null) {
            SectData data = SectData.get(level().getServer());
            Sect sect = data.byId(sectId);
            if (sect != null) {
                sect.setDisciples(sect.disciples() - 1);
                sect.addRenown(-3); // sects weaken when their disciples fall
                // Marks the saved sect data as changed so the new counts are written.
                data.dirty();
            }
        }
        // Sect bookkeeping runs before vanilla death handling.
        super.die(source);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Written only when bound; reading checks hasUUID so unbound disciples load with a null
        // sect.
        if (sectId != null) tag.putUUID("Sect", sectId);
        tag.putInt("Cultivation", cultivation);
        tag.putInt("Training", trainingTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Sect")) sectId = tag.getUUID("Sect");
        // A missing entry reads as 0 and becomes 1.
        cultivation = Math.max(1, tag.getInt("Cultivation"));
        trainingTicks = tag.getInt("Training");
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Never attack their own sect's members.
        if (target instanceof ServerPlayer sp && sectId != null && level().getServer() != null) {
            Sect sect = SectData.get(level().getServer()).byId(sectId);
            if (sect != null && sect.isMember(sp.getUUID())) return false;
        }
        return super.canAttack(target);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false; // disciples are bound; they do not despawn
    }

    /**
     * Turns this disciple into a rival raider scaled to the given realm:
     * marked in persistent data, with health, damage and armour set from the realm.
     */
    public void makeRaider(int realm) {
        // The flag lives in persistent data, which isRaider reads back.
        getPersistentData().putBoolean("SfRaider", true);
        AttributeInstance hp = getAttribute(Attributes.MAX_HEALTH);
        // Realm 3 gives health 62, damage 10.5 and armour 3.6, replacing the cultivation-based
        // values.
        if (hp != null) hp.setBaseValue(20.0 + realm * 14.0);
        AttributeInstance dmg = getAttribute(Attributes.ATTACK_DAMAGE);
        if (dmg != null) dmg.setBaseValue(3.0 + realm * 2.5);
        AttributeInstance armour = getAttribute(Attributes.ARMOR);
        if (armour != null) armour.setBaseValue(realm * 1.2);
        setHealth(getMaxHealth());
        setCustomName(net.minecraft.network.chat.Component.literal("Rival Disciple"));
        // Unlike the disciple titles, this name is always shown.
        setCustomNameVisible(true);
    }

    public boolean isRaider() {
        return getPersistentData().getBoolean("SfRaider");
    }
}
