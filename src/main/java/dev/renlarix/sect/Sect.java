/*
 * Holds one sect's state in memory and converts it to and from an NBT CompoundTag. Rank, display
 * name and merit are kept in three maps keyed by player UUID. addMember and removeMember update
 * the rank and name maps together, and merit is edited on its own. Renown drives both the grounds
 * radius and the disciple cap, and every addition to treasury or renown is clamped at zero. save
 * writes each member as one list entry carrying rank, name and merit, and load rebuilds all three
 * maps from those entries.
 */
package dev.renlarix.sect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** One sect: its members, treasury, renown, buildings and wars. */
public class Sect {
    /** Ordered ranks with their authority and the realm at which they are earned (-1: never by realm). */
    public enum Rank {
        /**
         * A promoteAt of 0 means every realm earns OUTER, so earnedBy never falls below it.
         */
        OUTER("Outer Disciple", 0, 0),
        INNER("Inner Disciple", 1, 3),
        CORE("Core Disciple", 2, 6),
        ELDER("Elder", 3, -1),
        FOUNDER("Founder", 4, -1);

        public final String display;
        public final int authority;
        public final int promoteAt;

        Rank(String display, int authority, int promoteAt) {
            this.display = display;
            this.authority = authority;
            this.promoteAt = promoteAt;
        }

        /** The highest rank someone of this realm can hold. */
        public static Rank earnedBy(int realm) {
            // Starts from OUTER and keeps the highest-authority rank whose threshold the realm
            // meets; ranks with promoteAt -1 are skipped. For realm 4: OUTER (0) passes, INNER (3)
            // passes with authority 1, CORE (6) fails, ELDER and FOUNDER are skipped, so the
            // result is INNER.
            Rank best = OUTER;
            for (Rank r : values()) {
                if (r.promoteAt >= 0 && realm >= r.promoteAt && r.authority > best.authority) best = r;
            }
            return best;
        }

        /**
         * Authority 3 or more, so this holds for ELDER and FOUNDER only; canSpend uses the same
         * threshold.
         */
        public boolean canRecruit() { return authority >= ELDER.authority; }

        public boolean canSpend() { return authority >= ELDER.authority; }

        public boolean canDisband() { return authority >= FOUNDER.authority; }
    }

    private final UUID id;
    private String name;
    private UUID founder;
    private BlockPos hall;
    private String dimension;
    /**
     * LinkedHashMap keeps join order for save, and putting an existing key again, as a promotion
     * does, keeps that member's place.
     */
    private final Map<UUID, Rank> members = new LinkedHashMap<>();
    private final Map<UUID, String> memberNames = new LinkedHashMap<>();
    /** Individual merit per member. */
    private final Map<UUID, Integer> merit = new LinkedHashMap<>();
    private int treasury;
    private int renown;
    private int disciples;
    /** Constructed buildings, by {@link SectBuilding} name. */
    private final Map<String, BlockPos> buildings = new LinkedHashMap<>();
    /** Wars this sect is fighting, keyed by the other sect's id, with the running score. */
    private final Map<UUID, Integer> wars = new LinkedHashMap<>();

    public Sect(UUID id, String name, UUID founder, BlockPos hall, String dimension) {
        this.id = id;
        this.name = name;
        this.founder = founder;
        this.hall = hall;
        this.dimension = dimension;
    }

    public UUID id() { return id; }

    public String name() { return name; }

    public void setName(String name) { this.name = name; }

    public UUID founder() { return founder; }

    public BlockPos hall() { return hall; }

    public void setHall(BlockPos pos) { this.hall = pos; }

    public String dimension() { return dimension; }

    /**
     * Returns the map itself, so callers that change it change the sect directly.
     */
    public Map<UUID, Rank> members() { return members; }

    public Map<UUID, String> memberNames() { return memberNames; }

    public int merit(UUID who) { return merit.getOrDefault(who, 0); }

    /**
     * merge stores amount for a member with no entry and adds it to the existing value otherwise;
     * the result is not clamped.
     */
    public void addMerit(UUID who, int amount) { merit.merge(who, amount, Integer::sum); }

    /** Spends merit if there is enough; returns false untouched otherwise. */
    public boolean spendMerit(UUID who, int cost) {
        // A missing entry counts as 0. Any cost at or below the balance succeeds, and put then
        // writes an entry for who even if none existed.
        int have = merit(who);
        if (have < cost) return false;
        merit.put(who, have - cost);
        return true;
    }

    public int treasury() { return treasury; }

    public int renown() { return renown; }

    public int disciples() { return disciples; }

    /**
     * Stays at zero rather than going negative.
     */
    public void removeDisciple() { if (disciples > 0) disciples--; }

    /** The radius of the sect's grounds, in blocks. Grows with renown. */
    public int radius() {
        // Renown 100 gives 32 + 25 = 57 blocks. Integer division means each 4 renown adds one
        // block, and the radius stops at 128 once renown reaches 384.
        return 32 + Math.min(96, renown / 4);
    }

    /** How many disciples this hall can support. */
    public int discipleCap() {
        // Renown 85, 3 members and a dormitory give 2 + 2 + 3 + 4 = 11. The key "DORMITORY"
        // matches SectBuilding.DORMITORY's constant name, which is how buildings are keyed.
        return 2 + renown / 40 + members.size() + (has("DORMITORY") ? 4 : 0);
    }

