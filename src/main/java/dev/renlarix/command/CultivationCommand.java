/*
 * Builds the whole /cultivation command tree for Brigadier and answers each subcommand by reading
 * or changing the caller's cultivator data attachment, or by passing the player and parsed
 * arguments to a game system. Most handlers resolve the calling player, call one system method,
 * and show any non-null String it returns as failure text while still returning 1. Branches that
 * grant items or rewrite cultivation state require permission level 2 and return 0 with no message
 * when run without a player. The longer handlers are private static methods below, which the tree
 * reaches by method reference.
 */
package dev.renlarix.command;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import dev.renlarix.core.ModAttachments;
import dev.renlarix.core.ModItems;
import dev.renlarix.cultivation.BreakthroughHandler;
import dev.renlarix.cultivation.TribulationManager;
import dev.renlarix.data.ArtifactManager;
import dev.renlarix.data.CultivatorData;
import dev.renlarix.data.FormationManager;
import dev.renlarix.data.GuManager;
import dev.renlarix.data.LoreManager;
import dev.renlarix.data.PillDefinition;
import dev.renlarix.data.PillManager;
import dev.renlarix.data.RealmDefinition;
import dev.renlarix.data.RealmManager;
import dev.renlarix.data.ScriptureDefinition;
import dev.renlarix.data.ScriptureManager;
import dev.renlarix.data.TechniqueDefinition;
import dev.renlarix.data.TechniqueManager;
import dev.renlarix.item.CultivationManualItem;
import dev.renlarix.item.TechniqueScrollItem;
import dev.renlarix.network.CultivationSync;
import dev.renlarix.world.QiDensity;
import dev.renlarix.world.SpiritVeinTracker;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * EventBusSubscriber lets NeoForge find the static SubscribeEvent method in this class for this
 * mod id, so no listener is registered by hand.
 */
@EventBusSubscriber(modid = "sundered_firmament")
public final class CultivationCommand {
    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private CultivationCommand() {}

