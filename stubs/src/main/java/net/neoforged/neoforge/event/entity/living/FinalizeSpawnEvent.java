// Stand-in for NeoForge's FinalizeSpawnEvent: posted when a mob is spawned, before it joins the level.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.EntityEvent;

public class FinalizeSpawnEvent extends EntityEvent {
    private final Level level;

    public FinalizeSpawnEvent(Mob mob, Level level) {
        super(mob);
        this.level = level;
    }

    @Override
    public Mob getEntity() { return (Mob) super.getEntity(); }

    public Level getLevel() { return level; }
}
