/*
 * Entry point of the mod, built by the loader with the mod event bus and the mod container. The
 * constructor gives the bus to each content registration helper, queues the compatibility work for
 * common setup, and registers the creative tabs, the payload listener and the common config.
 * registerPayloads links every network payload type to a handler. Client-bound handlers push
 * received data into client-side state or open a screen. Server-bound handlers check that the
 * sender is a ServerPlayer, call the game system involved, and show any returned String to the
 * player; a null return shows nothing.
 */
package dev.renlarix;

import dev.renlarix.advancement.SfTriggers;
import dev.renlarix.core.AttributeCeilings;
import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModBiomeModifiers;
import dev.renlarix.core.ModBlockEntities;
import dev.renlarix.core.ModBlocks;
import dev.renlarix.core.ModCompat;
import dev.renlarix.core.ModDataComponents;
import dev.renlarix.core.ModEffects;
import dev.renlarix.core.ModEntities;
import dev.renlarix.core.ModFeatures;
import dev.renlarix.core.ModItems;
import dev.renlarix.core.ModParticles;
import dev.renlarix.core.ModTabs;
import dev.renlarix.cultivation.BreakthroughHandler;
import dev.renlarix.network.BindStarPayload;
import dev.renlarix.network.BreakthroughRequestPayload;
import dev.renlarix.network.CooldownSyncPayload;
import dev.renlarix.network.ElderBuyPayload;
import dev.renlarix.network.ElderOffersPayload;
import dev.renlarix.network.FormSyncPayload;
import dev.renlarix.network.MeditateTogglePayload;
import dev.renlarix.network.MinigameResultPayload;
import dev.renlarix.network.OpenCodexPayload;
import dev.renlarix.network.OpenMinigamePayload;
import dev.renlarix.network.OpenStarBindingPayload;
import dev.renlarix.network.SectSyncPayload;
import dev.renlarix.network.SimpleActionPayload;
import dev.renlarix.network.SyncCultivatorPayload;
import dev.renlarix.world.TerraBlenderCompat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sundered Firmament — entry-point mod.
 */
@Mod(RenlaRix.MODID)
public class RenlaRix {
    public static final String MODID = "sundered_firmament";
    public static final Logger LOGGER = LoggerFactory.getLogger("RenlaRix");

    /** Protocol version of the network payloads. */
    private static final String PROTOCOL_VERSION = "1";

    /**
     * The loader constructs this once, supplying the mod bus and container; every call here runs
     * before any listener added to that bus fires.
     */
    public RenlaRix(IEventBus modBus, ModContainer container) {
        // Each helper only receives the bus here, so registered content becomes available when the
        // bus later fires its registration events, not at this call.
        ModAttachments.register(modBus);
        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModBlockEntities.register(modBus);
        ModDataComponents.register(modBus);

        ModFeatures.register(modBus);
        ModParticles.register(modBus);
        ModEntities.register(modBus);
        ModBiomeModifiers.register(modBus);
        ModEffects.register(modBus);
        SfTriggers.register(modBus);
        // Compat hooks run during common setup; each failure is logged and does not stop the others.
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(() -> {
            // Catching Throwable rather than Exception also covers errors such as
            // NoClassDefFoundError, so a failure in one of these three hooks cannot stop the other
            // two or abort setup.
            try { TerraBlenderCompat.register(); } catch (Throwable t) { LOGGER.warn("Biome region registration failed.", t); }
            try { ModCompat.reportStack(); } catch (Throwable t) { LOGGER.warn("Could not report the companion mod stack.", t); }
            try { AttributeCeilings.raise(); } catch (Throwable t) {
                LOGGER.warn("Could not raise attribute ceilings; armour above 30 will be clipped. Install AttributeFix if this matters.", t);
            }
        }));

        ModTabs.register(modBus);

        // Custom-payload packets.
        modBus.addListener(RenlaRix::registerPayloads);

