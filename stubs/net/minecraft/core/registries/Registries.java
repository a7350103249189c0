// Stand-in of Minecraft's Registries (Minecraft can't be had here).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.inventory.MenuType;

public final class Registries {
    public static final Registry<MenuType<?>> MENU = new Registry<>();
}
