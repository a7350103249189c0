// Stand-in of Minecraft's ChestBlock (Minecraft can't be had here). Every chest here faces north, so
// the two halves of a double chest lie along the x axis: a left half's other half is east of it
// (x + 1), a right half's is west (x - 1).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;

public class ChestBlock extends Block {
    @Override
    public BlockState defaultBlockState() {
        return super.defaultBlockState().setValue(BlockStateProperties.CHEST_TYPE, ChestType.SINGLE);
    }

    @Override
    public BlockEntity newBlockEntity(Level level, BlockPos pos) {
        return new ChestBlockEntity(level, pos);
    }

    public static BlockPos getConnectedBlockPos(BlockPos pos, BlockState state) {
        int dx = state.getValue(BlockStateProperties.CHEST_TYPE) == ChestType.LEFT ? 1 : -1;
        return new BlockPos(pos.x() + dx, pos.y(), pos.z());
    }
}
