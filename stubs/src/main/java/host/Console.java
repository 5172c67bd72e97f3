// The console verbs of the stand-in game, one line each, acting as the current player.
package host;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class Console {
    private static final Logger LOGGER = LoggerFactory.getLogger("Console");
    private static final String VERBS = "/<command> tick key use useon break hit interact select inv entities block me "
            + "screen click type press hold release hud render join as logout login respawn quit";

    private final Game game;
    private String current = Game.CLIENT_PLAYER;

    Console(Game game) {
        this.game = game;
    }

    /** The player the console acts as, or null while that player is logged out. */
    ServerPlayer current() {
        return game.player(current);
    }

    private static void say(String line) {
        System.out.println(line);
    }

    void run(String raw) {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        try {
            dispatch(line);
        } catch (RuntimeException e) {
            LOGGER.error("Console line failed: {}", line, e);
            say("Error: " + e);
        }
    }

    private void dispatch(String line) {
        if (line.startsWith("/")) {
            command(line);
            return;
        }
        String[] w = line.split("\\s+");
        String rest = line.substring(w[0].length()).strip();
        switch (w[0]) {
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) game.tick();
            }
            case "quit" -> {
                game.stop();
                say("Server stopped.");
            }
            case "join" -> join(rest);
            case "login" -> login();
            case "as" -> as(w, rest);
            case "key" -> {
                if (!game.client().pressKey(rest)) say("Unknown key '" + rest + "'");
                else game.tick();
            }
            case "screen" -> game.client().printScreen();
            case "click" -> game.client().click(rest);
            case "type" -> game.client().type(rest);
            case "press" -> game.client().press(rest, true, true);
            case "hold" -> game.client().press(rest, true, false);
            case "release" -> game.client().press(rest, false, true);
            case "hud" -> game.client().printHud();
            case "render" -> game.client().renderFrame();
            default -> {
                ServerPlayer p = current();
                if (p == null) {
                    if (isPlayerVerb(w[0])) say(current + " is not logged in (login brings them back).");
                    else say("Unknown verb '" + w[0] + "' (verbs: " + VERBS + ")");
                    return;
                }
                playerVerb(p, w);
            }
        }
    }

    private static boolean isPlayerVerb(String verb) {
        return List.of("use", "useon", "break", "hit", "interact", "select", "inv", "entities", "block", "me", "logout",
                "respawn").contains(verb);
    }

    private void playerVerb(ServerPlayer p, String[] w) {
        switch (w[0]) {
            case "use" -> sneaking(p, w, 1, () -> use(p));
            case "useon" -> sneaking(p, w, 4, () -> useOn(p, pos(w)));
            case "break" -> breakBlock(p, pos(w));
            case "hit" -> withEntity(p, w, e -> {
                p.attack(e);
                say("Hit " + describe(e));
            });
            case "interact" -> withEntity(p, w, e ->
                    say("Interact with " + describe(e) + ": " + p.interactOn(e, InteractionHand.MAIN_HAND)));
            case "select" -> {
                int slot = Integer.parseInt(w[1]);
                if (slot < 0 || slot > 8) {
                    say("Slot must be 0-8");
                    return;
                }
                p.getInventory().selected = slot;
                say("Holding slot " + slot + ": " + stack(p.getMainHandItem()));
            }
            case "inv" -> inventory(p);
            case "entities" -> entities(p, w.length > 1 ? Double.parseDouble(w[1]) : 32);
            case "block" -> block(p.serverLevel(), pos(w));
            case "me" -> me(p);
            case "logout" -> {
                game.logout(p);
                say(p.getName().getString() + " left the game");
            }
            case "respawn" -> {
                if (!p.isDeadOrDying()) say(p.getName().getString() + " is not dead.");
                else say(game.respawn(p).getName().getString() + " respawned at the spawn.");
            }
            default -> say("Unknown verb '" + w[0] + "' (verbs: " + VERBS + ")");
        }
    }

    // ---------- commands and players ----------

    private void command(String line) {
        ServerPlayer p = current();
        if (p == null) {
            say(current + " is not logged in (login brings them back).");
            return;
        }
        String name = line.substring(1).split("\\s+")[0];
        if (game.commands.getDispatcher().getRoot().getChild(name) == null) {
            say("Unknown command '/" + name + "'");
            return;
        }
        game.commands.performPrefixedCommand(new CommandSourceStack(p), line);
    }

    private void join(String name) {
        if (name.isEmpty() || name.contains(" ")) {
            say("Usage: join <name>");
        } else if (game.player(name) != null) {
            say(name + " is already online.");
        } else {
            game.login(name);
            say(name + " joined the game");
        }
    }

    private void login() {
        if (current() != null) {
            say(current + " is already online.");
        } else {
            game.login(current);
            say(current + " joined the game");
        }
    }

    private void as(String[] w, String rest) {
        if (w.length < 3) {
            say("Usage: as <name> <line>");
            return;
        }
        if (game.player(w[1]) == null && !game.away.containsKey(w[1])) {
            say("No player named " + w[1]);
            return;
        }
        String before = current;
        current = w[1];
        try {
            run(rest.substring(w[1].length()).strip());
        } finally {
            current = before;
        }
    }

    // ---------- hands, blocks, entities ----------

    /** Runs the action with the player sneaking when the word after its arguments is "sneak". */
    private static void sneaking(ServerPlayer p, String[] w, int at, Runnable action) {
        boolean sneak = w.length > at && w[at].equals("sneak");
        p.setShiftKeyDown(sneak);
        try {
            action.run();
        } finally {
            p.setShiftKeyDown(false);
        }
    }

    /** Right-click at the air: each hand in turn (RightClickItem, then the item's use) until one takes it. */
    private void use(ServerPlayer p) {
        boolean held = false;
        for (InteractionHand hand : InteractionHand.values()) {
            String what = stack(p.getItemInHand(hand));
            InteractionResult r = useItem(p, hand);
            if (r == null) continue;
            held = true;
            say("Used " + what + ": " + r);
            if (r.consumesAction()) return;
        }
        if (!held) say("Nothing in hand to use");
    }

    /** The held item's use, or null for an empty hand. */
    private static InteractionResult useItem(ServerPlayer p, InteractionHand hand) {
        ItemStack stack = p.getItemInHand(hand);
        if (stack.isEmpty()) return null;
        if (p.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, hand)).isCanceled()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.use(p.level(), p, hand);
        if (result.getObject() != stack) p.setItemInHand(hand, result.getObject());
        return result.getResult();
    }

    /**
     * Right-click on the top of a block, as the game does it for each hand: RightClickBlock, the block's use with the
     * item (then without it, for the main hand), the item's use on the block, and at last the item's own use.
     */
    private void useOn(ServerPlayer p, BlockPos pos) {
        ServerLevel level = p.serverLevel();
        // The hit always lands on the centre of the block's top face, wherever the player looks
        // and however far away the block is. In Minecraft the client sends the clicked face and
        // point, and the server refuses blocks out of the player's reach.
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5), Direction.UP, pos, false);
        String target = level.getBlockState(pos) + " at " + at(pos);
        boolean emptyHands = p.getMainHandItem().isEmpty() && p.getOffhandItem().isEmpty();
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = p.getItemInHand(hand);
            String what = stack.isEmpty() ? "empty hand" : stack(stack);
            if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, hand, pos)).isCanceled()) {
                say("Used " + what + " on " + target + ": cancelled");
                return;
            }
            BlockState state = level.getBlockState(pos);
            InteractionResult r = InteractionResult.PASS;
            if (!p.isShiftKeyDown() || emptyHands) {
                ItemInteractionResult withItem = state.useItemOn(stack, level, p, hand, hit);
                r = withItem.result();
                if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                    r = state.useWithoutItem(level, p, hit);
                }
            }
            if (!r.consumesAction() && r != InteractionResult.FAIL && !stack.isEmpty()) {
                r = stack.useOn(new UseOnContext(p, hand, hit));
            }
            if (r.consumesAction() || r == InteractionResult.FAIL) {
                say("Used " + what + " on " + target + ": " + r);
                return;
            }
            InteractionResult air = useItem(p, hand);
            if (air != null && air.consumesAction()) {
                say("Used " + what + ": " + air);
                return;
            }
        }
        say("Used " + (emptyHands ? "empty hand" : stack(p.getMainHandItem())) + " on " + target + ": PASS");
    }

    /** The player breaks the block: a survival hit first, then BreakEvent, the block's playerWillDestroy, removal, and drops unless creative. */
    private void breakBlock(ServerPlayer p, BlockPos pos) {
        ServerLevel level = p.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            say("Nothing to break at " + at(pos));
            return;
        }
        // A survival player first hits the block; one with a negative destroy time never gives way.
        if (!p.isCreative()) {
            // In Minecraft a survival player digs over many ticks, at a speed set by the block's
            // hardness and the held tool. Here one attack call is followed at once by the break,
            // whenever the destroy time is not negative.
            state.attack(level, pos, p);
            if (state.getDestroySpeed(level, pos) < 0) {
                say(state + " at " + at(pos) + " cannot be broken");
                return;
            }
        }
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(pos, state, p)).isCanceled()) {
            say("Breaking " + state + " at " + at(pos) + " was cancelled");
            return;
        }
        state.getBlock().playerWillDestroy(level, pos, state, p);
        // Drops fall for any player who is not creative, even when the held tool is wrong for the
        // block, for example stone broken by hand. Minecraft's own player breaking drops nothing
        // in that case.
        level.destroyBlock(pos, !p.isCreative());
        say("Broke " + state + " at " + at(pos));
    }

    private void withEntity(ServerPlayer p, String[] w, java.util.function.Consumer<Entity> action) {
        // Any entity in the player's level can be hit or interacted with by its id, at any
        // distance. Minecraft's server refuses entities out of the player's reach.
        Entity e = w.length > 1 ? p.serverLevel().getEntity(Integer.parseInt(w[1].replace("#", ""))) : null;
        if (e == null) say("No entity " + (w.length > 1 ? "#" + w[1].replace("#", "") : "given"));
        else action.accept(e);
    }

    // ---------- reports ----------

    private void inventory(ServerPlayer p) {
        List<ItemStack> items = p.getInventory().items;
        int shown = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) continue;
            say((i == p.getInventory().selected ? "*" : " ") + "slot " + i + ": " + stack(items.get(i)) + components(items.get(i)));
            shown++;
        }
        if (!p.getOffhandItem().isEmpty()) {
            say(" offhand: " + stack(p.getOffhandItem()) + components(p.getOffhandItem()));
            shown++;
        }
        if (shown == 0) say("Inventory is empty");
    }

    private void entities(ServerPlayer p, double radius) {
        List<Entity> near = p.serverLevel().getAllEntities().stream()
                .filter(e -> e.distanceToSqr(p) <= radius * radius)
                .sorted(Comparator.comparingDouble(e -> e.distanceToSqr(p))).toList();
        for (Entity e : near) say(describe(e));
        if (near.isEmpty()) say("No entities within " + radius);
    }

    private void block(ServerLevel level, BlockPos pos) {
        say(at(pos) + ": " + level.getBlockState(pos) + ", biome " + level.getBiome(pos).getRegisteredName());
        BlockEntity be = level.getBlockEntity(pos);
        if (be != null) {
            say("  block entity " + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(be.getType()) + " "
                    + be.saveWithoutMetadata(game.server.registryAccess()));
        }
    }

    private void me(ServerPlayer p) {
        say(String.format("%s at %.2f, %.2f, %.2f in %s, %s%s", p.getName().getString(), p.getX(), p.getY(), p.getZ(),
                p.serverLevel().dimension().location(), p.isCreative() ? "creative" : "survival",
                p.isDeadOrDying() ? " (dead)" : ""));
        say(String.format("health %.1f / %.1f, food %d", p.getHealth(), p.getMaxHealth(), p.getFoodLevel()));
        for (MobEffectInstance e : p.getActiveEffects()) {
            say("effect " + e.getEffect().getRegisteredName() + " " + (e.getAmplifier() + 1) + " for " + e.getDuration() + " ticks");
        }
        for (AttributeInstance a : p.getAttributes().getInstances()) {
            say(String.format("attribute %s = %.3f (base %.3f)", a.getAttribute().getRegisteredName(), a.getValue(), a.getBaseValue()));
        }
    }

    // ---------- text ----------

    private static BlockPos pos(String[] w) {
        if (w.length < 4) throw new IllegalArgumentException("Usage: " + w[0] + " <x> <y> <z>");
        return new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
    }

    private static String at(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }

    private static String stack(ItemStack stack) {
        if (stack.isEmpty()) return "empty";
        return stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " (" + stack.getHoverName().getString() + ")";
    }

    private static String components(ItemStack stack) {
        Map<?, Object> components = stack.getComponents();
        if (components.isEmpty()) return "";
        return components.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining(", ", " {", "}"));
    }

    private static String describe(Entity e) {
        String s = String.format("#%d %s \"%s\" at %.1f, %.1f, %.1f", e.getId(), EntityType.getKey(e.getType()),
                e.getName().getString(), e.getX(), e.getY(), e.getZ());
        if (e instanceof LivingEntity l) s += String.format(" health %.1f/%.1f", l.getHealth(), l.getMaxHealth());
        if (!e.isAlive()) s += " (dead)";
        return s;
    }
}