    /**
     * Runs each time NeoForge fires RegisterCommandsEvent and adds a single literal root, so every
     * subcommand is reached as /cultivation followed by its name. A branch with a requires test is
     * hidden from, and refused to, any source that fails that test.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.literal("cultivation")
                .then(Commands.literal("info").executes(CultivationCommand::info))
                .then(Commands.literal("qi").executes(CultivationCommand::qi))
                .then(Commands.literal("veins").executes(CultivationCommand::veins))
                .then(Commands.literal("help").executes(CultivationCommand::help))
                .then(Commands.literal("guide").executes(ctx -> {
                    // getPlayerOrException throws a command syntax error when the source is not a
                    // player, such as the server console, so the code after it always has a player
                    // to work with.
                    var sp = ctx.getSource().getPlayerOrException();
                    // Each Component that GuideText returns goes out as its own chat line, in the
                    // order given.
                    for (var line : GuideText.forPlayer(sp)) sp.sendSystemMessage(line);
                    return 1;
                }))
                // The auction house: its status, and bidding.
                .then(Commands.literal("auction")
                    .executes(ctx -> {
                        // The bare auction node only reports status as plain chat; bidding sits on
                        // the bid child below.
                        ctx.getSource().getPlayerOrException()
                            .sendSystemMessage(Component.literal(
                                dev.renlarix.world.AuctionHouse.status()));
                        return 1;
                    })
                    .then(Commands.literal("bid")
                        .then(Commands.argument("stones", IntegerArgumentType.integer(1))
                            .executes(ctx -> {
                                var sp = ctx.getSource().getPlayerOrException();
                                // The stones argument is at least 1, because integer(1) makes
                                // Brigadier reject 0 or negative amounts before this lambda runs.
                                String r = dev.renlarix.world.AuctionHouse.bid(sp,
                                    IntegerArgumentType.getInteger(ctx, "stones"));
                                // An empty reply sends no message at all; any other text is shown
                                // as ordinary chat rather than as a failure.
                                if (!r.isEmpty()) sp.sendSystemMessage(Component.literal(r));
                                return 1;
                            }))))
                // Sect life: merit, the catalogue, founding, war and peace, membership.
                .then(Commands.literal("sect").requires(src -> dev.renlarix.ModConfigs.SECTS_ENABLED.get())
                    .then(Commands.literal("merit").executes(ctx -> {
                        // The whole sect branch is gated by the SECTS_ENABLED config value, tested
                        // each time the requires predicate runs, so with it off none of merit,
                        // catalogue, buy, survey, found, war, peace, say, list or join is offered.
                        var sp = ctx.getSource().getPlayerOrException();
                        // SectData is fetched from the server on every call, and of looks the
                        // caller up by UUID; a null result is treated as belonging to no sect and
                        // returns 0.
                        var sect = dev.renlarix.sect.SectData.get(sp.server)
                            .of(sp.getUUID());
                        if (sect == null) {
                            sp.sendSystemMessage(Component.literal("You belong to no sect."));
                            return 0;
                        }
                        // members maps each UUID to a rank; the stipend is computed from that rank
                        // alone, while merit is read per member UUID from the sect.
                        var rank = sect.members().get(sp.getUUID());
                        sp.sendSystemMessage(Component.literal(String.format(
                            "%s of the %s. %d merit. Stipend " + "%d a month.",
                            rank.display, sect.name(), sect.merit(sp.getUUID()),
                            dev.renlarix.sect.SectLife.stipend(rank))));
                        return 1;
                    }))
                    .then(Commands.literal("catalogue").executes(ctx -> {
                        var sp = ctx.getSource().getPlayerOrException();
                        var sect = dev.renlarix.sect.SectData.get(sp.server)
                            .of(sp.getUUID());
                        // A player without a sect gets a null rank, which makes every catalogue
                        // entry below show as locked.
                        var rank = sect == null ? null
                            : sect.members().get(sp.getUUID());
                        sp.sendSystemMessage(Component
                            .literal("— The merit catalogue —")
                            .withStyle(net.minecraft.ChatFormatting.GOLD));
                        for (var o : dev.renlarix.sect.SectLife.CATALOGUE) {
                            // An entry is open when the caller's rank authority is at least the
                            // authority of the entry's minimum rank. With authority 2 against a
                            // minimum of 3 the entry prints dark grey with the required rank's
                            // display name in brackets; with 3 or more it prints white with
                            // nothing after the cost.
                            boolean open = rank != null
                                && rank.authority >= o.minRank().authority;
                            // %-22s pads the label to 22 characters and %5d right-aligns the cost
                            // in five, so labels and costs sit in fixed-width fields.
                            sp.sendSystemMessage(Component.literal(String.format(
                                "  %-22s %5d merit  %s", o.label(), o.cost(),
                                open ? "" : "(" + o.minRank().display + ")"))
                                .withStyle(open ? net.minecraft.ChatFormatting.WHITE
                                    : net.minecraft.ChatFormatting.DARK_GRAY));
                        }
                        return 1;
                    }))
                    .then(Commands.literal("buy")
                        .then(Commands.argument("item", StringArgumentType.word())
                            .executes(ctx -> {
                                var sp = ctx.getSource().getPlayerOrException();
                                // The sect is resolved before buy is called, so a sectless player
                                // is answered directly and buy only ever sees a real sect and the
                                // raw single-word item name.
                                var sect = dev.renlarix.sect.SectData.get(sp.server)
                                    .of(sp.getUUID());
                                String r = sect == null ? "You belong to no sect."
                                    : dev.renlarix.sect.SectLife.buy(sp, sect,
                                        StringArgumentType.getString(ctx, "item"));
                                // The reply is always sent as plain chat, so buy's text stands for
                                // both a purchase and a refusal.
                                sp.sendSystemMessage(Component.literal(r));
                                // Marks sect data as changed after every attempt, refused or not,
                                // so any change buy made to the sect is kept.
                                dev.renlarix.sect.SectData.get(sp.server).setDirty();
                                return 1;
                            })))
                    // Survey: a report on the ground around the player.
                    .then(Commands.literal("survey").executes(ctx -> {
                        var sp = ctx.getSource().getPlayerOrException();
                        // report is given the player's own level and position source and does its
                        // own messaging; nothing comes back to this lambda.
                        dev.renlarix.sect.SectSurvey.report(sp.serverLevel(), sp);
                        return 1;
                    }))
                    // Found a sect where the player stands.
                    .then(Commands.literal("found").then(Commands.argument("name",
                        StringArgumentType.greedyString()).executes(ctx -> {
                        var sp = ctx.getSource().getPlayerOrException();
                        // found receives the player's current block position along with the greedy
                        // name, so spaces are allowed in sect names.
                        String r = dev.renlarix.sect.SectActions.found(
                            sp, StringArgumentType.getString(ctx, "name"), sp.blockPosition());
                        // A non-null reply goes out through sendFailure; a null reply sends
                        // nothing from here.
                        if (r != null) ctx.getSource().sendFailure(Component.literal(r));
                        return 1;
                    })))
                    .then(Commands.literal("war").then(Commands.argument("name",
                        StringArgumentType.greedyString()).executes(ctx -> {
                        // war and peace both take the other sect's full name as greedy text;
                        // declare and sue report refusals as a non-null string.
                        String r = dev.renlarix.sect.SectWar.declare(
                            ctx.getSource().getPlayerOrException(),
                            StringArgumentType.getString(ctx, "name"));
                        if (r != null) ctx.getSource().sendFailure(Component.literal(r));
                        return 1;
                    })))
                    .then(Commands.literal("peace").then(Commands.argument("name",
                        StringArgumentType.greedyString()).executes(ctx -> {
                        String r = dev.renlarix.sect.SectWar.sue(
                            ctx.getSource().getPlayerOrException(),
                            StringArgumentType.getString(ctx, "name"));
                        if (r != null) ctx.getSource().sendFailure(Component.literal(r));
                        return 1;
                    })))
                    // Speak to the whole sect.
                    .then(Commands.literal("say").then(Commands.argument("words",
                        StringArgumentType.greedyString()).executes(ctx -> {
                        // toSect is given the caller and the greedy words; only its refusal text
                        // is handled here.
                        String r = dev.renlarix.cultivation.SoundTransmission.toSect(
                            ctx.getSource().getPlayerOrException(),
                            StringArgumentType.getString(ctx, "words"));
                        if (r != null) ctx.getSource().sendFailure(Component.literal(r));
                        return 1;
                    })))
                    .then(Commands.literal("list").executes(ctx -> {
                        // list only needs the server, not a player, so it also works from the
                        // console.
                        var data = dev.renlarix.sect.SectData.get(ctx.getSource().getServer());
                        // The empty notice and the loop below are not exclusive; with no sects the
                        // loop simply sends nothing more, and the command still returns 1.
                        if (data.all().isEmpty()) {
                            ctx.getSource().sendSuccess(() ->
                                Component.literal("No sects have been founded."), false);
                        }
                        // Each sect gets one gold line with member count, disciples and renown;
                        // sendSuccess takes a supplier, so each line is built inside its own
                        // lambda.
                        data.all().forEach(s -> ctx.getSource().sendSuccess(() ->
                            Component.literal(String.format("%s  -  %d members, %d disciples, renown %d",
                                s.name(), s.members().size(), s.disciples(), s.renown()))
                                .withStyle(net.minecraft.ChatFormatting.GOLD), false));
                        return 1;
                    }))
                    .then(Commands.literal("join").then(Commands.argument("name",
                        StringArgumentType.greedyString()).executes(ctx -> {
                        var sp = ctx.getSource().getPlayerOrException();
                        var data = dev.renlarix.sect.SectData
                            .get(ctx.getSource().getServer());
                        // byName receives the full greedy name; a null result fails with 0 before
                        // join is ever called.
                        var sect = data.byName(StringArgumentType.getString(ctx, "name"));
                        if (sect == null) {
                            ctx.getSource().sendFailure(Component.literal("No such sect."));
                            return 0;
                        }
                        String r = dev.renlarix.sect.SectActions.join(sp, sect);
                        if (r != null) ctx.getSource().sendFailure(Component.literal(r));
                        return 1;
                    }))))
                .then(Commands.literal("soulsearch").then(Commands.argument("target",
                    net.minecraft.commands.arguments.EntityArgument.entity()).executes(ctx -> {
                    var sp = ctx.getSource().getPlayerOrException();
                    // EntityArgument.entity() only accepts selectors that resolve to exactly one
                    // entity; anything that is not a LivingEntity, such as a dropped item, is
                    // refused with 0.
                    var e = net.minecraft.commands.arguments.EntityArgument.getEntity(ctx, "target");
                    if (!(e instanceof net.minecraft.world.entity.LivingEntity le)) {
                        ctx.getSource().sendFailure(Component.literal("There is no mind in that."));
                        return 0;
                    }
                    // SoulSearch.attempt gets both the caller and the living target; its refusal
                    // text, if any, is the only output here.
                    String r = dev.renlarix.cultivation.SoulSearch.attempt(sp, le);
                    if (r != null) ctx.getSource().sendFailure(Component.literal(r));
                    return 1;
                })))
                .then(Commands.literal("lore").executes(ctx -> {
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    // getLoreFound holds the string ids of recovered fragments, and its size is
                    // printed against LoreManager.count, as in 3 of 12 fragments recovered.
                    var found = p.getData(ModAttachments.CULTIVATOR).getLoreFound();
                    int total = LoreManager.count();
                    ctx.getSource().sendSuccess(() -> Component.literal(
                        found.size() + " of " + total + " fragments recovered")
                        .withStyle(net.minecraft.ChatFormatting.GOLD,
                            net.minecraft.ChatFormatting.BOLD), false);
                    // Fragments not yet found are listed only as "??????".
                    for (var e : LoreManager.ordered()) {
                        // Each key is turned into a string so it can be tested against the string
                        // ids kept in the player's data.
                        String id = e.getKey().toString();
                        var def = e.getValue();
                        // A recovered fragment prints its title in its own colour; every other one
                        // prints a dark grey placeholder, so the full count of lines matches the
                        // total.
                        if (found.contains(id)) {
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                "  " + def.title()).withStyle(def.colour()), false);
                        } else {
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                "  ??????").withStyle(net.minecraft.ChatFormatting.DARK_GRAY), false);
                        }
                    }
                    return 1;
                }))
                // With no argument, lists the Gu that can be condensed and the
                // progress on each; with an argument, condenses that Gu.
                .then(Commands.literal("condense")
                    .then(Commands.argument("gu", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            // The argument is trimmed and, when it has no colon, given the
                            // sundered_firmament namespace: "frost" becomes
                            // "sundered_firmament:frost", while "other:frost" is used as typed.
                            String raw = StringArgumentType.getString(ctx, "gu").trim();
                            String id = raw.contains(":") ? raw : "sundered_firmament:" + raw;
                            // GuCondensation.condense does all the work; only its refusal text
                            // reaches the player from here.
                            String r = dev.renlarix.cultivation.GuCondensation.condense(p, id);
                            if (r != null) ctx.getSource().sendFailure(Component.literal(r));
                            return 1;
                        }))
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayerOrException();
                        var d = p.getData(ModAttachments.CULTIVATOR);
                        // With no argument the list comes from GuCondensation.available for this
                        // player's data; an empty result is an info line that still returns 1.
                        var avail = dev.renlarix.cultivation.GuCondensation.available(d);
                        if (avail.isEmpty()) {
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                "No art you hold is the technique of a Gu you lack.")
                                .withStyle(net.minecraft.ChatFormatting.GRAY), false);
                            return 1;
                        }
                        for (var g : avail) {
                            var def = dev.renlarix.data.GuManager.get(g);
                            // An id with no Gu definition is skipped rather than printed.
                            if (def == null) continue;
                            // poolCost turns the Gu's rank into a number of full essence pools,
                            // printed to one decimal place.
                            double cost = dev.renlarix.cultivation.GuCondensation.poolCost(def.rank());
                            double done = d.getGuCondensation(g);
                            // Progress is done over max essence times the pool cost: with max
                            // essence 200 and a cost of 1.5 pools the total is 300, so 75 already
                            // condensed prints 25%. A total of zero or less prints 0% instead of
                            // dividing by it.
                            double total = d.getMaxEssence() * cost;
                            ctx.getSource().sendSuccess(() -> Component.literal(String.format(
                                "%s  rank %d  %.1f pools  (%.0f%% done)",
                                def.name(), def.rank(), cost,
                                total <= 0 ? 0 : done / total * 100)
                                ).withStyle(net.minecraft.ChatFormatting.AQUA), false);
                        }
                        return 1;
                    }))
                // The world's sects: the nearest few, and allying with or defying one.
                .then(Commands.literal("sects")
                    .then(Commands.literal("ally")
                        .then(Commands.argument("which", StringArgumentType.greedyString())
                            .executes(ctx -> worldSect(ctx, true))))
                    .then(Commands.literal("defy")
                        .then(Commands.argument("which", StringArgumentType.greedyString())
                            .executes(ctx -> worldSect(ctx, false))))
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayerOrException();
                        // The world sects are fetched for the player's own level, so the list
                        // covers the dimension the player is in.
                        var world = dev.renlarix.sect.WorldSects.get(p.serverLevel());
                        // Make sure the sects around the player exist before listing.
                        world.ensureAround(p.serverLevel(), p.getBlockX(), p.getBlockZ());
                        // A copy of all() is sorted, leaving the stored collection's order
                        // untouched; sects are ordered by distanceTo from the player's block X and
                        // Z, nearest first.
                        var near = new java.util.ArrayList<>(world.all());
                        near.sort(java.util.Comparator.comparingInt(
                            s -> s.distanceTo(p.getBlockX(), p.getBlockZ())));
                        if (near.isEmpty()) {
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                "No sect stands within reach of you.")
                                .withStyle(net.minecraft.ChatFormatting.GRAY), false);
                            return 1;
                        }
                        // Only the nearest six are printed; Math.min keeps subList inside the list
                        // when there are fewer, so four sects print four lines.
                        for (var s : near.subList(0, Math.min(6, near.size()))) {
                            var dist = s.distanceTo(p.getBlockX(), p.getBlockZ());
                            // The stance constant is lowercased with underscores turned to spaces,
                            // so a constant named A_B prints as "a b". Orthodox sects print aqua
                            // and every other alignment red.
                            ctx.getSource().sendSuccess(() -> Component.literal(String.format(
                                "%-22s %-11s %d halls, %d disciples, power %d  · %d blocks  · %s",
                                s.name, s.alignment.label, s.halls, s.disciples, s.power, dist,
                                s.stance.name().toLowerCase().replace('_', ' ')))
                                .withStyle(s.alignment == dev.renlarix.sect
                                    .WorldSect.Alignment.ORTHODOX
                                        ? net.minecraft.ChatFormatting.AQUA
                                        : net.minecraft.ChatFormatting.RED), false);
                        }
                        return 1;
                    }))
                .then(Commands.literal("renounce").executes(ctx -> {
                    var sp = ctx.getSource().getPlayerOrException();
                    // Madness.renounce acts on the caller alone; its refusal text is shown as a
                    // failure.
                    String r = dev.renlarix.cultivation.Madness.renounce(sp);
                    if (r != null) ctx.getSource().sendFailure(Component.literal(r));
                    return 1;
                }))
                // /treasure <verb> invokes that verb of a carried treasure.
                .then(Commands.literal("treasure")
                    .then(Commands.argument("verb", StringArgumentType.word())
                        .executes(ctx -> {
                            // word() accepts a single unquoted word, which is then both checked by
                            // passive and matched in the switch below.
                            var sp = ctx.getSource().getPlayerOrException();
                            String v = StringArgumentType.getString(ctx, "verb");
                            // Refuse unless something carried has this verb.
                            if (dev.renlarix.cultivation.ArtifactEffects
                                    .passive(sp, v) <= 0) {
                                ctx.getSource().sendFailure(Component.literal(
                                    "You carry nothing that does that."));
                                return 0;
                            }
                            // The verb picks the action: duplicates and expends act on whatever is
                            // in the main hand, the others need only the player. A verb that
                            // passes the passive check but is not listed here falls to the default
                            // text, shown as a failure.
                            String r = switch (v) {
                                case "stores" -> dev.renlarix.cultivation
                                    .TreasureVerbs.discharge(sp);
                                case "conceals" -> dev.renlarix.cultivation
                                    .TreasureVerbs.conceal(sp);
                                case "wards" -> dev.renlarix.cultivation
                                    .TreasureVerbs.plantWard(sp);
                                case "duplicates" -> dev.renlarix.cultivation
                                    .TreasureVerbs.duplicate(sp, sp.getMainHandItem());
                                case "harvests" -> dev.renlarix.cultivation
                                    .TreasureVerbs.harvest(sp);
                                case "expends" -> dev.renlarix.cultivation
                                    .TreasureVerbs.expend(sp, sp.getMainHandItem());
                                default -> "No such treasure verb.";
                            };
                            if (r != null) ctx.getSource().sendFailure(Component.literal(r));
                            return 1;
                        })))
                .then(Commands.literal("reach")
                    .then(Commands.literal("greedy").executes(ctx -> {
                        // The greedy child passes true to beginReach; the bare reach below passes
                        // false.
                        var sp = ctx.getSource().getPlayerOrException();
                        String r = dev.renlarix.cultivation.AstralAscent
                            .beginReach(sp, true);
                        if (r != null) ctx.getSource().sendFailure(Component.literal(r));
                        return 1;
                    }))
                    .executes(ctx -> {
                        var sp = ctx.getSource().getPlayerOrException();
                        var d = sp.getData(ModAttachments.CULTIVATOR);
                        // Not yet reaching: describe where the player stands first.
                        if (dev.renlarix.cultivation.AstralAscent
                                .reachedLayer(sp) == 0) {
                            // describe runs inside the supplier, and this message is sent before
                            // beginReach, so the description always comes ahead of any refusal
                            // beginReach returns.
                            ctx.getSource().sendSuccess(
                                () -> dev.renlarix.cultivation.AstralAscent
                                    .describe(d, sp.serverLevel(), sp.blockPosition()),
                                false);
                        }
                        String r = dev.renlarix.cultivation.AstralAscent
                            .beginReach(sp, false);
                        if (r != null) ctx.getSource().sendFailure(Component.literal(r));
                        return 1;
                    }))
                // Shows the astral gate state and what forcing another would cost.
                .then(Commands.literal("astralgate")
                    .then(Commands.literal("force").executes(ctx -> {
                        var sp = ctx.getSource().getPlayerOrException();
                        // AstralGate.force is given only the player; refusals come back as text.
                        String r = dev.renlarix.cultivation.AstralGate.force(sp);
                        if (r != null) ctx.getSource().sendFailure(Component.literal(r));
                        return 1;
                    }))
                    .executes(ctx -> {
                        var sp = ctx.getSource().getPlayerOrException();
                        var d = sp.getData(ModAttachments.CULTIVATOR);
                        // The first line is the gate state from describe; the second prices one
                        // more forced gate from the same cultivator data.
                        ctx.getSource().sendSuccess(() -> Component
                            .literal(dev.renlarix.cultivation.AstralGate.describe(d))
                            .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE), false);
                        // essenceCost prints without decimals, yearCost goes through
                        // LifeEssence.format, and successChance is a fraction shown as a whole
                        // percent, so 0.35 prints as 35%.
                        ctx.getSource().sendSuccess(() -> Component
                            .literal(String.format(
                                "  forcing another: %.0f essence, %s years, %.0f%% to hold",
                                dev.renlarix.cultivation.AstralGate.essenceCost(d),
                                dev.renlarix.cultivation.LifeEssence
                                    .format(dev.renlarix.cultivation.AstralGate
                                        .yearCost(d)),
                                dev.renlarix.cultivation.AstralGate
                                    .successChance(d) * 100))
                            .withStyle(net.minecraft.ChatFormatting.GRAY), false);
                        return 1;
                    }))
                // Dao marks: the six strongest, and cleansing a path's marks.
                .then(Commands.literal("daomarks")
                    .then(Commands.literal("cleanse")
                        .then(Commands.argument("path", StringArgumentType.word())
                            .executes(ctx -> {
                                // The path is a single word handed straight to DaoMarks.cleanse
                                // with the caller.
                                String r = dev.renlarix.cultivation.DaoMarks.cleanse(
                                    ctx.getSource().getPlayerOrException(),
                                    StringArgumentType.getString(ctx, "path"));
                                if (r != null) ctx.getSource().sendFailure(Component.literal(r));
                                return 1;
                            })))
                    .executes(ctx -> {
                        var d = ctx.getSource().getPlayerOrException()
                            .getData(ModAttachments.CULTIVATOR);
                        ctx.getSource().sendSuccess(() -> Component.literal(
                            dev.renlarix.cultivation.DaoMarks.describe(d))
                            .withStyle(net.minecraft.ChatFormatting.GOLD), false);
                        // Marks are sorted by value in descending order, b compared before a, then
                        // cut to six: values 90, 40 and 15 print in that order, and a seventh mark
                        // would not be shown.
                        d.getDaoMarks().entrySet().stream()
                            .sorted((a, b) -> Double.compare(b.getValue(), a.getValue()))
                            .limit(6).forEach(e -> ctx.getSource().sendSuccess(() -> Component
                                .literal(String.format("  %-12s %.0f", e.getKey(), e.getValue()))
                                .withStyle(net.minecraft.ChatFormatting.GRAY), false));
                        return 1;
                    }))
                // Killer moves: pair Gu into a move, unleash a move by name, or list them.
                .then(Commands.literal("killermove")
                    .then(Commands.literal("pair")
                        .then(Commands.argument("gu", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                var sp = ctx.getSource().getPlayerOrException();
                                // The gu text is split on runs of spaces or commas, so "frost,
                                // moon" and "frost moon" both give two ids; a leading separator
                                // yields an empty first piece, which isBlank skips. Any piece
                                // without a colon gets the sundered_firmament namespace, as in
                                // condense.
                                var ids = new java.util.ArrayList<String>();
                                for (String s : StringArgumentType
                                        .getString(ctx, "gu").split("[ ,]+")) {
                                    if (!s.isBlank())
                                        ids.add(s.contains(":") ? s
                                            : "sundered_firmament:" + s);
                                }
                                // construct receives the ids in the order they were typed.
                                String r = dev.renlarix.cultivation.KillerMove
                                    .construct(sp, ids);
                                if (r != null)
                                    ctx.getSource().sendFailure(Component.literal(r));
                                return 1;
                            })))
                    .then(Commands.literal("use")
                        .then(Commands.argument("name", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                String r = dev.renlarix.cultivation.KillerMove.unleash(
                                    ctx.getSource().getPlayerOrException(),
                                    StringArgumentType.getString(ctx, "name"));
                                if (r != null)
                                    ctx.getSource().sendFailure(Component.literal(r));
                                return 1;
                            })))
                    .executes(ctx -> {
                        var sp = ctx.getSource().getPlayerOrException();
                        var d = sp.getData(ModAttachments.CULTIVATOR);
                        // getKillerMoves is a map, and each of its values prints with its name,
                        // effective rank and number of Gu.
                        var mv = d.getKillerMoves();
                        // As in sect list, the hint and the loop are not exclusive; an empty map
                        // prints only the hint.
                        if (mv.isEmpty()) {
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                "You have worked out no killer moves. "
                                    + "Seat two Gu that pair, then "
                                    + "/cultivation killermove pair <gu> <gu>")
                                .withStyle(net.minecraft.ChatFormatting.GRAY), false);
                        }
                        mv.values().forEach(m -> ctx.getSource().sendSuccess(
                            () -> Component.literal(String.format(
                                "%s  —  rank %d, %d Gu", m.name(),
                                m.effectiveRank(), m.gu().size()))
                                .withStyle(net.minecraft.ChatFormatting.GOLD), false));
                        return 1;
                    }))
                // Divination on one of the named subjects.
                .then(Commands.literal("divine")
                    .then(Commands.argument("subject", StringArgumentType.word())
                        .suggests((c, b) -> {
                            // Suggestions are the Subject enum names lowercased with Locale.ROOT,
                            // so case conversion does not depend on the server's default locale.
                            for (var s : dev.renlarix.cultivation.Divination
                                    .Subject.values())
                                b.suggest(s.name().toLowerCase(java.util.Locale.ROOT));
                            return b.buildFuture();
                        })
                        .executes(ctx -> {
                            var sp = ctx.getSource().getPlayerOrException();
                            dev.renlarix.cultivation.Divination.Subject subj;
                            try {
                                // valueOf needs an exact constant name after upper-casing; a word
                                // matching no constant throws IllegalArgumentException, which is
                                // answered with the fixed subject list and 0.
                                subj = dev.renlarix.cultivation.Divination.Subject
                                    .valueOf(StringArgumentType.getString(ctx, "subject")
                                        .toUpperCase(java.util.Locale.ROOT));
                            } catch (IllegalArgumentException e) {
                                ctx.getSource().sendFailure(Component.literal(
                                    "Fate answers to: opportunity, peril, fortune, adversary."));
                                return 0;
                            }
                            String r = dev.renlarix.cultivation.Divination
                                .divine(sp, subj);
                            if (r != null)
                                ctx.getSource().sendFailure(Component.literal(r));
                            return 1;
                        })))
                // Whisper: words sent directly to one player.
                .then(Commands.literal("whisper")
                    .then(Commands.argument("target",
                        net.minecraft.commands.arguments.EntityArgument.player())
                        .then(Commands.argument("words", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                // EntityArgument.player() resolves to exactly one player, and the
                                // sender must be a player too.
                                ServerPlayer from = ctx.getSource().getPlayerOrException();
                                ServerPlayer to = net.minecraft.commands.arguments
                                    .EntityArgument.getPlayer(ctx, "target");
                                String r = dev.renlarix.cultivation.SoundTransmission
                                    .whisper(from, to,
                                        StringArgumentType.getString(ctx, "words"));
                                if (r != null)
                                    ctx.getSource().sendFailure(Component.literal(r));
                                return 1;
                            }))))
                // Slip: words sent through a carried Jade Slip, which is used up
                // unless the sender is in creative mode.
                .then(Commands.literal("slip")
                    .then(Commands.argument("target",
                        net.minecraft.commands.arguments.EntityArgument.player())
                        .then(Commands.argument("words", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                ServerPlayer from = ctx.getSource().getPlayerOrException();
                                // The slip is looked for before the target is resolved, so a
                                // player without one is refused with 0 first.
                                net.minecraft.world.item.ItemStack slip = findSlip(from);
                                if (slip == null) {
                                    ctx.getSource().sendFailure(
                                        Component.literal("You carry no Jade Slip."));
                                    return 0;
                                }
                                ServerPlayer to = net.minecraft.commands.arguments
                                    .EntityArgument.getPlayer(ctx, "target");
                                String r = dev.renlarix.cultivation.SoundTransmission
                                    .viaSlip(from, to,
                                        StringArgumentType.getString(ctx, "words"));
                                // A refusal returns 0 before the shrink below, so a failed send
                                // never uses up a slip.
                                if (r != null) {
                                    ctx.getSource().sendFailure(Component.literal(r));
                                    return 0;
                                }
                                // One slip is taken from the stack findSlip returned; creative
                                // players keep theirs.
                                if (!from.isCreative()) slip.shrink(1);
                                return 1;
                            }))))
                .then(Commands.literal("recipe")
                    .then(Commands.argument("search", StringArgumentType.greedyString())
                        .executes(CultivationCommand::lookupRecipe)))
                .then(Commands.literal("scriptures").executes(CultivationCommand::listScriptures))
                .then(Commands.literal("desolate").requires(src -> src.hasPermission(2))
                    .then(Commands.argument("id", StringArgumentType.string())
                        .suggests((c, b) -> {
                            // Each id is wrapped in quotes because string() only accepts unquoted
                            // text of letters, digits and _-.+, so a namespaced id containing a
                            // colon has to be typed in quotes.
                            dev.renlarix.data.DesolateBeastManager.ids().forEach(s -> b.suggest("\"" + s + "\""));
                            return b.buildFuture();
                        })
                        .executes(ctx -> {
                            // getPlayer returns null for a non-player source such as the console,
                            // which ends the command with 0 and no message.
                            ServerPlayer p = ctx.getSource().getPlayer();
                            if (p == null) return 0;
                            // summon gets the id exactly as typed, without the quotes.
                            String r = dev.renlarix.world.DesolateBeastSystem.summon(p, StringArgumentType.getString(ctx, "id"));
                            if (r != null) ctx.getSource().sendFailure(Component.literal(r));
                            return 1;
                        })))
                .then(Commands.literal("bloodline").requires(src -> src.hasPermission(2))
                    .then(Commands.argument("id", StringArgumentType.string())
                        .suggests((c, b) -> {
                            // Quoted for the same reason as the desolate beast ids.
                            dev.renlarix.data.BloodlineManager.ids()
                                .forEach(id -> b.suggest("\"" + id + "\""));
                            return b.buildFuture();
                        })
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayer();
                            if (p == null) return 0;
                            // Nothing is read back from awaken, and the command returns 1 whatever
                            // it did.
                            dev.renlarix.cultivation.BloodlineSystem.awaken(
                                p, StringArgumentType.getString(ctx, "id"));
                            return 1;
                        })))
                .then(Commands.literal("cores").requires(src -> src.hasPermission(2))
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayer();
                        if (p == null) return 0;
                        // Grants 16 greater beast cores and 4 beast king cores; the true flag on
                        // sendSuccess also reports the grant to other operators and the server
                        // log.
                        p.getInventory().add(
                            new net.minecraft.world.item.ItemStack(
                                ModItems.BEAST_CORE_GREATER.get(), 16));
                        p.getInventory().add(
                            new net.minecraft.world.item.ItemStack(
                                ModItems.BEAST_KING_CORE.get(), 4));
                        ctx.getSource().sendSuccess(() -> Component.literal(
                            "Granted beast cores."), true);
                        return 1;
                    }))
                .then(Commands.literal("scroll").requires(src -> src.hasPermission(2))
                    .then(Commands.argument("technique", StringArgumentType.string())
                        .suggests((c, b) -> {
                            // Quoted for the same reason as the desolate beast ids.
                            dev.renlarix.data.TechniqueManager.ids().forEach(id -> b.suggest("\"" + id + "\""));
                            return b.buildFuture();
                        })
                        .executes(CultivationCommand::giveScroll)))
                .then(Commands.literal("manual").requires(src -> src.hasPermission(2))
                    .then(Commands.argument("scripture", StringArgumentType.string())
                        .suggests((c, b) -> {
                            // Quoted for the same reason as the desolate beast ids.
                            ScriptureManager.ids().forEach(id -> b.suggest("\"" + id + "\""));
                            return b.buildFuture();
                        })
                        .executes(CultivationCommand::giveManual)))
                .then(Commands.literal("breakthrough").executes(CultivationCommand::breakthrough))
                .then(Commands.literal("deviation").requires(src -> src.hasPermission(2))
                    .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0, 1))
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayer();
                            if (p == null) return 0;
                            var d = p.getData(ModAttachments.CULTIVATOR);
                            // doubleArg(0, 1) holds the amount to a fraction from 0 to 1; it is
                            // shown as a whole percent, so 0.25 prints as 25%.
                            d.setDeviation(DoubleArgumentType.getDouble(ctx, "amount"));
                            // Each admin change here, as in awaken, set and essence, is passed to
                            // CultivationSync.sync before the feedback is sent.
                            CultivationSync.sync(p);
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                String.format("Deviation set to %.0f%%", d.getDeviation() * 100)), true);
                            return 1;
                        })))
                .then(Commands.literal("tribulation").requires(src -> src.hasPermission(2))
                    .executes(ctx -> {
                        ServerPlayer p = ctx.getSource().getPlayer();
                        if (p == null) return 0;
                        var d = p.getData(ModAttachments.CULTIVATOR);
                        // The tribulation started is for the realm index after the current one, so
                        // a player at realm 2 faces the one for realm 3.
                        TribulationManager.start(p, d.getRealm() + 1);
                        return 1;
                    }))
                .then(Commands.literal("awaken").requires(src -> src.hasPermission(2))
                    .executes(ctx -> awaken(ctx, null))
                    .then(Commands.argument("aptitude", StringArgumentType.word())
                        .suggests((c, b) -> {
                            // NONE is left out of the suggestions, and awaken refuses it if typed
                            // anyway.
                            for (var a : CultivatorData.Aptitude.values())
                                if (a != CultivatorData.Aptitude.NONE) b.suggest(a.getSerializedName());
                            return b.buildFuture();
                        })
                        .executes(ctx -> awaken(ctx, StringArgumentType.getString(ctx, "aptitude")))))
                .then(Commands.literal("set").requires(src -> src.hasPermission(2))
                    .then(Commands.argument("realm", IntegerArgumentType.integer(1))
                        .then(Commands.argument("level", IntegerArgumentType.integer(1))
                            .executes(CultivationCommand::setRealm))))
                .then(Commands.literal("essence").requires(src -> src.hasPermission(2))
                    .then(Commands.argument("amount", DoubleArgumentType.doubleArg(0))
                        .executes(CultivationCommand::setEssence)))
        );
    }

    /**
     * Reports the caller's state in one message; %n in the format breaks it into lines inside a
     * single component.
     */
    private static int info(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;
        CultivatorData d = player.getData(ModAttachments.CULTIVATOR);
        // A sealed aperture ends here with a fixed line, so realm, scripture and essence are only
        // read for awakened players.
        if (!d.isApertureOpened()) {
            ctx.getSource().sendSuccess(() -> Component.literal("Aperture: sealed. A mortal, for now."), false);
            return 1;
        }
        RealmDefinition def = RealmManager.get(d.getRealm());
        // The next step is a level while realm level is below the realm's level count, otherwise a
        // realm breakthrough: with 9 levels, level 8 shows "Next level" and level 9 shows "Next
        // realm". An unloaded realm gives levelUp false and a chance of 0.
        boolean levelUp = def != null && d.getRealmLevel() < def.levels();
        double chance = def == null ? 0 : BreakthroughHandler.successChance(d, def.breakthrough(), levelUp);
        ScriptureDefinition sc = d.getScripture();
        // A null scripture prints as crude cultivation.
        String method = sc == null ? "none (crude cultivation)" : sc.name();
        // Regen per tick is multiplied by 20, the game's ticks per second, so 0.005 per tick
        // prints as 0.100/sec; deviation and the success chance are fractions printed as whole
        // percents.
        ctx.getSource().sendSuccess(() -> Component.literal(String.format(
            "%s %d | aptitude %s | foundation %s%nMethod: %s%nEssence %.1f/%.1f | regen %.3f/sec | deviation %.0f%%%nNext %s: %.0f%% success",
            RealmManager.displayName(d.getRealm()), d.getRealmLevel(),
            d.getAptitude().getSerializedName().toUpperCase(),
            d.getFoundation().getSerializedName().toUpperCase(),
            method,
            d.getEssence(), d.getMaxEssence(), d.getRegenPerTick() * 20,
            d.getDeviation() * 100, levelUp ? "level" : "realm", chance * 100)), false);
        return 1;
    }

