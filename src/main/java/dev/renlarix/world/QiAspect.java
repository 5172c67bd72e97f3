package dev.renlarix.world;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;

/**
 * The quality of the ground under a cultivator's feet, and whether it takes to
 * his art.
 *
 * <p>Qi is not one substance. Sun ground favours the flame and the living; Moon
 * ground favours the mind but starves the body; a place where many beasts died
 * favours what feeds on the devoured and chokes everything else.</p>
 *
 * <p>The aspects are a small closed set, arranged as a shallow opposition so that
 * every place is either nourishing, neutral, or a mild drain.</p>
 */
public final class QiAspect
{
    private QiAspect() {}

    public static final String NEUTRAL = "neutral";
    public static final String SOLAR   = "solar";     // bright, dry, hot
    public static final String LUNAR   = "lunar";     // still, cold, studious
    public static final String VERDANT = "verdant";   // growing, damp, green
    public static final String ADAMANT = "adamant";   // still, dense, metallic
    public static final String TEMPEST = "tempest";   // moving, sharp, unsettled
    public static final String DEATHLY = "deathly";   // death-qi, feeds on the dead

    /** A path resonant with the ground boosts its technique; an opposed one is taxed. */
    public static final double MATCH_BONUS = 0.35;
    public static final double OPPOSED_TAX = 0.25;

    /**
     * Each pairing is listed in both directions, so opposite() is symmetric; neutral and unknown
     * aspects map to neutral.
     */
    private static final java.util.Map<String, String> OPPOSITE = java.util.Map.of(
        SOLAR, DEATHLY, DEATHLY, SOLAR,
        VERDANT, ADAMANT, ADAMANT, VERDANT,
        LUNAR, TEMPEST, TEMPEST, LUNAR);

    public static String opposite(String a) { return OPPOSITE.getOrDefault(a, NEUTRAL); }

    /** The aspect a cultivation path draws its strength from. */
    public static String ofPath(String path)
    {
        // A null path is neutral, so affinity with it is always 1.0.
        if (path == null) return NEUTRAL;
        return switch (path)
        {
            case "flame", "light", "rebirth", "vitality", "battle" -> SOLAR;
            case "moon", "dream", "wisdom", "spirit", "aperture" -> LUNAR;
            case "wood", "poison", "water" -> VERDANT;
            case "body", "strength", "earth", "bone" -> ADAMANT;
            case "wind", "lightning", "escape", "sound", "frost" -> TEMPEST;
            case "slaughter", "blood", "demon", "dark", "devour", "heretical" -> DEATHLY;
            default -> NEUTRAL;
        };
    }

