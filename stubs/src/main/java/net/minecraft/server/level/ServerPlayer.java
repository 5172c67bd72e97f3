// Stand-in for Minecraft's ServerPlayer: the server's player, with its game mode and permission level; what the
// game sends it is printed on standard output as "[Name] text" or "[Name actionbar] text".
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    private boolean creative;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override
    public MinecraftServer getServer() { return server; }

    // ---------- what the player is told ----------

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("[" + getGameProfile().getName() + "] " + message.getString());
    }

    /** A chat line, or (actionBar) the line above the hotbar. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (actionBar) System.out.println("[" + getGameProfile().getName() + " actionbar] " + message.getString());
        else sendSystemMessage(message);
    }

    /** A sound only this player hears; the stand-in has no audio. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    // ---------- game mode and permissions ----------

    /** Survival (false) or creative (true); creative players build instantly, fly at will and take no damage. */
    public void setGameMode(boolean creative) {
        this.creative = creative;
        getAbilities().instabuild = creative;
        getAbilities().invulnerable = creative;
        getAbilities().mayfly = creative;
        onUpdateAbilities();
    }

    @Override
    public boolean isCreative() { return creative; }

    /**
     * Always false here; Minecraft gives true in spectator mode, which this stub has no way to
     * set.
     */
    @Override
    public boolean isSpectator() { return false; }

    /** 4 for an operator, else 0. */
    public int getPermissionLevel() {
        // Always 4 for an operator; Minecraft uses the server's configured operator level instead.
        return server.getPlayerList().isOp(getGameProfile()) ? 4 : 0;
    }

    // ---------- respawn ----------

    /** Takes over what survives death from the old player: copy-on-death attachments, game mode, and all else when kept. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        copyAttachmentsOnDeath(old);
        setGameMode(old.creative);
        if (keepEverything) {
            for (int i = 0; i < old.getInventory().items.size(); i++) {
                getInventory().items.set(i, old.getInventory().items.get(i));
            }
            getInventory().selected = old.getInventory().selected;
        }
    }
}
