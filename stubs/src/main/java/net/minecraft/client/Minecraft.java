// Stand-in for Minecraft's client: a singleton holding the client player, level, open screen and font; no window.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    public final ParticleEngine particleEngine = new ParticleEngine();
    private final Window window = new Window(640, 360);

    private Minecraft() {}

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** Opens the screen at the window's GUI size in place of the open one; null leaves none open. */
    public void setScreen(Screen next) {
        this.screen = next;
        if (next != null) next.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Host hook: one client tick: the open screen's tick, particles, then ClientTickEvent.Post. */
    public void tick() {
        if (screen != null) screen.tick();
        particleEngine.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
