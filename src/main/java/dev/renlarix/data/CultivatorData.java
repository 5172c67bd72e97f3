/*
 * Holds every cultivation value of one player as mutable fields and derives live figures from them
 * on demand, such as the essence ceiling, regeneration per tick, Gu capacity and lifespan bands.
 * CODEC saves the fields as NBT through toTag and fromTag; STREAM_CODEC writes them as a
 * fixed-order byte stream. Derived methods look up realm and scripture definitions by the stored
 * realm and scriptureId each time they run. setRealm stamps whatever time noteTime last recorded,
 * so noteTime has to come first. tickRegen reads the meditation and environment values set
 * beforehand, and timed boosts only run down when tickBuffs is called.
 */
package dev.renlarix.data;

import com.mojang.serialization.Codec;

import dev.renlarix.cultivation.AstralGate;
import dev.renlarix.cultivation.Dantian;
import dev.renlarix.cultivation.DaoMarks;
import dev.renlarix.cultivation.KillerMove;
import dev.renlarix.cultivation.Madness;
import dev.renlarix.cultivation.QiPurity;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.ToIntFunction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

/**
 * The cultivation state of a player.
 *
 * A player who never opens the aperture keeps an empty, default CultivatorData. The values
 * here are plain data; their effects are computed where they are used.
 */
public class CultivatorData {

    /* ---------------- inert state ---------------- */

    /** Whether the aperture has been opened. Until true, nothing below matters. */
    private boolean apertureOpened = false;
    /** Rolled once, when the aperture opens. */
    private Aptitude aptitude = Aptitude.NONE;
    /** How well the body was forged. Scales the essence ceiling. */
    private FoundationQuality foundation = FoundationQuality.NONE;

    /** Realm index (0 means not yet a cultivator). */
    private int realm = 0;
    /** The level within the realm. */
    private int realmLevel = 0;

    /** Current essence. Spent by techniques, restored by passive gathering. */
    private double essence = 0.0;

    /** Failed breakthroughs in a row at the current bottleneck. */
    private int failedBreakthroughs = 0;

    /** The cultivation method in use ("" = none). */
    private String scriptureId = "";
    /** Qi deviation 0..1; slows regeneration. */
    private double deviation = 0.0;

    /** Technique ids bound to stars (astral slots). */
    private List<String> boundStars = new ArrayList<>();
    /** Known techniques and how often each was used. */
    private Map<String, Integer> techniqueUses = new HashMap<>();
    /** Equipped techniques, four slots. */
    private List<String> equipped = new ArrayList<>(List.of("", "", "", ""));
    /** The stance technique currently flowing. "" = none. */
    private String activeStance = "";
    /** Body refinement stage. */
    private int bodyStage = 0;
    /**
     * Progress toward the next body stage, 0..100. addBodyProgress resets it to 0 on a stage-up
     * and pins it at 100 once the last stage is reached.
     */
    private double bodyProgress = 0.0;
    /** Owned Gu and their fullness 0..100. */
    private Map<String, Double> ownedGu = new HashMap<>();
    /** Gu currently carried in the aperture. */
    private List<String> equippedGu = new ArrayList<>();
    /** Soul stage (dormant -> manifest); raises soul power. */
    private int soulStage = 0;
    /**
     * Progress toward the next soul stage, 0..100, stepped the same way as bodyProgress by
     * addSoulProgress.
     */
    private double soulProgress = 0.0;
    /** Held professions: name to XP. */
    private java.util.Map<String, Integer> professions = new java.util.HashMap<>();
    /**
     * Profession slot limit checked by canTakeProfession, so takeProfession refuses a third name
     * while two are held.
     */
    public static final int MAX_PROFESSIONS = 2;
    /** Awakened bloodline id ("" = none). */
    private String bloodlineId = "";
    /** Purity of the current bloodline, 0..100. */
    private double bloodlinePurity = 0.0;
    /** Standing with heaven — shaped by deeds. Inert when unused. */
    private double karma = 0.0;
    /** Pill toxicity, 0..100. Inert when unused. */
    private double pillToxicity = 0.0;
    /** Vessels carrying their owner's name — capped. Inert when unused. */
    private List<String> attunedArtifacts = new ArrayList<>();
    /** The active form ("" = none). */
    private String activeForm = "";
    /** The physique id ("" = none). */
    private String physiqueId = "";
    /** Lore ids found, in discovery order. */
    private Set<String> loreFound = new LinkedHashSet<>();
    /** When the last flash of understanding came. */
    private long lastEpiphany = 0L;
    /** Qi purity 0.15-1.0: high gathers slow and hits hard; low gathers fast and hits flat. */
    private double qiPurity = QiPurity.DEFAULT;
    /** Dao marks per path, 0..400. */
    private java.util.Map<String, Double> daoMarks = new java.util.HashMap<>();

    /** Artifact nourishment points per artifact. */
    private java.util.Map<String, Double> artifactFed = new java.util.HashMap<>();

    /** Per-Gu condensation progress. */
    private java.util.Map<String, Double> guCondensation = new java.util.HashMap<>();

    /** Astral Gates opened. */
    private int astralGatesOpened = 0;
    /** Game time of the last realm advance. */
    private long lastBreakthrough = -100000;
    /** Last observed game time — drives deferred effects. */
    private long lastKnownGameTime = 0;

    /** Demonic qi, 0..500. */
    private double demonicQi = 0.0;
    /** The demon body taken, if any ("" = not). */
    private String transformation = "";
    /** Fusions performed. */
    private int fusionsPerformed = 0;
    /** The vital essence art installed ("" = none). */
    private String vitalArt = "";
    /** Warded until this game time. */
    private long wardedUntil = 0L;

    /** The ascent layer reached. */
    private int reachedLayer = 0;
    /** Whether the greedy ascent was chosen. */
    private boolean ascentGreedy = false;

    /** Treasure art: charge 0..100. */
    private double treasureCharge = 0.0;
    /** Treasure art: conceal toggled on. */
    private boolean concealed = false;

    /** The last site you stood in — name only. */
    private String lastSiteName = "";

    /** Injured arts: id → healed-at game time. */
    private java.util.Map<String, Long> injuredArts = new java.util.HashMap<>();

    /** Killer Moves by name. */
    private final java.util.Map<String, KillerMove.Move> killerMoves = new LinkedHashMap<>();
    /** Cicada Gu: the borrowed body's health (-1 = no cicada clinging). */
    private float cicadaHealth = -1f;
    /** Cicada Gu: borrowed essence held in the husk. */
    private double cicadaEssence = 0.0;

    /** How much of the span you still hold, in years. 80 by default. */
    private double lifeEssence = 80.0;
    /** Years lived. */
    private double lifespanSpent = 16.0;

    /** Dao intent per path; the dominant path follows from what you actually do. */
    private java.util.Map<String, Double> intent = new java.util.HashMap<>();

    /* ---- live state (set externally, not saved to NBT) ---- */
    /** Active support buff: regen multiplier + ticks remaining (0 = none). */
    private double supportRegenMult = 1.0;
    /**
     * Ticks the regen buff has left. While this is above 0, getRegenPerTick multiplies by
     * supportRegenMult, and tickBuffs lowers it by one per call.
     */
    private int    supportTicks = 0;
    /** Active breakthrough-chance boost: bonus + ticks remaining. */
    private double breakthroughBoost = 0.0;
    /**
     * Ticks the breakthrough boost has left. At 0, getBreakthroughBoost reports 0 even though
     * breakthroughBoost still holds its last value.
     */
    private int    breakthroughBoostTicks = 0;

    /** Game time up to which passive regen has already been folded in. */
    private long lastSeenGameTime = 0;

    /** Set externally: whether the player meditates, and the local qi and vein bonus. */
    private boolean meditating = false;
    /**
     * Local qi density, read by getRegenPerTick as terrain = 0.5 + localQi × 1.5 + veinBonus. It
     * is set only through setEnvironment.
     */
    private float localQi = 0f;
    /**
     * Added straight onto the terrain factor, so a vein bonus of 0.5 at zero local qi gives 1.0×
     * instead of 0.5×.
     */
    private float veinBonus = 0f;

    /* ---- codecs ---- */

    public static final Codec<CultivatorData> CODEC = CompoundTag.CODEC.xmap(
            CultivatorData::fromTag, CultivatorData::toTag);

