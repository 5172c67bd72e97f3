package dev.renlarix;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import host.Game;

/** Starts the stand-in game with a fresh world and keeps what it prints to the player. */
public final class GameRun {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    public final Game game;

    public GameRun() {
        Game.setOut(out);
        game = Game.start();
    }

    /** Runs console lines and returns what they printed. */
    public String run(String... lines) {
        out.reset();
        for (String line : lines) game.run(line);
        return out.toString(StandardCharsets.UTF_8);
    }
}
