// Stand-in of Minecraft's MenuProvider (Minecraft can't be had here): makes the server-side menu a
// player opens.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

@FunctionalInterface
public interface MenuProvider {
    AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player);

    default Component getDisplayName() {
        return Component.literal("");
    }
}
