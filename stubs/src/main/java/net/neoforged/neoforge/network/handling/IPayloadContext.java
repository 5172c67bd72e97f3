// Stand-in for NeoForge's IPayloadContext: the receiving side of a payload, its player and its game thread.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/**
 * NeoForge's enqueueWork returns a CompletableFuture.
 */
public interface IPayloadContext {
    /** Runs the task on the receiving side's game thread (queued until the host drains that side's work). */
    void enqueueWork(Runnable task);

    /** On the server: the sending player. On the client: the local player. */
    Player player();
}
