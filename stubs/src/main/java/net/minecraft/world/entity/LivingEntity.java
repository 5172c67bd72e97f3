// Stand-in for Minecraft's LivingEntity: health, attributes with modifiers, effects, damage through NeoForge's events, death.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingHealEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private float health;
    private float absorption;
    private boolean dead;
    public int deathTime;
    protected float lastHurt;
    /** Ticks since the mob was last hurt or near a player, for despawning. */
    protected int noActionTime;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private Player lastHurtByPlayer;
    /** Ticks left before the last player to hit this entity is forgotten. */
    private int lastHurtByPlayerTime;
    private ItemStack mainHand = ItemStack.EMPTY;
    private ItemStack offHand = ItemStack.EMPTY;
    /** The main-hand item whose attribute modifiers are applied now. */
    private Item heldForModifiers = Items.AIR;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        // A shorter list than the game's, which also gives every living entity attributes such as
        // gravity, step height, safe fall distance and fall damage multiplier.
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.SCALE)
                .add(Attributes.JUMP_STRENGTH);
    }

    // ---------- attributes ----------

    public AttributeMap getAttributes() { return attributes; }

    /** The instance for this attribute, or null when this kind of entity does not have it. */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    // ---------- health ----------

    public float getHealth() { return health; }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }

    public float getAbsorptionAmount() { return absorption; }

    public void setAbsorptionAmount(float amount) { this.absorption = Math.max(0.0F, amount); }

    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    /** Heals through NeoForge's LivingHealEvent, which may cancel or change the amount. */
    public void heal(float amount) {
        LivingHealEvent event = NeoForge.EVENT_BUS.post(new LivingHealEvent(this, amount));
        if (event.isCanceled()) return;
        float healed = event.getAmount();
        if (healed > 0 && health > 0) setHealth(health + healed);
    }

    // ---------- items in hand ----------

    public ItemStack getMainHandItem() { return mainHand; }

    public ItemStack getOffhandItem() { return offHand; }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
        else offHand = stack;
    }

    // ---------- effects ----------

    /** Adds an effect or strengthens/lengthens the one already there; attribute modifiers follow the amplifier. */
    public boolean addEffect(MobEffectInstance instance) {
        // This stub posts no NeoForge effect events. The game lets MobEffectEvent.Applicable veto
        // an effect and posts MobEffectEvent.Added when one is applied.
        if (level().isClientSide) return false;
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance current = activeEffects.get(effect);
        if (current == null) {
            MobEffectInstance added = new MobEffectInstance(instance);
            activeEffects.put(effect, added);
            effect.addAttributeModifiers(attributes, added.getAmplifier());
            effect.onEffectStarted(this, added.getAmplifier());
            return true;
        }
        int oldAmplifier = current.getAmplifier();
        if (!current.update(instance)) return false;
        if (current.getAmplifier() != oldAmplifier) {
            effect.removeAttributeModifiers(attributes);
            effect.addAttributeModifiers(attributes, current.getAmplifier());
        }
        return true;
    }

    /** The client's copy of an effect the server reports: stored as it is, with no checks and no attribute changes. */
    public void forceAddEffect(MobEffectInstance instance) {
        activeEffects.put(instance.getEffect().value(), new MobEffectInstance(instance));
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }

    public Collection<MobEffectInstance> getActiveEffects() { return activeEffects.values(); }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return removeEffect(effect.value());
    }

    private boolean removeEffect(MobEffect effect) {
        if (activeEffects.remove(effect) == null) return false;
        effect.removeAttributeModifiers(attributes);
        return true;
    }

    /** Runs each effect's tick and counts its duration down; expired effects are removed. */
    protected void tickEffects() {
        if (level().isClientSide) return;
        List<MobEffect> ended = new ArrayList<>();
        for (Map.Entry<MobEffect, MobEffectInstance> entry : new ArrayList<>(activeEffects.entrySet())) {
            if (!entry.getValue().tick(this)) ended.add(entry.getKey());
        }
        for (MobEffect effect : ended) removeEffect(effect);
    }

    // ---------- damage ----------

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }

    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    public void setLastHurtByMob(LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    /** Who gets the credit for this entity's death: the last player, else the last mob that hurt it, within 100 ticks. */
    public LivingEntity getKillCredit() {
        if (lastHurtByPlayer != null) return lastHurtByPlayer;
        return lastHurtByMob;
    }

    /**
     * Damage: LivingIncomingDamageEvent (cancellable, amount settable), recent-hit immunity, armour,
     * resistance and absorption, LivingDamageEvent.Pre, the health loss,
     * LivingDamageEvent.Post, then death at zero health.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved() || isDeadOrDying() || isInvulnerableTo(source)) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (incoming.isCanceled()) return false;
        amount = incoming.getAmount();
        if (amount <= 0) return false;

        // Every source waits out this cooldown here, while the game lets damage tagged to bypass
        // cooldown skip it.
        boolean recentlyHit = invulnerableTime > 10;
        float dealt;
        if (recentlyHit) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
            lastHurt = amount;
        } else {
            dealt = amount;
            lastHurt = amount;
            invulnerableTime = 20;
        }

        noActionTime = 0;
        if (source.getEntity() instanceof Player player) {
            lastHurtByPlayer = player;
            lastHurtByPlayerTime = 100;
            setLastHurtByMob(player);
        } else if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
        }
        if (source.getDirectEntity() != null) knockbackFrom(source.getDirectEntity());
        actuallyHurt(source, dealt);
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return;
        amount = afterArmor(source, amount);
        amount = afterResistance(source, amount);
        float absorbed = Math.min(absorption, amount);
        setAbsorptionAmount(absorption - absorbed);
        amount -= absorbed;
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, source, amount));
        float damage = pre.getNewDamage();
        if (damage <= 0) return;
        setHealth(health - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, damage));
    }

    private float afterArmor(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) return amount;
        float armor = (float) getAttributeValue(Attributes.ARMOR);
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float effective = Math.max(armor / 5.0F, armor - amount / (2.0F + toughness / 4.0F));
        effective = Math.max(0.0F, Math.min(20.0F, effective));
        return amount * (1.0F - effective / 25.0F);
    }

    private float afterResistance(DamageSource source, float amount) {
        // This stub skips resistance for sources that bypass invulnerability. The game checks the
        // bypasses-effects and bypasses-resistance tags instead and also applies enchantment
        // protection at this step.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return amount;
        MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
        if (resistance == null) return amount;
        float kept = Math.max(0.0F, 1.0F - 0.2F * (resistance.getAmplifier() + 1));
        return amount * kept;
    }

    private void knockbackFrom(Entity attacker) {
        double resistance = getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        double strength = 0.4 * (1.0 - resistance);
        if (strength <= 0) return;
        double dx = getX() - attacker.getX();
        double dz = getZ() - attacker.getZ();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1.0E-4) return;
        // Here the push is added to the current motion. The game halves the existing horizontal
        // motion before subtracting the push and caps the upward lift at 0.4.
        push(dx / len * strength, onGround() ? strength : 0.0, dz / len * strength);
    }

    /** Death: LivingDeathEvent may cancel it (its handler then sees to the health); otherwise the entity drops its loot. */
    public void die(DamageSource source) {
        if (dead || isRemoved()) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        dropAllDeathLoot(source);
    }

    /**
     * Drops nothing in this stub, while the game rolls the entity's loot table and drops its
     * equipment and experience.
     */
    protected void dropAllDeathLoot(DamageSource source) {
    }

    /** At zero health: a mob is removed 20 ticks on. */
    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override
    public void kill() {
        if (level() instanceof ServerLevel server) hurt(server.damageSources().genericKill(), Float.MAX_VALUE);
        else super.kill();
    }

    public boolean canAttack(LivingEntity target) {
        if (target instanceof Player player && (player.isCreative() || player.isSpectator())) return false;
        return target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() { return isAlive(); }

    // ---------- ticking ----------

    @Override
    public void tick() {
        super.tick();
        forgetAttackers();
        if (health > getMaxHealth()) setHealth(getMaxHealth());
        if (isDeadOrDying()) {
            tickDeath();
            return;
        }
        tickEffects();
        if (!level().isClientSide) updateMainHandModifiers();
        aiStep();
    }

    /** A player attacker is forgotten 100 ticks after its last hit, any attacker 100 ticks after it was last noted. */
    private void forgetAttackers() {
        if (lastHurtByPlayer != null && --lastHurtByPlayerTime <= 0) lastHurtByPlayer = null;
        if (lastHurtByMob != null && tickCount - lastHurtByMobTimestamp > 100) lastHurtByMob = null;
    }

    /** As the game's equipment check: the modifiers of the item held in the main hand apply while it is held. */
    private void updateMainHandModifiers() {
        Item held = getMainHandItem().getItem();
        if (held == heldForModifiers) return;
        for (ItemAttributeModifiers.Entry e : heldForModifiers.getDefaultAttributeModifiers().modifiers()) {
            AttributeInstance instance = getAttribute(e.attribute());
            if (instance != null) instance.removeModifier(e.modifier().id());
        }
        for (ItemAttributeModifiers.Entry e : held.getDefaultAttributeModifiers().modifiers()) {
            AttributeInstance instance = getAttribute(e.attribute());
            if (instance != null) instance.addTransientModifier(e.modifier());
        }
        heldForModifiers = held;
    }

    /** Movement for the tick; mobs run their goals first. */
    public void aiStep() {
        MobEffectInstance levitation = getEffect(MobEffects.LEVITATION);
        if (levitation != null) {
            double rise = 0.05 * (levitation.getAmplifier() + 1);
            setDeltaMovement(getDeltaMovement().add(0, (rise - getDeltaMovement().y) * 0.2, 0));
            resetFallDistance();
        }
        applyMotion();
    }

    @Override
    protected double getGravity() {
        if (hasEffect(MobEffects.LEVITATION)) return 0.0;
        if (hasEffect(MobEffects.SLOW_FALLING) && getDeltaMovement().y <= 0) return 0.01;
        return super.getGravity();
    }

    /** Landing after a fall of more than three blocks hurts, a point per block beyond that. */
    @Override
    protected void causeFallDamage(float distance) {
        if (hasEffect(MobEffects.SLOW_FALLING)) return;
        // The safe distance is a fixed 3 blocks here with no multiplier, while the game reads both
        // from the safe fall distance and fall damage multiplier attributes.
        int damage = (int) Math.ceil(distance - 3.0F);
        if (damage > 0 && level() instanceof ServerLevel server) hurt(server.damageSources().fall(), damage);
    }

    public boolean isInvisible() {
        return hasEffect(MobEffects.INVISIBILITY);
    }

    // ---------- saving ----------

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only health and absorption are saved here, while the game also writes active effects,
        // attributes, and hurt and death timers.
        tag.putFloat("Health", health);
        tag.putFloat("AbsorptionAmount", absorption);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
    }
}
