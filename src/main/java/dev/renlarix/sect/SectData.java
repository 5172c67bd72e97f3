/*
 * Keeps every sect in a map keyed by sect id, stored as saved data on the overworld and rebuilt by
 * load from a "Sects" list. Lookups scan the map in insertion order, so when several sects match a
 * player, a name ignoring case or a position, the first one added wins. found and disband route
 * through dirty(), which refreshes the terrace index before marking the data for saving.
 */
package dev.renlarix.sect;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Every sect, saved with the world.
 */
public class SectData extends SavedData {
    private static final String NAME = "sundered_firmament_sects";

    private final Map<UUID, Sect> sects = new LinkedHashMap<>();

    public static SectData get(MinecraftServer server) {
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        // Without an overworld a fresh empty instance is returned that storage does not hold, so
        // changes made to it are not saved.
        if (overworld == null) {
            return new SectData();
        }
        // The first call reads the stored data or starts empty; later calls return that same
        // cached instance.
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(SectData::new, SectData::load), NAME);
    }

    public Collection<Sect> all() {
        return sects.values();
    }

    public Sect byId(UUID id) {
        return sects.get(id);
    }

    public Sect of(UUID player) {
        for (Sect s : sects.values()) {
            if (s.isMember(player)) {
                return s;
            }
        }
        return null;
    }

    public Sect byName(String name) {
        for (Sect s : sects.values()) {
            if (s.name().equalsIgnoreCase(name)) {
                return s;
            }
        }
        return null;
    }

    /** The sect (if any) whose grounds a position lies within. */
    public Sect territoryAt(net.minecraft.world.level.Level level, BlockPos pos) {
        String dim = level.dimension().location().toString();
        for (Sect s : sects.values()) {
            // Sects in other dimensions are skipped by comparing dimension id strings.
            if (!s.dimension().equals(dim)) {
                continue;
            }
            int r = s.radius();
            // The radius is widened to long before squaring so large values cannot overflow int;
            // the test is inclusive, so with radius 40 a position exactly 40 blocks from the hall
            // (1600 squared) counts as inside.
            if (s.hall().distSqr(pos) <= (long) r * r) {
                return s;
            }
        }
        return null;
    }

    public Sect found(String name, UUID founder, String founderName, BlockPos hall, Level level) {
        // The id is random, so a second sect with an equal name is still stored, and byName finds
        // only the earlier one.
        Sect sect = new Sect(UUID.randomUUID(), name, founder, hall, level.dimension().location().toString());
        sect.addMember(founder, founderName, Sect.Rank.FOUNDER);
        sects.put(sect.id(), sect);
        dirty();
        return sect;
    }

    public void disband(Sect sect) {
        sects.remove(sect.id());
        dirty();
    }

    public void dirty() {
        SectTerraceIndex.refresh(this);
        setDirty();
    }

    public static SectData load(CompoundTag tag, HolderLookup.Provider lookup) {
        SectData data = new SectData();
        ListTag list = tag.getList("Sects", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            Sect s = Sect.load(list.getCompound(i));
            data.sects.put(s.id(), s);
        }
        // load fills the map directly rather than through dirty(), which would also flag freshly
        // loaded data as changed, so the index is refreshed here.
        dev.renlarix.sect.SectTerraceIndex.refresh(data);
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        sects.values().forEach(s -> list.add(s.save()));
        tag.put("Sects", list);
        return tag;
    }
}
