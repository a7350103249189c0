/*
 * Listens for chunk loads and, on the server side only, passes each load event to the puzzle
 * controller so it can attach locks to the chunk's contents.
 */
package com.zenmeno.mod.events;

import com.zenmeno.mod.server.PuzzleController;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;

@EventBusSubscriber(modid = "zenmeno")
public class AddLockOnChunkLoad {
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (event.getLevel().isClientSide()) {
            return;
        }
        PuzzleController.addPuzzleWhenLoad(event);
    }
}
