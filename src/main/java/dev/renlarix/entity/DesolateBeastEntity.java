package dev.renlarix.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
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
 * A Desolate Beast. One entity type serves every beast: the definition id (e.g.
 * {@code sundered_firmament:mistcaller}) is synced so the renderer picks the body, and saved
 * with the entity. Its stats are set by whoever spawns it from the definition.
 */
public class DesolateBeastEntity extends Monster {

    /**
     * The id reaches clients through synced entity data, which is how the renderer learns which
     * body to draw.
     */
    private static final EntityDataAccessor<String> BEAST =
            SynchedEntityData.defineId(DesolateBeastEntity.class, EntityDataSerializers.STRING);

    public DesolateBeastEntity(EntityType<? extends DesolateBeastEntity> type, Level level) {
        super(type, level);
        // Experience dropped on death; every beast is constructed with the same amount.
        this.xpReward = 30;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Empty until setBeast: such a beast has no definition and renders with the fallback body.
        builder.define(BEAST, "");
    }

    /** The beast definition id; "" for a beast never given one. */
    public String beastId() {
        return entityData.get(BEAST);
    }

    public void setBeast(String id) {
        // null is stored as "", the same as a beast never assigned, so beastId never returns null.
        entityData.set(BEAST, id == null ? "" : id);
    }

    /** Base stats of an unassigned beast; spawners overwrite them from the definition. */
    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 80.0)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority: staying afloat outranks attacking, which outranks wandering
        // and looking around.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        // Chases at 1.1 times base speed; false means it gives up a target it can no longer see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, false));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // A beast first turns on whatever hurt it, and only then seeks the nearest player.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // true requires line of sight before a player can be picked as a target.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saved even when empty; loading then restores "", the unassigned state.
        tag.putString("Beast", beastId());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without Beast keeps the "" set in defineSynchedData.
        if (tag.contains("Beast")) entityData.set(BEAST, tag.getString("Beast"));
    }
}
