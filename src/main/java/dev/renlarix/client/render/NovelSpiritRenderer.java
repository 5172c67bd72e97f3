/*
 * Draws NovelSpiritEntity mobs through one baked model whose look is switched by the entity's kind
 * string. render pushes the kind into the shared model and then hands off to MobRenderer. Texture
 * path, render type and scale are each chosen from that same kind string.
 */
package dev.renlarix.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.renlarix.client.model.NovelSpiritModel;
import dev.renlarix.entity.NovelSpiritEntity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renders every spirit kind with one model; texture, render type and scale follow the kind. */
public class NovelSpiritRenderer extends MobRenderer<NovelSpiritEntity, NovelSpiritModel<NovelSpiritEntity>> {
    /**
     * bakeLayer in the constructor looks up this key, so a layer definition has to be registered
     * under the same location before the renderer is built.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "novel_spirit"), "main");

    public NovelSpiritRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new NovelSpiritModel<>(ctx.bakeLayer(LAYER)), 0.6f);
    }

    @Override
    public void render(NovelSpiritEntity entity, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffer, int light) {
        // One model instance serves every spirit, so the kind must be set on each call before
        // super.render draws with it.
        model.setKind(entity.kind());
        super.render(entity, yaw, partial, pose, buffer, light);
    }

    /**
     * Other kinds defer to the inherited choice, which depends on the visibility flags; the world
     * spirit ignores those flags and always gets entityTranslucent.
     */
    @Override
    protected RenderType getRenderType(NovelSpiritEntity entity, boolean visible, boolean translucent,
                                       boolean glowing) {
        // The world spirit is drawn translucent.
        return entity.kind().equals("world_spirit")
                ? RenderType.entityTranslucent(getTextureLocation(entity))
                : super.getRenderType(entity, visible, translucent, glowing);
    }

    @Override
    protected void scale(NovelSpiritEntity entity, PoseStack pose, float partial) {
        // Any kind not listed here, such as world_spirit, keeps scale 1.0.
        float s = switch (entity.kind()) {
            case "astral_soul" -> 1.25f;
            case "sword_shard" -> 0.9f;
            default -> 1.0f;
        };
        pose.scale(s, s, s);
    }

    @Override
    public ResourceLocation getTextureLocation(NovelSpiritEntity entity) {
        // The kind becomes the file name: kind astral_soul loads
        // textures/entity/spirit/astral_soul.png.
        return ResourceLocation.fromNamespaceAndPath("sundered_firmament",
                "textures/entity/spirit/" + entity.kind() + ".png");
    }
}
