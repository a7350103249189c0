// Stand-in of Minecraft's Block (Minecraft can't be had here).
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    /** The setBlock flags that update neighbours and send the change to clients. */
    public static final int UPDATE_ALL = 3;

    public BlockState defaultBlockState() {
        return new BlockState(this, Map.of());
    }

    /**
     * The block entity this block keeps, or null for a block that keeps none.
     */
    public BlockEntity newBlockEntity(Level level, BlockPos pos) {
        return null;
    }
}
