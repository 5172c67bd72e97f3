/*
 * Runs a timed area effect around a placed core. establish stores a formation id, a tick budget, a
 * quality multiplier and the owner's UUID. Each serverTick call looks up the FormationDefinition
 * by that id, spends one tick of the budget, and reads the definition's radius and named effect
 * numbers. Every tenth game tick it draws a turning particle ring. Every tick_interval game ticks
 * it splits living entities in range into allies, who get regeneration and essence, and others,
 * who get damage, slowness and ward pushes. The four fields round-trip through NBT, so a core
 * resumes its countdown after a reload.
 */
package dev.renlarix.block;

import dev.renlarix.ModConfigs;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModBlockEntities;
import dev.renlarix.cultivation.CultivatorPvp;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.FormationDefinition;
import dev.renlarix.data.FormationManager;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/** An etched formation core: ticks a field of effects around itself until its
 *  charge runs out, then collapses. */
public class FormationCoreBlockEntity extends BlockEntity {

    /**
     * Empty means not yet established; serverTick does nothing while it stays empty.
     */
    private String formationId = "";
    private int ticksRemaining = 0;
    private double quality = 1.0;
    private java.util.UUID owner;

    public FormationCoreBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FORMATION_CORE.get(), pos, state);
    }

    public void establish(String id, int duration, double quality, java.util.UUID owner) {
        this.owner = owner;
        this.formationId = id;
        this.ticksRemaining = duration;
        this.quality = quality;
        setChanged();
    }

    public String getFormationId() { return formationId; }
    public int getTicksRemaining() { return ticksRemaining; }

    public void serverTick() {
        if (level == null || level.isClientSide || formationId.isEmpty()) return;
        FormationDefinition def = FormationManager.get(formationId);
        // An id with no definition returns before the countdown, so such a core neither acts nor
        // expires.
        if (def == null) return;

        // One unit of charge is spent per call, so the duration counts serverTick calls. At zero
        // the block is destroyed without drops and the pulse below is skipped.
        ticksRemaining--;
        setChanged();
        if (ticksRemaining <= 0) {
            level.destroyBlock(worldPosition, false);
            return;
        }

        // The cast holds because client levels already returned at the first check.
        net.minecraft.server.level.ServerLevel server = (net.minecraft.server.level.ServerLevel) level;
        double radius = def.radius();

        // The rune ring turns — a silent tell that the formation is alive.
        if (level.getGameTime() % 10 == 0) {
            // The angle advances 0.06 radians per game tick, and the four particles sit a quarter
            // turn apart on a circle of the formation's radius. At game time 100 they are at 6,
            // 6+π/2, 6+π and 6+3π/2 radians.
            double angle = level.getGameTime() * 0.06;
            for (int i = 0; i < 4; i++) {
                double a = angle + i * Math.PI * 0.5;
                server.sendParticles(net.minecraft.core.particles.ParticleTypes.ENCHANT,
                        worldPosition.getX() + 0.5 + Math.cos(a) * radius,
                        worldPosition.getY() + 0.6,
                        worldPosition.getZ() + 0.5 + Math.sin(a) * radius,
                        1, 0, 0.05, 0, 0.0);
            }
        }

        // A tick_interval absent from the effects map means one pulse every 40 ticks. Math.max
        // keeps a zero or negative interval from causing an integer modulo by zero.
        int interval = (int) (double) def.effects().getOrDefault("tick_interval", 40.0);
        if (level.getGameTime() % Math.max(1, interval) != 0) return;

        // Damage and essence scale with the core's quality.
        double damage = def.effects().getOrDefault("damage", 0.0) * quality;
        // Unlike damage and essence, slowness and ally regeneration strength ignore quality.
        double slow = def.effects().getOrDefault("slow", 0.0);
        double allyRegen = def.effects().getOrDefault("ally_regen", 0.0);
        double essence = def.effects().getOrDefault("essence_per_min", 0.0) * quality;
        boolean ward = def.effects().getOrDefault("ward", 0.0) > 0;

        // The box is the core's block cube grown by radius on every side, a square region rather
        // than the circle the particles trace.
        AABB box = new AABB(worldPosition).inflate(radius);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box)) {
            // Only players can be allies. With PvP consequences off, every player counts as one;
            // otherwise CultivatorPvp decides from the owner's UUID. Every non-player living
            // entity gets the hostile branch.
            boolean isAlly = e instanceof Player p
                    && (!ModConfigs.PVP_CONSEQUENCES.get()
                        || CultivatorPvp.isAlly(owner, p));
            if (isAlly) {
                if (allyRegen > 0) {
                    // Amplifiers are zero-based, so an ally_regen of 1 gives Regeneration I. The
                    // interval + 20 duration outlasts the gap until the next pulse.
                    e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                            net.minecraft.world.effect.MobEffects.REGENERATION,
                            interval + 20, (int) allyRegen - 1));
                }
                if (essence > 0 && e instanceof ServerPlayer sp) {
                    // With essence_per_min 6 and interval 40, each pulse adds 6 × 40 / 1200 = 0.2,
                    // and thirty pulses a minute sum to 6. Players whose aperture is not opened
                    // gain nothing.
                    CultivatorData data = sp.getData(ModAttachments.CULTIVATOR);
                    // 1200 ticks = one minute; scale per interval
                    if (data.isApertureOpened()) data.addEssence(essence * interval / 1200.0);
                }
                // Allies skip the damage, slowness and ward push below.
                continue;
            }
            if (damage > 0) e.hurt(server.damageSources().magic(), (float) damage);
            if (slow > 0) e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    net.minecraft.world.effect.MobEffects.MOVEMENT_SLOWDOWN, interval + 20, (int) slow - 1));
            if (ward && e instanceof net.minecraft.world.entity.monster.Monster
                    && e.getRandom().nextDouble() < 0.25) {
                // Wards push some monsters away from the core.
                net.minecraft.world.phys.Vec3 push = e.position()
                        .subtract(worldPosition.getCenter()).normalize().scale(0.6);
                // Each monster in range has a one-in-four chance per pulse to be shoved 0.6
                // horizontally away from the core's centre, with a 0.25 upward lift.
                e.push(push.x, 0.25, push.z);
            }
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        formationId = tag.getString("FormationId");
        ticksRemaining = tag.getInt("Remaining");
        // Tags without Quality load at full strength. A tag without Owner leaves the field as it
        // was rather than clearing it.
        quality = tag.contains("Quality") ? tag.getDouble("Quality") : 1.0;
        if (tag.hasUUID("Owner")) owner = tag.getUUID("Owner");
    }

    @Override
    protected void saveAdditional(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("FormationId", formationId);
        tag.putInt("Remaining", ticksRemaining);
        tag.putDouble("Quality", quality);
        if (owner != null) tag.putUUID("Owner", owner);
    }
}
