/*
 * Gives GeckoLib the sect cultivator's geometry, animation and texture files. Geometry and
 * animations are the same for every cultivator, and only the texture follows the entity's
 * alignment.
 */
package dev.renlarix.client.render;

import dev.renlarix.entity.SectCultivatorEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SectCultivatorModel extends GeoModel<SectCultivatorEntity> {
    private static ResourceLocation at(String path) {
        return ResourceLocation.fromNamespaceAndPath("sundered_firmament", path);
    }

    @Override
    public ResourceLocation getModelResource(SectCultivatorEntity entity) {
        return at("geo/sect_cultivator.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SectCultivatorEntity entity) {
        // Matches exact upper-case strings; any other alignment value gets the orthodox robe.
        String robe = switch (entity.alignment()) {
            case "UNORTHODOX" -> "unorthodox";
            case "DEMONIC" -> "demonic";
            default -> "orthodox";
        };
        return at("textures/entity/cultivator/" + robe + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(SectCultivatorEntity entity) {
        return at("animations/sect_cultivator.animation.json");
    }
}
