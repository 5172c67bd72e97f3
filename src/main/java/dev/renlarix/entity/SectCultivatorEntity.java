/*
 * Defines a hostile humanoid mob whose rank and alignment live in synched entity data, so the
 * values the server sets and saves reach tracking clients. configure sets both and rebuilds max
 * health and attack damage from the rank. The targeting goals call alignment() on each candidate
 * they test, so a later configure changes whom it hunts without re-registering goals. GeckoLib
 * runs two controllers: a looping walk/idle one chosen by movement, and a gesture one whose palm
 * strike is triggered on the server by each melee hit. Each server-side AI step hands the entity
 * to CultivatorBrain, and player clicks and player damage go to CultivatorSpeech.
 */
package dev.renlarix.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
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

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * A wandering-sect cultivator with GeckoLib animations, switching between
 * movement and one-shot gestures.
 *
 * <p>It is a real {@link net.minecraft.world.entity.monster.Monster} with melee
 * goals: ORTHODOX cultivators leave players alone unless struck, any other
 * alignment hunts players, and DEMONIC ones also attack other living things.
 * Ranks 1-4 scale health and damage.
 */
public class SectCultivatorEntity extends Monster implements GeoEntity {

    /**
     * Defaults to 1 in defineSynchedData and is changed through configure or on load.
     */
    private static final EntityDataAccessor<Integer> RANK =
            SynchedEntityData.defineId(SectCultivatorEntity.class, EntityDataSerializers.INT);
    /**
     * A free-form string rather than an enum, so any name is accepted; only the exact,
     * case-sensitive strings ORTHODOX and DEMONIC change targeting.
     */
    private static final EntityDataAccessor<String> ALIGNMENT =
            SynchedEntityData.defineId(SectCultivatorEntity.class, EntityDataSerializers.STRING);

    /**
     * One GeckoLib state holder per entity, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * IDLE and WALK loop for as long as the movement controller keeps choosing them; SALUTE and
     * STRIKE play once per trigger and then stop.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private static final RawAnimation SALUTE = RawAnimation.begin().thenPlay("salute");
    private static final RawAnimation STRIKE = RawAnimation.begin().thenPlay("palm_strike");

    public SectCultivatorEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Experience dropped on death is fixed at 12 whatever the rank.
        this.xpReward = 12;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Both keys must be defined here before rank() or alignment() read them, or the entity
        // data lookups fail.
        super.defineSynchedData(builder);
        builder.define(RANK, 1);
        builder.define(ALIGNMENT, "ORTHODOX");
    }

    /** Rank 1-4; scales health and damage. */
    public int rank() {
        return entityData.get(RANK);
    }

    /** ORTHODOX, DEMONIC or another alignment name; decides whom it attacks. */
    public String alignment() {
        return entityData.get(ALIGNMENT);
    }

    public void configure(int rank, String alignment) {
        // Rank is clamped to 1..4 before storage, e.g. configure(7, ...) stores 4 and configure(0,
        // ...) stores 1.
        entityData.set(RANK, Math.max(1, Math.min(4, rank)));
        entityData.set(ALIGNMENT, alignment);
        AttributeInstance hp = getAttribute(Attributes.MAX_HEALTH);
        AttributeInstance dmg = getAttribute(Attributes.ATTACK_DAMAGE);
        // Rank 1 gives 20 + 18 = 38 health and 4 + 3.5 = 7.5 damage, matching attributes(); rank 4
        // gives 92 and 18. The null checks cover an entity type built without these attributes.
        if (hp != null) hp.setBaseValue(20.0 + rank * 18.0);
        if (dmg != null) dmg.setBaseValue(4.0 + rank * 3.5);
        // Refills health to the new maximum, otherwise a raised maximum would leave the entity at
        // its old health.
        setHealth(getMaxHealth());
    }

    /**
     * Base values equal the rank-1 result of configure, so an unconfigured cultivator fights like
     * rank 1.
     */
    public static AttributeSupplier.Builder attributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 38.0)
                .add(Attributes.ATTACK_DAMAGE, 7.5)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 28.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        // Speed multiplier 1.0 while chasing; false means the chase is not kept up once the target
        // is out of sight.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, false));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0f));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        // Orthodox paths only retaliate when struck.
        // Any other alignment comes for nearby players.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Random interval 10 and mustSee true, so only visible players are picked, and only while
        // alignment is not ORTHODOX.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> !alignment().equals("ORTHODOX")));
        // Demonic cultivators also attack other living things, but not fellow sect cultivators.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 12, false, false,
                e -> alignment().equals("DEMONIC") && !(e instanceof SectCultivatorEntity)));
    }

    // ---------- Animation ---------- //

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A 4-tick transition blends walk and idle; setAndContinue keeps one of the two loops
        // always playing.
        controllers.add(new AnimationController<>(this, "movement", 4, state ->
                state.isMoving() ? state.setAndContinue(WALK) : state.setAndContinue(IDLE)));

        // One-shot gestures fired via triggerAnim (strike, salute).
        controllers.add(new AnimationController<>(this, "gesture", 2, this::gesture)
                .triggerableAnim("salute", SALUTE)
                .triggerableAnim("palm_strike", STRIKE));
    }

    /**
     * Continues without setting an animation, so the controller plays only what triggerAnim starts
     * from the triggerable animations registered above.
     */
    private <E extends GeoEntity> PlayState gesture(AnimationState<E> state) {
        return PlayState.CONTINUE; // triggered anims drive themselves
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Fired on the server, from where GeckoLib passes triggered animations to clients; it
        // starts before super applies damage, so it plays even if the hit then fails.
        if (level() instanceof ServerLevel) triggerAnim("gesture", "palm_strike");
        return super.doHurtTarget(target);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ---------- Persistence ---------- //

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Keys Rank and Alignment are read back by readAdditionalSaveData; a tag lacking them
        // keeps the defaults from defineSynchedData.
        super.addAdditionalSaveData(tag);
        tag.putInt("Rank", rank());
        tag.putString("Alignment", alignment());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Sets the synched values directly rather than through configure, so health and damage are
        // left to what the superclass restores from its own saved attributes.
        if (tag.contains("Rank")) entityData.set(RANK, tag.getInt("Rank"));
        if (tag.contains("Alignment")) entityData.set(ALIGNMENT, tag.getString("Alignment"));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Runs after the vanilla AI step and only on the server, which is where a ServerLevel
        // exists to pass along.
        if (level() instanceof ServerLevel sl) CultivatorBrain.tick(this, sl);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Server-side clicks by a server player are answered by CultivatorSpeech, whose result is
        // returned unchanged.
        if (player instanceof ServerPlayer sp && !level().isClientSide) {
            return CultivatorSpeech.talk(this, sp, hand);
        }
        // Client-side clicks report success without any speech logic.
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Runs before super.hurt decides whether damage lands, so even blocked or invulnerable
        // hits from a server player reach CultivatorSpeech.
        if (source.getEntity() instanceof ServerPlayer sp) {
            CultivatorSpeech.struckBy(this, sp);
        }
        return super.hurt(source, amount);
    }
}
