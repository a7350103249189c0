/*
 * Keeps locked chests from joining into double chests. When a chest is placed on the server and
 * already has a left or right type, the handler finds the other half. If that half holds an
 * enabled lock, it sets both block states back to single. Only the neighbour's lock is checked,
 * because the chest just placed has no lock yet.
 */
package com.zenmeno.mod.events;

import com.zenmeno.mod.registers.ModAttachments;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "zenmeno")
public class RefuseChestMerge {
    @SubscribeEvent
    public static void onPlaceBlockEntity(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel().isClientSide())
            return;

        BlockState state = event.getPlacedBlock();

        if (!(state.getBlock() instanceof ChestBlock))
            return;

        // A single chest has no other half to look up.
        if (state.getValue(BlockStateProperties.CHEST_TYPE) == ChestType.SINGLE)
            return;

        // getConnectedBlockPos uses the placed chest's type and facing to find where the other
        // half sits.
        BlockPos neighbor_pos = ChestBlock.getConnectedBlockPos(event.getPos(), state);
        BlockEntity neighbor = event.getLevel().getBlockEntity(neighbor_pos);
        if (neighbor == null)
            return;

        // A locked chest must stay single, so split both halves apart again
        if (neighbor.hasData(ModAttachments.LOCK_DATA) && neighbor.getData(ModAttachments.LOCK_DATA).enabled) {
            BlockState new_state = state.setValue(BlockStateProperties.CHEST_TYPE, ChestType.SINGLE);
            // UPDATE_ALL tells neighbours and clients about the change, so both halves render and
            // act as single chests.
            event.getLevel().setBlock(event.getPos(), new_state, Block.UPDATE_ALL);

            BlockState old_neighbor =  neighbor.getBlockState();
            BlockState new_neighbor = old_neighbor.setValue(BlockStateProperties.CHEST_TYPE, ChestType.SINGLE);
            event.getLevel().setBlock(neighbor.getBlockPos(), new_neighbor, Block.UPDATE_ALL);
        }
    }
}
