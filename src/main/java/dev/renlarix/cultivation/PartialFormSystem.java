/*
 * Activates, drains and removes one bloodline form per player, turning the form's attribute map
 * into transient modifiers and keeping clients informed. The active-form string in the cultivator
 * data is the shared state, and every method reads it back. toggle checks the bloodline, the form,
 * the purity milestone and an essence reserve, then stores the id, reapplies attributes and
 * broadcasts it; release clears the id and runs the same steps with an empty string. tick charges
 * upkeep once per 20 game ticks and calls release when essence falls short or the form no longer
 * resolves. syncTo sends a held form to one viewer.
 */
package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.BloodlineDefinition;
import dev.renlarix.data.BloodlineManager;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.network.FormSyncPayload;

import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Reversible bloodline forms. A partial form is toggled on, its upkeep is paid
 * in essence every second, and it can be released at any time.
 *
 * One form at a time; toggling another replaces the first. The active form is
 * stored in the cultivator data and broadcast to tracking players with a
 * {@link FormSyncPayload}.
 */
public final class PartialFormSystem {

    private PartialFormSystem() {}

    /**
     * Each attribute has one fixed modifier id, so set can remove the previous form's bonus before
     * adding the next one, and switching forms replaces bonuses instead of stacking them.
     */
    private static final ResourceLocation F_HEALTH = fId("form_health");
    private static final ResourceLocation F_DAMAGE = fId("form_damage");
    private static final ResourceLocation F_SPEED = fId("form_speed");
    private static final ResourceLocation F_ARMOR = fId("form_armor");
    private static final ResourceLocation F_KB = fId("form_knockback");

    private static ResourceLocation fId(String path) {
        return ResourceLocation.fromNamespaceAndPath("sundered_firmament", path);
    }

    /** Toggle the form with the given id. Returns a reason on failure, null otherwise. */
    public static String toggle(ServerPlayer player, String formId) {
        CultivatorData d = player.getData(ModAttachments.CULTIVATOR);

        // Asking for the form already held releases it with the announcement. This runs before the
        // bloodline checks, so a held form can be dropped even when its bloodline no longer
        // resolves.
        if (d.getActiveForm().equals(formId)) {
            release(player, true);
            return null;
        }

        if (!d.hasBloodline()) return "No bloodline sleeps in you.";
        BloodlineDefinition bl = BloodlineManager.get(d.getBloodlineId());
        if (bl == null) return "Your bloodline is unreadable.";

        BloodlineDefinition.PartialForm form = bl.form(formId);
        if (form == null) return "Your blood does not hold that shape.";

        // Purity is turned into a milestone index and compared with the form's required index; the
        // failure message names the required milestone.
        int milestone = BloodlineDefinition.milestone(d.getBloodlinePurity());
        if (milestone < form.milestone()) {
            return form.name() + " needs " + BloodlineDefinition.milestoneName(form.milestone())
                + ". Refine your bloodline further.";
        }
        // Entry needs ten upkeep payments in reserve but spends nothing here; for example, upkeep
        // 4 needs at least 40 essence, and the first charge comes later from tick.
        if (d.getEssence() < form.upkeep() * 10) return "Not enough essence to hold that shape.";

        // The id must be stored before applyAttributes, which reads it back to find the bonuses. A
        // different form held before is simply overwritten, and set swaps its modifiers out.
        d.setActiveForm(formId);
        applyAttributes(player);
        broadcast(player, formId);

        ServerLevel level = player.serverLevel();
        level.sendParticles(ParticleTypes.FLASH, player.getX(), player.getY() + 1.0, player.getZ(), 3, .2, .4, .2, 0);
        level.sendParticles(ParticleTypes.DRAGON_BREATH, player.getX(), player.getY() + 1.0, player.getZ(), 60, .5, .8, .5, .02);
        level.playSound(null, player.blockPosition(), SoundEvents.ENDER_DRAGON_FLAP, SoundSource.PLAYERS, 1F, .8F);

        player.sendSystemMessage(Component.literal(form.name() + " surfaces.").withStyle(bl.color(), ChatFormatting.BOLD));
        if (!form.description().isEmpty()) {
            player.sendSystemMessage(Component.literal("  " + form.description()).withStyle(ChatFormatting.GRAY));
        }

        SfTriggers.fire(player, "form_held", 1);
        CultivationSync.sync(player);
        return null;
    }

