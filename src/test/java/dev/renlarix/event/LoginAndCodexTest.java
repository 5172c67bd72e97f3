package dev.renlarix.event;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renlarix.GameRun;

import org.junit.jupiter.api.Test;

class LoginAndCodexTest {

    @Test
    void aMortalIsToldHowToBegin() {
        GameRun g = new GameRun();
        String login = g.run("join Alice");
        assertTrue(login.contains("[Alice] You are mortal."), login);
        assertTrue(login.contains("/cultivation guide always tells you the next step"), login);
        String relog = g.run("as Alice logout", "as Alice login");
        assertTrue(!relog.contains("/cultivation guide always tells you"), relog);
    }

    @Test
    void helpCommandPrintsTheGuide() {
        String out = new GameRun().run("/cultivation help");
        assertTrue(out.contains("THE SUNDERED FIRMAMENT"), out);
    }

    @Test
    void codexKeyOpensTheCodex() {
        String out = new GameRun().run("key codex", "screen");
        assertTrue(out.contains("CULTIVATION CODEX"), out);
        assertTrue(out.contains("Craft an Awakening Altar"), out);
    }
}
