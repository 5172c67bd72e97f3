package dev.renlarix.sect;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/** The concrete effects a sect's buildings grant, read by the systems that need them. */
public final class SectEffects {
    private SectEffects() {
    }

    /** Is this player standing within their own sect's Cultivation Formation? */
    public static boolean insideFormation(ServerPlayer player) {
        SectData data = SectData.get(player.server);
        if (data == null) {
            return false;
        }
        Sect s = data.of(player.getUUID());
        if (s == null || !s.has(SectBuilding.CULTIVATION_FORMATION.name())) {
            return false;
        }
        BlockPos at = s.buildingAt(SectBuilding.CULTIVATION_FORMATION.name());
        // The formation's footprint is used as the radius from its recorded position.
        return at != null && player.blockPosition().closerThan(at, SectBuilding.CULTIVATION_FORMATION.footprint);
    }

    /** The terrace bonus at this spot of the world. */
    public static float terraceBonus(net.minecraft.world.level.Level level, BlockPos pos) {
        return SectTerraceIndex.bonusAt(level, pos);
    }

    /** Training time in ticks, halved by a Training Yard. */
    public static int trainingTicks(net.minecraft.world.level.Level level, UUID sectId) {
        if (sectId == null || level.getServer() == null) {
            return 24_000;
        }
        Sect s = SectData.get(level.getServer()).byId(sectId);
        // Training takes a full day of 24,000 ticks, or half that with a Training Yard.
        return s != null && s.has("TRAINING_YARD") ? 12_000 : 24_000;
    }

    /** The crafting XP multiplier: higher within grounds that have an Alchemy Pavilion. */
    public static double craftXpMultiplier(net.minecraft.world.level.Level level, BlockPos pos) {
        if (level.getServer() == null) {
            return 1.0;
        }
        SectData data = SectData.get(level.getServer());
        Sect s = data.territoryAt(level, pos);
        // The bonus follows whose grounds the spot lies in, not the crafter's own sect.
        return s != null && s.has("ALCHEMY_PAVILION") ? 1.5 : 1.0;
    }
}
