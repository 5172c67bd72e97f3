package dev.renlarix.cultivation;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.GuDefinition;
import dev.renlarix.data.GuManager;
import dev.renlarix.network.CultivationSync;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Killer Moves: pairing Gu into a combined technique, by choice.
 *
 * <p>Two to four seated Gu are paired <i>meticulously</i> into a named
 * move that strikes as a technique of its own, at a rank above its
 * strongest member. The move works only while all of its Gu are
 * seated; unseating any one of them unravels it.</p>
 *
 * <p>Compatibility is expressed as known synergies: Gu of one path
 * always pair, and two paths pair only if they complement each
 * other.</p>
 */
public final class KillerMove {
	private KillerMove() {}

	public record Move(String name, List<String> gu, int effectiveRank, String path) {}

	/** The strongest member's rank, plus one per extra Gu, at most two. */
	public static int effectiveRank(List<GuDefinition> parts) {
		// With an empty list the base rank falls back to 1; construct never passes fewer than two
		// parts.
		int highest = parts.stream().mapToInt(GuDefinition::rank).max().orElse(1);
		// Rank 3, 4 and 2 Gu give 4 + min(2, 2) = 6; a fourth Gu adds nothing more.
		return highest + Math.min(2, parts.size() - 1);
	}

	/** Same path always pairs. Otherwise only named synergies do. */
	public static boolean compatible(List<GuDefinition> parts) {
		if (parts.size() < 2) return false;
		Set<String> paths = new HashSet<>();
		for (GuDefinition g : parts) paths.add(g.path());
		if (paths.size() == 1) return true;
		// a pair can cross paths; a three-or-more mixing is one too many
		if (paths.size() > 2) return false;

		List<String> p = new ArrayList<>(paths);
		// The check is tried both ways because the table is not symmetric; for example flame lists
		// sky, but sky does not list flame.
		return complementary(p.get(0), p.get(1)) || complementary(p.get(1), p.get(0));
	}

	private static boolean complementary(String a, String b) {
		return switch (a) {
			case "flame" -> b.equals("sky") || b.equals("strength");
			case "frost" -> b.equals("water") || b.equals("moon");
			case "lightning" -> b.equals("sky") || b.equals("sound");
			case "wood" -> b.equals("water") || b.equals("body");
			case "body" -> b.equals("blood") || b.equals("wood");
			case "blood" -> b.equals("body") || b.equals("strength");
			case "water" -> b.equals("wood") || b.equals("frost");
			case "moon" -> b.equals("dream") || b.equals("water");
			case "dream" -> b.equals("wisdom") || b.equals("moon");
			case "space" -> b.equals("time") || b.equals("sealing");
			case "time" -> b.equals("sealing") || b.equals("wisdom");
			case "aperture" -> b.equals("space") || b.equals("sealing");
			case "strength" -> b.equals("body") || b.equals("blood");
			case "wisdom" -> b.equals("sound") || b.equals("dream");
			case "sky" -> b.equals("sound") || b.equals("water");
			case "sound" -> b.equals("sky") || b.equals("wisdom");
			case "sealing" -> b.equals("time") || b.equals("aperture");
			default -> false;
		};
	}

	public static String nameFor(List<GuDefinition> parts) {
		// "<first> [<last>] <shape> <ending>", the last element dropped when it repeats the first
		String lead = element(parts.get(0).path());
		String second = element(parts.get(parts.size() - 1).path());
		String shape = switch (parts.size()) { case 2 -> "Twin"; case 3 -> "Triple"; default -> "Myriad"; };
		String ending = switch (parts.get(0).path()) {
			case "blood", "devour", "slaughter" -> "Kill";
			case "moon", "spirit", "dream" -> "Severance";
			case "earth", "bone", "strength" -> "Crush";
			default -> "Strike";
		};
		// The name is also the stored key, so two different Gu sets with the same name count as a
		// duplicate in hasKillerMove.
		return (lead.equals(second) ? lead + " " + shape + " " + ending
				: lead + " " + second + " " + shape + " " + ending);
	}

	private static String element(String path) {
		return switch (path) {
			case "flame" -> "Fire Sea";
			case "frost" -> "Hoarfrost";
			case "water" -> "Tidewater";
			case "wind" -> "Gale";
			case "lightning" -> "Thunder";
			case "strength" -> "Iron Bull";
			case "bone" -> "White Bone";
			case "blood" -> "Crimson";
			case "devour" -> "Gluttony";
			case "poison" -> "Verdant Rot";
			case "spirit" -> "Soul";
			case "dream" -> "Dreaming";
			case "moon" -> "Moonlit";
			case "earth" -> "Mountain";
			case "wood" -> "Greenwood";
			case "slaughter" -> "Massacre";
			case "sound" -> "Resounding";
			// A path with no word of its own goes by its name, so two unnamed pairs stay two moves.
			default -> path.isEmpty() ? "Nameless" : Character.toUpperCase(path.charAt(0)) + path.substring(1);
		};
	}

