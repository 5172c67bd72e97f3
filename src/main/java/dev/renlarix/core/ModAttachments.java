/*
 * Declares a single attachment type that stores a CultivatorData value on a holder, and ties its
 * deferred register to the mod event bus; CULTIVATOR only resolves after register has run and
 * registration has fired.
 */
package dev.renlarix.core;

import dev.renlarix.data.CultivatorData;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Attachment registry. The {@link CultivatorData} blob is serialized with its
 * codec and copied over on death.
 */
public final class ModAttachments {
    private ModAttachments() {}

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "sundered_firmament");

    /**
     * Registered as sundered_firmament:cultivator; CultivatorData::new supplies the value for a
     * holder that has none yet.
     */
    public static final Supplier<AttachmentType<CultivatorData>> CULTIVATOR = ATTACHMENTS.register("cultivator",
            () -> AttachmentType.builder(CultivatorData::new)
                    .serialize(CultivatorData.CODEC)
                    .copyOnDeath()
                    .build());

    public static void register(IEventBus modBus) {
        ATTACHMENTS.register(modBus);
    }
}
