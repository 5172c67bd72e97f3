// Stand-in for Minecraft's SoundEvent: a sound, named by its registry id (sounds are not played).
package net.minecraft.sounds;

/**
 * Holds no id or range, unlike Minecraft's SoundEvent.
 */
public class SoundEvent {
}
