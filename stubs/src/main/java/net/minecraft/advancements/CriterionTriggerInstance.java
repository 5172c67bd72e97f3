// Stand-in for Minecraft's CriterionTriggerInstance: one criterion's conditions, decoded from an advancement.
package net.minecraft.advancements;

public interface CriterionTriggerInstance {
}