        // Config — register the common config.
        container.registerConfig(ModConfig.Type.COMMON, ModConfigs.SPEC);

        LOGGER.info("The Firmament stirs.");
    }

    /**
     * Runs when the mod bus fires RegisterPayloadHandlersEvent. Each handler wraps its work in
     * context.enqueueWork, so it runs on the main game thread, not on the network thread that
     * decoded the packet.
     */
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The registrar tags every payload registered below with PROTOCOL_VERSION; both sides are
        // expected to register the same version string.
        final PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        // Server to client: replaces the client's cached cultivation data with the payload's data.
        registrar.playToClient(
                SyncCultivatorPayload.TYPE,
                SyncCultivatorPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        dev.renlarix.client.ClientCultivationState.set(payload.data())));
        // Client to server: the meditating flag comes from the client and is passed on unchanged;
        // a sender that is not a ServerPlayer is ignored.
        registrar.playToServer(
                MeditateTogglePayload.TYPE,
                MeditateTogglePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) dev.renlarix.event.MeditationHandler.set(sp, payload.meditating());
                }));
        registrar.playToClient(
                OpenStarBindingPayload.TYPE,
                OpenStarBindingPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        dev.renlarix.client.ClientScreenHooks.openStarBinding(payload)));
        // Server to client: opens the elder trading screen from the offers carried in the payload.
        registrar.playToClient(
                ElderOffersPayload.TYPE,
                ElderOffersPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        dev.renlarix.client.ClientScreenHooks.openElder(payload)));
        // Client to server: the client names the elder by entity id and picks an offer by index.
        // SectElderTrading.buy returns null on success or a refusal text, which appears on the
        // action bar.
        registrar.playToServer(
                ElderBuyPayload.TYPE,
                ElderBuyPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        String refusal = dev.renlarix.entity.SectElderTrading.buy(
                                sp, payload.entityId(), payload.index());
                        if (refusal != null) {
                            sp.displayClientMessage(net.minecraft.network.chat.Component.literal(refusal), true);
                        }
                    }
                }));
        // Server to client: the nine payload fields go to ClientSect.set in this exact order, so a
        // field added to SectSyncPayload must be added here and to ClientSect.set in the same
        // position.
        registrar.playToClient(
                SectSyncPayload.TYPE, SectSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        dev.renlarix.client.ClientSect.set(payload.name(), payload.rank(),
                                payload.renown(), payload.treasury(), payload.disciples(),
                                payload.cap(), payload.radius(), payload.members(), payload.siege())));
        // Server to client: records which form the named player is showing, keyed by that player.
        registrar.playToClient(
                FormSyncPayload.TYPE, FormSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        dev.renlarix.client.ClientForms.set(payload.player(), payload.formId())));
        // Server to client: stores the remaining cooldown ticks for a single technique id.
        registrar.playToClient(
                CooldownSyncPayload.TYPE, CooldownSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        dev.renlarix.client.ClientCooldowns.set(payload.techniqueId(), payload.ticks())));
        // Server to client: opens the Codex screen on the tab named in the payload.
        registrar.playToClient(
                OpenCodexPayload.TYPE, OpenCodexPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        dev.renlarix.client.ClientScreenHooks.openCodex(payload.tab())));
        registrar.playToClient(
                OpenMinigamePayload.TYPE,
                OpenMinigamePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        dev.renlarix.client.ClientScreenHooks.openMinigame(payload)));
        // Client to server: the minigame kind, the accuracy the client measured and its context
        // string all go unchanged to MinigameHandler.resolve.
        registrar.playToServer(
                MinigameResultPayload.TYPE,
                MinigameResultPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) dev.renlarix.cultivation.MinigameHandler.resolve(
                            sp, payload.kind(), payload.accuracy(), payload.context());
                }));
        // Client to server: the chosen star and the accuracy the client reports go to
        // AstralBinding.resolve.
        registrar.playToServer(
                BindStarPayload.TYPE,
                BindStarPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) dev.renlarix.cultivation.AstralBinding.resolve(
                            sp, payload.choice(), payload.accuracy());
                }));
        // Client to server: one payload type carries many Codex actions as an action string plus
        // an id string and an int arg; the switch below chooses the handler from the action
        // string.
        registrar.playToServer(
                SimpleActionPayload.TYPE,
                SimpleActionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Player player = context.player();
                    // The return leaves the whole enqueued task, so nothing below runs for a
                    // sender that is not a ServerPlayer.
                    if (!(player instanceof ServerPlayer sp)) return;
                    // With sects switched off in the config, the Codex's sect actions are dropped.
                    if (payload.action().startsWith("sect_") && !ModConfigs.SECTS_ENABLED.get()) return;
                    // An action string with no matching case reaches the empty default and is
                    // ignored. Most cases show a non-null result on the action bar (true);
                    // gu_refine and stargaze use chat (false).
                    switch (payload.action()) {
                        case "cast" -> dev.renlarix.cultivation.TechniqueCasting.cast(sp, payload.arg());
                        // The arg is passed to equip first and the id second. When the player does
                        // not know the id, nothing is equipped and no sync is sent.
                        case "equip" -> {
                            var data = sp.getData(ModAttachments.CULTIVATOR);
                            if (data.knows(payload.id())) {
                                data.equip(payload.arg(), payload.id());
                                dev.renlarix.network.CultivationSync.sync(sp);
                            }
                        }
                        // A refinement message goes to chat, not the action bar, so it stays
                        // readable after the overlay fades.
                        case "gu_refine" -> {
                            var msg = dev.renlarix.cultivation.GuSystem.beginRefinement(sp, payload.id());
                            if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), false);
                        }
                        // When consumeNet returns false the hunt never starts, and only the fixed
                        // need-a-net message is shown.
                        case "gu_hunt" -> {
                            // Creatives hunt free; survival spends a Gu Net.
                            if (sp.isCreative() || dev.renlarix.cultivation.GuSystem.consumeNet(sp)) {
                                var msg = dev.renlarix.cultivation.GuSystem.beginHunt(sp);
                                if (msg != null) {
                                    sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                                    // The hunt was refused; the net goes back.
                                    dev.renlarix.cultivation.GuSystem.refundNet(sp);
                                }
                            } else {
                                sp.displayClientMessage(net.minecraft.network.chat.Component.literal("You need a Gu Net to hunt."), true);
                            }
                        }
                        // The checks run in a fixed order: unknown name, not implemented, already
                        // held, no free slot. Each failure returns from the task, so only a
                        // request that passes all four takes the profession and syncs.
                        case "profession" -> {
                            var d = sp.getData(ModAttachments.CULTIVATOR);
                            var type = dev.renlarix.data.ProfessionType.byName(payload.id());
                            // An id that byName does not recognise ends the action without any
                            // message.
                            if (type == null) return;
                            if (!type.implemented) {
                                sp.displayClientMessage(net.minecraft.network.chat.Component.literal(
                                        type.displayName + " is not yet taught anywhere in this world."), true);
                                return;
                            }
                            if (d.hasProfession(type.name())) {
                                sp.displayClientMessage(net.minecraft.network.chat.Component.literal(
                                        "You already walk that path."), true);
                                return;
                            }
                            if (!d.canTakeProfession()) {
                                sp.displayClientMessage(net.minecraft.network.chat.Component.literal(
                                        "Two crafts are already as much as one lifetime holds."), true);
                                return;
                            }
                            // takeProfession runs only after canTakeProfession passed, and the
                            // confirmation uses sendSystemMessage styled in the profession's
                            // colour, so it lands in chat.
                            d.takeProfession(type.name());
                            sp.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                                    "You take up " + type.displayName + ".").withStyle(type.color));
                            dev.renlarix.network.CultivationSync.sync(sp);
                        }
                        case "formation" -> {
                            var msg = dev.renlarix.cultivation.CraftSystem.beginFormation(sp, payload.id());
                            if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                        }
                        // Talismans and treasures share one handler; the action string itself is
                        // passed on, so beginArtifact receives either talisman or treasure as its
                        // second argument.
                        case "talisman", "treasure" -> {
                            var msg = dev.renlarix.cultivation.CraftSystem.beginArtifact(sp, payload.action(), payload.id());
                            if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                        }
                        case "sect_found" -> {
                            // The sect is founded at the player's current block position, with the
                            // id as its name argument.
                            var msg = dev.renlarix.sect.SectActions.found(sp, payload.id(), sp.blockPosition());
                            if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                        }
                        case "sect_siege" -> {
                            var msg = dev.renlarix.sect.SectSiege.begin(sp);
                            if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                        }
                        case "sect_build" -> {
                            // An unknown building name gives null and is ignored;
                            // SectConstruction.choose returns nothing, so no message is shown
                            // here.
                            var b = dev.renlarix.sect.SectBuilding.byName(payload.id());
                            if (b != null) dev.renlarix.sect.SectConstruction.choose(sp, b);
                        }
                        case "sect_recruit" -> {
                            var msg = dev.renlarix.sect.SectActions.recruit(sp);
                            if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                        }
                        case "sect_leave" -> {
                            var msg = dev.renlarix.sect.SectActions.leave(sp);
                            if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                        }
                        case "sect_formation" -> {
                            var msg = dev.renlarix.sect.GroupFormation.invoke(sp);
                            if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                        }
                        // Divination.Subject.valueOf throws IllegalArgumentException for an id
                        // that names no constant. That exception, and any IllegalArgumentException
                        // from divine, ends the action silently.
                        case "divine" -> {
                            try {
                                var subject = dev.renlarix.cultivation.Divination.Subject.valueOf(payload.id());
                                var msg = dev.renlarix.cultivation.Divination.divine(sp, subject);
                                if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                            } catch (IllegalArgumentException ignored) { }
                        }
                        case "refine_qi" -> {
                            var msg = dev.renlarix.cultivation.QiPurity.refine(sp);
                            if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                        }
                        case "flush_meridians" -> {
                            var msg = dev.renlarix.cultivation.Dantian.flush(sp);
                            if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                        }
                        case "gu_condense" -> {
                            var msg = dev.renlarix.cultivation.GuCondensation.condense(sp, payload.id());
                            if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                        }
                        // The id selects a treasure verb; duplicates and expends act on the item
                        // in the main hand, and any other id produces the fixed does-nothing text
                        // instead of a call.
                        case "treasure_use" -> {
                            var msg = switch (payload.id()) {
                                case "stores" -> dev.renlarix.cultivation.TreasureVerbs.discharge(sp);
                                case "wards" -> dev.renlarix.cultivation.TreasureVerbs.plantWard(sp);
                                case "duplicates" -> dev.renlarix.cultivation.TreasureVerbs.duplicate(sp, sp.getMainHandItem());
                                case "harvests" -> dev.renlarix.cultivation.TreasureVerbs.harvest(sp);
                                case "conceals" -> dev.renlarix.cultivation.TreasureVerbs.conceal(sp);
                                case "expends" -> dev.renlarix.cultivation.TreasureVerbs.expend(sp, sp.getMainHandItem());
                                default -> "That treasure does nothing on command.";
                            };
                            if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                        }
                        // The seated Gu are copied into a new ArrayList, so any change
                        // KillerMove.construct makes to its list does not reach the collection
                        // getEquippedGu returned.
                        case "killer_pair" -> {
                            var seated = sp.getData(ModAttachments.CULTIVATOR).getEquippedGu();
                            var msg = dev.renlarix.cultivation.KillerMove.construct(sp, new java.util.ArrayList<>(seated));
                            if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                        }
                        case "killer_use" -> {
                            // The id names the killer move to unleash; any refusal text appears on
                            // the action bar.
                            var msg = dev.renlarix.cultivation.KillerMove.unleash(sp, payload.id());
                            if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                        }
                        case "reach" -> {
                            // The int arg becomes a flag: arg 1 gives true, and any other value,
                            // such as 0 or 2, gives false.
                            var msg = dev.renlarix.cultivation.AstralAscent.beginReach(sp, payload.arg() == 1);
                            if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                        }
                        case "divine_sense" -> {
                            var msg = dev.renlarix.cultivation.DivineSense.sweep(sp);
                            if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                        }
                        // PartialFormSystem.toggle turns the form with this id on or off.
                        case "form" -> {
                            var msg = dev.renlarix.cultivation.PartialFormSystem.toggle(sp, payload.id());
                            if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                        }
                        // Attuning toggles: an attuned id is released; otherwise attune is tried,
                        // and a false result means the slots are full. For example, with
                        // attunementSlots() at 3 the player reads "All 3 attunement slots are
                        // taken.", and the break skips the effect update and sync.
                        case "attune" -> {
                            var d = sp.getData(ModAttachments.CULTIVATOR);
                            if (d.isAttuned(payload.id())) {
                                d.unattune(payload.id());
                            } else if (!d.attune(payload.id())) {
                                sp.displayClientMessage(net.minecraft.network.chat.Component.literal(
                                        "All " + d.attunementSlots() + " attunement slots are taken."), true);
                                break;
                            }
                            // Runs after either a release or a successful attune, so artifact
                            // effects are reapplied and the client synced whichever way the toggle
                            // went.
                            dev.renlarix.cultivation.ArtifactEffects.apply(sp);
                            dev.renlarix.network.CultivationSync.sync(sp);
                        }
                        case "fuse" -> {
                            var msg = dev.renlarix.cultivation.TechniqueFusion.attempt(sp, payload.id());
                            if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                        }
                        case "alchemy" -> {
                            var msg = dev.renlarix.cultivation.AlchemySystem.begin(sp, payload.id());
                            if (msg != null) sp.displayClientMessage(net.minecraft.network.chat.Component.literal(msg), true);
                        }
                        // feed and toggleSeat return nothing here, so any feedback must come from
                        // those methods themselves.
                        case "gu_feed" -> dev.renlarix.cultivation.GuSystem.feed(sp, payload.id());
                        case "gu_seat" -> dev.renlarix.cultivation.GuSystem.toggleSeat(sp, payload.id());
                        // The trial id picks which minigame to open; MinigameHandler.open returns
                        // a refusal text or null.
                        case "trial" -> {
                            var refusal = dev.renlarix.cultivation.MinigameHandler.open(sp, payload.id());
                            if (refusal != null) {
                                sp.displayClientMessage(net.minecraft.network.chat.Component.literal(refusal), true);
                            }
                        }
                        // A stargaze refusal goes to chat rather than the action bar.
                        case "stargaze" -> {
                            var refusal = dev.renlarix.cultivation.AstralBinding.beginStargaze(sp);
                            if (refusal != null) {
                                sp.displayClientMessage(net.minecraft.network.chat.Component.literal(refusal), false);
                            }
                        }
                        default -> { }
                    }
                }));
        // Client to server: every breakthrough attempt, success or failure, is formatted by
        // BreakthroughHandler.format and shown in chat.
        registrar.playToServer(
                BreakthroughRequestPayload.TYPE,
                BreakthroughRequestPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Player player = context.player();
                    if (player instanceof ServerPlayer sp) {
                        var result = BreakthroughHandler.attempt(sp);
                        sp.displayClientMessage(BreakthroughHandler.format(result), false);
                    }
                }));
    }
}
