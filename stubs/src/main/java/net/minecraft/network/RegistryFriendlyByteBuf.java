// Stand-in for Minecraft's RegistryFriendlyByteBuf: only named as the buffer type of item components' stream codecs.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public abstract class RegistryFriendlyByteBuf extends ByteBuf {
}