    private static int qi(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;
        // Qi density and the vein bonus are both read at the player's block position in the
        // current level.
        float q = QiDensity.at(player.level(), player.blockPosition());
        float v = SpiritVeinTracker.bonusAt(player.level(), player.blockPosition());
        int veins = SpiritVeinTracker.knownVeins(player.level()).size();
        // The vein bonus is a fraction printed as a percent, so 0.4 shows +40%; the count covers
        // only veins the tracker knows in this dimension.
        ctx.getSource().sendSuccess(() -> Component.literal(String.format(
            "Qi here: %.3f (%s) | vein flow +%.0f%% | %d vein(s) loaded in this dimension",
            q, QiDensity.describe(q), v * 100, veins)), false);
        return 1;
    }

    private static int breakthrough(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;
        // The attempt always runs; the formatted result is sent either way, and 1 is returned only
        // on success, so command blocks and execute chains can tell the outcomes apart.
        BreakthroughHandler.Result result = BreakthroughHandler.attempt(player);
        ctx.getSource().sendSuccess(() -> BreakthroughHandler.format(result), false);
        return result.succeeded() ? 1 : 0;
    }

    private static int help(CommandContext<CommandSourceStack> ctx) {
        // The text block keeps its line breaks and indents, so the guide prints as one aqua
        // message; nothing here depends on the player's state.
        ctx.getSource().sendSuccess(() -> Component.literal("""
                THE SUNDERED FIRMAMENT
                1. Craft an Awakening Altar - [brick gold brick / gold lapis gold / brick brick brick]
                   Check the ground with /cultivation qi first: local qi sets your aptitude for good.
                2. Right-click the altar and stand still for 6 seconds.
                3. G to meditate, B to attempt a breakthrough, K for the Cultivation Codex.
                4. Unaided you stall at Qi Gathering 3. Study a Cultivation Manual to go further.
                5. Codex tabs: Self, Techniques (bind to Z/X/C/V), Astral (bind stars at night),
                   Practice (six cultivation trials), Gu (refine, hunt, seat, feed), Craft (professions).
                6. Scrolls, manuals, pills and horns drop from Beast Kings, strong beasts,
                   spirit veins you mine, and Desolate Beasts.
                7. Sound a Desolate Horn under open sky to call a boss. They never spawn on their own.
                8. Regions differ: the Scorched Abyss gathers qi fast and scars you for it,
                   the Star Vault is thin ground but puts far higher stars in reach.
                9. /cultivation recipe <name> looks up any pill, talisman, treasure,
                   array or Gu and what it takes to make.""").withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    private static int veins(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;
        var veins = SpiritVeinTracker.knownVeins(player.level());
        // With no known veins the command explains and returns 0.
        if (veins.isEmpty()) {
            ctx.getSource().sendSuccess(() -> Component.literal(
                "No spirit veins registered in loaded chunks. Explore further, or check that worldgen ran on a NEW world (existing chunks are never regenerated).").withStyle(ChatFormatting.GRAY), false);
            return 0;
        }
        BlockPos me = player.blockPosition();
        // veins is non-empty past the check, so min always finds a position. Positions are
        // compared by squared distance and only the winner is square-rooted for display: a vein 30
        // blocks along X and 40 along Z has distSqr 2500 and prints as 50 blocks.
        BlockPos nearest = veins.stream().min((a, b) -> Double.compare(a.distSqr(me), b.distSqr(me))).orElse(null);
        BlockPos n = nearest;
        ctx.getSource().sendSuccess(() -> Component.literal(String.format(
            "%d vein(s) loaded. Nearest: %d %d %d (%.0f blocks)",
            veins.size(), n.getX(), n.getY(), n.getZ(), Math.sqrt(n.distSqr(me)))).withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    private static int listScriptures(CommandContext<CommandSourceStack> ctx) {
        // sorted gives id-to-definition entries; each line shows the name, the ceiling realm's
        // display name, the regen multiplier to two decimals and the id in brackets.
        var all = ScriptureManager.sorted();
        if (all.isEmpty()) {
            // An empty scripture set is a failure with 0 rather than an empty listing.
            ctx.getSource().sendFailure(Component.literal("No scriptures loaded."));
            return 0;
        }
        ctx.getSource().sendSuccess(() -> Component.literal(all.size() + " methods known to this world:"), false);
        all.forEach(e -> ctx.getSource().sendSuccess(() -> Component.literal(String.format(
            "  %s - ceiling %s, regen x%.2f  [%s]",
            e.getValue().name(), RealmManager.displayName(e.getValue().maxRealm()),
            e.getValue().regenMultiplier(), e.getKey())).withStyle(e.getValue().gradeColor()), false));
        return 1;
    }

    /**
     * Prints every pill, talisman, treasure, array and Gu whose name contains
     * the search term, with what it takes to make. Returns the number found.
     */
    private static int lookupRecipe(CommandContext<CommandSourceStack> ctx) {
        // The query is lowercased with Locale.ROOT and each name is lowercased the same way, so
        // the match is a case-insensitive substring test: "jade" finds a name like "Green Jade
        // Pill".
        String query = StringArgumentType.getString(ctx, "search").toLowerCase(java.util.Locale.ROOT);
        var src = ctx.getSource();
        // found counts matches over every kind and becomes the command result, so a search hitting
        // two pills and one Gu returns 3.
        int found = 0;

        // Kinds are scanned in a fixed order, pills, then talismans and treasures, arrays and Gu,
        // and each match prints a coloured heading line and a grey ingredient line.
        for (var e : PillManager.sorted()) {
            PillDefinition d = e.getValue();
            if (!d.name().toLowerCase(java.util.Locale.ROOT).contains(query)) continue;
            src.sendSuccess(() -> Component.literal(String.format("%s  (pill, grade %d, alchemy %d)",
                d.name(), d.grade(), d.minProfessionLevel())).withStyle(d.gradeColor()), false);
            // Ingredient ids are joined with commas and have the minecraft: and
            // sundered_firmament: prefixes removed, for display only.
            src.sendSuccess(() -> Component.literal("    " + String.join(", ", d.ingredients())
                .replace("minecraft:", "").replace("sundered_firmament:", ""))
                .withStyle(ChatFormatting.GRAY), false);
            found++;
        }
        for (String kind : new String[]{"talisman", "treasure"}) {
            // Talismans and treasures both come from ArtifactManager and are told apart only by
            // kind, so the outer loop covers both.
            for (var e : ArtifactManager.ofKind(kind)) {
                dev.renlarix.data.ArtifactDefinition d = e.getValue();
                if (!d.name().toLowerCase(java.util.Locale.ROOT).contains(query)) continue;
                src.sendSuccess(() -> Component.literal(String.format("%s  (%s, grade %d, level %d)",
                    d.name(), d.kind(), d.grade(), d.minProfessionLevel())).withStyle(d.gradeColor()), false);
                src.sendSuccess(() -> Component.literal("    " + String.join(", ", d.ingredients())
                    .replace("minecraft:", "").replace("sundered_firmament:", ""))
                    .withStyle(ChatFormatting.GRAY), false);
                found++;
            }
        }
        for (var e : FormationManager.sorted()) {
            dev.renlarix.data.FormationDefinition d = e.getValue();
            if (!d.name().toLowerCase(java.util.Locale.ROOT).contains(query)) continue;
            src.sendSuccess(() -> Component.literal(String.format("%s  (array, grade %d, level %d, radius %.0f)",
                d.name(), d.grade(), d.minProfessionLevel(), d.radius())).withStyle(d.gradeColor()), false);
            src.sendSuccess(() -> Component.literal("    " + String.join(", ", d.ingredients())
                .replace("minecraft:", "").replace("sundered_firmament:", ""))
                .withStyle(ChatFormatting.GRAY), false);
            found++;
        }
        for (var e : GuManager.sorted()) {
            dev.renlarix.data.GuDefinition d = e.getValue();
            if (!d.name().toLowerCase(java.util.Locale.ROOT).contains(query)) continue;
            src.sendSuccess(() -> Component.literal(String.format("%s  (Gu, rank %d, %d slot(s), eats %s)",
                d.name(), d.rank(), d.capacity(), d.appetite().replace("minecraft:", ""))).withStyle(d.rankColor()), false);
            // A Gu with an empty refineFrom list prints as hunted, not refined, in place of
            // ingredients.
            src.sendSuccess(() -> Component.literal("    " + (d.refineFrom().isEmpty()
                ? "hunted, not refined"
                : String.join(", ", d.refineFrom()).replace("minecraft:", "").replace("sundered_firmament:", "")))
                .withStyle(ChatFormatting.GRAY), false);
            found++;
        }

        // A failure goes out only when nothing matched, and the return of 0 agrees with it.
        if (found == 0) {
            src.sendFailure(Component.literal("Nothing by that name."));
        }
        return found;
    }

    /**
     * Scans the main inventory list in order and returns the first Jade Slip stack, or null when
     * there is none; the stack returned is the list's own object, so shrinking it changes the
     * inventory.
     */
    private static net.minecraft.world.item.ItemStack findSlip(ServerPlayer player) {
        for (var stack : player.getInventory().items) {
            if (stack.is(ModItems.JADE_SLIP.get())) return stack;
        }
        return null;
    }

    /**
     * The id is checked against TechniqueManager before a scroll is built, so an unknown id fails
     * with 0 and no item.
     */
    private static int giveScroll(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;
        String id = StringArgumentType.getString(ctx, "technique");
        TechniqueDefinition def = TechniqueManager.get(id);
        if (def == null) {
            ctx.getSource().sendFailure(Component.literal("No technique " + id));
            return 0;
        }
        ItemStack stack = TechniqueScrollItem.of(ModItems.TECHNIQUE_SCROLL.get(), id);
        // When add cannot fit the scroll it returns false, and the scroll is dropped at the player
        // rather than lost.
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        ctx.getSource().sendSuccess(() -> Component.literal("Granted scroll: " + def.name()), true);
        return 1;
    }

    /**
     * Same flow as giveScroll, with ScriptureManager and a Cultivation Manual.
     */
    private static int giveManual(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;
        String id = StringArgumentType.getString(ctx, "scripture");
        ScriptureDefinition def = ScriptureManager.get(id);
        if (def == null) {
            ctx.getSource().sendFailure(Component.literal("No scripture with id " + id));
            return 0;
        }
        ItemStack stack = CultivationManualItem.of(ModItems.CULTIVATION_MANUAL.get(), id);
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        ctx.getSource().sendSuccess(() -> Component.literal("Granted manual: " + def.name()), true);
        return 1;
    }

    private static int awaken(CommandContext<CommandSourceStack> ctx, String aptitudeName) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;
        CultivatorData.Aptitude apt;
        // With no name, the aptitude is rolled from the player's random source and the qi density
        // at their block, the same roll set uses for sealed players; a name is matched to the enum
        // after upper-casing.
        if (aptitudeName == null) {
            apt = CultivatorData.Aptitude.roll(
                player.getRandom(), QiDensity.at(player.level(), player.blockPosition()));
        } else {
            try {
                apt = CultivatorData.Aptitude.valueOf(aptitudeName.toUpperCase());
            } catch (IllegalArgumentException e) {
                ctx.getSource().sendFailure(Component.literal("Unknown aptitude: " + aptitudeName));
                return 0;
            }
            // NONE parses as a constant but is refused, since opening an aperture to it is not
            // allowed here.
            if (apt == CultivatorData.Aptitude.NONE) {
                ctx.getSource().sendFailure(Component.literal("Cannot awaken to NONE."));
                return 0;
            }
        }
        var d = player.getData(ModAttachments.CULTIVATOR);
        d.openAperture(apt);
        CultivationSync.sync(player);
        // f holds the chosen aptitude for the feedback lambda.
        CultivatorData.Aptitude f = apt;
        ctx.getSource().sendSuccess(() -> Component.literal(
            "Aperture opened with aptitude " + f.getSerializedName().toUpperCase()), true);
        return 1;
    }

    private static int setRealm(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;
        int realm = IntegerArgumentType.getInteger(ctx, "realm");
        int level = IntegerArgumentType.getInteger(ctx, "level");
        // Only a realm index with a loaded definition is accepted; the level is passed on as
        // typed, at least 1 by its argument type.
        if (RealmManager.get(realm) == null) {
            ctx.getSource().sendFailure(Component.literal("No realm with index " + realm + " is loaded."));
            return 0;
        }
        var d = player.getData(ModAttachments.CULTIVATOR);
        // A sealed player is awakened with a rolled aptitude before the realm is written.
        if (!d.isApertureOpened()) {
            d.openAperture(CultivatorData.Aptitude.roll(
                player.getRandom(), QiDensity.at(player.level(), player.blockPosition())));
        }
        d.setRealm(realm, level);
        CultivationSync.sync(player);
        ctx.getSource().sendSuccess(() -> Component.literal(
            "Set to " + RealmManager.displayName(realm) + " " + level), true);
        return 1;
    }

    private static int setEssence(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer player = ctx.getSource().getPlayer();
        if (player == null) return 0;
        var d = player.getData(ModAttachments.CULTIVATOR);
        // The amount has a lower bound of 0 and no upper bound from its argument type.
        d.setEssence(DoubleArgumentType.getDouble(ctx, "amount"));
        CultivationSync.sync(player);
        // Essence is read back from the data, so the feedback shows what setEssence stored next to
        // the current maximum.
        ctx.getSource().sendSuccess(() -> Component.literal(String.format(
            "Essence: %.1f / %.1f", d.getEssence(), d.getMaxEssence())), true);
        return 1;
    }

    /**
     * Shared by {@code /cultivation sects ally} and {@code /cultivation sects defy}:
     * finds the first world sect whose name starts with the given text, then
     * treats with it or defies it.
     */
    private static int worldSect(
            CommandContext<CommandSourceStack> ctx, boolean ally)
                throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        var sp = ctx.getSource().getPlayerOrException();
        // The text is trimmed and lowercased, and each sect name is lowercased before a prefix
        // test, so "iron" matches a sect named "Iron Peak".
        String which = StringArgumentType.getString(ctx, "which").trim().toLowerCase();
        var world = dev.renlarix.sect.WorldSects.get(sp.serverLevel());
        dev.renlarix.sect.WorldSect target = null;
        // The first match in all()'s iteration order wins and the loop stops, so a prefix shared
        // by two sects picks whichever comes first.
        for (var s : world.all()) {
            if (s.name.toLowerCase().startsWith(which)) { target = s; break; }
        }
        if (target == null) {
            ctx.getSource().sendFailure(Component.literal(
                "No sect by that name. /cultivation sects lists the ones near you."));
            return 0;
        }
        String r = ally
            ? dev.renlarix.sect.SectDiplomacy.treat(sp, target)
            : dev.renlarix.sect.SectDiplomacy.defy(sp, target);
        // markDirty runs whether treat or defy was refused or not, so any change either made to
        // the world sects is kept.
        world.markDirty();
        if (r != null) ctx.getSource().sendFailure(Component.literal(r));
        return 1;
    }
}