    /**
     * Short alias for the UTF-8 string stream codec, used for every string and collection entry
     * below. The two fields written through ByteBufCodecs.STRING_UTF8 by its full name use the
     * same codec.
     */
    private static final StreamCodec<ByteBuf, String> STR = ByteBufCodecs.STRING_UTF8;
    /**
     * Fields are written and read by position, with no keys or version marker. The encoder and
     * decoder lambdas must therefore list the same fields in the same order and with the same
     * widths; adding a field on one side only shifts every later read. Collections go out as an
     * int count followed by that many entries. A field neither lambda touches arrives at its
     * no-argument constructor default.
     */
    public static final StreamCodec<ByteBuf, CultivatorData> STREAM_CODEC = StreamCodec.of(
            (buf, d) -> {
                buf.writeBoolean(d.apertureOpened);
                // Aptitude and foundation travel as one-byte ordinals, so the order of the enum
                // constants is part of the wire format. Reordering or inserting a constant changes
                // which grade the decoder picks.
                buf.writeByte(d.aptitude.ordinal());
                buf.writeByte(d.foundation.ordinal());
                buf.writeInt(d.realm);
                buf.writeInt(d.realmLevel);
                buf.writeDouble(d.essence);
                buf.writeInt(d.failedBreakthroughs);
                ByteBufCodecs.STRING_UTF8.encode(buf, d.scriptureId);
                buf.writeDouble(d.deviation);
                buf.writeInt(d.boundStars.size());
                for (String s : d.boundStars) STR.encode(buf, s);
                buf.writeInt(d.techniqueUses.size());
                // Map entries are written in the map's own iteration order and reinserted into a
                // HashMap on decode, so only the key-value pairs carry over, not their order.
                for (var e : d.techniqueUses.entrySet()) { STR.encode(buf, e.getKey()); buf.writeInt(e.getValue()); }
                buf.writeInt(d.equipped.size());
                // All slots are written, empty strings included, so each technique keeps its slot
                // index across the trip.
                for (String s : d.equipped) STR.encode(buf, s);
                STR.encode(buf, d.activeStance);
                buf.writeInt(d.ownedGu.size());
                for (var e : d.ownedGu.entrySet()) { STR.encode(buf, e.getKey()); buf.writeDouble(e.getValue()); }
                buf.writeInt(d.equippedGu.size());
                for (String s : d.equippedGu) STR.encode(buf, s);
                buf.writeInt(d.bodyStage);
                buf.writeDouble(d.bodyProgress);
                buf.writeInt(d.soulStage);
                buf.writeDouble(d.soulProgress);
                buf.writeInt(d.professions.size());
                for (var e : d.professions.entrySet()) { STR.encode(buf, e.getKey()); buf.writeInt(e.getValue()); }
                STR.encode(buf, d.bloodlineId);
                buf.writeDouble(d.bloodlinePurity);
                buf.writeDouble(d.karma);
                buf.writeDouble(d.pillToxicity);
                buf.writeInt(d.attunedArtifacts.size());
                for (String s : d.attunedArtifacts) STR.encode(buf, s);
                STR.encode(buf, d.activeForm);
                STR.encode(buf, d.physiqueId);
                buf.writeDouble(d.qiPurity);
                buf.writeInt(d.astralGatesOpened);
                buf.writeInt(d.artifactFed.size());
                for (var e : d.artifactFed.entrySet()) { STR.encode(buf, e.getKey()); buf.writeDouble(e.getValue()); }
                buf.writeInt(d.daoMarks.size());
                for (var e : d.daoMarks.entrySet()) { STR.encode(buf, e.getKey()); buf.writeDouble(e.getValue()); }
                buf.writeDouble(d.demonicQi);
                STR.encode(buf, d.transformation);
                buf.writeInt(d.fusionsPerformed);
                STR.encode(buf, d.vitalArt);
                buf.writeInt(d.killerMoves.size());
                for (var mv : d.killerMoves.values()) {
                    // Each move writes its name, effective rank, path, a counted list of Gu ids,
                    // and then its use count from killerMoveUses looked up by name. The decoder
                    // reads these five parts in the same order.
                    STR.encode(buf, mv.name()); buf.writeInt(mv.effectiveRank());
                    STR.encode(buf, mv.path());
                    buf.writeInt(mv.gu().size());
                    for (String g : mv.gu()) STR.encode(buf, g);
                    buf.writeInt(d.killerMoveUses(mv.name()));
                }
                buf.writeLong(d.wardedUntil);
                buf.writeInt(d.reachedLayer);
                buf.writeBoolean(d.ascentGreedy);
                buf.writeDouble(d.refiningAid);
                buf.writeDouble(d.meridianBlockage);
                buf.writeDouble(d.madness);
                STR.encode(buf, d.priorMethodPath);
                buf.writeDouble(d.methodMemory);
                buf.writeBoolean(d.crippled);
                buf.writeDouble(d.astralAid);
                buf.writeDouble(d.treasureCharge);
                buf.writeBoolean(d.concealed);
                buf.writeFloat(d.cicadaHealth);
                buf.writeDouble(d.cicadaEssence);
                buf.writeInt(d.loreFound.size());
                for (String l : d.loreFound) STR.encode(buf, l);
                buf.writeDouble(d.lifeEssence);
                buf.writeDouble(d.lifespanSpent);
                buf.writeInt(d.intent.size());
                for (var e : d.intent.entrySet()) { STR.encode(buf, e.getKey()); buf.writeDouble(e.getValue()); }
                // The support buff, meditation flag and environment values go over the wire even
                // though toTag does not store them, so a decoded instance computes getRegenPerTick
                // from the same inputs.
                buf.writeDouble(d.supportRegenMult);
                buf.writeInt(d.supportTicks);
                buf.writeBoolean(d.meditating);
                buf.writeFloat(d.localQi);
                buf.writeFloat(d.veinBonus);
                buf.writeInt(d.guCondensation.size());
                for (var e : d.guCondensation.entrySet()) { STR.encode(buf, e.getKey()); buf.writeDouble(e.getValue()); }
                buf.writeInt(d.injuredArts.size());
                for (var e : d.injuredArts.entrySet()) { STR.encode(buf, e.getKey()); buf.writeLong(e.getValue()); }
            },
            buf -> {
                // Starts from a default instance, so anything the stream does not carry keeps its
                // constructor default.
                CultivatorData d = new CultivatorData();
                d.apertureOpened = buf.readBoolean();
                // The raw byte indexes values() directly, so a byte outside the enum's range
                // throws ArrayIndexOutOfBoundsException.
                d.aptitude = Aptitude.values()[buf.readByte()];
                d.foundation = FoundationQuality.values()[buf.readByte()];
                d.realm = buf.readInt();
                d.realmLevel = buf.readInt();
                d.essence = buf.readDouble();
                d.failedBreakthroughs = buf.readInt();
                d.scriptureId = ByteBufCodecs.STRING_UTF8.decode(buf);
                d.deviation = buf.readDouble();
                int starCount = buf.readInt();
                d.boundStars = new ArrayList<>();
                for (int i = 0; i < starCount; i++) d.boundStars.add(STR.decode(buf));
                int useCount = buf.readInt();
                d.techniqueUses = new HashMap<>();
                for (int i = 0; i < useCount; i++) { String k = STR.decode(buf); d.techniqueUses.put(k, buf.readInt()); }
                int eqCount = buf.readInt();
                d.equipped = new ArrayList<>();
                // The loop that follows pads the list back to four entries, so equip and
                // equippedAt can rely on indices 0..3 existing even if fewer slots were sent.
                for (int i = 0; i < eqCount; i++) d.equipped.add(STR.decode(buf));
                while (d.equipped.size() < 4) d.equipped.add("");
                d.activeStance = STR.decode(buf);
                int guCount = buf.readInt();
                d.ownedGu = new HashMap<>();
                for (int i = 0; i < guCount; i++) { String k = STR.decode(buf); d.ownedGu.put(k, buf.readDouble()); }
                int eqGu = buf.readInt();
                d.equippedGu = new ArrayList<>();
                for (int i = 0; i < eqGu; i++) d.equippedGu.add(STR.decode(buf));
                d.bodyStage = buf.readInt();
                d.bodyProgress = buf.readDouble();
                d.soulStage = buf.readInt();
                d.soulProgress = buf.readDouble();
                int profCount = buf.readInt();
                d.professions = new HashMap<>();
                for (int i = 0; i < profCount; i++) { String k = STR.decode(buf); d.professions.put(k, buf.readInt()); }
                d.bloodlineId = STR.decode(buf);
                d.bloodlinePurity = buf.readDouble();
                d.karma = buf.readDouble();
                d.pillToxicity = buf.readDouble();
                int attunedCount = buf.readInt();
                d.attunedArtifacts = new ArrayList<>();
                for (int i = 0; i < attunedCount; i++) d.attunedArtifacts.add(STR.decode(buf));
                d.activeForm = STR.decode(buf);
                d.physiqueId = STR.decode(buf);
                d.qiPurity = buf.readDouble();
                d.astralGatesOpened = buf.readInt();
                int fedCount = buf.readInt();
                d.artifactFed = new HashMap<>();
                for (int i = 0; i < fedCount; i++) d.artifactFed.put(STR.decode(buf), buf.readDouble());
                int markCount = buf.readInt();
                d.daoMarks = new HashMap<>();
                for (int i = 0; i < markCount; i++) d.daoMarks.put(STR.decode(buf), buf.readDouble());
                d.demonicQi = buf.readDouble();
                d.transformation = STR.decode(buf);
                d.fusionsPerformed = buf.readInt();
                d.vitalArt = STR.decode(buf);
                int mvCount = buf.readInt();
                for (int i = 0; i < mvCount; i++) {
                    String mvName = STR.decode(buf);
                    int rank = buf.readInt();
                    String mvPath = STR.decode(buf);
                    int mvGuCount = buf.readInt();
                    List<String> gu = new ArrayList<>();
                    for (int k = 0; k < mvGuCount; k++) gu.add(STR.decode(buf));
                    // Moves are put into the final killerMoves map of the new instance rather than
                    // assigned. Each move's use count is read right after its Gu list, matching
                    // the encoder.
                    d.killerMoves.put(mvName, new KillerMove.Move(mvName, gu, rank, mvPath));
                    d.killerMoveUses.put(mvName, buf.readInt());
                }
                d.wardedUntil = buf.readLong();
                d.reachedLayer = buf.readInt();
                d.ascentGreedy = buf.readBoolean();
                d.refiningAid = buf.readDouble();
                d.meridianBlockage = buf.readDouble();
                d.madness = buf.readDouble();
                d.priorMethodPath = STR.decode(buf);
                d.methodMemory = buf.readDouble();
                d.crippled = buf.readBoolean();
                d.astralAid = buf.readDouble();
                d.treasureCharge = buf.readDouble();
                d.concealed = buf.readBoolean();
                d.cicadaHealth = buf.readFloat();
                d.cicadaEssence = buf.readDouble();
                int loreCount = buf.readInt();
                d.loreFound = new LinkedHashSet<>();
                for (int i = 0; i < loreCount; i++) d.loreFound.add(STR.decode(buf));
                d.lifeEssence = buf.readDouble();
                d.lifespanSpent = buf.readDouble();
                int intentCount = buf.readInt();
                d.intent = new HashMap<>();
                for (int i = 0; i < intentCount; i++) { String key = STR.decode(buf); d.intent.put(key, buf.readDouble()); }
                d.supportRegenMult = buf.readDouble();
                d.supportTicks = buf.readInt();
                d.meditating = buf.readBoolean();
                d.localQi = buf.readFloat();
                d.veinBonus = buf.readFloat();
                int condCount = buf.readInt();
                // guCondensation and injuredArts are filled into the maps the new instance already
                // owns; they are the last two blocks in the stream.
                for (int i = 0; i < condCount; i++) d.guCondensation.put(STR.decode(buf), buf.readDouble());
                int hurtCount = buf.readInt();
                for (int i = 0; i < hurtCount; i++) d.injuredArts.put(STR.decode(buf), buf.readLong());
                return d;
            }
    );

