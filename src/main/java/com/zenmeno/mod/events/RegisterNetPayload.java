/*
 * Registers one client-to-server unlock packet under network version "1". It pairs the packet's
 * type and codec with the server handler that marks a lock as unlocked.
 */
package com.zenmeno.mod.events;

import com.zenmeno.mod.network.C2SUnlockData;
import com.zenmeno.mod.network.ServerPayloadHandler;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "zenmeno")
public class RegisterNetPayload {
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Both sides must register the same version string for these payloads to be accepted.
        PayloadRegistrar r = event.registrar("1");
        r.playToServer(C2SUnlockData.TYPE, C2SUnlockData.STREAM_CODEC, ServerPayloadHandler::handleUnlock);
    }
}
