// Stand-in of Minecraft's Level (Minecraft can't be had here): the loaded chunks with their blocks
// and block entities. Only the chunks held here are loaded.
package net.minecraft.world.level;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.extensions.ILevelExtension;

public class Level implements ILevelExtension {
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;

    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    private final RandomSource random = RandomSource.create(System.nanoTime());

    public boolean isClientSide() {
        return false;
    }

    public RandomSource getRandom() {
        return random;
    }

    public Collection<LevelChunk> getChunks() {
        return chunks.values();
    }

    /**
     * Loads the chunk, in place of any chunk held at the same chunk position.
     */
    public void setChunk(LevelChunk chunk) {
        chunks.put(LevelChunk.key(chunk.x, chunk.z), chunk);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return chunks.get(LevelChunk.key(pos.x() >> 4, pos.z() >> 4));
    }

    public boolean isLoaded(BlockPos pos) {
        return getChunkAt(pos) != null;
    }

    /**
     * Null for air or an unloaded position.
     */
    public BlockState getBlockState(BlockPos pos) {
        LevelChunk chunk = getChunkAt(pos);
        return chunk == null ? null : chunk.getBlockStates().get(pos);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = getChunkAt(pos);
        return chunk == null ? null : chunk.getBlockEntities().get(pos);
    }

    /**
     * Sets the block (null for air). A block that keeps a block entity gets one when it has none.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = getChunkAt(pos);
        if (chunk == null) return false;
        if (state == null) {
            chunk.getBlockStates().remove(pos);
            chunk.getBlockEntities().remove(pos);
            return true;
        }
        chunk.getBlockStates().put(pos, state);
        if (!chunk.getBlockEntities().containsKey(pos)) {
            BlockEntity blockEntity = state.getBlock().newBlockEntity(this, pos);
            if (blockEntity != null) chunk.getBlockEntities().put(pos, blockEntity);
        }
        return true;
    }
}
