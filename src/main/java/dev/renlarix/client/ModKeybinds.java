package dev.renlarix.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.renlarix.client.screen.CultivationCodexScreen;
import dev.renlarix.network.BreakthroughRequestPayload;
import dev.renlarix.network.MeditateTogglePayload;
import dev.renlarix.network.SimpleActionPayload;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Default keybinds. The techniques are the four technique slots on {@code Z X C V}; plus divine sense,
 * meditate, breakthrough and the codex.
 */
@EventBusSubscriber(modid = "sundered_firmament", value = Dist.CLIENT)
public final class ModKeybinds {

    private ModKeybinds() {
    }

    /**
     * Translation key for the controls category; every binding here shares it.
     */
    private static final String CATEGORY = "key.categories.sundered_firmament";

    /** Divine Sense, on R. */
    public static final KeyMapping DIVINE_SENSE = new KeyMapping(
            "key.sundered_firmament.divine_sense", InputConstants.KEY_R, CATEGORY);
    /** Toggles meditation on {@code G}; moving, jumping or pressing again stops it. */
    public static final KeyMapping MEDITATE = new KeyMapping(
            "key.sundered_firmament.meditate", InputConstants.Type.KEYSYM, InputConstants.KEY_G, CATEGORY);
    public static final KeyMapping BREAKTHROUGH = new KeyMapping(
            "key.sundered_firmament.breakthrough", InputConstants.Type.KEYSYM, InputConstants.KEY_B, CATEGORY);
    public static final KeyMapping CODEX = new KeyMapping(
            "key.sundered_firmament.codex", InputConstants.Type.KEYSYM, InputConstants.KEY_K, CATEGORY);

    /**
     * Key mappings must be registered on the mod bus during RegisterKeyMappingsEvent, so
     * registration sits in a nested subscriber separate from the game-bus tick handler.
     */
    @EventBusSubscriber(modid = "sundered_firmament", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Registration {
        @SubscribeEvent
        public static void register(RegisterKeyMappingsEvent event) {
            event.register(MEDITATE);
            event.register(DIVINE_SENSE);
            event.register(BREAKTHROUGH);
            event.register(CODEX);
            // CAST is a static array initialised before this event can fire, so the loop sees all
            // four slots.
            for (KeyMapping k : CAST) {
                event.register(k);
            }
        }
    }

    /** Technique slots 1-4 (Z X C V), sent to the server as cast actions. */
    public static final KeyMapping[] CAST = {
            new KeyMapping("key.sundered_firmament.cast1", InputConstants.Type.KEYSYM, InputConstants.KEY_Z, CATEGORY),
            new KeyMapping("key.sundered_firmament.cast2", InputConstants.Type.KEYSYM, InputConstants.KEY_X, CATEGORY),
            new KeyMapping("key.sundered_firmament.cast3", InputConstants.Type.KEYSYM, InputConstants.KEY_C, CATEGORY),
            new KeyMapping("key.sundered_firmament.cast4", InputConstants.Type.KEYSYM, InputConstants.KEY_V, CATEGORY)
    };

    /** Whether meditation is switched on: the server's synced state, taken each tick (see {@link #onClientTick}). */
    private static boolean meditating = false;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // With no player or level (menu, disconnect), local meditation, cooldown and form state is
        // dropped so nothing carries into the next world. The flag is cleared directly, sending no
        // packet.
        if (mc.player == null || mc.level == null) {
            meditating = false;
            ClientCooldowns.clear();
            ClientForms.clear();
            return;
        }

        // consumeClick is drained in a loop so several presses queued in one tick each send their
        // own action.
        while (DIVINE_SENSE.consumeClick()) {
            PacketDistributor.sendToServer(new SimpleActionPayload("divine_sense", 0, ""));
        }
        // One press toggles meditation from the state the server last synced. Stop by moving.
        meditating = ClientCultivationState.get().isMeditating();
        while (MEDITATE.consumeClick()) {
            // Each queued press flips the state; an even number of presses in one tick leaves it
            // unchanged and sends nothing.
            setMeditating(!meditating);
        }
        while (BREAKTHROUGH.consumeClick()) {
            PacketDistributor.sendToServer(new BreakthroughRequestPayload());
        }
        // Advance the local cooldown timers.
        ClientCooldowns.tick();
        while (CODEX.consumeClick()) {
            mc.setScreen(new CultivationCodexScreen());
        }
        // Four technique hotkeys (Z X C V).
        for (int i = 0; i < CAST.length; i++) {
            // The slot index is copied into an effectively final local before it is used in the
            // payload.
            int slot = i;
            while (CAST[i].consumeClick()) {
                PacketDistributor.sendToServer(new SimpleActionPayload("cast", slot, ""));
            }
        }

        // Movement snaps a toggled meditation off.
        if (meditating) {
            // Tiny thresholds ignore float noise in the input impulses; horizontalDistanceSqr >
            // 0.001 means about 0.03 blocks per tick of drift, so knockback or being pushed also
            // counts.
            boolean moving = Math.abs(mc.player.input.forwardImpulse) > 0.0001
                    || Math.abs(mc.player.input.leftImpulse) > 0.0001
                    || mc.player.input.jumping
                    || mc.player.isSwimming()
                    || mc.player.getDeltaMovement().horizontalDistanceSqr() > 0.001;
            if (moving) {
                setMeditating(false);
            }
        }
    }

    /**
     * Sends a packet only when the state actually changes, so repeated stops do not spam the
     * server.
     */
    private static void setMeditating(boolean value) {
        if (meditating == value) {
            return;
        }
        meditating = value;
        PacketDistributor.sendToServer(new MeditateTogglePayload(value));
    }

    /** True while meditation is toggled on. */
    public static boolean isMeditating() {
        return meditating;
    }
}
