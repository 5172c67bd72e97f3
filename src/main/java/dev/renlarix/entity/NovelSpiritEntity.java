/*
 * Defines a hostile melee monster whose only extra state is a synced string kind. The kind
 * defaults to "swarm" and is saved to and loaded from the entity's tag under "Kind". The goal
 * selector keeps it afloat, has it melee its target, stroll while avoiding water and look at
 * players. The target selector first answers whoever hurt it, then seeks the nearest visible
 * player. Base stats come from attributes(), which adds to the standard monster set.
 */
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
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A spirit out of the novels. Its kind (swarm, astral_soul, world_spirit or sword_shard) is
 * synced for the renderer and saved with the entity; an unset spirit is a swarm.
 */
public class NovelSpiritEntity extends Monster {

    /**
     * Defining KIND through SynchedEntityData lets the server's value reach clients; its id is
     * assigned after the ids of every superclass accessor.
     */
    private static final EntityDataAccessor<String> KIND =
            SynchedEntityData.defineId(NovelSpiritEntity.class, EntityDataSerializers.STRING);

    public NovelSpiritEntity(EntityType<? extends NovelSpiritEntity> type, Level level) {
        super(type, level);
        // Experience dropped when the spirit is killed.
        this.xpReward = 10;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Every accessor needs a default here before entityData.get can read it, so kind() returns
        // "swarm" until a loaded tag replaces it.
        builder.define(KIND, "swarm");
    }

    public String kind() {
        return entityData.get(KIND);
    }

    /**
     * Gives 30 health (15 hearts), 5 attack damage and speed 0.27, and lets it track targets up to
     * 24 blocks away.
     */
    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.MOVEMENT_SPEED, 0.27)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win when goals conflict, so floating at 1 overrides the fight, while
        // strolling (6) and looking (7) run only when attacking is idle.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        // The false flag makes it stop chasing a target it can no longer see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0f));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The true flag means a player must be in line of sight to be picked as a target.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The current kind is always written, so a default spirit saves "swarm" explicitly.
        tag.putString("Kind", kind());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // An empty or missing kind keeps the swarm default, so kind() never names a missing texture.
        if (!tag.getString("Kind").isEmpty()) entityData.set(KIND, tag.getString("Kind"));
    }
}
