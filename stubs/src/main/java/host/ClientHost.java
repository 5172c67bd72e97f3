// The stand-in game's client: its registration events, the local player kept in step with the server's, the client
// tick, and the client verbs (keys, the open screen, the HUD, one rendered frame) printed as text.
package host;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.GuiLayerManager;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animation.RawAnimation;

final class ClientHost {
    private static final int FULL_BRIGHT = 0xF000F0;

    private final Minecraft mc = Minecraft.getInstance();
    private final GuiLayerManager guiLayers = new GuiLayerManager();
    private List<KeyMapping> keys = List.of();
    private Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private final Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers = new EnumMap<>(PlayerSkin.Model.class);

    /** The client's registration events on the mod bus: keys, HUD layers, particles, models, renderers, layers. */
    void register(IEventBus modBus) {
        keys = modBus.post(new RegisterKeyMappingsEvent()).getMappings();
        modBus.post(new RegisterGuiLayersEvent(guiLayers));
        modBus.post(new RegisterParticleProvidersEvent(mc.particleEngine));
        EntityModelSet models = modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions()).createModelSet();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(models);
        renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers()).createRenderers(context);
        // Only the wide skin model gets a renderer here, unlike the game, which also builds a slim
        // one; AddLayers sees that single entry.
        playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false));
        modBus.post(new EntityRenderersEvent.AddLayers(playerRenderers, models));
    }

    /** The client joins the server player's world: a client level mirroring it and a local player in step with it. */
    void connect(ServerPlayer player) {
        mc.level = new ClientLevel(player.serverLevel());
        mc.particleEngine.setLevel(mc.level);
        mc.player = new LocalPlayer(mc.level, player.getGameProfile());
        mc.player.setId(player.getId());
        NetworkRegistry.connect(player, mc.player);
        follow(player);
    }

    void disconnect() {
        NetworkRegistry.disconnect();
        mc.setScreen(null);
        mc.player = null;
        mc.level = null;
    }

    /** One client tick: payloads that arrived, the local player brought in step, then Minecraft's tick. */
    void tick() {
        NetworkRegistry.runClientWork();
        refresh();
        mc.tick();
    }

    /** Brings the local player in step with its server player, as a frame would show it. */
    void refresh() {
        ServerPlayer server = NetworkRegistry.connectedPlayer();
        if (server != null && mc.player != null) follow(server);
    }

    /** What the server tells the client of its own player: position, motion, health, abilities, items, effects, attributes. */
    private void follow(ServerPlayer from) {
        LocalPlayer to = mc.player;
        to.moveTo(from.getX(), from.getY(), from.getZ(), from.getYRot(), from.getXRot());
        to.setDeltaMovement(from.getDeltaMovement());
        Abilities a = from.getAbilities(), b = to.getAbilities();
        b.instabuild = a.instabuild;
        b.invulnerable = a.invulnerable;
        b.mayfly = a.mayfly;
        b.flying = a.flying;
        for (int i = 0; i < from.getInventory().items.size(); i++) to.getInventory().items.set(i, from.getInventory().items.get(i));
        to.getInventory().selected = from.getInventory().selected;
        to.setItemInHand(InteractionHand.OFF_HAND, from.getOffhandItem());
        // Effects before attributes: a removed effect takes its modifiers along, and the server's are copied after.
        for (MobEffectInstance e : List.copyOf(to.getActiveEffects())) if (!from.hasEffect(e.getEffect())) to.removeEffect(e.getEffect());
        for (MobEffectInstance e : from.getActiveEffects()) to.forceAddEffect(e);
        for (AttributeInstance source : from.getAttributes().getInstances()) {
            AttributeInstance target = to.getAttribute(source.getAttribute());
            if (target == null) continue;
            target.setBaseValue(source.getBaseValue());
            for (AttributeModifier m : List.copyOf(target.getModifiers())) target.removeModifier(m.id());
            for (AttributeModifier m : source.getModifiers()) target.addTransientModifier(m);
        }
        to.setHealth(from.getHealth());
        to.setAbsorptionAmount(from.getAbsorptionAmount());
    }

    // ---------- verbs ----------

    /** Presses the key mapping whose name ends with ".name" (or is the name); false if there is none. */
    boolean pressKey(String name) {
        for (KeyMapping key : keys) {
            if (key.getName().equals(name) || key.getName().endsWith("." + name)) {
                key.press();
                return true;
            }
        }
        return false;
    }

    void printScreen() {
        Screen screen = mc.screen;
        if (screen == null) {
            say("No screen open");
            return;
        }
        refresh();
        GuiGraphics g = gui();
        screen.render(g, -1, -1, 0.0F);
        say("== " + screen.getTitle().getString() + " (" + screen.getClass().getSimpleName() + ") ==");
        for (GuiGraphics.Text t : g.drawnText()) if (!t.text().isBlank()) say(t.text());
        for (AbstractWidget w : screen.widgets()) {
            if (w.visible) say("[" + w.getMessage().getString() + "] at " + w.getX() + ", " + w.getY() + (w.active ? "" : " (inactive)"));
        }
    }

    /** Clicks the open screen's widget with that label, else its drawn text with that label, or the point "x y". */
    void click(String label) {
        Screen screen = mc.screen;
        if (screen == null) {
            say("No screen open");
            return;
        }
        String[] xy = label.split("\\s+");
        if (xy.length == 2 && xy[0].matches("-?\\d+") && xy[1].matches("-?\\d+")) {
            clickAt(screen, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]), label);
            return;
        }
        AbstractWidget widget = find(screen.widgets(), w -> w.visible ? w.getMessage().getString() : null, label);
        if (widget != null) {
            clickAt(screen, widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight() / 2, label);
            return;
        }
        GuiGraphics g = gui();
        screen.render(g, -1, -1, 0.0F);
        GuiGraphics.Text text = find(g.drawnText(), GuiGraphics.Text::text, label);
        if (text == null) {
            say("Nothing labelled '" + label + "' on the screen");
            return;
        }
        clickAt(screen, text.x() + mc.font.width(text.text()) / 2, text.y() + mc.font.lineHeight / 2, label);
    }

    /** The mouse moves to the point (the screen sees the move), then clicks there. */
    private void clickAt(Screen screen, int x, int y, String label) {
        screen.mouseMoved(x, y);
        boolean taken = screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
        say("Clicked " + label + " at " + x + ", " + y + (taken ? "" : " (nothing took the click)"));
    }

    /** The entry whose label equals the wanted one (ignoring case), else the first that contains it. */
    private static <T> T find(List<T> entries, java.util.function.Function<T, String> labelOf, String wanted) {
        String w = wanted.toLowerCase(Locale.ROOT);
        T partial = null;
        for (T e : entries) {
            String l = labelOf.apply(e);
            if (l == null) continue;
            l = l.toLowerCase(Locale.ROOT).strip();
            if (l.equals(w)) return e;
            if (partial == null && l.contains(w)) partial = e;
        }
        return partial;
    }

    /** Characters typed into the open screen, one at a time. */
    void type(String text) {
        Screen screen = mc.screen;
        if (screen == null) {
            say("No screen open");
            return;
        }
        boolean taken = false;
        for (char c : text.toCharArray()) taken |= screen.charTyped(c, 0);
        say("Typed " + text + (taken ? "" : " (the screen ignored it)"));
    }

    /** A key to the open screen: pressed and released (press), only pressed (hold) or only released (release). */
    void press(String key, boolean down, boolean up) {
        Screen screen = mc.screen;
        if (screen == null) {
            say("No screen open");
            return;
        }
        int code = keyCode(key.toLowerCase(Locale.ROOT));
        if (code < 0) {
            say("Unknown key '" + key + "'");
            return;
        }
        // Scancode and modifiers are always 0 here, unlike GLFW input, which passes the key's
        // scancode and the modifier keys held.
        boolean taken = down && screen.keyPressed(code, 0, 0);
        if (up) taken |= screen.keyReleased(code, 0, 0) && !down;
        say((down ? up ? "Pressed " : "Holding " : "Released ") + key + (taken ? "" : " (the screen ignored it)"));
    }

    private static int keyCode(String key) {
        return switch (key) {
            case "space" -> GLFW.GLFW_KEY_SPACE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "up" -> GLFW.GLFW_KEY_UP;
            case "down" -> GLFW.GLFW_KEY_DOWN;
            default -> {
                if (key.length() != 1) yield -1;
                char c = key.charAt(0);
                if (c >= 'a' && c <= 'z') yield GLFW.GLFW_KEY_A + (c - 'a');
                if (c >= '0' && c <= '9') yield GLFW.GLFW_KEY_0 + (c - '0');
                yield -1;
            }
        };
    }

    void printHud() {
        if (mc.player == null) {
            say("No client player");
            return;
        }
        refresh();
        GuiGraphics g = gui();
        guiLayers.render(g, DeltaTracker.ZERO);
        say("== HUD (" + guiLayers.getLayers().size() + " layers, " + g.fills().size() + " fills) ==");
        for (GuiGraphics.Text t : g.drawnText()) if (!t.text().isBlank()) say(t.text());
    }

    /** One frame: the fog events, then each entity within 64 blocks through its renderer (the local player too). */
    void renderFrame() {
        if (mc.player == null) {
            say("No client player");
            return;
        }
        refresh();
        // Fog colour and distances start from fixed values here, where the game derives them from
        // the level and the render distance.
        ViewportEvent.ComputeFogColor colour = NeoForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(0.75F, 0.85F, 1.0F));
        ViewportEvent.RenderFog fog = NeoForge.EVENT_BUS.post(new ViewportEvent.RenderFog(0.0F, 192.0F));
        say(String.format("fog colour %.2f %.2f %.2f, fog %.1f to %.1f%s", colour.getRed(), colour.getGreen(),
                colour.getBlue(), fog.isCanceled() ? fog.getNearPlaneDistance() : 0.0F,
                fog.isCanceled() ? fog.getFarPlaneDistance() : 192.0F, fog.isCanceled() ? " (set by a mod)" : ""));
        List<String> unrendered = new ArrayList<>();
        for (Entity e : mc.level.getAllEntities()) {
            if (e.distanceToSqr(mc.player) > 64 * 64) continue;
            boolean self = e.getId() == mc.player.getId();
            EntityRenderer<?> renderer = self ? playerRenderers.get(PlayerSkin.Model.WIDE) : renderers.get(e.getType());
            if (renderer == null) {
                unrendered.add("#" + e.getId() + " " + EntityType.getKey(e.getType()));
                continue;
            }
            render(renderer, self ? mc.player : e);
        }
        if (!unrendered.isEmpty()) say("no renderer: " + String.join(", ", unrendered));
        say(mc.particleEngine.countParticles() + " particles alive");
    }

    @SuppressWarnings("unchecked")
    private void render(EntityRenderer<?> renderer, Entity e) {
        EntityRenderer<Entity> r = (EntityRenderer<Entity>) renderer;
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // Always full brightness and a partial tick of 0, where the game passes the entity's
        // packed light and the frame's partial tick.
        r.render(e, e.getYRot(), 0.0F, new PoseStack(), buffers, FULL_BRIGHT);
        say(String.format("#%d %s via %s: %d vertices, texture %s%s", e.getId(), EntityType.getKey(e.getType()),
                renderer.getClass().getSimpleName(), buffers.totalVertices(), r.getTextureLocation(e),
                buffers.vertexCounts().entrySet().stream().map(x -> x.getKey() + "=" + x.getValue())
                        .collect(Collectors.joining(", ", " [", "]"))));
        if (e instanceof GeoEntity geo) {
            geo.getAnimatableInstanceCache().getManager().getAnimationControllers().forEach((name, controller) -> {
                RawAnimation playing = controller.getCurrentRawAnimation();
                if (playing != null) say("  " + name + " plays " + playing.getAnimationStages().stream()
                        .map(RawAnimation.Stage::animationName).collect(Collectors.joining(", then ")));
            });
        }
    }

    private GuiGraphics gui() {
        return new GuiGraphics(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
    }

    private static void say(String line) {
        System.out.println(line);
    }
}