    /**
     * Default state of a player without an opened aperture: realm 0, empty collections, four empty
     * equipped slots, 80 years of life essence and 16 years lived.
     */
    public CultivatorData() {}

    /** Field-wise constructor; fields not listed keep their defaults. */
    public CultivatorData(boolean apertureOpened, Aptitude aptitude, FoundationQuality foundation,
                           int realm, int realmLevel, double essence, int failedBreakthroughs,
                           String scriptureId, double deviation,
                           List<String> boundStars, Map<String, Integer> techniqueUses,
                           List<String> equipped, String activeStance, Map<String, Double> ownedGu,
                           List<String> equippedGu, int bodyStage, double bodyProgress,
                           int soulStage, double soulProgress,
                           java.util.Map<String, Integer> professions,
                           String bloodlineId, double bloodlinePurity,
                           long lastSeenGameTime) {
        this.apertureOpened = apertureOpened;
        this.aptitude = aptitude;
        this.foundation = foundation;
        this.realm = realm;
        this.realmLevel = realmLevel;
        this.essence = essence;
        this.failedBreakthroughs = failedBreakthroughs;
        this.scriptureId = scriptureId;
        this.deviation = deviation;
        // Every list and map argument is copied into a new container, so later changes to the
        // caller's collections do not reach this instance. The equipped copy is padded to four
        // slots immediately after.
        this.boundStars = new ArrayList<>(boundStars);
        this.techniqueUses = new HashMap<>(techniqueUses);
        this.equipped = new ArrayList<>(equipped);
        while (this.equipped.size() < 4) this.equipped.add("");
        this.activeStance = activeStance;
        this.ownedGu = new HashMap<>(ownedGu);
        this.equippedGu = new ArrayList<>(equippedGu);
        this.bodyStage = bodyStage;
        this.bodyProgress = bodyProgress;
        this.soulStage = soulStage;
        this.soulProgress = soulProgress;
        this.professions = new HashMap<>(professions);
        this.bloodlineId = bloodlineId;
        this.bloodlinePurity = bloodlinePurity;
        this.lastSeenGameTime = lastSeenGameTime;
    }

