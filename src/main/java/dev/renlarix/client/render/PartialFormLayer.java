/*
 * Draws an extra cosmetic shell over players who have a partial form recorded in ClientForms.
 * render looks up the player's form id and resolves it to a PartialForm by scanning the loaded
 * bloodlines. It takes the owning bloodline's colour as the tint, then draws one of three visuals
 * picked by the form's visual string. Wings use the vanilla elytra model, while scales and aura
 * share one inflated player model that is synced to the parent model's pose before each draw. Both
 * the form lookup and the tint lookup scan BloodlineManager again on every call.
 */
package dev.renlarix.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.renlarix.client.ClientForms;
import dev.renlarix.data.BloodlineDefinition;
import dev.renlarix.data.BloodlineManager;

import net.minecraft.client.model.ElytraModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the partial-form cosmetic read from ClientForms.
 *
 * Visuals:
 *   wings  — the vanilla elytra model, shifted back slightly and tinted
 *            with the bloodline colour.
 *   scales — the player model re-drawn from an inflated layer sitting
 *            slightly above its own geometry, with a scale texture and a
 *            touch of transparency.
 *   aura   — a pulsing emissive shell, otherwise like scales.
 */
public class PartialFormLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Builds a path under textures/entity/form, so tex("wings") names
     * textures/entity/form/wings.png.
     */
    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("sundered_firmament",
                "textures/entity/form/" + name + ".png");
    }

    private static final ResourceLocation WINGS = tex("wings");
    private static final ResourceLocation SCALES = tex("scales");
    private static final ResourceLocation AURA = tex("aura");

    /** The inflated overlay layer used by the scales and aura visuals. */
    public static final ModelLayerLocation OVERLAY = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("sundered_firmament", "partial_form"), "main");

    /**
     * Has to be registered under OVERLAY before the constructor bakes that layer; 64 by 64 is the
     * standard player texture size that the mesh UVs assume.
     */
    public static LayerDefinition createOverlayLayer() {
        // The default player mesh, inflated so it sits just off the body.
        return LayerDefinition.create(
                PlayerModel.createMesh(new CubeDeformation(0.22F), false), 64, 64);
    }

    private final ElytraModel<AbstractClientPlayer> wings;
    private final PlayerModel<AbstractClientPlayer> overlay;

    public PartialFormLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                            EntityModelSet models) {
        super(parent);
        this.wings = new ElytraModel<>(models.bakeLayer(ModelLayers.ELYTRA));
        // The false argument selects the wide-arm player model, which matches the non-slim mesh
        // built in createOverlayLayer.
        this.overlay = new PlayerModel<>(models.bakeLayer(OVERLAY), false);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int light, AbstractClientPlayer player,
                       float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                       float netHeadYaw, float headPitch) {
        String formId = ClientForms.get(player.getUUID());
        // An empty id means no form is active; invisible players get no shell, so the cosmetic
        // never reveals them.
        if (formId.isEmpty() || player.isInvisible()) return;
        BloodlineDefinition.PartialForm form = findForm(formId);
        // An id that no loaded bloodline defines draws nothing rather than failing.
        if (form == null) return;
        int colour = tintFor(form);
        // Splits 0xRRGGBB into channels in 0..1; for 0x3366CC, r is 0x33/255 = 0.2, g is 0.4 and b
        // is 0.8.
        float r = ((colour >> 16) & 0xff) / 255f;
        float g = ((colour >> 8) & 0xff) / 255f;
        float b = (colour & 0xff) / 255f;

        switch (form.visual()) {
            case "wings" -> {
                pose.pushPose();
                // The push and pop keep this 0.125 shift on the z axis to the wings alone, so
                // later layers draw from the unshifted pose.
                pose.translate(0.0D, 0.0D, 0.125D);
                wings.setupAnim(player, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
                VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucent(WINGS));
                wings.renderToBuffer(pose, vc, light, OverlayTexture.NO_OVERLAY, argb(0.9f, r, g, b));
                pose.popPose();
            }
            case "scales" -> {
                // Copies the parent model's shared state onto the overlay before setupAnim, so the
                // shell animates like the body it covers.
                getParentModel().copyPropertiesTo(overlay);
                overlay.setupAnim(player, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
                VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucent(SCALES));
                overlay.renderToBuffer(pose, vc, light, OverlayTexture.NO_OVERLAY, argb(0.75f, r, g, b));
            }
            // Any visual string other than wings or scales, including unknown ones, lands in this
            // aura branch.
            default -> { // aura
                // Alpha swings between 0.10 and 0.60 around 0.35; the sine period is 2π/0.12,
                // about 52 ticks.
                float alpha = 0.35f + 0.25f * (float) Math.sin(ageInTicks * 0.12D);
                getParentModel().copyPropertiesTo(overlay);
                overlay.setupAnim(player, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
                VertexConsumer vc = buffer.getBuffer(RenderType.entityTranslucentEmissive(AURA));
                overlay.renderToBuffer(pose, vc, light, OverlayTexture.NO_OVERLAY, argb(alpha, r, g, b));
            }
        }
    }

    /**
     * Packs alpha and tint into one ARGB int; only alpha is clamped, so r, g and b must already be
     * in 0..1, as render supplies them. Alpha 0.75 gives 191 (0xBF) in the top byte.
     */
    private static int argb(float alpha, float r, float g, float b) {
        int a = (int) (Math.max(0f, Math.min(1f, alpha)) * 255f);
        return (a << 24) | ((int) (r * 255f) << 16) | ((int) (g * 255f) << 8) | (int) (b * 255f);
    }

    /**
     * Returns the first match in BloodlineManager.ids() order, so if two bloodlines define the
     * same form id, the earlier one wins; it returns null when none does.
     */
    private static BloodlineDefinition.PartialForm findForm(String formId) {
        for (ResourceLocation id : BloodlineManager.ids()) {
            BloodlineDefinition d = BloodlineManager.get(id.toString());
            if (d == null) continue;
            BloodlineDefinition.PartialForm form = d.form(formId);
            if (form != null) return form;
        }
        return null;
    }

    /**
     * Repeats findForm's scan with the same first-match rule. Both an owner whose colour has no
     * RGB value and the case of no owner at all fall back to white, which leaves the texture
     * untinted.
     */
    private static int tintFor(BloodlineDefinition.PartialForm form) {
        // The tint of the bloodline that owns the form.
        for (ResourceLocation id : BloodlineManager.ids()) {
            BloodlineDefinition d = BloodlineManager.get(id.toString());
            if (d != null && d.form(form.id()) != null) {
                Integer c = d.color().getColor();
                return c == null ? 0xFFFFFF : c;
            }
        }
        return 0xFFFFFF;
    }
}
