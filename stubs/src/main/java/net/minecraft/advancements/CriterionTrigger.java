// Stand-in for Minecraft's CriterionTrigger: a registered kind of advancement criterion.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;

public interface CriterionTrigger<T extends CriterionTriggerInstance> {
    /** Decodes a criterion's "conditions" object. */
    Codec<T> codec();
}
