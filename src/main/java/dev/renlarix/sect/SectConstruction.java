package dev.renlarix.sect;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;

/**
 * Sect construction: an Elder chooses a building, then places it in their own grounds. Spirit
 * Stones are asked for, and taken. The result is real blocks, real status, and (for the Guard
 * Post) living disciples who stand watch at the spot.
 */
public final class SectConstruction {
    private SectConstruction() {
    }

    /**
     * One pending building per player, held only in memory, so a choice is lost on restart and a
     * second choice replaces the first.
     */
    private static final Map<UUID, SectBuilding> PENDING = new HashMap<>();

    public static void choose(ServerPlayer p, SectBuilding b) {
        PENDING.put(p.getUUID(), b);
        p.displayClientMessage(Component.literal("Click the ground where the " + b.display + " should stand.")
                .withStyle(ChatFormatting.GOLD), true);
    }

    public static SectBuilding pending(ServerPlayer p) {
        return PENDING.get(p.getUUID());
    }

    public static void cancel(ServerPlayer p) {
        PENDING.remove(p.getUUID());
    }

    /** Returns an error, or null on success or when nothing is pending. */
    public static String place(ServerPlayer p, BlockPos at) {
        // Nothing pending means the click is not a placement, so no error is returned and the
        // caller may treat the click as ordinary.
        SectBuilding b = PENDING.get(p.getUUID());
        if (b == null) {
            return null;
        }
        SectData data = SectData.get(p.server);
        Sect sect = data.of(p.getUUID());
        if (sect == null) {
            // Without a sect the choice can never succeed, so it is dropped; the other failures
            // below keep it pending so the player can click again.
            PENDING.remove(p.getUUID());
            return "You belong to no sect.";
        }
        Sect.Rank rank = sect.rankOf(p.getUUID());
        if (rank == null || !rank.canSpend()) {
            return "Only an Elder may build for the sect.";
        }
        Sect territory = data.territoryAt(p.level(), at);
        if (territory == null || !territory.id().equals(sect.id())) {
            return "That is outside the sect's grounds.";
        }
        // The spacing is the new building's half-width and each existing building's, both widened
        // by the grandeur (an earlier building is taken at today's tier), plus three for the roof's
        // overhang, measured from this spot to that building.
        int extra = dev.renlarix.sect.SectGrandeur.extraHalf(dev.renlarix.sect.SectGrandeur.tierOf(sect));
        if (sect.buildingNear(at, b.footprint / 2 + 2 * extra + 3) != null) {
            return "Something already stands too close.";
        }
        // The footprint is passed as the half-size here, so flat samples at plus and minus
        // footprint/2, which is narrower than the area raise clears.
        if (!flat(p.serverLevel(), at, b.footprint)) {
            return "The ground there is too uneven to build on.";
        }
        // every building costs spirit stones, paid by the member
        if (!takeStones(p, b.cost)) {
            return b.cost + " Spirit Stones are needed for a " + b.display + ".";
        }

        // Blocks go down before the building is recorded, and the trigger then sees the count that
        // already includes the new one.
        raise(p.serverLevel(), at, b, sect);
        sect.addBuilding(b.name(), at);
        dev.renlarix.advancement.SfTriggers.fire(p, "sect_building",
                sect.buildings().size());
        sect.addRenown(6);
        data.dirty();
        // The choice is cleared only once the building stands.
        PENDING.remove(p.getUUID());

        // Guards are posted after dirty, so the disciple count they add is saved only by a later
        // dirty call.
        if (b == SectBuilding.GUARD_POST) {
            postGuards(p.serverLevel(), sect, at);
        }
        p.serverLevel().playSound(null, at, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.2f, 0.9f);
        p.sendSystemMessage(Component.literal("The " + b.display + " is raised. " + b.effect)
                .withStyle(ChatFormatting.GOLD));
        return null;
    }

