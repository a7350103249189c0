// Stand-in of Minecraft's LevelChunk (Minecraft can't be had here): a 16 by 16 column of blocks.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    public final int x;
    public final int z;
    private final Map<BlockPos, BlockState> blockStates = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(int x, int z) {
        this.x = x;
        this.z = z;
    }

    /**
     * Puts x in the high half, while Minecraft's ChunkPos.asLong puts x in the low half.
     */
    public static long key(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    public Map<BlockPos, BlockState> getBlockStates() {
        return blockStates;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }
}
