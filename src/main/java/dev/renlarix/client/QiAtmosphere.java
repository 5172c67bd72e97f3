package dev.renlarix.client;

import dev.renlarix.world.QiAspect;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * The Qi atmosphere: each Qi aspect tints the fog with its own colour, and
 * some aspects also pull the fog in closer.
 */
@EventBusSubscriber(modid = "sundered_firmament", value = Dist.CLIENT)
public final class QiAtmosphere {

    private QiAtmosphere() {
    }

    /** The aspect the atmosphere is currently showing. */
    private static String current = "neutral";

    /**
     * Blend runs from 0 to 1 and scales how strongly the current aspect shows.
     */
    private static float blend = 0f;

    private static void updateBlend() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            blend = 0f;
            current = "neutral";
            return;
        }
        // The blend fades in by 0.008 per call while the aspect is unchanged, taking 125 calls
        // from 0 to full. On a change it first fades out by 0.012 per call, about 84 calls from
        // full, and only then switches to the new aspect.
        String here = QiAspect.at(mc.level, mc.player.blockPosition());
        if (here.equals(current)) {
            blend = Math.min(1f, blend + 0.008f);
        } else {
            blend -= 0.012f;
            if (blend <= 0f) {
                blend = 0f;
                current = here;
            }
        }
        // Neutral never tints, so its blend is pinned at 0. A move from neutral to another aspect
        // therefore switches on the very next update.
        if (current.equals("neutral")) {
            blend = 0f;
        }
    }

    @SubscribeEvent
    public static void fogColour(ViewportEvent.ComputeFogColor event) {
        // Blend advances once per fog-colour event, so its speed follows how often that event
        // fires, not the game tick. fogDensity reads it without updating.
        updateBlend();
        if (blend <= 0.001f) {
            return;
        }
        int tint = QiAspect.tint(current);
        // The tint is read as 0xRRGGBB; any alpha byte is ignored.
        float r = ((tint >> 16) & 0xFF) / 255f;
        float g = ((tint >> 8) & 0xFF) / 255f;
        float b = (tint & 0xFF) / 255f;
        // The deathly aspect tints more strongly than the others.
        float strength = current.equals("deathly") ? 0.55f : 0.35f;
        // The fog is linearly interpolated toward the tint. At full blend the deathly aspect moves
        // it 55% of the way, the others 35%.
        float t = blend * strength;
        event.setRed(event.getRed() * (1f - t) + r * t);
        event.setGreen(event.getGreen() * (1f - t) + g * t);
        event.setBlue(event.getBlue() * (1f - t) + b * t);
    }

    @SubscribeEvent
    public static void fogDensity(ViewportEvent.RenderFog event) {
        if (blend <= 0.001f) {
            return;
        }
        switch (current) {
            // Deathly and solar pull both fog planes in; lunar and tempest only
            // the far plane.
            case "deathly" -> {
                // At full blend, deathly fog starts at 55% of its near distance and ends at 60% of
                // its far distance.
                event.setNearPlaneDistance(event.getNearPlaneDistance() * (1f - 0.45f * blend));
                event.setFarPlaneDistance(event.getFarPlaneDistance() * (1f - 0.40f * blend));
                // Cancelling the event is required for the changed plane distances to take effect.
                event.setCanceled(true);
            }
            case "solar" -> {
                event.setNearPlaneDistance(event.getNearPlaneDistance() * (1f - 0.15f * blend));
                event.setFarPlaneDistance(event.getFarPlaneDistance() * (1f - 0.12f * blend));
                event.setCanceled(true);
            }
            case "lunar", "tempest" -> {
                event.setFarPlaneDistance(event.getFarPlaneDistance() * (1f - 0.18f * blend));
                event.setCanceled(true);
            }
            default -> {
            }
        }
    }

    /** The aspect currently around the player, for subtler effects to consume. */
    public static String aspect() {
        // Aspects still fading in below 0.15 blend are reported as neutral, so consumers do not
        // flicker on brief changes.
        return blend > 0.15f ? current : "neutral";
    }
}
