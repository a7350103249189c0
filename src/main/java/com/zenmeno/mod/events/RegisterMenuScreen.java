/*
 * On the client only, links the robot puzzle menu type to its screen. When the server opens that
 * menu, the client builds a RobotPuzzleScreen from the synced menu, the player's inventory and the
 * title.
 */
package com.zenmeno.mod.events;

import com.zenmeno.mod.gui.RobotPuzzleScreen;
import com.zenmeno.mod.registers.ModMenus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "zenmeno", value = Dist.CLIENT)
public class RegisterMenuScreen {
    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.ROBOT_PUZZLE.get(), (menu, inventory, title) ->
                new RobotPuzzleScreen(menu, inventory, title));
    }
}
