package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModParticles;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.ScriptureDefinition;
import dev.renlarix.data.ScriptureManager;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.data.TechniqueManager;
import dev.renlarix.network.CultivationSync;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

/**
 * Grants techniques from the scripture a cultivator practises as their realm reaches each
 * stage, and answers which scripture teaches a given technique.
 */
public final class ScriptureProgression {
	private ScriptureProgression() {}

	/**
	 * Grant every technique the cultivator's method should have unlocked at their current
	 * realm. Never revokes.
	 */
	public static void evaluate(ServerPlayer player, boolean announce) {
		CultivatorData data = player.getData(ModAttachments.CULTIVATOR);

		// A missing or empty scripture returns before the trigger fires, so method_stage is not
		// reported.
		ScriptureDefinition scripture = ScriptureManager.get(data.getScriptureId());
		if (scripture == null || scripture.stages().isEmpty()) return; // no path, no arts

		boolean gained = false;

		for (ScriptureDefinition.Stage stage : scripture.reached(data.getRealm())) {
			boolean stageIsNew = false;
			for (String techId : stage.grants()) {
				if (data.knows(techId)) continue;
				TechniqueDefinition def = TechniqueManager.get(techId);
				// Unknown ids are skipped and not learned, so they are retried if they appear
				// later.
				if (def == null) continue; // references a technique that does not exist

				data.learn(techId);
				stageIsNew = true;
				gained = true;

				if (announce)
					player.sendSystemMessage(Component.literal("  " + def.name())
						.withStyle(def.gradeColor()));
			}
			// A stage's header comes after its technique lines and only when that stage gave
			// something new.
			if (stageIsNew && announce) {
				player.sendSystemMessage(Component.literal(scripture.name() + " opens: " + stage.name())
					.withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
				if (!stage.insight().isEmpty())
					player.sendSystemMessage(Component.literal("  " + stage.insight())
						.withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
			}
		}

		// Report how many stages of the method are reached.
		SfTriggers.fire(player, "method_stage",
			scripture.reached(data.getRealm()).size());

		// Sync only runs when something was learned.
		if (gained) {
			player.serverLevel().sendParticles(ModParticles.QI_MOTE.get(),
				player.getX(), player.getY() + 1, player.getZ(), 70, 0.5, 0.9, 0.5, 0.04);
			player.serverLevel().playSound(null, player.blockPosition(),
				SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.0f, 1.2f);
			CultivationSync.sync(player);
		}
	}

	/** Is this technique granted by any stage of any scripture? */
	public static boolean isMethodBound(String techId) {
		for (ResourceLocation id : ScriptureManager.ids()) {
			ScriptureDefinition sc = ScriptureManager.get(id.toString());
			if (sc == null) continue;
			for (ScriptureDefinition.Stage st : sc.stages())
				if (st.grants().contains(techId)) return true;
		}
		return false;
	}

	/** Does the cultivator's scripture grant it at any stage? */
	public static boolean methodAllows(CultivatorData data, String techId) {
		ScriptureDefinition sc = ScriptureManager.get(data.getScriptureId());
		if (sc == null) return false;
		for (ScriptureDefinition.Stage st : sc.stages())
			if (st.grants().contains(techId)) return true;
		return false;
	}

	/** Which scripture, if any, grants this technique. Empty if none does. */
	public static String taughtBy(String techId) {
		for (ResourceLocation id : ScriptureManager.ids()) {
			ScriptureDefinition sc = ScriptureManager.get(id.toString());
			if (sc == null) continue;
			for (ScriptureDefinition.Stage st : sc.stages())
				if (st.grants().contains(techId)) return sc.name();
		}
		return "";
	}

	/** The scripture's current standing passive for this realm, read live from its data. */
	public static double passive(CultivatorData data, String key) {
		ScriptureDefinition sc = ScriptureManager.get(data.getScriptureId());
		return sc == null ? 0 : sc.passiveAt(data.getRealm(), key);
	}
}
