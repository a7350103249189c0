/*
 * Handles the unlock packet on the server. The claim is accepted only if the sending player has a
 * puzzle menu open for that same lock UUID. It then records the unlock for that player in the
 * level's saved data. A global lock on the block entity is also rewritten, and the block entity's
 * own menu is opened for the player.
 */
package com.zenmeno.mod.network;

import com.zenmeno.mod.attachments.PuzzleLockData;
import com.zenmeno.mod.data.UnlockSavedData;
import com.zenmeno.mod.gui.RobotPuzzleMenu;
import com.zenmeno.mod.registers.ModAttachments;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ServerPayloadHandler {
    public static void handleUnlock(C2SUnlockData msg, IPayloadContext ctx) {
        var player = (ServerPlayer)ctx.player();
        if(player == null) return;

        ServerLevel level = player.level();
        UUID playerId = player.getUUID();
        // A malformed id makes UUID.fromString throw here, which ends the handler before any state
        // changes.
        UUID lockUuid = UUID.fromString(msg.lockId());

        // Only the lock whose puzzle menu this player has open can be unlocked
        if (!(player.containerMenu instanceof RobotPuzzleMenu menu) || !menu.lock_id.equals(lockUuid)) return;
        UnlockSavedData.get(level).markUnlocked(playerId, lockUuid);
        BlockEntity block_entity = menu.block_entity;
        PuzzleLockData raw_data = block_entity.getData(ModAttachments.LOCK_DATA);
        // Only a global lock is replaced on the block, by a copy built with false as its first
        // argument and the same puzzle id and scope. A per-player lock keeps its attachment
        // unchanged, and the unlock is kept only in the saved data.
        if (raw_data.is_global) {
            var data = new PuzzleLockData(false, raw_data.puzzle_id, raw_data.is_global);
            block_entity.setData(ModAttachments.LOCK_DATA, data);
        }

        // Opening the block's own menu replaces the puzzle menu the player had open.
        if (block_entity instanceof MenuProvider provider)
            player.openMenu(provider);
    }
}
