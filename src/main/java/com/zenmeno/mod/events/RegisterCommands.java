/*
 * Whenever the game fires its command registration event, adds the robot puzzle command tree to
 * the server's command dispatcher.
 */
package com.zenmeno.mod.events;

import com.zenmeno.mod.commands.RobotPuzzleCommand;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@EventBusSubscriber(modid = "zenmeno")
public class RegisterCommands {
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        RobotPuzzleCommand.register(event.getDispatcher());
    }
}