    /**
     * Writes the persistent fields under fixed snake_case keys, which fromTag reads back by the
     * same names. The support buff, breakthrough boost, meditation flag, local qi and vein bonus
     * are not written.
     */
    private CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putBoolean("aperture_opened", apertureOpened);
        // Enums are stored by serialized name rather than by ordinal, so unlike the stream codec
        // the save format does not depend on constant order.
        tag.putString("aptitude", aptitude.getSerializedName());
        tag.putString("foundation", foundation.getSerializedName());
        tag.putInt("realm", realm);
        tag.putInt("realm_level", realmLevel);
        tag.putDouble("essence", essence);
        tag.putInt("failed_breakthroughs", failedBreakthroughs);
        tag.putString("scripture", scriptureId);
        tag.putDouble("deviation", deviation);
        tag.putString("stance", activeStance);
        tag.putInt("body_stage", bodyStage);
        tag.putDouble("body_progress", bodyProgress);
        tag.putInt("soul_stage", soulStage);
        tag.putDouble("soul_progress", soulProgress);
        tag.putString("bloodline", bloodlineId);
        tag.putDouble("bloodline_purity", bloodlinePurity);
        tag.putDouble("karma", karma);
        tag.putDouble("pill_toxicity", pillToxicity);
        tag.put("attuned", stringList(attunedArtifacts));
        tag.putString("active_form", activeForm);
        tag.putString("physique", physiqueId);
        net.minecraft.nbt.ListTag loreTag = new net.minecraft.nbt.ListTag();
        // Lore ids are written in the set's insertion order, and fromTag restores them into a
        // LinkedHashSet in that order.
        loreFound.forEach(l -> loreTag.add(net.minecraft.nbt.StringTag.valueOf(l)));
        tag.put("lore_found", loreTag);
        tag.putLong("last_epiphany", lastEpiphany);
        tag.putDouble("qi_purity", qiPurity);
        net.minecraft.nbt.CompoundTag marks = new net.minecraft.nbt.CompoundTag();
        // Each string-keyed map becomes a nested compound whose tag keys are the map keys.
        daoMarks.forEach(marks::putDouble);
        tag.put("dao_marks", marks);
        net.minecraft.nbt.CompoundTag fed = new net.minecraft.nbt.CompoundTag();
        artifactFed.forEach(fed::putDouble);
        tag.put("artifact_fed", fed);
        net.minecraft.nbt.CompoundTag cond = new net.minecraft.nbt.CompoundTag();
        guCondensation.forEach(cond::putDouble);
        tag.put("gu_condensation", cond);
        tag.putInt("astral_gates", astralGatesOpened);
        tag.putLong("last_breakthrough", lastBreakthrough);
        tag.putInt("reached_layer", reachedLayer);
        tag.putDouble("refining_aid", refiningAid);
        tag.putDouble("meridian_blockage", meridianBlockage);
        tag.putDouble("madness", madness);
        tag.putString("prior_method_path", priorMethodPath);
        tag.putDouble("method_memory", methodMemory);
        tag.putBoolean("crippled", crippled);
        tag.putDouble("astral_aid", astralAid);
        tag.putBoolean("ascent_greedy", ascentGreedy);
        tag.putDouble("demonic_qi", demonicQi);
        tag.putString("transformation", transformation);
        tag.putInt("fusions", fusionsPerformed);
        tag.putString("vital_art", vitalArt);
        tag.putLong("warded_until", wardedUntil);
        tag.putDouble("treasure_charge", treasureCharge);
        tag.putBoolean("concealed", concealed);
        net.minecraft.nbt.CompoundTag hurt = new net.minecraft.nbt.CompoundTag();
        injuredArts.forEach(hurt::putLong);
        tag.put("injured_arts", hurt);
        net.minecraft.nbt.ListTag movesTag = new net.minecraft.nbt.ListTag();
        killerMoves.values().forEach(mv -> {
            net.minecraft.nbt.CompoundTag m = new net.minecraft.nbt.CompoundTag();
            m.putString("Name", mv.name());
            // The effective rank is stored under Rank, and fromTag passes that number back to the
            // Move constructor as its rank.
            m.putInt("Rank", mv.effectiveRank());
            m.putString("Path", mv.path());
            net.minecraft.nbt.ListTag ids = new net.minecraft.nbt.ListTag();
            mv.gu().forEach(g -> ids.add(net.minecraft.nbt.StringTag.valueOf(g)));
            m.put("Gu", ids);
            movesTag.add(m);
        });
        tag.put("killer_moves", movesTag);
        net.minecraft.nbt.CompoundTag mvUses = new net.minecraft.nbt.CompoundTag();
        // Use counts are saved in their own compound keyed by move name, apart from the move list,
        // and are matched back up by name on load.
        killerMoveUses.forEach(mvUses::putInt);
        tag.put("killer_move_uses", mvUses);
        tag.putFloat("cicada_health", cicadaHealth);
        tag.putDouble("cicada_essence", cicadaEssence);
        tag.putDouble("life_essence", lifeEssence);
        tag.putDouble("lifespan_spent", lifespanSpent);
        net.minecraft.nbt.CompoundTag intentTag = new net.minecraft.nbt.CompoundTag();
        intent.forEach(intentTag::putDouble);
        tag.put("intent", intentTag);
        tag.putLong("last_seen", lastSeenGameTime);
        tag.put("bound_stars", stringList(boundStars));
        tag.put("equipped", stringList(equipped));
        tag.put("equipped_gu", stringList(equippedGu));
        net.minecraft.nbt.CompoundTag uses = new net.minecraft.nbt.CompoundTag();
        techniqueUses.forEach(uses::putInt);
        tag.put("technique_uses", uses);
        net.minecraft.nbt.CompoundTag gu = new net.minecraft.nbt.CompoundTag();
        ownedGu.forEach(gu::putDouble);
        tag.put("owned_gu", gu);
        net.minecraft.nbt.CompoundTag profs = new net.minecraft.nbt.CompoundTag();
        professions.forEach(profs::putInt);
        tag.put("professions", profs);
        return tag;
    }

    /**
     * A missing key reads as 0, false, an empty string or an empty compound through CompoundTag's
     * getters, so a partial tag still loads. The three fields whose zero would be wrong check
     * contains first.
     */
    private static CultivatorData fromTag(CompoundTag tag) {
        CultivatorData d = new CultivatorData();
        d.apertureOpened = tag.getBoolean("aperture_opened");
        d.aptitude = Aptitude.byName(tag.getString("aptitude"));
        d.foundation = FoundationQuality.byName(tag.getString("foundation"));
        d.realm = tag.getInt("realm");
        d.realmLevel = tag.getInt("realm_level");
        d.essence = tag.getDouble("essence");
        d.failedBreakthroughs = tag.getInt("failed_breakthroughs");
        d.scriptureId = tag.getString("scripture");
        d.deviation = tag.getDouble("deviation");
        d.activeStance = tag.getString("stance");
        d.bodyStage = tag.getInt("body_stage");
        d.bodyProgress = tag.getDouble("body_progress");
        d.soulStage = tag.getInt("soul_stage");
        d.soulProgress = tag.getDouble("soul_progress");
        d.bloodlineId = tag.getString("bloodline");
        d.bloodlinePurity = tag.getDouble("bloodline_purity");
        d.karma = tag.getDouble("karma");
        d.pillToxicity = tag.getDouble("pill_toxicity");
        d.attunedArtifacts = readStringList(tag, "attuned");
        d.activeForm = tag.getString("active_form");
        d.physiqueId = tag.getString("physique");
        d.lastEpiphany = tag.getLong("last_epiphany");
        // A missing purity falls back to QiPurity.DEFAULT, because 0 lies outside the 0.15-1.0
        // range the field documents.
        d.qiPurity = tag.contains("qi_purity") ? tag.getDouble("qi_purity") : QiPurity.DEFAULT;
        d.astralGatesOpened = tag.getInt("astral_gates");
        d.lastBreakthrough = tag.getLong("last_breakthrough");
        d.reachedLayer = tag.getInt("reached_layer");
        d.refiningAid = tag.getDouble("refining_aid");
        d.meridianBlockage = tag.getDouble("meridian_blockage");
        d.madness = tag.getDouble("madness");
        d.priorMethodPath = tag.getString("prior_method_path");
        d.methodMemory = tag.getDouble("method_memory");
        d.crippled = tag.getBoolean("crippled");
        d.astralAid = tag.getDouble("astral_aid");
        d.ascentGreedy = tag.getBoolean("ascent_greedy");
        d.guCondensation = new HashMap<>();
        net.minecraft.nbt.CompoundTag condTag = tag.getCompound("gu_condensation");
        for (String k : condTag.getAllKeys()) d.guCondensation.put(k, condTag.getDouble(k));
        d.artifactFed = new HashMap<>();
        net.minecraft.nbt.CompoundTag fedTag = tag.getCompound("artifact_fed");
        for (String k : fedTag.getAllKeys()) d.artifactFed.put(k, fedTag.getDouble(k));
        d.daoMarks = new HashMap<>();
        net.minecraft.nbt.CompoundTag marksTag = tag.getCompound("dao_marks");
        for (String k : marksTag.getAllKeys()) d.daoMarks.put(k, marksTag.getDouble(k));
        d.demonicQi = tag.getDouble("demonic_qi");
        d.transformation = tag.getString("transformation");
        d.fusionsPerformed = tag.getInt("fusions");
        d.vitalArt = tag.getString("vital_art");
        d.wardedUntil = tag.getLong("warded_until");
        d.treasureCharge = tag.getDouble("treasure_charge");
        d.concealed = tag.getBoolean("concealed");
        d.injuredArts = new HashMap<>();
        net.minecraft.nbt.CompoundTag hurtTag = tag.getCompound("injured_arts");
        for (String k : hurtTag.getAllKeys()) d.injuredArts.put(k, hurtTag.getLong(k));
        net.minecraft.nbt.CompoundTag mvUsesTag = tag.getCompound("killer_move_uses");
        for (String k : mvUsesTag.getAllKeys()) d.killerMoveUses.put(k, mvUsesTag.getInt(k));
        // 10 is the NBT type id for compound tags. getList returns an empty list when the key is
        // missing or holds another type, so a save without moves loads with none.
        net.minecraft.nbt.ListTag mv = tag.getList("killer_moves", 10);
        for (int i = 0; i < mv.size(); i++) {
            net.minecraft.nbt.CompoundTag m = mv.getCompound(i);
            java.util.List<String> ids = new ArrayList<>();
            // 8 is the NBT string type id, the same value as StringTag.TAG_STRING used in
            // readStringList.
            net.minecraft.nbt.ListTag g = m.getList("Gu", 8);
            for (int k = 0; k < g.size(); k++) ids.add(g.getString(k));
            d.killerMoves.put(m.getString("Name"),
                    new KillerMove.Move(m.getString("Name"), ids,
                            m.getInt("Rank"), m.getString("Path")));
        }
        // A missing key would read as 0, and hasCicadaMark treats any value of 0 or more as an
        // attached cicada. This check restores the -1 sentinel instead.
        d.cicadaHealth = tag.contains("cicada_health") ? tag.getFloat("cicada_health") : -1f;
        d.cicadaEssence = tag.getDouble("cicada_essence");
        d.loreFound = new LinkedHashSet<>();
        net.minecraft.nbt.ListTag foundTag = tag.getList("lore_found", 8);
        for (int i = 0; i < foundTag.size(); i++) d.loreFound.add(foundTag.getString(i));
        // A missing key falls back to the default span of 80 rather than 0; at 0, isWithering
        // would report the player as withering at once.
        d.lifeEssence = tag.contains("life_essence") ? tag.getDouble("life_essence") : 80.0;
        d.lifespanSpent = tag.getDouble("lifespan_spent");
        d.intent = new HashMap<>();
        CompoundTag intentTag = tag.getCompound("intent");
        for (String key : intentTag.getAllKeys()) d.intent.put(key, intentTag.getDouble(key));
        d.lastSeenGameTime = tag.getLong("last_seen");
        d.boundStars = readStringList(tag, "bound_stars");
        // Padding to four slots follows, because a saved list may hold fewer entries and the slot
        // methods index into 0..3.
        d.equipped = readStringList(tag, "equipped");
        while (d.equipped.size() < 4) d.equipped.add("");
        d.equippedGu = readStringList(tag, "equipped_gu");
        d.techniqueUses = new HashMap<>();
        CompoundTag uses = tag.getCompound("technique_uses");
        for (String key : uses.getAllKeys()) d.techniqueUses.put(key, uses.getInt(key));
        d.ownedGu = new HashMap<>();
        CompoundTag gu = tag.getCompound("owned_gu");
        for (String key : gu.getAllKeys()) d.ownedGu.put(key, gu.getDouble(key));
        d.professions = new java.util.HashMap<>();
        net.minecraft.nbt.CompoundTag profs = tag.getCompound("professions");
        for (String key : profs.getAllKeys()) d.professions.put(key, profs.getInt(key));
        return d;
    }

    /**
     * Converts a string list into an NBT list tag, keeping list order.
     */
    private static ListTag stringList(List<String> values) {
        ListTag list = new ListTag();
        for (String v : values) list.add(StringTag.valueOf(v));
        return list;
    }

    /**
     * Reads only string entries. A missing key or a list of another type gives an empty list.
     */
    private static List<String> readStringList(CompoundTag tag, String key) {
        List<String> out = new ArrayList<>();
        ListTag list = tag.getList(key, StringTag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) out.add(list.getString(i));
        return out;
    }

    /* ---------------- derived, computed from inert data ---------------- */

    /** Maximum essence at the current realm/level, scaled by foundation. 0 before ignition. */
    public double getMaxEssence() {
        // Returns 0 before the aperture opens, which also makes clamp pin essence to 0 until then.
        if (!apertureOpened) return 0;
        // Realm 0 is looked up as realm 1. Example: a definition with base 100 and 20 per level,
        // at level 3 with a FLAWLESS foundation, gives (100 + 20 × 2) × 1.15 = 161. Level 1 adds
        // nothing per level.
        RealmDefinition def = RealmManager.get(Math.max(realm, 1));
        // With no definition for the realm, the ceiling is a flat 100 and the foundation
        // multiplier is not applied.
        if (def == null) return 100.0;
        double base = def.baseMaxEssence() + def.maxEssencePerLevel() * Math.max(0, realmLevel - 1);
        return base * foundation.ceilingMultiplier;
    }

    /** Essence regenerated per server tick by passive cultivation (live, not stored). */
    public double getRegenPerTick() {
        if (!apertureOpened) return 0;
        RealmDefinition def = RealmManager.get(Math.max(realm, 1));
        // Falls back to 0.02 per tick when the realm has no definition.
        double base = def == null ? 0.02 : def.essenceRegenPerTick();
        /* terrain and posture scale the base rate; the method multiplies on top. */
        double terrain = 0.5 + localQi * 1.5 + veinBonus;   // 0.5× with no local qi, 2× + vein bonus at full density
        double posture = meditating ? 5.0 : 0.2;            // meditate = full gather rate; walking around still banks a trickle
        // A missing or unknown scripture halves the rate through the 0.5 fallback.
        ScriptureDefinition sc = ScriptureManager.get(scriptureId);
        double method = sc == null ? 0.5 : sc.regenMultiplier();
        // Deviation is capped at 0.9 here, so turmoil never drops below 0.1 even at full
        // deviation.
        double turmoil = 1.0 - Math.min(0.9, deviation);    // qi deviation slows gathering
        double support = supportTicks > 0 ? supportRegenMult : 1.0;
        // Worked case with no realm definition and no scripture: base 0.02 × aptitude C 1.5 × full
        // local qi terrain 2.0 × meditating 5 × method 0.5 × no deviation 1 × no buff 1 = 0.15 per
        // tick. Aptitude NONE multiplies by 0, so an opened aperture with no rolled grade gathers
        // nothing.
        return base * aptitude.regenMultiplier * terrain * posture * method * turmoil * support;
    }

    /** True when essence is at the maximum. */
    public boolean isEssenceFull() { return essence >= getMaxEssence() - 1e-6; }

    /* ---------------- accessors ---------------- */

    public boolean isApertureOpened() { return apertureOpened; }
    public Aptitude getAptitude() { return aptitude; }
    public FoundationQuality getFoundation() { return foundation; }
    public int getRealm() { return realm; }
    public int getRealmLevel() { return realmLevel; }
    public double getEssence() { return essence; }
    public int getFailedBreakthroughs() { return failedBreakthroughs; }
    public long getLastSeenGameTime() { return lastSeenGameTime; }

    /**
     * Returns the live list, so changes made by callers go straight into this instance.
     */
    public List<String> getBoundStars() { return boundStars; }
    /**
     * Ignores an id that is already bound. It does not check hasFreeStarSlot, so capacity is left
     * to whoever calls it.
     */
    public void bindStar(String id) { if (!boundStars.contains(id)) boundStars.add(id); }
    /** Astral slot capacity. */
    public int starSlots() { return AstralGate.totalSlots(this); }

    /** Game time of the last realm advance. */
    public long getLastBreakthrough() { return lastBreakthrough; }
    public void markBreakthrough(long now) { lastBreakthrough = now; }
    /** Astral Gates opened. */
    public int getAstralGatesOpened() { return astralGatesOpened; }
    /**
     * Each call adds one gate, with no upper bound applied here.
     */
    public void openAstralGate() { astralGatesOpened++; }
    /**
     * Compares against AstralGate.totalSlots, which is computed from this instance on every call.
     */
    public boolean hasFreeStarSlot() { return boundStars.size() < starSlots(); }

    public java.util.Map<String, Integer> getTechniqueUses() { return techniqueUses; }
    public boolean knows(String id) { return techniqueUses.containsKey(id); }
    /**
     * putIfAbsent keeps the existing use count when a known technique is learned again.
     */
    public void learn(String id) { techniqueUses.putIfAbsent(id, 0); }
    public int usesOf(String id) { return techniqueUses.getOrDefault(id, 0); }
    /**
     * merge starts an unknown id at 1, so recording a use also makes knows() true for that
     * technique.
     */
    public void recordUse(String id) { techniqueUses.merge(id, 1, Integer::sum); }

    /** Owned Gu worms and their current fullness 0..100. */
    public java.util.Map<String, Double> getOwnedGu() { return ownedGu; }
    public java.util.List<String> getEquippedGu() { return equippedGu; }
    public boolean ownsGu(String id) { return ownedGu.containsKey(id); }
    /**
     * An unowned Gu reads as 0 fullness, the same as a fully starved one.
     */
    public double guFullness(String id) { return ownedGu.getOrDefault(id, 0d); }
    /** Adds a Gu at full fullness. */
    public void addGu(String id) { ownedGu.put(id, 100d); }

    /** Feeding: +amount fullness, capped at 100. */
    public void feedGu(String id, double amount) {
        // Does nothing for a Gu that is not owned. Feeding past 100 is simply lost to the cap.
        if (ownedGu.containsKey(id)) ownedGu.put(id, Math.min(100d, ownedGu.get(id) + amount));
    }

    /** Drain: -amount fullness. At zero the worm is gone from both lists. Returns true
     *  when it was consumed. */
    public boolean starveGu(String id, double amount) {
        // Example: fullness 30 drained by 40 gives -10, so the worm is removed and true is
        // returned. Drained by 20, it stays at 10 and false is returned.
        Double f = ownedGu.get(id);
        if (f == null) return false;
        double next = f - amount;
        if (next <= 0) {
            ownedGu.remove(id);
            equippedGu.remove(id);   // a consumed worm can't stay slotted
            return true;
        }
        ownedGu.put(id, next);
        return false;
    }

    /** Removes the Gu from both the owned and the equipped list. */
    public void loseGu(String id) { ownedGu.remove(id); equippedGu.remove(id); }
    public boolean isGuEquipped(String id) { return equippedGu.contains(id); }
    /**
     * Adding checks contains first, so an id appears at most once; that lets a single List.remove
     * clear it completely.
     */
    public void setGuEquipped(String id, boolean on) {
        if (on) { if (!equippedGu.contains(id)) equippedGu.add(id); }
        else equippedGu.remove(id);
    }

    /** Aperture capacity — the slot budget the body can carry Gu in (0 before ignition).
     *  Base 3, plus the realm, plus an aptitude bonus, plus the soul stage. */
    public int apertureCapacity() {
        // Returns 0 before the aperture opens, whatever the realm or soul stage.
        if (!apertureOpened) return 0;
        // The aptitude term is round((multiplier - 1) × 2): NONE -2, D 0, C 1, B 3 (2.5 rounds up)
        // and A 5. Example: realm 2, aptitude A and soul stage 1 give 3 + 2 + 5 + 1 = 11.
        int base = 3 + realm + (int) Math.round((aptitude.regenMultiplier - 1.0) * 2);
        return base + soulStage;   // +1 capacity per soul stage
    }

    /** Capacity used by the equipped loadout under the given per-Gu cost. */
    public int apertureUsed(ToIntFunction<String> costOf) {
        // Sums the caller-supplied cost of each equipped entry. Comparing the total with
        // apertureCapacity is left to the caller.
        int used = 0;
        for (String id : equippedGu) used += costOf.applyAsInt(id);
        return used;
    }

    /** Body refinement stage (0-7) and progress toward the next (0-100). */
    public int getBodyStage() { return bodyStage; }
    public double getBodyProgress() { return bodyProgress; }
    /**
     * A stage past the end of the table clamps to the last name.
     */
    public String bodyStageName() { return BODY_STAGES[Math.min(bodyStage, BODY_STAGES.length - 1)]; }
    public static final String[] BODY_STAGES = {"Unforged","Skin","Flesh","Sinew",
            "Bone","Marrow","Organ","Fiendgod"};
    /** +progress; at 100 the body steps up and progress resets. Returns true on a stage-up. */
    public boolean addBodyProgress(double amt) {
        // Example: progress 90 plus 25 reaches 115, so the stage rises and progress restarts at 0,
        // dropping the 15 overflow. On the last stage the same add is pinned at 100 and false is
        // returned.
        bodyProgress += amt;
        if (bodyProgress >= 100 && bodyStage < BODY_STAGES.length - 1) {
            bodyProgress = 0;
            bodyStage++;
            return true;
        }
        if (bodyProgress > 100) bodyProgress = 100;
        return false;
    }

    /** Held professions: name → XP (0-50; tiers derived). Max 2. */
    public java.util.Map<String, Integer> getProfessions() { return professions; }
    public boolean hasProfession(String name) { return professions.containsKey(name); }
    public int professionLevel(String name) { return professions.getOrDefault(name, 0); }
    public boolean canTakeProfession() { return professions.size() < MAX_PROFESSIONS; }
    /** Take one if it is new and a slot is free. */
    public boolean takeProfession(String name) {
        // A name already held is rejected before the slot check, so taking a held profession again
        // never resets its XP.
        if (professions.containsKey(name) || !canTakeProfession()) return false;
        // A new profession starts at 1 XP.
        professions.put(name, 1);
        return true;
    }
    /** +xp (capped at 50). Returns true if a tier boundary was crossed. */
    public boolean addProfessionXp(String name, int add) {
        if (!professions.containsKey(name)) return false;
        // The tier from ProfessionType.tierOf is compared before and after the capped add, so XP
        // past 50 is dropped and cannot cross a tier.
        int before = ProfessionType.tierOf(professions.get(name));
        professions.put(name, Math.min(50, professions.get(name) + add));
        return ProfessionType.tierOf(professions.get(name)) > before;
    }

    /** Years lived. */
    public double getAge() { return lifespanSpent; }
    /**
     * Age is floored at 0 when a negative amount is passed.
     */
    public void addAge(double years) { lifespanSpent = Math.max(0, lifespanSpent + years); }

    /** Dao intent per path. */
    public java.util.Map<String, Double> getIntent() { return intent; }
    public double intentIn(String path) { return intent.getOrDefault(path, 0.0); }
    public void addIntent(String path, double amount) {
        // Null, empty and "neutral" paths are not recorded, so they can never become dominant.
        if (path == null || path.isEmpty() || path.equals("neutral")) return;
        intent.merge(path, amount, Double::sum);
    }
    /** The heaviest path, or "" if none. */
    public String dominantIntent() {
        // Only values above 0 can win, so an empty map or one with only non-positive values gives
        // "". On equal values, the entry met first in HashMap iteration order wins.
        String best = ""; double bestValue = 0;
        for (var e : intent.entrySet()) if (e.getValue() > bestValue) { bestValue = e.getValue(); best = e.getKey(); }
        return best;
    }
    /**
     * Measured against the realm ceiling rather than lifeEssence. Example: at realm 1 with 30
     * years lived, this gives 120 - 30 = 90.
     */
    public double yearsRemaining() { return Math.max(0, maxLifespan() - lifespanSpent); }
    public double getLifeEssence() { return lifeEssence; }
    public double getLifespanSpent() { return lifespanSpent; }

    /** Natural lifespan ceiling for your realm, in years. */
    public double maxLifespan() {
        // Realms above 13 share the 9 billion ceiling. The long literal makes the switch yield a
        // long, which is widened to double on return.
        return switch (realm) {
            case 0 -> 80;        // mortal
            case 1 -> 120;
            case 2 -> 200;
            case 3 -> 500;
            case 4 -> 1200;
            case 5 -> 3000;
            case 6 -> 10_000;
            case 7 -> 30_000;
            case 8 -> 100_000;
            case 9 -> 500_000;
            case 10 -> 2_000_000;
            case 11 -> 12_000_000;
            case 12 -> 90_000_000;
            case 13 -> 800_000_000;
            default -> 9_000_000_000L;
        };
    }

    /** Adds life essence, capped at the lifespan ceiling; a negative amount also ages the body. */
    public void addLifeEssence(double years) {
        // Example: -5 years adds 5 to lifespanSpent and lowers lifeEssence by 5, never below 0. +5
        // raises lifeEssence but not past maxLifespan().
        if (years < 0) lifespanSpent += -years;   // losing life essence also counts as years spent
        lifeEssence = Math.max(0, Math.min(maxLifespan(), lifeEssence + years));
    }
    /**
     * Uses the same 4% line as the Withering label; at realm 1 (ceiling 120) that is 4.8 years.
     */
    public boolean isWithering() { return lifeEssence <= maxLifespan() * 0.04; }
    public String lifespanName() {
        // max(1, …) guards the division. Example: 40 of 80 years at realm 0 gives a fraction of
        // 0.5, which reads Sound.
        double frac = lifeEssence / Math.max(1, maxLifespan());
        if (frac <= 0.04) return "Withering";
        if (frac <= 0.15) return "Failing";
        if (frac <= 0.4) return "Worn";
        if (frac <= 0.8) return "Sound";
        return "Unspent";
    }

    /**
     * -1 is the no-cicada sentinel. Any health of 0 or more counts as a mark.
     */
    public boolean hasCicadaMark() { return cicadaHealth >= 0; }
    public float getCicadaHealth() { return cicadaHealth; }
    public double getCicadaEssence() { return cicadaEssence; }
    /**
     * Health and essence are stored as given, so passing a negative health leaves hasCicadaMark
     * false.
     */
    public void setCicadaMark(float health, double essence, long when) {
        this.cicadaHealth = health; this.cicadaEssence = essence;
    }
    /**
     * Restores the -1 sentinel and empties the stored essence.
     */
    public void clearCicadaMark() { cicadaHealth = -1; cicadaEssence = 0; }

    /** Killer Moves — named stacks of saved Gu. */
    public java.util.Map<String, KillerMove.Move> getKillerMoves() { return killerMoves; }
    public KillerMove.Move getKillerMove(String name) { return killerMoves.get(name); }
    public boolean hasKillerMove(String name) { return killerMoves.containsKey(name); }
    /** Per-move use counts; saved with the rest of the data. */
    private final java.util.Map<String, Integer> killerMoveUses = new java.util.HashMap<>();
    /**
     * Unknown names and moves never used read as 0.
     */
    public int killerMoveUses(String name) { return killerMoveUses.getOrDefault(name, 0); }
    public void recordKillerMove(String name) { killerMoveUses.merge(name, 1, Integer::sum); }
    /**
     * Stores an immutable copy of the Gu list, so the caller's list can change afterwards;
     * List.copyOf throws on null entries. A name already present is replaced, and its count in
     * killerMoveUses stays.
     */
    public void addKillerMove(String name, java.util.List<String> gu, int rank, String path) {
        killerMoves.put(name, new KillerMove.Move(
                name, java.util.List.copyOf(gu), rank, path));
    }

    /** Demonic qi, clamped to 0..500. */
    public double getDemonicQi() { return demonicQi; }
    /**
     * Clamped on every add. Example: 480 + 50 stays at 500, and 10 - 30 stops at 0.
     */
    public void addDemonicQi(double amount) { demonicQi = Math.max(0, Math.min(500, demonicQi + amount)); }
    /** The demon body taken, if any ("" = not). */
    public String getTransformation() { return transformation; }
    /**
     * Null is stored as "", the same marker as no transformation.
     */
    public void setTransformation(String id) { this.transformation = id == null ? "" : id; }
    /** Fusions performed. */
    public int getFusionsPerformed() { return fusionsPerformed; }
    public void addFusion() { fusionsPerformed++; }
    /** The vital essence art installed ("" = none). */
    public String getVitalArt() { return vitalArt; }

    /** Warded until this game time. */
    public long getWardedUntil() { return wardedUntil; }
    public void setWardedUntil(long t) { wardedUntil = t; }

    /** Game time of the last qi remark. */
    public long getLastQiRemark() { return lastQiRemark; }
    public void setLastQiRemark(long t) { lastQiRemark = t; }
    /**
     * Not written by toTag or the stream codec. copy carries it over.
     */
    private long lastQiRemark = 0;

    /** The ascent layer reached. */
    public int getReachedLayer() { return reachedLayer; }
    public void setReachedLayer(int l) { reachedLayer = l; }
    /** The highest layer currently reachable. */
    public int maxReachableLayer() {
        // layer 10 needs at least 3 slots and realm 11 or higher
        return AstralGate.totalSlots(this) >= 3 && realm >= 11 ? 10 : 9;
    }

    public boolean isAscentGreedy() { return ascentGreedy; }
    public void setAscentGreedy(boolean g) { ascentGreedy = g; }

    /** Treasure-art charge and conceal. */
    public double getTreasureCharge() { return treasureCharge; }
    /**
     * Every charge change passes through this clamp, so addTreasureCharge also stays within
     * 0..100.
     */
    public void setTreasureCharge(double v) { treasureCharge = Math.max(0, Math.min(100, v)); }
    public void addTreasureCharge(double v) { setTreasureCharge(treasureCharge + v); }
    public boolean isConcealed() { return concealed; }
    public void setConcealed(boolean c) { concealed = c; }

    /** The last site you stood in — so the remark fires once per site. */
    public String getLastSiteName() { return lastSiteName; }
    /**
     * Null becomes "", so the stored name can be compared with equals without a null check.
     */
    public void setLastSiteName(String n) { lastSiteName = n == null ? "" : n; }

    /** Injured arts: the art stays injured until the clock passes its heal time. */
    public boolean isArtInjured(String id, long now) {
        // An art with no entry is never injured. With now above 0, it stays injured while now is
        // before the stored heal time. An expired entry is not removed here, only by healArt.
        Long until = injuredArts.get(id);
        return until != null && (now == 0 || now < until);   // now = 0 ignores the clock
    }
    /**
     * Counts expired entries too, since expiry does not remove them.
     */
    public int injuredArtCount() { return injuredArts.size(); }
    /**
     * Overwrites any earlier heal time for the same art.
     */
    public void injureArt(String id, long until) { injuredArts.put(id, until); }
    public void healArt(String id) { injuredArts.remove(id); }

    /** Artifact nourishment, capped at 4000 per artifact. */
    public double artifactNourishment(String id) { return artifactFed.getOrDefault(id, 0d); }
    public void addArtifactNourishment(String id, double amount) {
        artifactFed.merge(id, amount, (a, b) -> Math.min(4000, a + b));
    }
    /** Per-Gu condensation progress. */
    public double getGuCondensation(String id) { return guCondensation.getOrDefault(id, 0d); }
    public void setGuCondensation(String id, double v) {
        // Zero or negative progress removes the entry, so the map keeps only Gu with positive
        // progress; removed ones still read as 0 through getGuCondensation.
        if (v <= 0) guCondensation.remove(id); else guCondensation.put(id, v);
    }

    /** Dao marks by path. */
    public java.util.Map<String, Double> getDaoMarks() { return daoMarks; }
    public double daoMarksIn(String path) { return daoMarks.getOrDefault(path, 0d); }
    /** Adds marks to a path, keeping the total within 0..400. */
    public void addDaoMarks(String path, double amount) {
        // Null or empty paths are ignored.
        if (path == null || path.isEmpty()) return;
        daoMarks.merge(path, amount, (a, b) -> Math.max(0, Math.min(DaoMarks.MAX, a + b)));
    }

    /** Qi purity 0.15-1.0 — the gather/power trade. */
    public double getQiPurity() { return qiPurity; }
    public void addQiPurity(double d) {
        // Clamped to QiPurity.MIN..MAX on every call.
        qiPurity = Math.max(QiPurity.MIN, Math.min(QiPurity.MAX, qiPurity + d));
    }

    /** Last epiphany game time (0 = never). */
    public long getLastEpiphany() { return lastEpiphany; }
    public void setLastEpiphany(long t) { lastEpiphany = t; }

    /** The lore found — by id. */
    public java.util.Set<String> getLoreFound() { return loreFound; }
    /** Returns true if the lore was new. */
    public boolean recordLore(String id) { return loreFound.add(id); }

    public String getPhysiqueId() { return physiqueId; }
    public void setPhysiqueId(String id) { this.physiqueId = id == null ? "" : id; }

    /** The active form ("" = none). */
    public String getActiveForm() { return activeForm; }
    public void setActiveForm(String id) { this.activeForm = id == null ? "" : id; }

    /** Vessels carrying your name, and the room they have — higher realms widen it. */
    public List<String> getAttunedArtifacts() { return attunedArtifacts; }
    /**
     * Integer division gives one slot at realms 0-2, two at 3-5, three at 6-8 and four from realm
     * 9 up. There are none before the aperture opens.
     */
    public int attunementSlots() { return apertureOpened ? Math.min(4, 1 + realm / 3) : 0; }
    public boolean isAttuned(String id) { return attunedArtifacts.contains(id); }
    public boolean attune(String id) {
        // Refuses duplicates and refuses when the list already holds attunementSlots() entries. If
        // a realm change lowers the slot count, existing entries stay.
        if (attunedArtifacts.contains(id) || attunedArtifacts.size() >= attunementSlots()) return false;
        attunedArtifacts.add(id);
        return true;
    }
    public void unattune(String id) { attunedArtifacts.remove(id); }

    /** Pill toxicity, 0..100. */
    public double getPillToxicity() { return pillToxicity; }
    /**
     * Clamped to 0..100. pillPotency then gives 1 - toxicity / 125; for example, 50 toxicity
     * yields 0.6.
     */
    public void addToxicity(double amount) { pillToxicity = Math.max(0, Math.min(100, pillToxicity + amount)); }
    /** Multiplier on everything a pill should give (1.0 clean → 0.2 poisoned). */
    public double pillPotency() { return Math.max(0.15, 1.0 - pillToxicity / 125.0); }
    /**
     * Bands are checked from the top down: 80+, 55+, 30+, 10+, otherwise Clean.
     */
    public String toxicityName() {
        if (pillToxicity >= 80) return "Poisoned by pills";
        if (pillToxicity >= 55) return "Saturated";
        if (pillToxicity >= 30) return "Clouded";
        if (pillToxicity >= 10) return "Traces";
        return "Clean";
    }

    /** Standing with heaven, 0-100. */
    public double getKarma() { return karma; }
    /**
     * Clamped to 0..100, like setKarma.
     */
    public void addKarma(double amount) { karma = Math.max(0, Math.min(100, karma + amount)); }
    /** Set outright, clamped to 0-100. */
    public void setKarma(double value) { karma = Math.max(0, Math.min(100, value)); }
    /**
     * Bands are checked from the top down: 85, 60, 35 and 12.
     */
    public String karmaName() {
        if (karma >= 85) return "Marked by Heaven";
        if (karma >= 60) return "Watched";
        if (karma >= 35) return "Noticed";
        if (karma >= 12) return "Faintly Seen";
        return "Unremarked";
    }

    public String getBloodlineId() { return bloodlineId; }
    public double getBloodlinePurity() { return bloodlinePurity; }
    /**
     * Clamps both ways, unlike addPurity, which only caps at 100 and reports milestones.
     */
    public void addBloodlinePurity(double v) { bloodlinePurity = Math.max(0, Math.min(100, bloodlinePurity + v)); }

    /** The method still remembered after you left it ("" / 0 = clean slate). Fades in tickRegen. */
    private String priorMethodPath = "";
    private double methodMemory = 0;
    public String getPriorMethodPath() { return priorMethodPath; }
    public double getMethodMemory() { return methodMemory; }
    /**
     * Clamped to 0..1. tickRegen lowers the value through here, so the fade stops at 0.
     */
    public void setMethodMemory(double v) { methodMemory = Math.max(0, Math.min(1, v)); }
    public void rememberMethod(String oldPath) {
        if (oldPath == null || oldPath.isEmpty()) return;   // leaving a blank path is a non-event
        // Overwrites any earlier remembered path, so only the latest switch is kept.
        priorMethodPath = oldPath;
        methodMemory = 1.0;                                  // fresh switch — full residual
    }

    /** 0 (clear) .. 1 (snapped). */
    private double madness = 0;
    public double getMadness() { return madness; }
    /**
     * Clamped to 0..1, so callers can pass raw sums.
     */
    public void setMadness(double v) { madness = Math.max(0, Math.min(1, v)); }

    /** 0 (clear) .. 1 (jammed). */
    private double meridianBlockage = 0;
    public double meridianBlockage() { return meridianBlockage; }
    /**
     * Clamped to 0..1 like madness.
     */
    public void setMeridianBlockage(double v) { meridianBlockage = Math.max(0, Math.min(1, v)); }

    /** Crippled body. */
    private boolean crippled = false;
    public boolean isCrippled() { return crippled; }
    public void setCrippled(boolean v) { crippled = v; }

    /** Refining-aid accumulator, capped at 0.3. */
    private double refiningAid = 0;
    public double getRefiningAid() { return refiningAid; }
    /**
     * Capped at 0.3 on the high side only. spendRefiningAid resets it to 0 in one step.
     */
    public void addRefiningAid(double v) { refiningAid = Math.min(0.3, refiningAid + v); }
    public void spendRefiningAid() { refiningAid = 0; }

    /** Astral aid, clamped to 0..0.25. */
    private double astralAid = 0;
    public double getAstralAid() { return astralAid; }
    public void setAstralAid(double v) { astralAid = Math.max(0, Math.min(0.25, v)); }

    /**
     * A bloodline counts as awakened whenever the id is non-empty.
     */
    public boolean hasBloodline() { return !bloodlineId.isEmpty(); }
    /**
     * Replaces any previous bloodline and resets purity to 10.
     */
    public void awakenBloodline(String id) { bloodlineId = id; bloodlinePurity = 10; }  // starting purity
    public void purgeBloodline() { bloodlineId = ""; bloodlinePurity = 0; }
    /** Add purity; returns true when a new milestone boundary was crossed. */
    public boolean addPurity(double amt) {
        // The milestone index from BloodlineDefinition is taken before and after the add; true is
        // returned only when it rises.
        int before = BloodlineDefinition.milestone(bloodlinePurity);
        bloodlinePurity = Math.min(100, bloodlinePurity + amt);
        return BloodlineDefinition.milestone(bloodlinePurity) > before;
    }

    /** Soul power derives from stage (1.5 per step). */
    public double getSoulPower() { return soulStage * 1.5; }
    /** Soul defense derives from stage (0.12 per step). */
    public double getSoulDefense() { return soulStage * 0.12; }
    public int getSoulStage() { return soulStage; }
    public double getSoulProgress() { return soulProgress; }
    /**
     * A stage past the end of the table clamps to the last name.
     */
    public String soulStageName() { return SOUL_STAGES[Math.min(soulStage, SOUL_STAGES.length - 1)]; }
    public static final String[] SOUL_STAGES = {"Dormant","Stirring","Waking","Divine Sense",
            "Sea of Consciousness","Soul Manifest"};
    /** Soul growth: +progress; at 100 the soul steps up. Returns true on a stage-up. */
    public boolean addSoulProgress(double amt) {
        // Steps the same way as addBodyProgress: overflow past 100 is dropped on a stage-up, and
        // on Soul Manifest progress is pinned at 100. Each stage adds 1.5 soul power, 0.12 soul
        // defense and 1 aperture capacity; stage 3, for example, gives 4.5 and 0.36.
        soulProgress += amt;
        if (soulProgress >= 100 && soulStage < SOUL_STAGES.length - 1) {
            soulProgress = 0;
            soulStage++;
            return true;
        }
        if (soulProgress > 100) soulProgress = 100;
        return false;
    }

    public String getStance() { return activeStance; }
    /**
     * Null is stored as "", meaning no stance.
     */
    public void setStance(String id) { activeStance = id == null ? "" : id; }
    /** Regen buff: (mult, ticks). Counted down by tickBuffs. */
    public void grantRegenBuff(double mult, int ticks) { supportRegenMult = mult; supportTicks = ticks; }
    public boolean hasRegenBuff() { return supportTicks > 0; }
    public double getSupportRegenMult() { return supportRegenMult; }
    public int getSupportTicks() { return supportTicks; }

    /** Breakthrough-chance boost: (bonus, ticks). Counted down by tickBuffs. */
    public void grantBreakthroughBoost(double bonus, int ticks) { breakthroughBoost = bonus; breakthroughBoostTicks = ticks; }
    public double getBreakthroughBoost() { return breakthroughBoostTicks > 0 ? breakthroughBoost : 0.0; }

    /**
     * Counts both timers down by one per call and stops at 0. A new grant overwrites a buff still
     * running instead of stacking with it.
     */
    public void tickBuffs() {
        if (supportTicks > 0) supportTicks--;
        if (breakthroughBoostTicks > 0) breakthroughBoostTicks--;
    }

    /** Per-slot equipped techniques, slots 0..3. */
    public List<String> getEquipped() { return equipped; }
    public void equip(int slot, String id) {
        // Slots outside 0..3 are ignored.
        if (slot < 0 || slot > 3) return;
        while (equipped.size() < 4) equipped.add("");
        // a technique occupies one slot only
        for (int i = 0; i < equipped.size(); i++) if (equipped.get(i).equals(id)) equipped.set(i, "");
        // Clearing runs before the set, so moving a technique from slot 0 to slot 2 leaves slot 0
        // empty. A null id empties the slot.
        equipped.set(slot, id == null ? "" : id);
    }
    /**
     * An out-of-range slot reads as empty.
     */
    public String equippedAt(int slot) { return slot >= 0 && slot < equipped.size() ? equipped.get(slot) : ""; }

    public double getDeviation() { return deviation; }
    /**
     * Deviation stays within 0..1; getRegenPerTick caps its effect at 0.9.
     */
    public void addDeviation(double d) { deviation = Math.max(0, Math.min(1, deviation + d)); }
    public void setDeviation(double d) { deviation = Math.max(0, Math.min(1, d)); }

    public String getScriptureId() { return scriptureId; }
    /**
     * Null is stored as "", so getScripture looks up the empty id.
     */
    public void setScriptureId(String id) { scriptureId = id == null ? "" : id; }
    public ScriptureDefinition getScripture() { return ScriptureManager.get(scriptureId); }

    /** Ceiling imposed by the chosen method; the crude caps if none chosen. */
    public int ceilingRealm(int crudeRealmCap) {
        // The scripture's own maximum replaces the crude cap rather than being combined with it,
        // so it may be higher or lower than the crude cap.
        ScriptureDefinition sc = getScripture();
        return sc == null ? crudeRealmCap : sc.maxRealm();
    }
    public int ceilingLevel(int crudeLevelCap) {
        ScriptureDefinition sc = getScripture();
        return sc == null ? crudeLevelCap : sc.maxLevel();
    }

    /** True while the player sits in meditation. */
    public boolean isMeditating() { return meditating; }
    public float getLocalQi() { return localQi; }
    public float getVeinBonus() { return veinBonus; }

    /* ---------------- mutators (used by the engines/commands) ---------------- */

    public void openAperture(Aptitude rolled) {
        // Sets realm and level to 1 directly instead of going through setRealm, so no breakthrough
        // time is stamped and no life essence is granted. Essence restarts at 0.
        this.apertureOpened = true;
        this.aptitude = rolled;
        this.realm = 1;
        this.realmLevel = 1;
        this.essence = 0;
    }

    /** Sets realm and level (at least 1 each). A realm advance records the breakthrough time
     *  and grants the gained lifespan as life essence. */
    public void setRealm(int realm, int level) {
        int previous = this.realm;
        double oldCeiling = maxLifespan();   // before the step, so the gain is the step's
        this.realm = Math.max(1, realm);
        this.realmLevel = Math.max(1, level);
        // Clamps essence after the new realm and level are set, so dropping to a lower realm cuts
        // essence down to the new ceiling.
        this.essence = Math.min(this.essence, getMaxEssence());
        if (this.realm > previous) {
            // Stamps lastKnownGameTime, so noteTime must be called first for the stamp to be
            // current. Staying in the same realm or dropping leaves lastBreakthrough unchanged.
            this.lastBreakthrough = lastKnownGameTime;
            // life essence grows by the lifespan the new realm adds
            double gained = maxLifespan() - oldCeiling;
            // Example: going from realm 1 to 2 raises the ceiling from 120 to 200, so 80 years are
            // added, capped at 200. A jump from 1 to 3 adds 380 at once.
            if (gained > 0) lifeEssence = Math.min(maxLifespan(), lifeEssence + gained);
        }
    }
    public void setFoundation(FoundationQuality q) { this.foundation = q; }
    /**
     * Both setters go through clamp, so essence stays within 0..getMaxEssence().
     */
    public void setEssence(double v) { this.essence = clamp(v); }
    public void addEssence(double delta) { this.essence = clamp(this.essence + delta); }
    private double clamp(double v) { return Math.max(0, Math.min(v, getMaxEssence())); }

    public void setMeditating(boolean m) { this.meditating = m; }
    /**
     * These values only matter at the next getRegenPerTick call, and toTag does not save them.
     */
    public void setEnvironment(float qi, float vein) { this.localQi = qi; this.veinBonus = vein; }
    public void addFailedBreakthrough() { this.failedBreakthroughs++; }
    public void clearFailedBreakthroughs() { this.failedBreakthroughs = 0; }
    public void setLastSeenGameTime(long t) { this.lastSeenGameTime = t; }
    /** Record the current game time so later realm advances can stamp it. */
    public void noteTime(long now) { this.lastKnownGameTime = now; }

    /** Fold one tick of passive gathering: add the regenerated amount. Returns true if essence changed. */
    public boolean tickRegen(double globalMultiplier) {
        // Returns before computing anything while the aperture is closed.
        if (!apertureOpened) return false;
        double before = essence;
        // Dantian and Madness multiply the rate on top of getRegenPerTick and the global
        // multiplier.
        double blocked = Dantian.gatheringMultiplier(this) * Madness.gatheringBonus(this);
        double gained = getRegenPerTick() * globalMultiplier * blocked;
        // addEssence clamps, so the essence actually added can be less than gained.
        // Dantian.gathered and the memory fade both receive the full computed amount.
        addEssence(gained);
        Dantian.gathered(this, gained, globalMultiplier);
        // memory fade: the residual bleeds off in step with gathering (0.05 per full bar gathered)
        if (methodMemory > 0) setMethodMemory(methodMemory - (gained / Math.max(1, getMaxEssence())) * 0.05);
        // Returns false when essence was already at the ceiling or nothing was gathered. Fade
        // example: gaining 10 against a ceiling of 200 lowers methodMemory by 10 / 200 × 0.05 =
        // 0.0025.
        return essence != before;
    }

    public CultivatorData copy() {
        // The constructor copies the core lists and maps. The remaining fields are set one by one
        // below, with collections copied into new containers.
        CultivatorData c = new CultivatorData(apertureOpened, aptitude, foundation, realm, realmLevel,
                essence, failedBreakthroughs, scriptureId, deviation, boundStars, techniqueUses,
                equipped, activeStance, ownedGu, equippedGu, bodyStage, bodyProgress,
                soulStage, soulProgress, professions, bloodlineId, bloodlinePurity,
                lastSeenGameTime);
        c.karma = karma;
        c.pillToxicity = pillToxicity;
        c.attunedArtifacts = new ArrayList<>(attunedArtifacts);
        c.activeForm = activeForm;
        c.physiqueId = physiqueId;
        c.loreFound = new HashSet<>(loreFound);
        c.lastEpiphany = lastEpiphany;
        c.qiPurity = qiPurity;
        c.daoMarks = new HashMap<>(daoMarks);
        c.artifactFed = new HashMap<>(artifactFed);
        c.guCondensation = new HashMap<>(guCondensation);
        c.astralGatesOpened = astralGatesOpened;
        c.lastBreakthrough = lastBreakthrough;
        c.lastKnownGameTime = lastKnownGameTime;
        c.demonicQi = demonicQi;
        c.transformation = transformation;
        c.fusionsPerformed = fusionsPerformed;
        c.vitalArt = vitalArt;
        c.wardedUntil = wardedUntil;
        c.lastQiRemark = lastQiRemark;
        c.reachedLayer = reachedLayer;
        c.ascentGreedy = ascentGreedy;
        c.treasureCharge = treasureCharge;
        c.concealed = concealed;
        c.lastSiteName = lastSiteName;
        c.injuredArts = new HashMap<>(injuredArts);
        c.cicadaHealth = cicadaHealth;
        c.cicadaEssence = cicadaEssence;
        c.lifeEssence = lifeEssence;
        c.lifespanSpent = lifespanSpent;
        c.intent = new HashMap<>(intent);
        c.supportRegenMult = supportRegenMult;
        c.supportTicks = supportTicks;
        c.breakthroughBoost = breakthroughBoost;
        c.breakthroughBoostTicks = breakthroughBoostTicks;
        c.meditating = meditating;
        c.localQi = localQi;
        c.veinBonus = veinBonus;
        // killerMoves and killerMoveUses are final, so their contents are replaced in place
        // instead of assigning new maps.
        c.killerMoves.putAll(killerMoves);
        c.killerMoveUses.clear();
        c.killerMoveUses.putAll(killerMoveUses);
        c.priorMethodPath = priorMethodPath;
        c.methodMemory = methodMemory;
        c.meridianBlockage = meridianBlockage;
        c.madness = madness;
        c.crippled = crippled;
        c.refiningAid = refiningAid;
        c.astralAid = astralAid;
        return c;
    }

    /* ---------------- nested types ---------------- */

    public enum Aptitude implements StringRepresentable {
        /**
         * NONE has multiplier 0, so a player without a rolled grade gathers nothing and gets -2
         * from the aptitude term of apertureCapacity.
         */
        NONE("none", 0.0),
        D("d", 1.0),
        C("c", 1.5),
        B("b", 2.25),
        A("a", 3.5);

        public static final Codec<Aptitude> CODEC = StringRepresentable.fromEnum(Aptitude::values);

        private final String name;
        /**
         * Scales passive regen directly and also drives the aptitude term in apertureCapacity.
         */
        public final double regenMultiplier;

        Aptitude(String name, double regenMultiplier) {
            this.name = name;
            this.regenMultiplier = regenMultiplier;
        }

        @Override public String getSerializedName() { return name; }

        /**
         * Unknown or empty names fall back to NONE, which is what fromTag gets for a missing key.
         */
        public static Aptitude byName(String n) {
            for (Aptitude a : values()) if (a.name.equals(n)) return a;
            return NONE;
        }

        /** Rolls an aptitude: D 50 / C 30 / B 15 / A 5 at no qi density; denser qi shifts the
            odds toward the higher grades. */
        public static Aptitude roll(RandomSource random, double qiDensity) {
            // Density is clamped to 0..1 before it is scaled.
            double bonus = Math.max(0, Math.min(1, qiDensity)) * 24.0;  // 0-24 of 100
            double r = random.nextDouble() * 100.0 - bonus;
            // At density 0, r is uniform on 0..100, and the cutoffs 50, 80 and 95 give the
            // 50/30/15/5 split.
            if (r < 50) return D;
            if (r < 80) return C;
            if (r < 95) return B;
            return A;
        }
    }

    public enum FoundationQuality implements StringRepresentable {
        /**
         * NONE leaves the essence ceiling unscaled. CRACKED lowers it by 15%, while FLAWLESS and
         * PERFECT raise it by 15% and 40%.
         */
        NONE("none", 1.0),
        CRACKED("cracked", 0.85),
        FLAWLESS("flawless", 1.15),
        PERFECT("perfect", 1.4);

        public static final Codec<FoundationQuality> CODEC = StringRepresentable.fromEnum(FoundationQuality::values);

        private final String name;
        public final double ceilingMultiplier;

        FoundationQuality(String name, double ceilingMultiplier) {
            this.name = name;
            this.ceilingMultiplier = ceilingMultiplier;
        }

        @Override public String getSerializedName() { return name; }

        /**
         * Unknown or empty names fall back to NONE, which is what fromTag gets for a missing key.
         */
        public static FoundationQuality byName(String n) {
            for (FoundationQuality f : values()) if (f.name.equals(n)) return f;
            return NONE;
        }
    }
}
