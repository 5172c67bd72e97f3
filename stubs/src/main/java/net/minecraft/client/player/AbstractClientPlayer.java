// Stand-in for Minecraft's AbstractClientPlayer: a player as the client sees it.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** The client knows the game mode through the abilities the server grants with it. */
    @Override
    public boolean isCreative() {
        return getAbilities().instabuild;
    }

    @Override
    public boolean isSpectator() {
        // Always false in this stub; Minecraft reads the player's game mode.
        return false;
    }
}
