package com.zenmeno.mod;

import com.mojang.logging.LogUtils;
import com.zenmeno.mod.registers.ModAttachments;
import com.zenmeno.mod.registers.ModMenus;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

/**
 * The common mod class, loaded on both sides. NeoForge passes the mod bus and this mod's container.
 */
@Mod("zenmeno")
public class EndfieldRobotPuzzle {
    public static final Logger LOGGER = LogUtils.getLogger();

    public EndfieldRobotPuzzle(IEventBus modEventBus, ModContainer modContainer) {
        // The deferred registers fill their entries when the mod bus posts the registry events.
        ModAttachments.register(modEventBus);
        ModMenus.register(modEventBus);
    }
}
