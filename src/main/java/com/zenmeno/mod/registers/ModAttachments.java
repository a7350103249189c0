/*
 * Declares the puzzle lock attachment type in a deferred register under the zenmeno namespace.
 * register must be called with the mod event bus before LOCK_DATA can be resolved.
 */
package com.zenmeno.mod.registers;

import com.zenmeno.mod.attachments.PuzzleLockData;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public class ModAttachments {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENT_TYPES = DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "zenmeno");

    /**
     * serializable with PuzzleLockData::new gives each holder a fresh default value when first
     * read, and saves it with the holder's data.
     */
    public static final Supplier<AttachmentType<PuzzleLockData>> LOCK_DATA = ATTACHMENT_TYPES.register("puzzle_lock_data", () -> AttachmentType.serializable(PuzzleLockData::new).build());

    public static void register(IEventBus eventBus) {
        ATTACHMENT_TYPES.register(eventBus);
    }
}
