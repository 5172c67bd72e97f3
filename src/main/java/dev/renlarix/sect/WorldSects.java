package dev.renlarix.sect;

import dev.renlarix.entity.CultivatorMind;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Every sect in the world: the Ancients, the ones rolled per grid cell, and the ones
 * founded in play.
 *
 * Sects are advanced against the game clock on each tick for the given player; growth,
 * compound raising and contact with the player all happen there.
 */
public class WorldSects extends SavedData {

    /**
     * Key under which the data is stored in the overworld's data storage; renaming it orphans
     * every saved sect.
     */
    private static final String NAME = "sundered_world_sects";

    private final List<WorldSect> sects = new ArrayList<>();
    private boolean ancientsSeeded = false;
    /** Side length, in blocks, of the cells that each may hold one sect. */
    private static final int GRID = 3000;

    // ---- Persistence ----------------------------------------------------------------

    /** One instance per world, hung off the overworld because sects have no dimension. */
    public static WorldSects get(ServerLevel level) {
        // Always the overworld's storage, whatever level is passed, so every dimension shares one
        // list.
        WorldSects data = level.getServer().overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(WorldSects::new, (tag, lookup) -> load(tag)), NAME);
        // The flag is saved, so seeding runs once per world and not again after a reload.
        if (!data.ancientsSeeded) {
            // Seeded at first access, with the level of whoever asks first.
            AncientSect.seed(level, data);
            data.ancientsSeeded = true;
            data.setDirty();
        }
        return data;
    }

    private static WorldSects load(CompoundTag tag) {
        WorldSects data = new WorldSects();
        data.ancientsSeeded = tag.getBoolean("ancients_seeded");
        // Type 10 is the compound tag; entries of any other type are not read.
        ListTag list = tag.getList("sects", 10);
        for (int i = 0; i < list.size(); i++) {
            data.sects.add(WorldSect.load(list.getCompound(i)));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        for (WorldSect s : sects) list.add(s.save());
        tag.put("sects", list);
        tag.putBoolean("ancients_seeded", ancientsSeeded);
        return tag;
    }

    public List<WorldSect> all() { return sects; }

    // ---- Founding ---------------------------------------------------------------------

    /**
     * Somebody finished founding a world sect at the given position. It starts with one
     * unbuilt hall and disciples scaled by the founder's realm.
     */
    public WorldSect foundFrom(ServerLevel level, Mob founder, CultivatorMind mind, BlockPos at) {
        // Seeded from the world and the founder, so the same founder in the same world always
        // draws the same name and style.
        RandomSource r = RandomSource.create(level.getSeed() ^ founder.getUUID().getLeastSignificantBits());
        WorldSect s = new WorldSect();
        // The id takes the first eight characters of the UUID, the first hex group; two founders
        // sharing that group would get the same id.
        s.id = "founded_" + founder.getUUID().toString().substring(0, 8);
        s.x = at.getX();
        s.z = at.getZ();

        // The founder's stored alignment; anything unrecognised counts as orthodox.
        String alignmentName = founder.getPersistentData().getString("SfAlignment");
        s.alignment = alignmentName.equals("DEMONIC") ? WorldSect.Alignment.DEMONIC
                : alignmentName.equals("UNORTHODOX") ? WorldSect.Alignment.UNORTHODOX
                : WorldSect.Alignment.ORTHODOX;
        s.name = nameFor(s.alignment, r);
        s.style = SectStyle.forAlignment(s.alignment, r);
        s.foundedAt = level.getGameTime();
        s.lastAdvanced = level.getGameTime();
        s.halls = 1;
        s.builtHalls = 0;
        // A realm-0 founder starts with 2 disciples; realm 3 gives 5.
        s.disciples = 2 + mind.realm;
        // Power is derived: one hall and 5 disciples give 8 + 10 = 18.
        s.power = s.halls * 8 + s.disciples * 2;
        sects.add(s);
        setDirty();
        return s;
    }

    /**
     * Make sure each of the nine grid cells around the given position has been rolled
     * for a sect. Cells already holding one are skipped.
     */
    public void ensureAround(ServerLevel level, int px, int pz) {
        // floorDiv keeps negative coordinates in the right cell: x = -1 falls in cell -1, not 0.
        int cx = Math.floorDiv(px, GRID), cz = Math.floorDiv(pz, GRID);
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) ensureCell(level, cx + dx, cz + dz);
    }

    private void ensureCell(ServerLevel level, int cx, int cz) {
        // The id encodes the cell, which is how an already-rolled cell is recognised on the next
        // pass.
        String id = "sect_" + cx + "_" + cz;
        // Linear scan over every sect for each of nine cells per call.
        for (WorldSect s : sects) if (s.id.equals(id)) return;
        // Derived from the cell rather than drawn: the same cell always rolls the same sect.
        RandomSource r = RandomSource.create(level.getSeed() ^ ((long) cx << 32) ^ (cz * 2654435769L));
        // Roughly four cells in ten stay empty.
        if (r.nextFloat() > 0.62f) return;

        WorldSect s = new WorldSect();
        s.id = id;
        // Placed at least 200 blocks inside the cell on each side: offsets run 200 to 2799 of
        // 3000.
        s.x = cx * GRID + r.nextInt(GRID - 400) + 200;
        s.z = cz * GRID + r.nextInt(GRID - 400) + 200;
        float roll = r.nextFloat();
        // Half orthodox, 35% unorthodox, 15% demonic.
        s.alignment = roll < 0.5f ? WorldSect.Alignment.ORTHODOX
                : roll < 0.85f ? WorldSect.Alignment.UNORTHODOX : WorldSect.Alignment.DEMONIC;
        s.name = nameFor(s.alignment, r);
        s.style = SectStyle.forAlignment(s.alignment, r);
        s.foundedAt = level.getGameTime();
        s.lastAdvanced = level.getGameTime();
        // Small to begin with: one to three halls.
        s.halls = 1 + r.nextInt(3);
        // Three to sixteen disciples.
        s.disciples = 3 + r.nextInt(14);
        s.power = s.halls * 8 + s.disciples * 2;
        sects.add(s);
        setDirty();
    }

    private static final String[] ORTHODOX_A = {"Cloud", "Jade", "Azure", "Still", "Morning", "White Deer", "Nine Peak", "Green Bough"};
    private static final String[] UNORTHODOX_A = {"Blood", "Iron Vein", "Hollow", "Black Rain", "Severed", "Bone", "Crimson"};
    private static final String[] SUFFIX = {"Sect", "Hall", "Pavilion", "Gate", "Sanctum", "Court"};

    private static String nameFor(WorldSect.Alignment a, RandomSource r) {
        // Demonic sects draw from the unorthodox pool; only orthodox has its own prefixes.
        String[] pool = a == WorldSect.Alignment.ORTHODOX ? ORTHODOX_A : UNORTHODOX_A;
        return pool[r.nextInt(pool.length)] + " " + SUFFIX[r.nextInt(SUFFIX.length)];
    }

    // ---- Time -------------------------------------------------------------------------

    /**
     * Advance every sect to the present game time and handle what the given player
     * notices: new halls, compounds coming into range, and sects learning of the player.
     */
    public void tick(ServerLevel level, ServerPlayer player) {
        long now = level.getGameTime();
        // Uses the level's shared random, so these rolls are not reproducible the way cell rolls
        // are.
        RandomSource r = level.random;
        int px = player.getBlockX(), pz = player.getBlockZ();

        for (WorldSect s : sects) {
            // Returns the number of halls gained since the last advance; sects far from the player
            // still advance.
            int built = s.advanceTo(now, r);
            int dist = s.distanceTo(px, pz);
            // Only halls gained within 2500 blocks are reported, but the growth happens either
            // way.
            if (built > 0 && dist < 2500) {
                player.sendSystemMessage(Component.literal(String.format(
                        "Word reaches you: the %s has raised %s. %d halls now.",
                        s.name, built == 1 ? "another hall" : built + " more halls", s.halls))
                        .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
                setDirty();
            }
            // Halls not yet in the world are raised once the player comes close.
            if (dist < SectCompound.BUILD_RANGE && s.builtHalls < s.halls) { SectCompound.raise(level, s); s.builtHalls = s.halls; setDirty(); }

            // A demonic sect that has not yet noticed the player goes to war as soon as
            // the player comes within range.
            if (s.alignment == WorldSect.Alignment.DEMONIC
                    && s.stance == WorldSect.Stance.UNAWARE && dist < 1400) {
                s.stance = WorldSect.Stance.AT_WAR;
                s.foundYourBase = true;
                player.sendSystemMessage(Component.literal("The " + s.name
                        + " is near, and it does not ask who you are.")
                        .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
                setDirty();
            }
            // Rumour, not eyes: a well-built neighbour learns of you after a while even if
            // you never see them.
            if (!s.foundYourBase && dist < 900 && s.halls >= 3 && r.nextFloat() < 0.02f) {
                s.foundYourBase = true;
                // Demonic sects already set to war above also have foundYourBase set, so they
                // never pass this check.
                s.stance = s.alignment.hostileOnSight() ? WorldSect.Stance.RIVAL : WorldSect.Stance.KNOWS_OF_YOU;
                announceContact(player, s);
                setDirty();
            }
        }
    }

    private void announceContact(ServerPlayer player, WorldSect s) {
        boolean hostile = s.alignment.hostileOnSight();
        // Both branches give "The "; only the colour differs by hostility.
        player.sendSystemMessage(Component.literal((hostile ? "The " : "The ") + s.name
                + " has found where you live.")
                .withStyle(hostile ? ChatFormatting.DARK_RED : ChatFormatting.GOLD, ChatFormatting.BOLD));
        player.sendSystemMessage(Component.literal("  " + s.alignment.blurb)
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        player.sendSystemMessage(Component.literal(hostile
                ? "  They will come. /cultivation sects will tell you how large they are."
                : "  They have sent word rather than warriors. /cultivation sects to answer.")
                .withStyle(ChatFormatting.GRAY));
    }

    public WorldSect byId(String id) {
        for (WorldSect s : sects) if (s.id.equals(id)) return s;
        return null;
    }

    /**
     * Public hook so callers that change a sect from outside can have it saved.
     */
    public void markDirty() { setDirty(); }
}