	/**
	 * Returns null on success; any other value is a message for the player, and nothing is spent
	 * unless every check passes.
	 */
	public static String construct(ServerPlayer player, List<String> guIds) {
		CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
		if (guIds.size() < 2) {
			return "A killer move needs at least two Gu.";
		}
		if (guIds.size() > 4) {
			return "No pairing holds beyond four.";
		}
		List<GuDefinition> parts = new ArrayList<>();
		for (String id : guIds) {
			// Each listed Gu must be seated at construction time; duplicate ids in the list are
			// not rejected.
			if (!data.getEquippedGu().contains(id)) {
				return "That Gu is not seated. A killer move uses what you carry, not what you own.";
			}
			GuDefinition def = GuManager.get(id);
			if (def == null) return "One of those is not a Gu.";
			parts.add(def);
		}
		if (!compatible(parts)) {
			return "These do not pair. A killer move is meticulous, not merely several at once.";
		}
		int rank = effectiveRank(parts);
		String name = nameFor(parts);
		if (data.hasKillerMove(name)) {
			return "You already hold " + name + ".";
		}
		// Rank 4 costs 40 + 120 = 160 essence.
		double cost = 40 + rank * 30;
		if (data.getEssence() < cost) {
			return "Working out the pairing costs %.0f essence.".formatted(cost);
		}
		data.addEssence(-cost);
		data.addKillerMove(name, guIds, rank, parts.get(0).path());
		player.sendSystemMessage(Component.literal(name).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
		player.sendSystemMessage(Component.literal(
				"  %d Gu, meticulously paired. It strikes as a rank %d would.".formatted(parts.size(), rank))
				.withStyle(ChatFormatting.GRAY));
		player.sendSystemMessage(Component.literal(
				"  Unseat any of them and the move comes apart.")
				.withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
		SfTriggers.fire(player, "killer_move", data.getKillerMoves().size());
		CultivationSync.sync(player);
		return null;
	}

	public static String unleash(ServerPlayer player, String moveName) {
		CultivatorData data = player.getData(ModAttachments.CULTIVATOR);
		Move move = data.getKillerMove(moveName);
		if (move == null) return "You hold no such move.";
		// If any member is no longer seated, the move is refused before any essence is spent.
		for (String id : move.gu()) {
			if (!data.getEquippedGu().contains(id)) {
				return move.name() + " has come apart. Its Gu are not all seated.";
			}
		}
		double cost = 25 + move.effectiveRank() * 18;
		if (data.getEssence() < cost) return "%s wants %.0f essence.".formatted(move.name(), cost);
		data.addEssence(-cost);

		ServerLevel level = player.serverLevel();
		// The use is recorded before mastery is read, so the very first use already counts.
		data.recordKillerMove(move.name());
		// unmastered it is weak; practice is what makes it perfect
		double perfected = 1.0 + Math.min(1.5, data.killerMoveUses(move.name()) / 400.0);
		// At rank 5 with no mastery the base damage is 2.15^5, about 45.9, before the technique
		// multiplier.
		double power = Math.pow(2.15, move.effectiveRank()) * perfected * RealmScaling.techniqueMultiplier(data);
		double reach = 5 + move.effectiveRank() * 0.9;
		Vec3 look = player.getLookAngle();
		Vec3 centre = player.position().add(look.scale(reach * 0.6));
		int struck = 0;
		// The search box is centred on the player and includes targets behind them; the look
		// direction only moves the visuals.
		for (LivingEntity target : level.getEntitiesOfClass(LivingEntity.class,
				new AABB(player.blockPosition()).inflate(reach),
				e -> e != player && e.isAlive())) {
			target.hurt(level.damageSources().indirectMagic(player, player), (float) power);
			struck++;
		}
		Vector3f colour = PathPalette.of(move.path());
		for (double r = 1.5; r <= reach; r += 1.5) TechniqueVfx.ring(level, centre, r, colour, 1.8f);
		TechniqueVfx.seal(level, centre.add(0, 1, 0), look, 1.4, colour, 2.2f);
		level.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM,
				SoundSource.PLAYERS, 1.8f, 0.8f);
		player.displayClientMessage(Component.literal(
				move.name() + "  —  " + struck + " struck")
				.withStyle(ChatFormatting.GOLD), true);
		CultivationSync.sync(player);
		return null;
	}
}