    public static void release(ServerPlayer player, boolean announce) {
        CultivatorData d = player.getData(ModAttachments.CULTIVATOR);
        // With no form held this returns before any sync or broadcast, so repeated calls send
        // nothing.
        if (d.getActiveForm().isEmpty()) return;
        d.setActiveForm("");
        applyAttributes(player);
        // An empty id tells trackers that no form is held.
        broadcast(player, "");
        if (announce) {
            player.displayClientMessage(Component.literal("The shape recedes.").withStyle(ChatFormatting.GRAY), true);
        }
        CultivationSync.sync(player);
    }

    /** Upkeep drain, releasing the form when the essence runs out. Acts once every 20 ticks. */
    public static void tick(ServerPlayer player) {
        // Upkeep is charged only when world game time is a multiple of 20, not counted from the
        // toggle, so the first charge lands 0 to 19 ticks after the form is taken.
        if (player.level().getGameTime() % 20L != 0) return;
        CultivatorData d = player.getData(ModAttachments.CULTIVATOR);
        if (d.getActiveForm().isEmpty()) return;

        BloodlineDefinition bl = BloodlineManager.get(d.getBloodlineId());
        BloodlineDefinition.PartialForm form = bl == null ? null : bl.form(d.getActiveForm());
        // A form whose bloodline or definition no longer resolves is released quietly, which also
        // zeroes its modifiers.
        if (form == null) { release(player, false); return; }

        // Checking before subtracting means this drain never charges more than is held; with
        // upkeep 4 and 3 essence the form is dropped and nothing is taken.
        if (d.getEssence() < form.upkeep()) {
            player.sendSystemMessage(Component.literal("You cannot hold the shape any longer.").withStyle(ChatFormatting.RED));
            release(player, false);
            return;
        }
        d.addEssence(-form.upkeep());
    }

    private static void applyAttributes(ServerPlayer player) {
        CultivatorData d = player.getData(ModAttachments.CULTIVATOR);
        // All bonuses default to zero, so with no form, or a form that does not resolve, each set
        // call only removes the old modifier.
        double health = 0, damage = 0, speed = 0, armor = 0, kb = 0;
        if (!d.getActiveForm().isEmpty()) {
            BloodlineDefinition bl = BloodlineManager.get(d.getBloodlineId());
            BloodlineDefinition.PartialForm form = bl == null ? null : bl.form(d.getActiveForm());
            if (form != null) {
                Map<String, Double> a = form.attributes();
                health = a.getOrDefault("health", 0.0);
                damage = a.getOrDefault("damage", 0.0);
                speed = a.getOrDefault("speed", 0.0);
                armor = a.getOrDefault("armor", 0.0);
                kb = a.getOrDefault("knockback_resistance", 0.0);
            }
        }
        set(player, Attributes.MAX_HEALTH, F_HEALTH, health);
        set(player, Attributes.ATTACK_DAMAGE, F_DAMAGE, damage);
        set(player, Attributes.MOVEMENT_SPEED, F_SPEED, speed);
        set(player, Attributes.ARMOR, F_ARMOR, armor);
        set(player, Attributes.KNOCKBACK_RESISTANCE, F_KB, kb);
        // Dropping a health bonus can leave current health above the new maximum, so it is clamped
        // down.
        if (player.getHealth() > player.getMaxHealth()) player.setHealth(player.getMaxHealth());
    }

    private static void broadcast(ServerPlayer player, String formId) {
        // The player themself receives the payload too, along with everyone tracking them.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
            new FormSyncPayload(player.getUUID(), formId));
    }

    /** Send a player's active form, if any, to one viewer. */
    public static void syncTo(ServerPlayer viewer, ServerPlayer subject) {
        String form = subject.getData(ModAttachments.CULTIVATOR).getActiveForm();
        // A player without a form sends nothing, so the viewer keeps whatever it already had for
        // that subject.
        if (!form.isEmpty()) {
            PacketDistributor.sendToPlayer(viewer, new FormSyncPayload(subject.getUUID(), form));
        }
    }

    /**
     * Transient modifiers are not written to the player's saved data, unlike the permanent ones
     * PhysiqueEffects adds.
     */
    private static void set(ServerPlayer player, Holder<Attribute> attr, ResourceLocation id, double value) {
        AttributeInstance inst = player.getAttribute(attr);
        if (inst == null) return;
        // The old modifier is removed first in every case; a zero value then leaves the attribute
        // with no form modifier at all.
        inst.removeModifier(id);
        if (value != 0) {
            // ADD_VALUE adds a flat amount, so a health entry of 4.0 raises max health by 4.
            inst.addTransientModifier(new AttributeModifier(id, value, AttributeModifier.Operation.ADD_VALUE));
        }
    }
}
