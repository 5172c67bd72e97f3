// The stand-in server's data packs, from the class path's data/ folders: the resource manager, the worldgen
// registries built from them (features, biomes with their tags and biome modifiers), the TerraBlender check and block loot.
package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import terrablender.api.Region;
import terrablender.api.RegionType;
import terrablender.api.Regions;

final class DataPacks implements ResourceManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("DataPacks");
    private static final TagKey<Biome> IS_OVERWORLD = TagKey.create(Registries.BIOME, ResourceLocation.parse("minecraft:is_overworld"));

    /** Files under data/, keyed "namespace/path/inside/it.json". */
    private final Map<String, Path> files = ClassPathFiles.filesUnder("data");
    private final Map<ResourceLocation, List<List<String>>> biomeFeatures = new LinkedHashMap<>();

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
        files.forEach((key, file) -> {
            int slash = key.indexOf('/');
            if (slash < 0 || !key.startsWith(path + "/", slash + 1)) return;
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(key.substring(0, slash), key.substring(slash + 1));
            if (filter.test(id)) out.put(id, new Resource(() -> Files.newInputStream(file)));
        });
        return out;
    }

    /** Each json file of data/(namespace)/(folder)/, keyed namespace:path-inside-folder without .json. */
    private Map<ResourceLocation, JsonElement> jsonFiles(String folder) {
        Map<ResourceLocation, JsonElement> out = new LinkedHashMap<>();
        listResources(folder, id -> id.getPath().endsWith(".json")).forEach((id, resource) -> {
            String p = id.getPath();
            try (Reader reader = resource.openAsReader()) {
                out.put(ResourceLocation.fromNamespaceAndPath(id.getNamespace(),
                        p.substring(folder.length() + 1, p.length() - ".json".length())), JsonParser.parseReader(reader));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return out;
    }

    /** Runs every reload listener over these files. */
    void reload(List<PreparableReloadListener> listeners) {
        for (PreparableReloadListener listener : listeners) listener.reload(this);
    }

    /** Configured and placed features from data/, into the registry access. */
    void addFeatures(RegistryAccess access) {
        Registry<ConfiguredFeature<?, ?>> configured = new Registry<>(Registries.CONFIGURED_FEATURE);
        jsonFiles("worldgen/configured_feature").forEach((id, json) -> {
            JsonObject o = json.getAsJsonObject();
            Feature<?> feature = BuiltInRegistries.FEATURE.get(ResourceLocation.parse(o.get("type").getAsString()));
            if (feature == null) throw new IllegalStateException("Configured feature " + id + " names unknown feature " + o.get("type"));
            configured.register(id, configure(feature, o.get("config")));
        });
        Registry<PlacedFeature> placed = new Registry<>(Registries.PLACED_FEATURE);
        jsonFiles("worldgen/placed_feature").forEach((id, json) -> {
            ResourceLocation target = ResourceLocation.parse(json.getAsJsonObject().get("feature").getAsString());
            placed.register(id, new PlacedFeature(configured.getHolder(target).orElseThrow(() ->
                    new IllegalStateException("Placed feature " + id + " names unknown configured feature " + target))));
        });
        access.add(configured);
        access.add(placed);
        LOGGER.info("Loaded {} configured and {} placed features", configured.size(), placed.size());
    }

    private static <FC extends FeatureConfiguration> ConfiguredFeature<?, ?> configure(Feature<FC> feature, JsonElement config) {
        return new ConfiguredFeature<>(feature, feature.configCodec().parse(JsonOps.INSTANCE, config).getOrThrow());
    }

    /**
     * The biomes (minecraft:plains built in, plus data/'s), with their tags, after the biome modifiers of data/ were
     * applied to their feature lists; needs the running server (modifiers look features up there).
     */
    void addBiomes(RegistryAccess access) {
        Registry<PlacedFeature> placed = access.registryOrThrow(Registries.PLACED_FEATURE);
        biomeFeatures.put(Biomes.PLAINS.location(), List.of());
        jsonFiles("worldgen/biome").forEach((id, json) -> {
            List<List<String>> steps = new ArrayList<>();
            for (JsonElement step : json.getAsJsonObject().getAsJsonArray("features")) {
                List<String> ids = new ArrayList<>();
                for (JsonElement f : step.getAsJsonArray()) ids.add(f.getAsString());
                steps.add(ids);
            }
            biomeFeatures.put(id, steps);
        });
        Map<TagKey<Biome>, List<ResourceLocation>> tags = biomeTags();
        List<BiomeModifier> modifiers = new ArrayList<>();
        jsonFiles("neoforge/biome_modifier").forEach((id, json) ->
                BiomeModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, json).resultOrPartial(
                        e -> LOGGER.error("Biome modifier {} not loaded: {}", id, e)).ifPresent(modifiers::add));

        Registry<Biome> biomes = new Registry<>(Registries.BIOME);
        biomeFeatures.forEach((id, steps) -> {
            List<List<Holder<PlacedFeature>>> features = new ArrayList<>();
            for (List<String> step : steps) {
                List<Holder<PlacedFeature>> holders = new ArrayList<>();
                for (String f : step) holders.add(placed.getHolder(ResourceLocation.parse(f)).orElseThrow(() ->
                        new IllegalStateException("Biome " + id + " names unknown placed feature " + f)));
                features.add(holders);
            }
            ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, id);
            Holder.Reference<Biome> draft = new Holder.Reference<>(key, biome(features));
            tags.forEach((tag, members) -> { if (members.contains(id)) draft.bindTag(tag); });
            Holder.Reference<Biome> holder = biomes.register(id, biome(ModifiableBiomeInfo.applyBiomeModifiers(draft, features, modifiers)));
            tags.forEach((tag, members) -> { if (members.contains(id)) holder.bindTag(tag); });
        });
        tags.forEach((tag, members) -> members.stream().filter(m -> !biomes.containsKey(m)).forEach(m ->
                LOGGER.error("Biome tag {} names unknown biome {}", tag.location(), m)));
        access.add(biomes);
        LOGGER.info("Loaded {} biomes, {} biome tags, {} biome modifiers", biomes.size(), tags.size(), modifiers.size());
        checkRegions(biomes);
    }

    private static Biome biome(List<? extends List<Holder<PlacedFeature>>> steps) {
        List<HolderSet<PlacedFeature>> sets = new ArrayList<>();
        for (List<Holder<PlacedFeature>> step : steps) sets.add(HolderSet.direct(step));
        return new Biome(new BiomeGenerationSettings(sets));
    }

    /** data/*\/tags/worldgen/biome as tag keys; vanilla's is_overworld holds plains. */
    private Map<TagKey<Biome>, List<ResourceLocation>> biomeTags() {
        Map<TagKey<Biome>, List<ResourceLocation>> tags = new LinkedHashMap<>();
        tagMembers("tags/worldgen/biome").forEach((id, members) -> tags.put(TagKey.create(Registries.BIOME, id), members));
        // Only plains goes into is_overworld here, added to whatever data/ lists for that tag. In
        // Minecraft this tag holds every vanilla overworld biome.
        tags.computeIfAbsent(IS_OVERWORLD, t -> new ArrayList<>()).add(Biomes.PLAINS.location());
        return tags;
    }

    /** Binds the tags of data/*\/tags/(registry path)/ on the entries of every built-in registry. */
    void bindBuiltInTags() {
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) bindTags(registry);
    }

    private <T> void bindTags(Registry<T> registry) {
        tagMembers("tags/" + registry.key().location().getPath()).forEach((id, members) -> {
            TagKey<T> tag = TagKey.create(registry.key(), id);
            for (ResourceLocation m : members) {
                registry.getHolder(m).ifPresentOrElse(h -> h.bindTag(tag),
                        () -> LOGGER.warn("Tag {} names unknown entry {}", id, m));
            }
        });
    }

    /** Each tag file of the folder: tag id to its member ids, "#tag" entries expanded. */
    private Map<ResourceLocation, List<ResourceLocation>> tagMembers(String folder) {
        Map<ResourceLocation, JsonElement> raw = jsonFiles(folder);
        Map<ResourceLocation, List<ResourceLocation>> out = new LinkedHashMap<>();
        for (ResourceLocation id : raw.keySet()) out.put(id, expand(id, raw, new ArrayList<>()));
        return out;
    }

    private static List<ResourceLocation> expand(ResourceLocation tag, Map<ResourceLocation, JsonElement> raw, List<ResourceLocation> seen) {
        List<ResourceLocation> out = new ArrayList<>();
        // A reference to a tag that data/ does not define adds no members and gives no error.
        // Minecraft's tag loading fails on a missing reference unless it is marked not required,
        // and here object entries are read without looking at their required flag.
        if (seen.contains(tag) || !raw.containsKey(tag)) return out;
        seen.add(tag);
        for (JsonElement e : raw.get(tag).getAsJsonObject().getAsJsonArray("values")) {
            String v = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
            if (v.startsWith("#")) out.addAll(expand(ResourceLocation.parse(v.substring(1)), raw, seen));
            else out.add(ResourceLocation.parse(v));
        }
        return out;
    }

    /** Asks each TerraBlender overworld region for its biomes; every biome it names must exist. */
    private static void checkRegions(Registry<Biome> biomes) {
        for (Region region : Regions.get(RegionType.OVERWORLD)) {
            List<String> named = new ArrayList<>();
            region.addBiomes(biomes, pair -> {
                ResourceLocation id = pair.getSecond().location();
                if (!biomes.containsKey(id)) LOGGER.error("TerraBlender region {} names missing biome {}", region.getName(), id);
                named.add(id.toString());
                LOGGER.debug("TerraBlender region {}: {} becomes {}", region.getName(), pair.getFirst().vanillaBiome().location(), id);
            });
            LOGGER.info("TerraBlender region {} places {} biomes", region.getName(), named.size());
        }
    }

    /** What a broken block drops: its loot table (loot_table/blocks/<name>) if there is one, else its own item. */
    void dropBlock(Level level, BlockPos pos, BlockState state) {
        if (!state.hasDrops()) return;
        ResourceLocation block = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (block == null) return;
        JsonElement table = jsonFiles("loot_table/blocks").get(block);
        List<ItemStack> drops = new ArrayList<>();
        // A block with no table here drops its own item. In Minecraft a block with no loot table
        // drops nothing.
        if (table != null) drops.addAll(roll(table.getAsJsonObject(), level.random));
        else if (state.getBlock().asItem() != Items.AIR) drops.add(new ItemStack(state.getBlock()));
        for (ItemStack stack : drops) {
            // Each stack appears exactly at the block's centre, with no random offset or motion,
            // unlike the drops Minecraft pops out of a broken block.
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
    }

    /** A plain loot table roll: each pool's rolls, each picking one of its entries; item entries drop one item. */
    private static List<ItemStack> roll(JsonObject table, RandomSource random) {
        List<ItemStack> out = new ArrayList<>();
        for (JsonElement p : table.getAsJsonArray("pools")) {
            JsonObject pool = p.getAsJsonObject();
            JsonArray entries = pool.getAsJsonArray("entries");
            // Rolls must be a plain integer, and each roll picks one entry with equal chance.
            // Weights, conditions, functions and bonus rolls are not read, and an item entry
            // always gives one item. Minecraft honours all of these and also takes number
            // providers for rolls.
            for (int r = 0; r < pool.get("rolls").getAsInt(); r++) {
                JsonObject entry = entries.get(random.nextInt(entries.size())).getAsJsonObject();
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()));
                // An entry of any other type, such as a tag, alternatives or a nested loot table,
                // still uses up its roll but drops nothing here.
                if (item != null && entry.get("type").getAsString().equals("minecraft:item")) out.add(new ItemStack(item));
            }
        }
        return out;
    }
}
