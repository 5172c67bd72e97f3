package dev.renlarix;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.data.CultivatorData;

import host.Game;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

/** Starts the stand-in game with a fresh world and keeps what it prints to the player. */
public final class GameRun {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    public final Game game;

    public GameRun() {
        // Each run has its own buffer, routed in before start so start-up output is kept too.
        Game.setOut(out);
        game = Game.start();
    }

    /** Runs console lines and returns what they printed. */
    public String run(String... lines) {
        // Cleared first so each call returns only what its own lines printed.
        out.reset();
        for (String line : lines) game.run(line);
        // Decoded as UTF-8 so characters such as the em dash survive into assertions.
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The player's cultivation state. */
    public static CultivatorData data(ServerPlayer p) {
        return p.getData(ModAttachments.CULTIVATOR);
    }

    /** The cultivation state of the player at the console. */
    public static CultivatorData data(GameRun g) {
        return data(g.game.player());
    }

    /** How many of the item the player carries. */
    public static int count(ServerPlayer p, Item item) {
        int n = 0;
        // Only the main inventory list is counted; armour and offhand slots are not.
        for (var s : p.getInventory().items) if (s.is(item)) n += s.getCount();
        return n;
    }

    /** How many of the item the player at the console carries. */
    public static int count(GameRun g, Item item) {
        return count(g.game.player(), item);
    }
}
