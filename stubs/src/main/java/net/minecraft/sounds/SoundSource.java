// Stand-in for Minecraft's SoundSource: the volume category of a sound.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * Lacks MASTER, MUSIC, RECORDS and VOICE, so ordinals differ from Minecraft's.
     */
    WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT
}
