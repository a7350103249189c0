// Stand-in of Minecraft's SimpleMenuProvider (Minecraft can't be had here).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * Pairs a fixed title with a wrapped menu maker; this stub wraps a MenuProvider, where Minecraft's
 * constructor takes a MenuConstructor.
 */
public final class SimpleMenuProvider implements MenuProvider {
    private final MenuProvider menuConstructor;
    private final Component title;

    public SimpleMenuProvider(MenuProvider menuConstructor, Component title) {
        this.menuConstructor = menuConstructor;
        this.title = title;
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return menuConstructor.createMenu(containerId, inventory, player);
    }

    @Override
    public Component getDisplayName() {
        return title;
    }
}
