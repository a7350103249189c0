// Stand-in of NeoForge's AttachmentType (NeoForge can't be had here): a kind of data attached to a
// block entity, with its default value; saved through ValueIOSerializable.
package net.neoforged.neoforge.attachment;

import net.neoforged.neoforge.common.util.ValueIOSerializable;

import java.util.function.Supplier;

public final class AttachmentType<T> {
    private final Supplier<T> defaultValue;

    private AttachmentType(Supplier<T> defaultValue) {
        this.defaultValue = defaultValue;
    }

    public static <T extends ValueIOSerializable> Builder<T> serializable(Supplier<T> defaultValue) {
        return new Builder<>(defaultValue);
    }

    public T createDefault() {
        return defaultValue.get();
    }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;

        private Builder(Supplier<T> defaultValue) {
            this.defaultValue = defaultValue;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(defaultValue);
        }
    }
}
