/*
 * Opens client screens from received payloads. Each method builds a screen from payload fields and
 * passes it to Minecraft.setScreen, which replaces whatever screen is showing. openMinigame picks
 * one of twelve minigame screens by a kind string, and constructs each from the same difficulty
 * and context pair.
 */
package dev.renlarix.client;

import dev.renlarix.client.screen.AlchemyScreen;
import dev.renlarix.client.screen.AstralAscentScreen;
import dev.renlarix.client.screen.BodyTemperingScreen;
import dev.renlarix.client.screen.BottleneckScreen;
import dev.renlarix.client.screen.ComprehensionScreen;
import dev.renlarix.client.screen.CultivationCodexScreen;
import dev.renlarix.client.screen.FormationScreen;
import dev.renlarix.client.screen.GuHuntScreen;
import dev.renlarix.client.screen.GuRefinementScreen;
import dev.renlarix.client.screen.InscriptionScreen;
import dev.renlarix.client.screen.MeridianCirculationScreen;
import dev.renlarix.client.screen.RefinementScreen;
import dev.renlarix.client.screen.SectElderScreen;
import dev.renlarix.client.screen.SoulFocusScreen;
import dev.renlarix.client.screen.StarBindingScreen;
import dev.renlarix.network.ElderOffersPayload;
import dev.renlarix.network.OpenMinigamePayload;
import dev.renlarix.network.OpenStarBindingPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Call targets for the screen-opening handlers.
 */
public final class ClientScreenHooks {
    private ClientScreenHooks() {}

    public static void openMinigame(OpenMinigamePayload p) {
        // Case-sensitive exact match on kind; a new minigame needs its own case here, or it falls
        // to default.
        Screen screen = switch (p.kind()) {
            case "circulation" -> new MeridianCirculationScreen(p.difficulty(), p.context());
            case "bottleneck" -> new BottleneckScreen(p.difficulty(), p.context());
            case "tempering" -> new BodyTemperingScreen(p.difficulty(), p.context());
            case "soul_focus" -> new SoulFocusScreen(p.difficulty(), p.context());
            case "astral_ascent" -> new AstralAscentScreen(p.difficulty(), p.context());
            case "comprehension" -> new ComprehensionScreen(p.difficulty(), p.context());
            case "gu_refine" -> new GuRefinementScreen(p.difficulty(), p.context());
            case "gu_hunt" -> new GuHuntScreen(p.difficulty(), p.context());
            case "alchemy" -> new AlchemyScreen(p.difficulty(), p.context());
            case "formation" -> new FormationScreen(p.difficulty(), p.context());
            case "inscription" -> new InscriptionScreen(p.difficulty(), p.context());
            case "refinement" -> new RefinementScreen(p.difficulty(), p.context());
            default -> null;
        };
        // An unknown kind yields null, so nothing opens and the current screen stays.
        if (screen != null) Minecraft.getInstance().setScreen(screen);
    }

    public static void openElder(ElderOffersPayload payload) {
        Minecraft.getInstance().setScreen(new SectElderScreen(payload));
    }

    /**
     * The tab string goes straight to the codex constructor. Once the codex is open,
     * ClientCultivationState.set refreshes it whenever new data arrives.
     */
    public static void openCodex(String tab) {
        Minecraft.getInstance().setScreen(new CultivationCodexScreen(tab));
    }

    /**
     * Only pool, slot index and total slots are taken from the payload.
     */
    public static void openStarBinding(OpenStarBindingPayload payload) {
        Minecraft.getInstance().setScreen(new StarBindingScreen(
                payload.pool(), payload.slotIndex(), payload.totalSlots()));
    }
}
