// Stand-in of NeoForge's DeferredHolder (NeoForge can't be had here): an entry that is filled when
// its registry's RegisterEvent runs.
package net.neoforged.neoforge.registries;

import net.minecraft.resources.Identifier;

import java.util.function.Supplier;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final Identifier id;
    private T value;

    DeferredHolder(Identifier id) {
        this.id = id;
    }

    Identifier id() {
        return id;
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry object not present: " + id);
        return value;
    }
}
