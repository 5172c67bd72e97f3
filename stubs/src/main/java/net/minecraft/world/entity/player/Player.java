// Stand-in for Minecraft's Player: profile, inventory, abilities, item cooldowns, hunger, attacking, item pickup.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private int foodLevel = 20;
    private float saturation = 5.0F;
    private float exhaustion;
    private LivingEntity lastHurtMob;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        this.uuid = gameProfile.getId();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED);
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public Component getName() { return Component.literal(gameProfile.getName()); }

    /** A chat line or (actionBar) an action-bar line for this player; shown by the server and client players. */
    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public Inventory getInventory() { return inventory; }

    public Abilities getAbilities() { return abilities; }

    /** Tells the client the abilities changed; client and server share the object here, so nothing is sent. */
    public void onUpdateAbilities() {
        if (!abilities.mayfly) abilities.flying = false;
    }

    public ItemCooldowns getCooldowns() { return cooldowns; }

    public abstract boolean isCreative();

    public abstract boolean isSpectator();

    // ---------- hands ----------

    @Override
    public ItemStack getMainHandItem() { return inventory.getSelected(); }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack);
        else super.setItemInHand(hand, stack);
    }

    /** Throws a stack from the player: forward from the eyes, or scattered around when dying. */
    public ItemEntity drop(ItemStack stack, boolean scatter) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (scatter) {
            float speed = random.nextFloat() * 0.5F;
            double angle = random.nextFloat() * Math.PI * 2;
            item.setDeltaMovement(-Math.sin(angle) * speed, 0.2, Math.cos(angle) * speed);
        } else {
            Vec3 look = getLookAngle();
            item.setDeltaMovement(look.x * 0.3, look.y * 0.3 + 0.1, look.z * 0.3);
        }
        level().addFreshEntity(item);
        return item;
    }

    // ---------- hunger ----------

    public void causeFoodExhaustion(float amount) {
        if (!abilities.invulnerable) exhaustion = Math.min(exhaustion + amount, 40.0F);
    }

    public int getFoodLevel() { return foodLevel; }

    /** Hunger from exhaustion; a well-fed player heals a point every four seconds. */
    private void tickFood() {
        // Only the slow heal of Minecraft's food logic is kept: there is no quick heal at full
        // saturation, no naturalRegeneration gamerule and no starving damage at food 0.
        if (foodLevel >= 18 && getHealth() < getMaxHealth() && tickCount % 80 == 0) {
            heal(1.0F);
            causeFoodExhaustion(6.0F);
        }
        if (exhaustion < 4.0F) return;
        exhaustion -= 4.0F;
        if (saturation > 0) saturation = Math.max(0.0F, saturation - 1.0F);
        else foodLevel = Math.max(0, foodLevel - 1);
    }

    // ---------- combat ----------

    public LivingEntity getLastHurtMob() { return lastHurtMob; }

    /** A melee attack: NeoForge's AttackEntityEvent, then damage for the attack damage attribute, then the held item's hit. */
    public void attack(Entity target) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(this, target)).isCanceled()) return;
        if (!(level() instanceof ServerLevel server)) return;
        // The attribute alone: none of Minecraft's attack-cooldown scaling, critical hits,
        // sweeping or knockback.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (!target.hurt(server.damageSources().playerAttack(this), damage)) return;
        if (target instanceof LivingEntity living) {
            lastHurtMob = living;
            ItemStack held = getMainHandItem();
            if (!held.isEmpty()) held.getItem().hurtEnemy(held, living, this);
        }
        causeFoodExhaustion(0.1F);
    }

    /** A right-click on an entity: NeoForge's EntityInteract event, then the mob's own reaction. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, target)).isCanceled()) {
            return InteractionResult.PASS;
        }
        // Only mobs react here, whereas Minecraft asks any entity and then tries the held item's
        // interactLivingEntity.
        return target instanceof Mob mob ? mob.interact(this, hand) : InteractionResult.PASS;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source)
                || abilities.invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return !isCreative() && !isSpectator() && super.canBeSeenAsEnemy();
    }

    @Override
    protected void dropAllDeathLoot(DamageSource source) {
        // Always drops here, whereas Minecraft keeps the inventory when the keepInventory gamerule
        // is on.
        inventory.dropAll();
    }

    /** A dead player stays until respawned. */
    @Override
    protected void tickDeath() {
        deathTime++;
    }

    // ---------- ticking ----------

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || isDeadOrDying()) return;
        cooldowns.tick();
        tickFood();
        if (!isSpectator()) {
            for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
                item.playerTouch(this);
            }
        }
    }

    @Override
    protected double getGravity() {
        return abilities.flying ? 0.0 : super.getGravity();
    }

    @Override
    protected void causeFallDamage(float distance) {
        if (!abilities.mayfly) super.causeFallDamage(distance);
    }
}