    /**
     * The palette of the world sect that shares this sect's name, or null if there is none.
     */
    private static SectStyle styleFor(net.minecraft.server.level.ServerLevel level, Sect sect) {
        if (sect == null) {
            return null;
        }
        WorldSects ws = WorldSects.get(level);
        if (ws == null) {
            return null;
        }
        // The match is exact and case-sensitive, and the first world sect with that name wins.
        for (WorldSect w : ws.all()) {
            if (w.name != null && w.name.equals(sect.name())) {
                return w.style;
            }
        }
        return null;
    }

    private static void raise(net.minecraft.server.level.ServerLevel level, BlockPos centre,
            SectBuilding b, Sect sect) {
        SectStyle st = styleFor(level, sect);
        int grandeur = dev.renlarix.sect.SectGrandeur.tierOf(sect);
        // Grandeur widens and heightens the hall: a footprint of 7 at tier 2 gives half 3 + 2 = 5,
        // an 11 by 11 hall.
        int half = b.footprint / 2 + dev.renlarix.sect.SectGrandeur.extraHalf(grandeur);
        int height = b.height + dev.renlarix.sect.SectGrandeur.extraHeight(grandeur);

        // a stepped plinth beneath the hall, from the first tier up
        dev.renlarix.sect.SectGrandeur.plinth(level, centre, half, grandeur,
                st != null ? st.plinth() : net.minecraft.world.level.block.Blocks.POLISHED_ANDESITE.defaultBlockState(),
                st != null ? st.trim() : b.trim());

        // floor
        for (int x = -half; x <= half; x++) {
            for (int z = -half; z <= half; z++) {
                BlockPos p = centre.offset(x, -1, z);
                level.setBlockAndUpdate(p, st != null ? st.floor() : b.floor());
                // Air is cleared from the floor level upward for the full height, so terrain and
                // earlier blocks inside the footprint are wiped.
                for (int y = 0; y < height; y++) {
                    level.setBlockAndUpdate(centre.offset(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
        if (b.enclosed()) {
            // walls, with a doorway the front-facing way (+z)
            for (int y = 0; y < height - 1; y++) {
                for (int x = -half; x <= half; x++) {
                    for (int z = -half; z <= half; z++) {
                        boolean wall = Math.abs(x) == half || Math.abs(z) == half;
                        if (!wall) {
                            continue;
                        }
                        boolean corner = Math.abs(x) == half && Math.abs(z) == half;
                        // the doorway is three wide and two high
                        if (corner || z != half || Math.abs(x) > 1 || y >= 2) {
                            // At y = 2, non-corner wall blocks with an even |x| or |z| become
                            // glass, which gives a row of windows.
                            if (!corner && y == 2 && (Math.abs(x) % 2 == 0 || Math.abs(z) % 2 == 0)) {
                                level.setBlockAndUpdate(centre.offset(x, y, z), Blocks.GLASS_PANE.defaultBlockState());
                            } else {
                                level.setBlockAndUpdate(centre.offset(x, y, z),
                                        corner ? (st != null ? st.trim() : b.trim())
                                               : (st != null ? st.wall() : b.wall()));
                            }
                        }
                    }
                }
            }
            // roof: flat for a lean sect, rising in tiers for a grand one
            if (grandeur >= 1) {
                dev.renlarix.sect.SectGrandeur.tieredRoof(level, centre, half, height - 1,
                        grandeur, st != null ? st.roof() : b.roof(),
                        st != null ? st.trim() : b.trim());
            } else {
                // The flat roof overhangs the walls by one block on every side.
                for (int x = -half - 1; x <= half + 1; x++) {
                    for (int z = -half - 1; z <= half + 1; z++) {
                        level.setBlockAndUpdate(centre.offset(x, height - 1, z), st != null ? st.roof() : b.roof());
                    }
                }
            }
            // colonnade, from the second tier up
            dev.renlarix.sect.SectGrandeur.pillars(level, centre, half, height, grandeur,
                    st != null ? st.plinth() : net.minecraft.world.level.block.Blocks.POLISHED_BLACKSTONE.defaultBlockState(),
                    st != null ? st.trim() : b.trim());
            // log posts and soul lanterns, from the fourth tier up
            dev.renlarix.sect.SectGrandeur.ornament(level, centre, half, grandeur);
        } else {
            // the courtyard: a trim border on the ground, and four corner pillars
            for (int x = -half; x <= half; x++) {
                level.setBlockAndUpdate(centre.offset(x, 0, -half), st != null ? st.trim() : b.trim());
                level.setBlockAndUpdate(centre.offset(x, 0, half), st != null ? st.trim() : b.trim());
            }
            for (int z = -half; z <= half; z++) {
                level.setBlockAndUpdate(centre.offset(-half, 0, z), st != null ? st.trim() : b.trim());
                level.setBlockAndUpdate(centre.offset(half, 0, z), st != null ? st.trim() : b.trim());
            }
            for (int y = 0; y < 3; y++) {
                level.setBlockAndUpdate(centre.offset(-half, y, -half), st != null ? st.wall() : b.wall());
                level.setBlockAndUpdate(centre.offset(half, y, -half), st != null ? st.wall() : b.wall());
                level.setBlockAndUpdate(centre.offset(-half, y, half), st != null ? st.wall() : b.wall());
                level.setBlockAndUpdate(centre.offset(half, y, half), st != null ? st.wall() : b.wall());
            }
        }
        // a lantern just inside each corner
        for (int ox : new int[]{-half + 1, half - 1}) {
            for (int oz : new int[]{-half + 1, half - 1}) {
                level.setBlockAndUpdate(centre.offset(ox, 0, oz), Blocks.LANTERN.defaultBlockState());
            }
        }
    }

    /** Posts two disciples, bound to the sect, at the Guard Post. */
    private static void postGuards(net.minecraft.server.level.ServerLevel level, Sect sect, BlockPos at) {
        // Each guard that the entity type fails to create is skipped, so fewer than two may be
        // posted and counted.
        for (int i = 0; i < 2; i++) {
            dev.renlarix.entity.DiscipleEntity g =
                    dev.renlarix.core.ModEntities.DISCIPLE.get().create(level);
            if (g == null) {
                continue;
            }
            // The guards stand side by side, one block apart along x, on block centres.
            g.moveTo(at.getX() + 0.5 + i, at.getY(), at.getZ() + 0.5, 0, 0);
            g.bind(sect, 2);
            level.addFreshEntity(g);
            sect.setDisciples(sect.disciples() + 1);
        }
    }

    private static boolean flat(net.minecraft.server.level.ServerLevel level, BlockPos c, int half) {
        int ref = c.getY();
        // Samples a 3 by 3 grid at the centre, edges and corners of the area; a half below 2 makes
        // the step zero and the loop never ends.
        for (int x = -half / 2; x <= half / 2; x += half / 2) {
            for (int z = -half / 2; z <= half / 2; z += half / 2) {
                int y = level.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE, c.getX() + x, c.getZ() + z);
                // Each sampled surface must lie within three blocks of the clicked height.
                if (Math.abs(y - ref) > 3) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Takes Spirit Stones from the inventory. In creative nothing is taken. */
    private static boolean takeStones(ServerPlayer p, int amount) {
        if (p.isCreative()) {
            return true;
        }
        // The whole count is checked before any stack shrinks, so a shortfall leaves the inventory
        // untouched.
        int have = 0;
        // Only the main inventory list is read, so stones held in the armour or offhand slots are
        // not counted.
        for (net.minecraft.world.item.ItemStack s : p.getInventory().items) {
            if (s.is(dev.renlarix.core.ModItems.SPIRIT_STONE.get())) {
                have += s.getCount();
            }
        }
        if (have < amount) {
            return false;
        }
        int left = amount;
        for (net.minecraft.world.item.ItemStack s : p.getInventory().items) {
            if (left <= 0) {
                break;
            }
            if (!s.is(dev.renlarix.core.ModItems.SPIRIT_STONE.get())) {
                continue;
            }
            int take = Math.min(left, s.getCount());
            s.shrink(take);
            left -= take;
        }
        return true;
    }
}
