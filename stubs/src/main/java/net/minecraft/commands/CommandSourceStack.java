// Stand-in for Minecraft's CommandSourceStack: the player who runs a command, from where, with what permission, and
// where replies go.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandSourceStack {
    private static final Logger LOGGER = LoggerFactory.getLogger("Commands");
    private final ServerPlayer player;
    private final Vec3 position;

    /** The player's command, run from where the player stands. */
    public CommandSourceStack(ServerPlayer player) {
        this.player = player;
        this.position = player.position();
    }

    public MinecraftServer getServer() { return player.server; }
    public ServerLevel getLevel() { return player.serverLevel(); }
    public Vec3 getPosition() { return position; }
    public Entity getEntity() { return player; }
    public ServerPlayer getPlayer() { return player; }
    public ServerPlayer getPlayerOrException() { return player; }

    /** Operators have permission level 4. */
    public boolean hasPermission(int level) { return player.getPermissionLevel() >= level; }

    /** The reply goes to the player; when it should reach the operators too, it is written to the server log. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        Component text = message.get();
        player.sendSystemMessage(text);
        if (allowLogging) LOGGER.info("[{}: {}]", player.getName().getString(), text.getString());
    }

    public void sendFailure(Component message) {
        player.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
    }
}
