// The vanilla commands the stand-in game registers: give, summon, setblock, tp, time set, gamemode, fillbiome,
// place feature, kill, op, effect give, weather, execute in ... run tp (operators only, as in vanilla).
package host;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

/**
 * Registers a reduced set of vanilla commands at their usual permission levels. No command takes a
 * target selector: give, tp, gamemode, kill and the tp under execute act on the source's own
 * player, and effect and op take a plain online player name.
 */
final class VanillaCommands {
    private VanillaCommands() {}

    /** A namespaced id: letters, digits and _-./: */
    private static final ArgumentType<ResourceLocation> ID = reader -> {
        int start = reader.getCursor();
        StringBuilder s = new StringBuilder();
        while (reader.canRead() && (StringReader.isAllowedInUnquotedString(reader.peek()) || reader.peek() == ':' || reader.peek() == '/')) {
            s.append(reader.read());
        }
        ResourceLocation id = ResourceLocation.tryParse(s.toString());
        if (s.isEmpty() || id == null) {
            reader.setCursor(start);
            throw reader.error("Invalid id '" + s + "'");
        }
        return id;
    };

    /** One coordinate: a number, or ~ / ~n relative to the source's position. */
    private record Coord(boolean relative, double value) {
        double resolve(double base) { return relative ? base + value : value; }
    }

    /**
     * Only absolute and ~ relative values are read, with no ^ local coordinates, and an integer x
     * or z is not centred on the block: tp 10 64 10 lands at 10.0, 64.0, 10.0, where vanilla's
     * position argument would put the player at 10.5, 64.0, 10.5.
     */
    private static final ArgumentType<Coord> COORD = reader -> {
        boolean relative = reader.canRead() && reader.peek() == '~';
        if (relative) reader.skip();
        if (relative && (!reader.canRead() || reader.peek() == ' ')) return new Coord(true, 0);
        return new Coord(relative, reader.readDouble());
    };

