/*
 * Hands every right-click on a block, whatever the block, to PuzzleController.sendPuzzleToPlayer
 * with the whole event; the annotation registers the static handler when the mod loads.
 */
package com.zenmeno.mod.events;

import com.zenmeno.mod.server.PuzzleController;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

@EventBusSubscriber(modid = "zenmeno")
public class OpenPuzzleOnRightClick {
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        PuzzleController.sendPuzzleToPlayer(event);
    }
}
