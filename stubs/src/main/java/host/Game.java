// The stand-in single-player game: the loaded mod, an integrated server with a flat overworld (and a flat Nether and
// End), the local client and a console. Tests drive it in-process: Game.start(), run("line"), stop(); output goes
// to setOut's stream.
package host;

import com.mojang.authlib.GameProfile;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Game {
    private static final Logger LOGGER = LoggerFactory.getLogger("Game");
    /** The player whose client runs in this process. */
    static final String CLIENT_PLAYER = "Dev";
    private static final BlockPos SPAWN = new BlockPos(0, 64, 0);

    /** The mod is loaded once per process (its registries and subscribers are static); each start makes a new world. */
    private static ClientHost client;
    private static DataPacks data;
    private static Game running;

    final MinecraftServer server;
    private final ServerLevel overworld;
    final Commands commands;
    private final Console console = new Console(this);
    /** Players who logged out, kept with all their state until they log in again. */
    final Map<String, ServerPlayer> away = new LinkedHashMap<>();
    private boolean stopped;

    private Game() {
        RegistryAccess access = new RegistryAccess();
        data.addFeatures(access);
        server = new MinecraftServer(access);
        ServerLifecycleHooks.setCurrentServer(server);
        data.addBiomes(access);
        overworld = flatLevel(Level.OVERWORLD);
        // The Nether and End get the same grass-topped ground as the overworld, unlike the game's.
        flatLevel(Level.NETHER);
        flatLevel(Level.END);
        commands = server.getCommands();

        // Only ServerAboutToStartEvent is posted; NeoForge's ServerStartingEvent and
        // ServerStartedEvent never fire here.
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        data.reload(NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners());
        VanillaCommands.register(commands.getDispatcher(), this);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        login(CLIENT_PLAYER);
        // The client handles what the login sent before the player can act.
        settle();
        LOGGER.info("Server started; {} logged in", CLIENT_PLAYER);
    }

    /** A level of the server: solid ground up to y=63 with grass on top, plains unless /fillbiome sets another. */
    private ServerLevel flatLevel(ResourceKey<Level> dimension) {
        ServerLevel level = new ServerLevel(server, dimension, 0L);
        BlockState grass = Blocks.GRASS_BLOCK.defaultBlockState();
        BlockState dirt = Blocks.DIRT.defaultBlockState();
        BlockState stone = Blocks.STONE.defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        level.setGround(p -> p.getY() > 63 ? air : p.getY() == 63 ? grass : p.getY() >= 60 ? dirt : stone);
        level.setDefaultBiome(server.registryAccess().registryOrThrow(Registries.BIOME).getHolder(Biomes.PLAINS).orElseThrow());
        level.setDrops((pos, state) -> data.dropBlock(level, pos, state));
        server.addLevel(level);
        return level;
    }

    /**
     * Loads the mod (the first time), stops the game still running if any, starts a new server with its flat world,
     * and logs the player Dev in.
     */
    public static synchronized Game start() {
        if (running != null) running.stop();
        if (client == null) {
            // The event bus logs through Log4j's API; its simple logger spares the missing-implementation warning.
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
            if (!(System.out instanceof PlainPrintStream)) setOut(System.out);
            ClientHost c = new ClientHost();
            new Loader().load(c);
            data = new DataPacks();
            data.bindBuiltInTags();
            client = c;
        }
        running = new Game();
        return running;
    }

    /** Where what the game prints goes (formatting codes stripped); System.out by default. */
    public static void setOut(OutputStream out) {
        System.setOut(new PlainPrintStream(out));
    }

    /** Runs one console line; false once the game has quit. */
    public boolean run(String line) {
        if (stopped) return false;
        console.run(line);
        if (!stopped) settle();
        return !stopped;
    }

    public MinecraftServer server() { return server; }

    public ServerLevel level() { return overworld; }

    /** The player the console acts as (Dev), or null while that player is logged out. */
    public ServerPlayer player() { return console.current(); }

    /** The online player of that name, or null. */
    public ServerPlayer player(String name) { return server.getPlayerList().getPlayerByName(name); }

    ClientHost client() { return client; }

    // ---------- players ----------

    /** Logs the named player in: the one who logged out before, or a new survival player at the spawn. */
    ServerPlayer login(String name) {
        ServerPlayer player = away.remove(name);
        if (player == null) {
            UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            player = new ServerPlayer(server, overworld, new GameProfile(id, name));
            player.moveTo(SPAWN.getX() + 0.5, SPAWN.getY(), SPAWN.getZ() + 0.5, 0.0F, 0.0F);
            player.setGameMode(false);
            if (name.equals(CLIENT_PLAYER)) server.getPlayerList().op(player.getGameProfile());
        }
        if (name.equals(CLIENT_PLAYER)) client.connect(player);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    void logout(ServerPlayer player) {
        server.getPlayerList().remove(player);
        away.put(player.getGameProfile().getName(), player);
        if (player.getGameProfile().getName().equals(CLIENT_PLAYER)) client.disconnect();
    }

    ServerPlayer respawn(ServerPlayer player) {
        ServerPlayer fresh = server.getPlayerList().respawn(player, false, SPAWN);
        if (player.getGameProfile().getName().equals(CLIENT_PLAYER)) client.connect(fresh);
        return fresh;
    }

    /**
     * As a portal does: the player leaves its level for another at that point, its client joins the new level (a new
     * local player), then PlayerChangedDimensionEvent.
     */
    void changeDimension(ServerPlayer player, ServerLevel to, Vec3 at) {
        player.serverLevel().removeEntity(player);
        player.moveTo(at.x, at.y, at.z, player.getYRot(), player.getXRot());
        to.addFreshEntity(player);
        if (player.getGameProfile().getName().equals(CLIENT_PLAYER)) client.connect(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
    }

    // ---------- time ----------

    /** One game tick: the server (its tick events, block entities, entities and players), then the client. */
    void tick() {
        NetworkRegistry.runServerWork();
        server.tickServer();
        for (ServerLevel level : server.getAllLevels()) {
            level.tickTime();
            level.tickBlockEntities();
            for (Entity entity : level.getAllEntities()) tickEntity(entity);
        }
        // Only the Post tick events are posted, for the server, players and entities; NeoForge
        // also posts the Pre ones, and no level tick events fire here.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        client.tick();
    }

    /**
     * The time between ticks: as the real server runs queued packet work while it waits for the next tick and the
     * client handles packets every frame, payload work that a console line caused runs now, back and forth, and the
     * local player shows the server player's state.
     */
    private static void settle() {
        for (int i = 0; i < 4; i++) {
            NetworkRegistry.runServerWork();
            NetworkRegistry.runClientWork();
        }
        client.refresh();
    }

    private static void tickEntity(Entity entity) {
        if (entity instanceof Mob mob && !mob.isRemoved()) mob.checkDespawn();
        if (entity.isRemoved()) return;
        if (entity instanceof Player player) {
            player.tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        } else {
            entity.tick();
        }
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
    }

    /** Logs everyone out and stops the server (ServerStoppedEvent). */
    public void stop() {
        if (stopped) return;
        stopped = true;
        for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) logout(p);
        // Back at the title screen the client keeps ticking with no player or level.
        client.tick();
        // NeoForge posts ServerStoppingEvent before this one; it is never posted here.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        if (running == this) running = null;
        LOGGER.info("Server stopped");
    }

    /** Standard output without Minecraft's section-sign formatting codes. */
    private static final class PlainPrintStream extends PrintStream {
        PlainPrintStream(OutputStream out) {
            super(out, true, StandardCharsets.UTF_8);
        }

        @Override
        public void print(String s) {
            super.print(s == null ? null : s.replaceAll("\u00a7.", ""));
        }
    }
}
