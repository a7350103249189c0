/*
 * Container menu for the robot puzzle, with no item slots. The server builds it from a puzzle spec
 * and the locked block entity. The client rebuilds it from a buffer that holds the stage index,
 * stage total, spec and lock UUID, in that order. The unlock handler checks a packet's lock UUID
 * against the menu the player has open.
 */
package com.zenmeno.mod.gui;

import com.zenmeno.mod.data.PuzzleSpec;
import com.zenmeno.mod.registers.ModAttachments;
import com.zenmeno.mod.registers.ModMenus;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class RobotPuzzleMenu extends AbstractContainerMenu {
    public final PuzzleSpec spec;
    public final int stageIndex;
    public final int stageTotal;
    public final UUID lock_id;
    public final BlockEntity block_entity;

    public RobotPuzzleMenu(int containerId, Inventory inv, FriendlyByteBuf buf) {
        super(ModMenus.ROBOT_PUZZLE.get(), containerId);
        this.stageIndex = buf.readVarInt();
        this.stageTotal = buf.readVarInt();
        this.spec = PuzzleSpec.read(buf);
        this.lock_id = buf.readUUID();
        // The client copy has no block entity; only the server-side menu can reach the block.
        this.block_entity = null;
    }

    public RobotPuzzleMenu(int containerId, Inventory inv, PuzzleSpec spec, BlockEntity block_entity) {
        super(ModMenus.ROBOT_PUZZLE.get(), containerId);
        this.stageIndex = 1;
        this.stageTotal = 1;
        this.spec = spec;
        // The lock UUID comes from the block's lock attachment. This is the value the unlock
        // handler later compares with the packet.
        this.lock_id = block_entity.getData(ModAttachments.LOCK_DATA).lock_id;
        this.block_entity = block_entity;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // With no slots, shift-clicking moves nothing.
        return ItemStack.EMPTY;
    }
}