    /**
     * The aspect of the ground under {@code pos}. Blessed land and great sites come
     * first; then a tagged biome is an explicit designation (datapack authors can
     * say "this forest is solar"); untagged land falls back on the dimension and
     * the biome's own character.
     */
    public static String at(LevelReader level, BlockPos pos)
    {
        // Blessed land is only looked up when a full Level is given and overrides every other
        // source.
        if (level instanceof Level l)
        {
            BlessedLandTracker.Land land = BlessedLandTracker.at(l, pos);
            if (land != null) return land.aspect();
        }
        Holder<Biome> biome = level.getBiome(pos);
        // Great sites take precedence over biome flavour.
        String great = GreatSites.aspectAt(level, pos);
        if (!great.isEmpty()) return great;
        // Custom tags are tried in list order, so a biome in two aspect tags takes the earlier
        // one.
        for (AspectTag a : ASPECT_TAGS)
            if (biome.is(a.tag())) return a.aspect();

        // Plane-level truths for the vanilla dimensions.
        if (level instanceof Level l)
        {
            // Dimension checks come after custom tags, so a tagged Nether biome keeps its tag
            // aspect.
            if (l.dimension() == Level.NETHER) return DEATHLY;
            if (l.dimension() == Level.END) return LUNAR;
        }

        // Order matters for biomes in several vanilla tags: taiga wins over forest, and ocean
        // returns before deep ocean is ever checked.
        if (biome.is(BiomeTags.IS_TAIGA)) return DEATHLY;  // death-qi, rot
        if (biome.is(BiomeTags.IS_BADLANDS)) return SOLAR;
        if (biome.is(BiomeTags.IS_SAVANNA)) return SOLAR;

        if (biome.is(BiomeTags.IS_JUNGLE)) return VERDANT;
        if (biome.is(BiomeTags.IS_FOREST)) return VERDANT;

        if (biome.is(BiomeTags.IS_MOUNTAIN)) return ADAMANT;
        if (biome.is(BiomeTags.IS_OCEAN)) return TEMPEST;
        if (biome.is(BiomeTags.IS_RIVER)) return TEMPEST;
        if (biome.is(BiomeTags.IS_DEEP_OCEAN)) return TEMPEST;

        return NEUTRAL;
    }
    private record AspectTag(TagKey<Biome> tag, String aspect) {}
    private static TagKey<Biome> tag(String name)
    {
        return TagKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", name));
    }
    private static final List<AspectTag> ASPECT_TAGS = List.of(
        new AspectTag(tag("solar_qi"),   SOLAR),
        new AspectTag(tag("lunar_qi"),   LUNAR),
        new AspectTag(tag("verdant_qi"), VERDANT),
        new AspectTag(tag("adamant_qi"), ADAMANT),
        new AspectTag(tag("tempest_qi"), TEMPEST),
        new AspectTag(tag("deathly_qi"), DEATHLY));

    /**
     * Multiplier for {@code path} on ground of {@code groundAspect}.
     * Neutral meets everything at 1.0; resonance is rewarded; opposition taxed.
     */
    public static double affinity(String path, String groundAspect)
    {
        String a = ofPath(path);
        // Neutral on either side gives exactly 1.0, even before resonance is checked.
        if (a.equals(NEUTRAL) || groundAspect.equals(NEUTRAL)) return 1.0;
        if (a.equals(groundAspect)) return 1.0 + MATCH_BONUS;
        // Opposition costs a quarter: a flame path on deathly ground gets 0.75, on solar ground
        // 1.35; unrelated aspects stay at 1.0.
        if (a.equals(opposite(groundAspect))) return 1.0 - OPPOSED_TAX;
        return 1.0;
    }

    public static String displayName(String a)
    {
        return switch (a)
        {
            case SOLAR -> "Sun Qi";
            case LUNAR -> "Moon Qi";
            case VERDANT -> "Verdant Qi";
            case ADAMANT -> "Adamant Qi";
            case TEMPEST -> "Storm Qi";
            case DEATHLY -> "Death Qi";
            default -> "Unaspected";
        };
    }

    public static String flavour(String a)
    {
        return switch (a)
        {
            case SOLAR -> "Bright, dry and even. Flame and living things thrive; the dead do not.";
            case LUNAR -> "Still and cold. Good for the soul, indifferent to the body.";
            case VERDANT -> "Growing. Wood and water run easily here.";
            case ADAMANT -> "Heavy and unmoving. The body forges well against it.";
            case TEMPEST -> "Restless. Lightning and wind answer quickly, quiet things do not.";
            case DEATHLY -> "Something died here in quantity. Devouring arts feed; solar ones gutter.";
            default -> "Ordinary ground. Nothing here helps you and nothing hinders you.";
        };
    }

    /** A display colour for the aspect. */
    public static int tint(String a)
    {
        return switch (a)
        {
            // Colours are plain 0xRRGGBB values with no alpha.
            case SOLAR -> 0xF0C878;
            case LUNAR -> 0xC0C8E8;
            case VERDANT -> 0x88C878;
            case ADAMANT -> 0xB0A890;
            case TEMPEST -> 0x88A8C8;
            case DEATHLY -> 0x504048;
            default -> 0xFFFFFF;
        };
    }
}
