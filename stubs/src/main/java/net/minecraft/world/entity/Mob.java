// Stand-in for Minecraft's Mob: goal and target selectors, a target, straight-line navigation, melee hits.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected int xpReward;
    private final PathNavigation navigation;
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this);
        if (level != null && !level.isClientSide) registerGoals();
    }

    protected void registerGoals() {
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    public LivingEntity getTarget() { return target; }

    public void setTarget(LivingEntity target) { this.target = target; }

    public PathNavigation getNavigation() { return navigation; }

    /** Keeps the mob from despawning; the stand-in never despawns mobs. */
    public void setPersistenceRequired() {
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }

    protected boolean shouldDespawnInPeaceful() { return false; }

    public boolean canBeLeashed() { return true; }

    /** Right-click by a player: the mob's own reaction. */
    public final InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) return InteractionResult.PASS;
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** A melee hit for the attack damage attribute. */
    public boolean doHurtTarget(Entity target) {
        if (!(level() instanceof ServerLevel server)) return false;
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hit = target.hurt(server.damageSources().mobAttack(this), damage);
        ItemStack held = getMainHandItem();
        if (hit && target instanceof LivingEntity living && !held.isEmpty()) held.getItem().hurtEnemy(held, living, this);
        return hit;
    }

    @Override
    public void aiStep() {
        if (!level().isClientSide) {
            if (target != null && (!target.isAlive() || target.isRemoved())) target = null;
            targetSelector.tick();
            goalSelector.tick();
            navigation.tick();
        }
        super.aiStep();
    }
}