    public Map<String, BlockPos> buildings() { return buildings; }

    public boolean has(String building) { return buildings.containsKey(building); }

    public BlockPos buildingAt(String building) { return buildings.get(building); }

    public void addBuilding(String building, BlockPos pos) {
        // Stores an immutable copy, so a mutable position the caller reuses cannot later move the
        // building.
        buildings.put(building, pos.immutable());
    }

    /**
     * Which building, if any, sits within the given distance of pos, counted from that building's
     * edge: each building's own half-width is added to the range.
     */
    public String buildingNear(BlockPos pos, int range) {
        for (Map.Entry<String, BlockPos> e : buildings.entrySet()) {
            SectBuilding b = SectBuilding.byName(e.getKey());
            // With range 5 and a DORMITORY (footprint 9, half-width 9 / 2 = 4), reach is 9 and a
            // match needs a squared distance of at most 81. A key with no matching SectBuilding
            // adds nothing.
            long reach = range + (b == null ? 0 : b.footprint / 2);
            // Compares squared distances; the reach is a long so squaring a large one cannot
            // overflow int. Returns the first match in insertion order when several are in range.
            if (e.getValue().distSqr(pos) <= reach * reach) return e.getKey();
        }
        return null;
    }

    public Map<UUID, Integer> wars() { return wars; }

    public boolean atWarWith(UUID other) { return wars.containsKey(other); }

    /**
     * putIfAbsent means declaring again keeps the running score instead of resetting it to 0.
     */
    public void declareWar(UUID other) { wars.putIfAbsent(other, 0); }

    public void endWar(UUID other) { wars.remove(other); }

    public void addWarScore(UUID other, int amount) {
        // computeIfPresent does nothing for a sect not at war, so scores cannot create a war
        // entry.
        wars.computeIfPresent(other, (k, v) -> v + amount);
    }

    /**
     * Putting an existing player overwrites both rank and name, which is also how a rank is
     * changed.
     */
    public void addMember(UUID player, String name, Rank rank) {
        members.put(player, rank);
        memberNames.put(player, name);
    }

    public void removeMember(UUID player) {
        members.remove(player);
        memberNames.remove(player);
    }

    public Rank rankOf(UUID player) { return members.get(player); }

    public boolean isMember(UUID player) { return members.containsKey(player); }

    /**
     * Treasury 5 plus -8 becomes 0, not -3.
     */
    public void addTreasury(int amount) { treasury = Math.max(0, treasury + amount); }

    public void addRenown(int amount) { renown = Math.max(0, renown + amount); }

    public void setDisciples(int n) { disciples = Math.max(0, n); }

    /**
     * Positions are packed into longs with asLong. A member with no stored name is written as "?".
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        tag.putString("Name", name);
        tag.putUUID("Founder", founder);
        tag.putLong("Hall", hall.asLong());
        tag.putString("Dimension", dimension);
        tag.putInt("Treasury", treasury);
        tag.putInt("Renown", renown);
        tag.putInt("Disciples", disciples);
        ListTag list = new ListTag();
        members.forEach((uuid, rank) -> {
            CompoundTag m = new CompoundTag();
            m.putUUID("Player", uuid);
            m.putString("Rank", rank.name());
            m.putString("Name", memberNames.getOrDefault(uuid, "?"));
            m.putInt("Merit", merit.getOrDefault(uuid, 0));
            list.add(m);
        });
        tag.put("Members", list);
        CompoundTag built = new CompoundTag();
        buildings.forEach((name, pos) -> built.putLong(name, pos.asLong()));
        tag.put("Buildings", built);
        CompoundTag warTag = new CompoundTag();
        // Compound keys are strings, so each enemy UUID is written as its text form and parsed
        // back in load.
        wars.forEach((id, score) -> warTag.putInt(id.toString(), score));
        tag.put("Wars", warTag);
        return tag;
    }

    /**
     * Fields are set directly rather than through the add methods, so the clamping in addTreasury
     * and addRenown does not apply to loaded values.
     */
    public static Sect load(CompoundTag tag) {
        Sect sect = new Sect(tag.getUUID("Id"), tag.getString("Name"), tag.getUUID("Founder"),
            BlockPos.of(tag.getLong("Hall")), tag.getString("Dimension"));
        sect.treasury = tag.getInt("Treasury");
        sect.renown = tag.getInt("Renown");
        sect.disciples = tag.getInt("Disciples");
        // 10 is the NBT compound tag type, so only compound entries are read from the list.
        ListTag list = tag.getList("Members", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag m = list.getCompound(i);
            // Rank.valueOf throws IllegalArgumentException for a rank name that is not an enum
            // constant.
            sect.addMember(m.getUUID("Player"), m.getString("Name"), Rank.valueOf(m.getString("Rank")));
            // Entries without Merit leave no merit record, and merit() then reports 0.
            if (m.contains("Merit")) sect.merit.put(m.getUUID("Player"), m.getInt("Merit"));
        }
        CompoundTag built = tag.getCompound("Buildings");
        for (String key : built.getAllKeys()) {
            sect.buildings.put(key, BlockPos.of(built.getLong(key)));
        }
        CompoundTag warTag = tag.getCompound("Wars");
        for (String key : warTag.getAllKeys()) {
            sect.wars.put(UUID.fromString(key), warTag.getInt(key));
        }
        return sect;
    }
}
