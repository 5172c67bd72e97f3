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
    private boolean persistenceRequired;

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

    /** Keeps the mob from despawning. */
    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    /**
     * Despawning, which the server checks before each tick of the mob: unless it is kept or will not go when far
     * away, it goes at once with no player within 128 blocks, and beyond 32 blocks, once 600 ticks have passed
     * without a hurt or a player within 32 blocks, at a chance of 1 in 800 a tick. Players out of this level count
     * for nothing; with none here the mob stays.
     */
    public void checkDespawn() {
        // The game first discards the mob in peaceful when shouldDespawnInPeaceful is true and
        // lets NeoForge's MobDespawnEvent decide; neither happens here.
        if (persistenceRequired) {
            noActionTime = 0;
            return;
        }
        double nearest = -1;
        for (Player p : level().players()) {
            double d = p.distanceToSqr(this);
            if (!p.isSpectator() && (nearest < 0 || d < nearest)) nearest = d;
        }
        if (nearest < 0) return;
        if (nearest < 32 * 32) {
            noActionTime = 0;
        } else if (removeWhenFarAway(nearest)
                && (nearest > 128 * 128 || (noActionTime > 600 && random.nextInt(800) == 0))) {
            discard();
        }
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
        // Only the damage attribute counts here; the game adds enchantment bonuses and the attack
        // knockback attribute.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hit = target.hurt(server.damageSources().mobAttack(this), damage);
        ItemStack held = getMainHandItem();
        if (hit && target instanceof LivingEntity living && !held.isEmpty()) held.getItem().hurtEnemy(held, living, this);
        return hit;
    }

    @Override
    public void aiStep() {
        if (!level().isClientSide) {
            noActionTime++;
            if (target != null && (!target.isAlive() || target.isRemoved())) target = null;
            targetSelector.tick();
            goalSelector.tick();
            navigation.tick();
        }
        super.aiStep();
    }
}
