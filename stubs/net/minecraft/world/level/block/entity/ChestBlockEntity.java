// Stand-in of Minecraft's ChestBlockEntity (Minecraft can't be had here): opening it opens the chest.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.Level;

/**
 * Its display name stays empty, while Minecraft's chest has a chest title.
 */
public class ChestBlockEntity extends BlockEntity implements MenuProvider {
    public ChestBlockEntity(Level level, BlockPos pos) {
        super(level, pos);
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new ChestMenu(containerId);
    }
}
