/*
 * Stops a block from being broken on the server when its block entity carries a puzzle lock
 * attachment that is enabled. Blocks without a block entity, without the attachment, or with a
 * disabled lock break normally.
 */
package com.zenmeno.mod.events;

import com.zenmeno.mod.attachments.PuzzleLockData;
import com.zenmeno.mod.registers.ModAttachments;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;

@EventBusSubscriber(modid = "zenmeno")
public class RefuseChestBreak {
    @SubscribeEvent
    public static void onBreakBlock(BlockEvent.BreakEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        BlockEntity block_entity = event.getLevel().getBlockEntity(event.getPos());
        if (block_entity == null) {
            return;
        }

        // Checking hasData first means getData never gives a default lock attachment to block
        // entities that never had one.
        if (!block_entity.hasData(ModAttachments.LOCK_DATA)) {
            return;
        }
        PuzzleLockData lock_data = block_entity.getData(ModAttachments.LOCK_DATA);
        if (!lock_data.enabled) {
            return;
        }

        event.setCanceled(true);
    }
}
