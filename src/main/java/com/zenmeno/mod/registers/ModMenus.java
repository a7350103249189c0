/*
 * Holds the deferred menu registry, under the robotpuzzle namespace rather than zenmeno, and the
 * robot puzzle menu type. Its client factory decodes the opening buffer through the menu's buffer
 * constructor.
 */
package com.zenmeno.mod.registers;

import com.zenmeno.mod.gui.RobotPuzzleMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "robotpuzzle");

    public static final DeferredHolder<MenuType<?>, MenuType<RobotPuzzleMenu>> ROBOT_PUZZLE =
            MENUS.register("robot_puzzle", () -> IMenuTypeExtension.create(
                    (id, inv, buf) -> new RobotPuzzleMenu(id, inv, buf)
            ));

    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
