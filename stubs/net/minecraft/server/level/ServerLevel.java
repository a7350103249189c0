// Stand-in of Minecraft's ServerLevel (Minecraft can't be had here): the server's world, with the
// saved data kept beside it.
package net.minecraft.server.level;

import java.nio.file.Path;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final DimensionDataStorage dataStorage;

    public ServerLevel(Path dataDir) {
        dataStorage = new DimensionDataStorage(dataDir, this);
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }
}
