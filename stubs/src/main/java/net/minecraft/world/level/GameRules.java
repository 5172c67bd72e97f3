// Stand-in for Minecraft's GameRules: only the members this mod calls (boolean rules, at their defaults: nothing sets them).
package net.minecraft.world.level;

public class GameRules {
    public static final Key RULE_MOBGRIEFING = new Key(true);

    public boolean getBoolean(Key key) { return key.defaultValue(); }

    public record Key(boolean defaultValue) {}
}
