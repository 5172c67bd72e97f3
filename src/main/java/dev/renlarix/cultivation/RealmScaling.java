package dev.renlarix.cultivation;

import dev.renlarix.data.CultivatorData;

/**
 * Realm-based scaling of technique and melee output.
 *
 * Growth is geometric: each realm is worth a roughly constant factor, and within a realm
 * every level adds a share of the way to the next — so the bar always has somewhere to go.
 */
public final class RealmScaling {
	private RealmScaling() {}

	/**
	 * Multiplier applied to technique output at each realm. Index = realm id.
	 * Roughly 3x per realm; level 10 closes 45% of the gap to the next realm's base.
	 */
	private static final double[] TECHNIQUE = {
		1, 1, 3, 9, 30, 110,
		420, 1600, 4_200, 9_000,
		28_000, 95_000, 340_000, 1_300_000,
		5_000_000
	};

	/** Base multiplier for the realm, plus up to 45% of the gap to the next at level 10. */
	public static double techniqueMultiplier(CultivatorData data) {
		int realm = Math.max(0, Math.min(TECHNIQUE.length - 1, data.getRealm()));
		double base = TECHNIQUE[realm];
		// Past the last realm the next base is assumed to be three times this one.
		double nextBase = realm + 1 < TECHNIQUE.length ? TECHNIQUE[realm + 1] : base * 3;
		// Realm 3 level 10: 9 + (30 - 9) * 0.45 = 18.45. Levels past 10 add nothing more.
		double frac = Math.min(1.0, data.getRealmLevel() / 10.0) * 0.45;
		return base + (nextBase - base) * frac;
	}

	/** Melee scales by the square root of that. */
	public static double meleeMultiplier(CultivatorData data) {
		// That realm 3 level 10 value gives about 4.3x melee.
		return Math.sqrt(techniqueMultiplier(data));
	}

	/** Human-readable line for the technique multiplier, so the number means something. */
	public static String describe(CultivatorData data) {
		double m = techniqueMultiplier(data);
		if (m >= 3_000_000) return "There is nothing above you that anyone recorded.";
		if (m >= 800_000) return "You walk a road eight others did not finish.";
		if (m >= 200_000) return "The firmament is somewhere you go, not something above you.";
		if (m >= 60_000) return "You can cut a world in half.";
		if (m >= 20_000) return "Your arts do what they claim to do.";
		if (m >= 5_000) return "Terrain is the only thing that still resists you.";
		if (m >= 400) return "Nothing that walks is a real threat.";
		if (m >= 100) return "You kill anything ordinary without effort.";
		if (m >= 25) return "A monster is an inconvenience.";
		if (m >= 8) return "You can hunt what hunts others.";
		return "You can fight.";
	}
}
