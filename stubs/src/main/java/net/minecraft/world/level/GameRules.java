// Stand-in for Minecraft's GameRules: only the members this mod calls (boolean rules, at their defaults unless set).
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key RULE_MOBGRIEFING = new Key("mobGriefing", true);

    private final Map<Key, Boolean> values = new HashMap<>();

    public boolean getBoolean(Key key) { return values.getOrDefault(key, key.defaultValue()); }

    public void set(Key key, boolean value) { values.put(key, value); }

    public record Key(String id, boolean defaultValue) {}
}
