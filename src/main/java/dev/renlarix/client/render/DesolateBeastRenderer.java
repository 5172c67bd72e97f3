/*
 * Draws every desolate beast entity through one renderer that swaps its model per entity. The
 * namespace is stripped from the entity's beast id to get a key, and that key picks a model from
 * one table, an optional size multiplier from another, and a texture path. The constructor fills
 * both tables once, and render must swap the model before delegating to the mob renderer. scale
 * combines the table's multiplier with the beast's growth scale, and getTextureLocation maps known
 * keys to the boss or beast texture folder, sending unknown ones to a fixed fallback.
 */
package dev.renlarix.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.renlarix.client.model.ApeModel;
import dev.renlarix.client.model.ArachnidModel;
import dev.renlarix.client.model.CraneModel;
import dev.renlarix.client.model.FelineModel;
import dev.renlarix.client.model.FragmentModel;
import dev.renlarix.client.model.LeviathanTortoiseModel;
import dev.renlarix.client.model.OxKingModel;
import dev.renlarix.client.model.PhoenixModel;
import dev.renlarix.client.model.SerpentModel;
import dev.renlarix.client.model.SwarmfatherModel;
import dev.renlarix.client.model.ToadModel;
import dev.renlarix.client.model.WyrmModel;
import dev.renlarix.entity.DesolateBeastEntity;
import dev.renlarix.world.BeastGrowth;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Routes each desolate-beast kind to its anatomical model. The {@link DesolateBeastEntity}
 * stores only an id (e.g. {@code sundered_firmament:mistcaller}); the id's path — here
 * "mistcaller" — selects the model family and the matching texture. Adding a beast means adding
 * a path to {@link #models}, not a new renderer class.
 */
public class DesolateBeastRenderer extends MobRenderer<DesolateBeastEntity, EntityModel<DesolateBeastEntity>> {

    // One layer per anatomical family. Beasts share their family's model; the texture, named by
    // path under textures/entity/beast/ or textures/entity/boss/, differentiates them.
    public static final ModelLayerLocation SERPENT  = layer("serpent");
    public static final ModelLayerLocation OX       = layer("ox_king");
    public static final ModelLayerLocation CRANE    = layer("crane");
    public static final ModelLayerLocation WYRM     = layer("wyrm");
    public static final ModelLayerLocation SWARMFATHER = layer("swarmfather");
    public static final ModelLayerLocation FRAGMENT = layer("fragment");
    public static final ModelLayerLocation TOAD     = layer("toad");
    public static final ModelLayerLocation APE      = layer("ape");
    public static final ModelLayerLocation FELINE   = layer("feline");
    public static final ModelLayerLocation ARACHNID = layer("arachnid");
    public static final ModelLayerLocation PHOENIX  = layer("phoenix");
    public static final ModelLayerLocation LEVIATHAN_TORTOISE = layer("leviathan_tortoise");

    /**
     * Every layer uses the layer name "main" under the sundered_firmament namespace, so the
     * constants differ only by path; baking one requires a layer definition registered for that
     * exact location.
     */
    private static ModelLayerLocation layer(String name) {
        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("sundered_firmament", name), "main");
    }

    /** beast key → its model. Unknown keys keep the current model. */
    private final Map<String, EntityModel<DesolateBeastEntity>> models = new HashMap<>();
    /** Uniform render scale per beast; absent keys render at 1.0. */
    private final Map<String, Float> scales = new HashMap<>();

    public DesolateBeastRenderer(EntityRendererProvider.Context ctx) {
        // The ox model passed here is the starting value of this.model, used until render first
        // swaps in a mapped model; 1.2 is the shadow radius.
        super(ctx, new OxKingModel<>(ctx.bakeLayer(OX)), 1.2F);

        // These first six keys are exactly the BOSS_IDS set, so their textures resolve under
        // boss/; every other key's texture is under beast/. Each entry bakes and constructs its
        // own model object, so beasts sharing a family do not share one instance.
        models.put("fogmother",        new SerpentModel<>(ctx.bakeLayer(SERPENT)));
        models.put("gapwatcher",       new FragmentModel<>(ctx.bakeLayer(FRAGMENT)));
        models.put("ironbrow",         new OxKingModel<>(ctx.bakeLayer(OX)));
        models.put("mirefather",       new OxKingModel<>(ctx.bakeLayer(OX)));
        models.put("mistcaller",       new CraneModel<>(ctx.bakeLayer(CRANE)));
        models.put("stormfang",        new OxKingModel<>(ctx.bakeLayer(OX)));
        models.put("southern_phoenix", new PhoenixModel<>(ctx.bakeLayer(PHOENIX)));
        models.put("vermilion_bird_true", new PhoenixModel<>(ctx.bakeLayer(PHOENIX)));
        models.put("golden_crow", new PhoenixModel<>(ctx.bakeLayer(PHOENIX)));
        models.put("xuanwu_shell", new LeviathanTortoiseModel<>(ctx.bakeLayer(LEVIATHAN_TORTOISE)));
        models.put("black_tortoise_of_the_north", new LeviathanTortoiseModel<>(ctx.bakeLayer(LEVIATHAN_TORTOISE)));
        models.put("stone_turtle_ancient", new LeviathanTortoiseModel<>(ctx.bakeLayer(LEVIATHAN_TORTOISE)));

        // ---- dragons ----
        models.put("black_dragon",     new SerpentModel<>(ctx.bakeLayer(SERPENT)));
        models.put("flying_rain_dragon", new WyrmModel<>(ctx.bakeLayer(WYRM)));
        models.put("flood_dragon",     new SerpentModel<>(ctx.bakeLayer(SERPENT)));
        models.put("evil_dragon",      new WyrmModel<>(ctx.bakeLayer(WYRM)));
        models.put("blood_dragon",     new SerpentModel<>(ctx.bakeLayer(SERPENT)));
        models.put("firesmith_dragon", new WyrmModel<>(ctx.bakeLayer(WYRM)));
        models.put("hidden_dragon",    new SerpentModel<>(ctx.bakeLayer(SERPENT)));
        models.put("void_dragon",      new WyrmModel<>(ctx.bakeLayer(WYRM)));

        // ---- great birds ----
        models.put("sky_roc",          new PhoenixModel<>(ctx.bakeLayer(PHOENIX)));
        models.put("zong_peng",        new PhoenixModel<>(ctx.bakeLayer(PHOENIX)));
        models.put("immortal_crane",   new CraneModel<>(ctx.bakeLayer(CRANE)));
        models.put("lord_sky_crane",   new CraneModel<>(ctx.bakeLayer(CRANE)));
        models.put("autumn_yellow_crane", new CraneModel<>(ctx.bakeLayer(CRANE)));
        models.put("qing_peng",        new CraneModel<>(ctx.bakeLayer(CRANE)));

        // ---- great beasts ----
        models.put("dragon_tiger",     new FelineModel<>(ctx.bakeLayer(FELINE)));
        models.put("divine_ox",        new OxKingModel<>(ctx.bakeLayer(OX)));
        models.put("emperor_white_ape", new ApeModel<>(ctx.bakeLayer(APE)));
        models.put("monstrous_monkey", new ApeModel<>(ctx.bakeLayer(APE)));
        models.put("little_tiger",     new FelineModel<>(ctx.bakeLayer(FELINE)));
        models.put("fire_qilin",       new OxKingModel<>(ctx.bakeLayer(OX)));
        models.put("greenwood_wolf",   new FelineModel<>(ctx.bakeLayer(FELINE)));
        models.put("queen_mother_fox", new FelineModel<>(ctx.bakeLayer(FELINE)));
        models.put("white_deer_spirit", new OxKingModel<>(ctx.bakeLayer(OX)));
        models.put("xiong_jiao",       new SerpentModel<>(ctx.bakeLayer(SERPENT)));
        models.put("black_python_great", new SerpentModel<>(ctx.bakeLayer(SERPENT)));

        // ---- pests ----
        models.put("black_toad_king",  new ToadModel<>(ctx.bakeLayer(TOAD)));
        models.put("golden_centipede", new ArachnidModel<>(ctx.bakeLayer(ARACHNID)));
        models.put("venom_mantis",     new SwarmfatherModel<>(ctx.bakeLayer(SWARMFATHER)));
        models.put("bone_scorpion",    new ArachnidModel<>(ctx.bakeLayer(ARACHNID)));

        // ---- ancients ----
        models.put("myriad_dragon",          new FragmentModel<>(ctx.bakeLayer(FRAGMENT)));
        models.put("nine_principles_dragon", new FragmentModel<>(ctx.bakeLayer(FRAGMENT)));
        models.put("gu_ridden_swarm",        new SwarmfatherModel<>(ctx.bakeLayer(SWARMFATHER)));
        models.put("corpse_wyrm",            new WyrmModel<>(ctx.bakeLayer(WYRM)));
        models.put("black_jiao_python",      new SerpentModel<>(ctx.bakeLayer(SERPENT)));
        models.put("golden_crane_soul",      new CraneModel<>(ctx.bakeLayer(CRANE)));
        models.put("monstrous_monkey_king",  new ApeModel<>(ctx.bakeLayer(APE)));

        // Keys are bare paths that double as texture file names; the map keeps one value per key,
        // so putting a key again would replace its earlier model.
        models.put("old_ape",                new ApeModel<>(ctx.bakeLayer(APE)));
        models.put("sea_dragon",             new SerpentModel<>(ctx.bakeLayer(SERPENT)));
        models.put("wolf_king",              new FelineModel<>(ctx.bakeLayer(FELINE)));
        models.put("bian_the_watcher",       new FelineModel<>(ctx.bakeLayer(FELINE)));
        models.put("great_peng",             new PhoenixModel<>(ctx.bakeLayer(PHOENIX)));
        models.put("kirin_of_the_ashes",     new OxKingModel<>(ctx.bakeLayer(OX)));
        models.put("lord_wolf",              new FelineModel<>(ctx.bakeLayer(FELINE)));
        models.put("pixiu_hoard",            new FelineModel<>(ctx.bakeLayer(FELINE)));
        models.put("azure_dragon_true",      new SerpentModel<>(ctx.bakeLayer(SERPENT)));
        models.put("river_jiao",             new SerpentModel<>(ctx.bakeLayer(SERPENT)));
        models.put("blood_sea_remnant",      new SerpentModel<>(ctx.bakeLayer(SERPENT)));
        models.put("roc_of_the_ninth_sky",   new PhoenixModel<>(ctx.bakeLayer(PHOENIX)));
        models.put("cyan_qilin",             new OxKingModel<>(ctx.bakeLayer(OX)));
        models.put("taotie_the_appetite",    new OxKingModel<>(ctx.bakeLayer(OX)));
        models.put("sealed_demon_root",      new ApeModel<>(ctx.bakeLayer(APE)));
        models.put("rank_eight_gu_beast",    new ArachnidModel<>(ctx.bakeLayer(ARACHNID)));
        models.put("mirefather_toad",        new ToadModel<>(ctx.bakeLayer(TOAD)));
        models.put("golden_primal_ape",      new ApeModel<>(ctx.bakeLayer(APE)));
        models.put("exalted_sacred_tiger",   new FelineModel<>(ctx.bakeLayer(FELINE)));
        models.put("earthwolf_spider",       new ArachnidModel<>(ctx.bakeLayer(ARACHNID)));
        models.put("ancient_severing_serpent", new SerpentModel<>(ctx.bakeLayer(SERPENT)));
        // This key is also the texture fallback in getTextureLocation for any beast whose key has
        // no entry here.
        models.put("ashen_ox_king",          new OxKingModel<>(ctx.bakeLayer(OX)));
        models.put("nine_vault_thunder_beast", new OxKingModel<>(ctx.bakeLayer(OX)));
        models.put("hollow_crane_sovereign", new CraneModel<>(ctx.bakeLayer(CRANE)));
        models.put("vermilion_ash_wyrm",     new WyrmModel<>(ctx.bakeLayer(WYRM)));
        models.put("gu_ridden_swarmfather",  new SwarmfatherModel<>(ctx.bakeLayer(SWARMFATHER)));
        models.put("will_of_heaven_fragment", new FragmentModel<>(ctx.bakeLayer(FRAGMENT)));
        models.put("hollowed_sect_elder",    new SwarmfatherModel<>(ctx.bakeLayer(SWARMFATHER)));

        // Enlarged beasts.
        scales.put("nine_vault_thunder_beast", 1.55F);
        // These multipliers stack on the growth scale in scale(); keys not listed use 1.0, so they
        // render at their growth scale alone.
        scales.put("ancient_severing_serpent", 1.30F);
        scales.put("vermilion_ash_wyrm",       1.15F);
        scales.put("hollow_crane_sovereign",   1.10F);
        scales.put("gu_ridden_swarmfather",    1.20F);
        scales.put("hollowed_sect_elder",      1.05F);
        scales.put("will_of_heaven_fragment",  1.35F);
    }

    /** Beasts whose textures live under textures/entity/boss/ rather than textures/entity/beast/. */
    private static final Set<String> BOSS_IDS = Set.of(
            "fogmother", "gapwatcher", "ironbrow", "mirefather", "mistcaller", "stormfang");

    /**
     * Returns everything after the first colon, so "sundered_firmament:mistcaller" gives
     * "mistcaller"; an id without a colon is used whole.
     */
    private String key(DesolateBeastEntity beast) {
        String id = beast.beastId();
        int colon = id.indexOf(':');
        return colon >= 0 ? id.substring(colon + 1) : id;
    }

    @Override
    public void render(DesolateBeastEntity beast, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // One renderer instance draws every beast, so the model must be reassigned before each
        // super.render, which animates and draws this.model; an unmapped key leaves whichever
        // model was set last, the ox model before any swap.
        this.model = models.getOrDefault(key(beast), this.model);
        // The mob renderer then calls back into scale and getTextureLocation below for this same
        // beast.
        super.render(beast, yaw, partial, pose, buffers, light);
    }

    @Override
    protected void scale(DesolateBeastEntity beast, PoseStack pose, float partial) {
        // Compose the per-beast scale with the growth stage scale.
        float size = scales.getOrDefault(key(beast), 1.0F)
                * BeastGrowth.of(beast).scale;
        pose.scale(size, size, size);
    }

    @Override
    public ResourceLocation getTextureLocation(DesolateBeastEntity beast) {
        String k = key(beast);
        // Membership in models decides whether a key is known, so a key with a scale entry but no
        // model still falls back; the fallback key is not in BOSS_IDS and resolves to
        // textures/entity/beast/ashen_ox_king.png.
        if (!models.containsKey(k)) {
            k = "ashen_ox_king"; // unknown id fallback
        }
        // mistcaller, for instance, becomes textures/entity/boss/mistcaller.png, while wolf_king
        // becomes textures/entity/beast/wolf_king.png.
        if (BOSS_IDS.contains(k)) {
            return ResourceLocation.fromNamespaceAndPath("sundered_firmament", "textures/entity/boss/" + k + ".png");
        }
        return ResourceLocation.fromNamespaceAndPath("sundered_firmament", "textures/entity/beast/" + k + ".png");
    }
}
