// Stand-in of Minecraft's Registry (Minecraft can't be had here): values under their identifiers.
package net.minecraft.core;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import net.minecraft.resources.Identifier;

public final class Registry<T> {
    private final BiMap<Identifier, T> entries = HashBiMap.create();

    public void register(Identifier id, T value) {
        if (entries.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        entries.put(id, value);
    }

    public T get(Identifier id) {
        return entries.get(id);
    }

    public Identifier getKey(T value) {
        return entries.inverse().get(value);
    }
}