    static void register(CommandDispatcher<CommandSourceStack> d, Game game) {
        // The item always goes to the source's own player, whereas vanilla give needs a targets
        // argument before the item.
        d.register(Commands.literal("give").requires(s -> s.hasPermission(2))
                .then(Commands.argument("item", ID).executes(c -> give(c, 1))
                        .then(Commands.argument("count", IntegerArgumentType.integer(1)).executes(c ->
                                give(c, IntegerArgumentType.getInteger(c, "count"))))));
        // No NBT argument can follow the position, unlike vanilla summon.
        d.register(Commands.literal("summon").requires(s -> s.hasPermission(2))
                .then(Commands.argument("entity", ID).executes(c -> summon(c, c.getSource().getPosition()))
                        .then(xyz(c -> summon(c, pos(c))))));
        // No replace, keep or destroy mode can follow the block, unlike vanilla setblock.
        d.register(Commands.literal("setblock").requires(s -> s.hasPermission(2))
                .then(xyz(Commands.argument("block", ID).executes(VanillaCommands::setblock))));
        d.register(Commands.literal("tp").requires(s -> s.hasPermission(2)).then(xyz(VanillaCommands::teleport)));
        // Only day (1000) and night (13000) are named here; vanilla also names noon and midnight.
        d.register(Commands.literal("time").requires(s -> s.hasPermission(2)).then(Commands.literal("set")
                .then(Commands.literal("day").executes(c -> setTime(c, 1000)))
                .then(Commands.literal("night").executes(c -> setTime(c, 13000)))
                .then(Commands.argument("time", IntegerArgumentType.integer(0)).executes(c ->
                        setTime(c, IntegerArgumentType.getInteger(c, "time"))))));
        // Only survival and creative exist here, with no target argument; vanilla also has
        // adventure and spectator.
        d.register(Commands.literal("gamemode").requires(s -> s.hasPermission(2))
                .then(Commands.literal("survival").executes(c -> gamemode(c, false)))
                .then(Commands.literal("creative").executes(c -> gamemode(c, true))));
        d.register(Commands.literal("fillbiome").requires(s -> s.hasPermission(2))
                .then(Commands.argument("x1", COORD).then(Commands.argument("y1", COORD).then(Commands.argument("z1", COORD)
                        .then(Commands.argument("x2", COORD).then(Commands.argument("y2", COORD).then(Commands.argument("z2", COORD)
                                .then(Commands.argument("biome", ID).executes(VanillaCommands::fillbiome)))))))));
        d.register(Commands.literal("place").requires(s -> s.hasPermission(2)).then(Commands.literal("feature")
                .then(Commands.argument("feature", ID).executes(c -> place(c, BlockPos.containing(c.getSource().getPosition())))
                        .then(xyz(c -> place(c, BlockPos.containing(pos(c))))))));
        d.register(Commands.literal("kill").requires(s -> s.hasPermission(2)).executes(VanillaCommands::kill));
        d.register(Commands.literal("op").requires(s -> s.hasPermission(3))
                .then(Commands.argument("player", StringArgumentType.word()).executes(VanillaCommands::op)));
        d.register(Commands.literal("effect").requires(s -> s.hasPermission(2)).then(Commands.literal("give")
                .then(Commands.argument("player", StringArgumentType.word()).then(Commands.argument("effect", ID)
                        .executes(c -> effect(c, 30, 0))
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(1)).executes(c ->
                                effect(c, IntegerArgumentType.getInteger(c, "seconds"), 0))
                                .then(Commands.argument("amplifier", IntegerArgumentType.integer(0)).executes(c ->
                                        effect(c, IntegerArgumentType.getInteger(c, "seconds"),
                                                IntegerArgumentType.getInteger(c, "amplifier")))))))));
        // No duration argument is taken, unlike vanilla weather, whose duration is optional.
        d.register(Commands.literal("weather").requires(s -> s.hasPermission(2))
                .then(Commands.literal("clear").executes(c -> weather(c, false, false)))
                .then(Commands.literal("rain").executes(c -> weather(c, true, false)))
                .then(Commands.literal("thunder").executes(c -> weather(c, true, true))));
        // Only the single chain execute in <dimension> run tp x y z is registered, not vanilla's
        // general execute subcommands.
        d.register(Commands.literal("execute").requires(s -> s.hasPermission(2)).then(Commands.literal("in")
                .then(Commands.argument("dimension", ID).then(Commands.literal("run").then(Commands.literal("tp")
                        .then(xyz(c -> teleportIn(c, game))))))));
    }

    /** x y z arguments, running the command after z. */
    private static RequiredArgumentBuilder<CommandSourceStack, Coord> xyz(Command<CommandSourceStack> run) {
        return Commands.argument("x", COORD).then(Commands.argument("y", COORD).then(Commands.argument("z", COORD).executes(run)));
    }

    /** x y z arguments, then the next argument. */
    private static RequiredArgumentBuilder<CommandSourceStack, Coord> xyz(ArgumentBuilder<CommandSourceStack, ?> next) {
        return Commands.argument("x", COORD).then(Commands.argument("y", COORD).then(Commands.argument("z", COORD).then(next)));
    }

    private static Vec3 pos(CommandContext<CommandSourceStack> c) {
        return pos(c, "x", "y", "z");
    }

    private static Vec3 pos(CommandContext<CommandSourceStack> c, String x, String y, String z) {
        Vec3 at = c.getSource().getPosition();
        return new Vec3(c.getArgument(x, Coord.class).resolve(at.x), c.getArgument(y, Coord.class).resolve(at.y),
                c.getArgument(z, Coord.class).resolve(at.z));
    }

    private static <T> T lookup(Registry<T> registry, CommandContext<CommandSourceStack> c, String arg, String kind)
            throws CommandSyntaxException {
        ResourceLocation id = c.getArgument(arg, ResourceLocation.class);
        T value = registry.get(id);
        if (value == null) throw new CommandSyntaxException("Unknown " + kind + " '" + id + "'");
        return value;
    }

    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        Item item = lookup(BuiltInRegistries.ITEM, c, "item", "item");
        ServerPlayer player = c.getSource().getPlayerOrException();
        ItemStack stack = new ItemStack(item, count);
        Component name = stack.getHoverName();
        if (!player.getInventory().add(stack) && !stack.isEmpty()) player.drop(stack, false);
        c.getSource().sendSuccess(() -> Component.literal("Gave " + count + " [" + name.getString() + "] to "
                + player.getName().getString()), true);
        return count;
    }

    private static int summon(CommandContext<CommandSourceStack> c, Vec3 at) throws CommandSyntaxException {
        EntityType<?> type = lookup(BuiltInRegistries.ENTITY_TYPE, c, "entity", "entity");
        ServerLevel level = c.getSource().getLevel();
        Entity entity = type.create(level);
        if (entity == null) throw new CommandSyntaxException("Unable to summon entity");
        entity.moveTo(at.x, at.y, at.z, level.random.nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level));
        level.addFreshEntity(entity);
        c.getSource().sendSuccess(() -> Component.literal("Summoned new " + entity.getName().getString()
                + " (#" + entity.getId() + ")"), true);
        return 1;
    }

    private static int setblock(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Block block = lookup(BuiltInRegistries.BLOCK, c, "block", "block");
        BlockPos pos = BlockPos.containing(pos(c));
        if (!c.getSource().getLevel().setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL)) {
            throw new CommandSyntaxException("Could not set the block");
        }
        c.getSource().sendSuccess(() -> Component.literal("Changed the block at " + pos.getX() + ", " + pos.getY()
                + ", " + pos.getZ()), true);
        return 1;
    }

    private static int teleport(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        Vec3 to = pos(c);
        player.teleportTo(to.x, to.y, to.z);
        c.getSource().sendSuccess(() -> Component.literal(String.format("Teleported %s to %.2f, %.2f, %.2f",
                player.getName().getString(), to.x, to.y, to.z)), true);
        return 1;
    }

    private static int setTime(CommandContext<CommandSourceStack> c, int time) {
        for (ServerLevel level : c.getSource().getServer().getAllLevels()) level.setDayTime(time);
        c.getSource().sendSuccess(() -> Component.literal("Set the time to " + time), true);
        return time;
    }

    private static int gamemode(CommandContext<CommandSourceStack> c, boolean creative) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        player.setGameMode(creative);
        c.getSource().sendSuccess(() -> Component.literal("Set own game mode to " + (creative ? "Creative" : "Survival")
                + " Mode"), true);
        return 1;
    }

    private static int fillbiome(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        Registry<Biome> biomes = c.getSource().getServer().registryAccess().registryOrThrow(Registries.BIOME);
        ResourceLocation id = c.getArgument("biome", ResourceLocation.class);
        Holder<Biome> biome = biomes.getHolder(id).orElseThrow(() -> new CommandSyntaxException("Unknown biome '" + id + "'"));
        BlockPos a = BlockPos.containing(pos(c, "x1", "y1", "z1"));
        BlockPos b = BlockPos.containing(pos(c, "x2", "y2", "z2"));
        ServerLevel level = c.getSource().getLevel();
        int cells = 0;
        for (int x = Math.min(a.getX(), b.getX()) >> 2; x <= Math.max(a.getX(), b.getX()) >> 2; x++) {
            for (int y = Math.min(a.getY(), b.getY()) >> 2; y <= Math.max(a.getY(), b.getY()) >> 2; y++) {
                for (int z = Math.min(a.getZ(), b.getZ()) >> 2; z <= Math.max(a.getZ(), b.getZ()) >> 2; z++) {
                    level.setBiome(new BlockPos(x << 2, y << 2, z << 2), biome);
                    cells++;
                }
            }
        }
        int n = cells;
        c.getSource().sendSuccess(() -> Component.literal(n + " biome entries set to " + id + " between "
                + a.getX() + ", " + a.getY() + ", " + a.getZ() + " and " + b.getX() + ", " + b.getY() + ", " + b.getZ()), true);
        return n;
    }

    private static int place(CommandContext<CommandSourceStack> c, BlockPos at) throws CommandSyntaxException {
        ConfiguredFeature<?, ?> feature = lookup(c.getSource().getServer().registryAccess()
                .registryOrThrow(Registries.CONFIGURED_FEATURE), c, "feature", "configured feature");
        ServerLevel level = c.getSource().getLevel();
        ResourceLocation id = c.getArgument("feature", ResourceLocation.class);
        if (!feature.place(level, level.random, at)) throw new CommandSyntaxException("Failed to place feature " + id);
        c.getSource().sendSuccess(() -> Component.literal("Placed feature \"" + id + "\" at " + at.getX() + ", "
                + at.getY() + ", " + at.getZ()), true);
        return 1;
    }

    private static ServerPlayer player(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String name = StringArgumentType.getString(c, "player");
        ServerPlayer player = c.getSource().getServer().getPlayerList().getPlayerByName(name);
        if (player == null) throw new CommandSyntaxException("No player named " + name + " is online");
        return player;
    }

    private static int op(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = player(c);
        c.getSource().getServer().getPlayerList().op(player.getGameProfile());
        c.getSource().sendSuccess(() -> Component.literal(player.getName().getString() + " is now an operator"), true);
        return 1;
    }

    private static int effect(CommandContext<CommandSourceStack> c, int seconds, int amplifier) throws CommandSyntaxException {
        ServerPlayer player = player(c);
        ResourceLocation id = c.getArgument("effect", ResourceLocation.class);
        Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.getHolder(id)
                .orElseThrow(() -> new CommandSyntaxException("Unknown effect '" + id + "'"));
        if (!player.addEffect(new MobEffectInstance(effect, seconds * 20, amplifier))) {
            throw new CommandSyntaxException("The effect did not take");
        }
        c.getSource().sendSuccess(() -> Component.literal("Gave " + id + " " + (amplifier + 1) + " for " + seconds
                + " seconds to " + player.getName().getString()), true);
        return 1;
    }

    /** The weather of the overworld; the Nether and the End have none. */
    private static int weather(CommandContext<CommandSourceStack> c, boolean rain, boolean thunder) {
        c.getSource().getServer().overworld().setWeather(rain, thunder);
        c.getSource().sendSuccess(() -> Component.literal(thunder ? "Thunder and rain from now on"
                : rain ? "Rain from now on" : "Clear skies from now on"), true);
        return 1;
    }

    /** tp into the named level; into another level than the player's own, the player goes as through a portal. */
    private static int teleportIn(CommandContext<CommandSourceStack> c, Game game) throws CommandSyntaxException {
        ResourceLocation id = c.getArgument("dimension", ResourceLocation.class);
        ServerLevel to = c.getSource().getServer().getLevel(ResourceKey.create(Registries.DIMENSION, id));
        if (to == null) throw new CommandSyntaxException("Unknown dimension '" + id + "'");
        ServerPlayer player = c.getSource().getPlayerOrException();
        if (to == player.serverLevel()) return teleport(c);
        Vec3 at = pos(c);
        game.changeDimension(player, to, at);
        c.getSource().sendSuccess(() -> Component.literal(String.format("Teleported %s to %.2f, %.2f, %.2f in %s",
                player.getName().getString(), at.x, at.y, at.z, id)), true);
        return 1;
    }

    private static int kill(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        player.kill();
        c.getSource().sendSuccess(() -> Component.literal("Killed " + player.getName().getString()), true);
        return 1;
    }
}
