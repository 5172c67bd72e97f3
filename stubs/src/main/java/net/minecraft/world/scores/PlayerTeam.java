// Stand-in for Minecraft's PlayerTeam: a scoreboard team; members of one team are allies.
package net.minecraft.world.scores;

public class PlayerTeam {
    public boolean isAlliedTo(PlayerTeam other) { return other == this; }
}
