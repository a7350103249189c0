// Stand-in of Minecraft's DimensionDataStorage (Minecraft can't be had here): each kind of saved
// data in a JSON file of its own, named by its id, written through its codec.
package net.minecraft.world.level.storage;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public class DimensionDataStorage {
    private final Path dir;
    private final ServerLevel level;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dir, ServerLevel level) {
        this.dir = dir;
        this.level = level;
    }

    /**
     * The data of that type: read from its file the first time, or made new when there is none.
     */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        return (T) cache.computeIfAbsent(type, key -> {
            Path file = file(type);
            if (!Files.exists(file)) return type.constructor().apply(level);
            try {
                return type.codec().apply(level).decode(JsonParser.parseString(Files.readString(file)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /**
     * Writes the data that changed since it was last saved.
     */
    public void save() throws IOException {
        for (Map.Entry<SavedDataType<?>, SavedData> entry : cache.entrySet()) {
            if (!entry.getValue().isDirty()) continue;
            Files.createDirectories(dir);
            Files.writeString(file(entry.getKey()), encode(entry.getKey(), entry.getValue()));
            entry.getValue().setDirty(false);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> String encode(SavedDataType<T> type, SavedData data) {
        return type.codec().apply(level).encode((T) data).toString();
    }

    private Path file(SavedDataType<?> type) {
        return dir.resolve(type.id() + ".json");
    }
}
