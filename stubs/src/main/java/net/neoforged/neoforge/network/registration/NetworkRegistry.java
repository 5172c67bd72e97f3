// Stand-in for NeoForge's NetworkRegistry: the registered payload types, and the one in-process "connection" between
// the server and the local client. A payload crosses as bytes: encoded with its stream codec into a buffer and decoded
// from it; its handler then runs at once, and the work it enqueues waits in that side's queue until the host drains it.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NetworkRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger("NetworkRegistry");
    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();
    private static final Deque<Runnable> SERVER_WORK = new ArrayDeque<>();
    private static final Deque<Runnable> CLIENT_WORK = new ArrayDeque<>();
    private static ServerPlayer connectedPlayer;
    private static Player clientPlayer;

    private NetworkRegistry() {}

    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {}

    private record Context(Player player, Deque<Runnable> queue) implements IPayloadContext {
        @Override
        public void enqueueWork(Runnable task) {
            queue.add(() -> {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    LOGGER.error("Payload work failed", e);
                }
            });
        }
    }

    static <T extends CustomPacketPayload> void register(boolean toClient, CustomPacketPayload.Type<T> type,
            StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        Map<ResourceLocation, Registration<?>> table = toClient ? TO_CLIENT : TO_SERVER;
        if (table.putIfAbsent(type.id(), new Registration<>(codec, handler)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice for the same direction");
        }
    }

    /** Host hook: the server player whose client runs in this process, and that client's local player. */
    public static void connect(ServerPlayer serverPlayer, Player localPlayer) {
        connectedPlayer = serverPlayer;
        clientPlayer = localPlayer;
    }

    /** Host hook: the local client leaves; payloads to or from it are dropped and its pending work is discarded. */
    public static void disconnect() {
        connectedPlayer = null;
        clientPlayer = null;
        SERVER_WORK.clear();
        CLIENT_WORK.clear();
    }

    public static ServerPlayer connectedPlayer() { return connectedPlayer; }

    /** Sends to the client of that player; only the connected player has a client in this process. */
    public static void sendToClient(ServerPlayer target, CustomPacketPayload payload) {
        Registration<?> registration = lookup(TO_CLIENT, payload, "client");
        if (target != connectedPlayer || clientPlayer == null) {
            // No client here for that player: the payload is still encoded, then nobody receives it.
            transfer(registration, payload);
            return;
        }
        deliver(registration, payload, new Context(clientPlayer, CLIENT_WORK));
    }

    /** Sends from the local client to the server, as the connected player. */
    public static void sendToServer(CustomPacketPayload payload) {
        Registration<?> registration = lookup(TO_SERVER, payload, "server");
        if (connectedPlayer == null) {
            LOGGER.warn("Payload {} sent to the server with no connected client; dropped", payload.type().id());
            return;
        }
        deliver(registration, payload, new Context(connectedPlayer, SERVER_WORK));
    }

    /** Host hook: a vanilla packet (e.g. particles) for the client of that player, handled on the client thread. */
    public static void sendVanillaToClient(ServerPlayer target, Runnable onClient) {
        if (target == connectedPlayer && clientPlayer != null) CLIENT_WORK.add(onClient);
    }

    /** Host hook: a vanilla packet (e.g. a chat line) from the local client, handled on the server thread for its player. */
    public static void sendVanillaToServer(Consumer<ServerPlayer> onServer) {
        ServerPlayer from = connectedPlayer;
        if (from != null) SERVER_WORK.add(() -> onServer.accept(from));
    }

    /** Host hook: run the payload work queued for the server thread (e.g. at the start of a server tick). */
    public static void runServerWork() {
        drain(SERVER_WORK);
    }

    /** Host hook: run the payload work queued for the client thread (e.g. at the start of the client tick). */
    public static void runClientWork() {
        drain(CLIENT_WORK);
    }

    private static void drain(Deque<Runnable> queue) {
        int n = queue.size();
        // Work queued while draining waits for the next drain, as work posted to a thread from itself would.
        for (int i = 0; i < n && !queue.isEmpty(); i++) queue.poll().run();
    }

    private static Registration<?> lookup(Map<ResourceLocation, Registration<?>> table, CustomPacketPayload payload, String side) {
        Registration<?> registration = table.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("No " + side + "-bound payload registered as " + payload.type().id());
        }
        return registration;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Registration<T> registration, CustomPacketPayload payload, Context context) {
        // The handler runs on the sender's thread before the send returns; in NeoForge it runs
        // later, on the receiving side.
        registration.handler().handle(transfer(registration, payload), context);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T transfer(Registration<T> registration, CustomPacketPayload payload) {
        ByteBuf buffer = Unpooled.buffer();
        try {
            registration.codec().encode(buffer, (T) payload);
            T decoded = registration.codec().decode(buffer);
            if (buffer.isReadable()) {
                throw new IllegalStateException("Payload " + payload.type().id() + " was larger than its codec read: "
                        + buffer.readableBytes() + " bytes left");
            }
            return decoded;
        } finally {
            buffer.release();
        }
    }
}
