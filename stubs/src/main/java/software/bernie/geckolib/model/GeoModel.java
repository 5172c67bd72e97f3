// Stand-in for GeckoLib's GeoModel: names an animatable's model, texture and animation files; reads the model's boxes and the animations' lengths from the class path.
package software.bernie.geckolib.model;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.cache.object.BakedGeoModel;

/**
 * Reads each model or animation file from the class path on first request and caches it in static
 * maps that every model shares.
 */
public abstract class GeoModel<T extends GeoEntity> {
    private static final Map<ResourceLocation, BakedGeoModel> MODELS = new HashMap<>();
    private static final Map<ResourceLocation, Map<String, Double>> ANIMATIONS = new HashMap<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    /** The boxes of assets/<namespace>/<path> (a .geo.json); no boxes when the file is missing. */
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        // A missing file gives an empty model here, and that model stays cached; GeckoLib instead
        // throws when no model is loaded for the location.
        return MODELS.computeIfAbsent(location, GeoModel::loadModel);
    }

    /** The animation_length (seconds) of the named animation in the animatable's animation file; 0 if absent. */
    public double getAnimationLength(T animatable, String name) {
        return ANIMATIONS.computeIfAbsent(getAnimationResource(animatable), GeoModel::loadAnimations)
                .getOrDefault(name, 0.0);
    }

    /** Each cube spans origin to origin + size (inflated on every side), in 1/16 block units; feet at y 0. */
    private static BakedGeoModel loadModel(ResourceLocation location) {
        List<ModelPart.Cube> boxes = new ArrayList<>();
        JsonObject root = read(location);
        JsonArray geometries = root == null ? null : root.getAsJsonArray("minecraft:geometry");
        for (JsonElement geometry : geometries == null ? new JsonArray() : geometries) {
            JsonArray bones = geometry.getAsJsonObject().getAsJsonArray("bones");
            if (bones == null) continue;
            for (JsonElement boneElement : bones) {
                JsonObject bone = boneElement.getAsJsonObject();
                JsonArray cubes = bone.getAsJsonArray("cubes");
                if (cubes == null) continue;
                for (JsonElement cubeElement : cubes) {
                    JsonObject cube = cubeElement.getAsJsonObject();
                    JsonArray origin = cube.getAsJsonArray("origin");
                    JsonArray size = cube.getAsJsonArray("size");
                    float inflate = cube.has("inflate") ? cube.get("inflate").getAsFloat() : 0f;
                    float x = origin.get(0).getAsFloat(), y = origin.get(1).getAsFloat(), z = origin.get(2).getAsFloat();
                    boxes.add(new ModelPart.Cube(x - inflate, y - inflate, z - inflate,
                            x + size.get(0).getAsFloat() + inflate, y + size.get(1).getAsFloat() + inflate,
                            z + size.get(2).getAsFloat() + inflate, 0f, 0f));
                }
            }
        }
        return new BakedGeoModel(new ModelPart(boxes, Map.of()));
    }

    private static Map<String, Double> loadAnimations(ResourceLocation location) {
        Map<String, Double> lengths = new HashMap<>();
        JsonObject root = read(location);
        if (root == null || !root.has("animations")) return lengths;
        for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("animations").entrySet()) {
            JsonObject animation = entry.getValue().getAsJsonObject();
            lengths.put(entry.getKey(), animation.has("animation_length")
                    ? animation.get("animation_length").getAsDouble() : 0.0);
        }
        return lengths;
    }

    private static JsonObject read(ResourceLocation location) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        try (InputStream in = GeoModel.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return null;
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("Could not read " + path, e);
        }
    }
}
