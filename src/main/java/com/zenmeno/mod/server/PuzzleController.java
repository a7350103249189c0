/*
 * Puts puzzle locks on block entities and, on the server, opens a puzzle menu when a player
 * right-clicks a locked one. A shared puzzle bank, built over a config directory, supplies puzzle
 * specs by id and random puzzle ids. Lock state lives in a LOCK_DATA attachment on the block
 * entity. A global lock shows its puzzle on every click, while a per-player lock shows it only
 * until saved unlock data records that player against the lock id. Chests in new chunks are locked
 * automatically, and the add, remove and query methods return a snapshot of the lock at a
 * position, or null when there is none to act on.
 */
package com.zenmeno.mod.server;

import com.zenmeno.mod.attachments.PuzzleLockData;
import com.zenmeno.mod.data.PuzzleBank;
import com.zenmeno.mod.data.PuzzleSpec;
import com.zenmeno.mod.data.UnlockSavedData;
import com.zenmeno.mod.gui.RobotPuzzleMenu;
import com.zenmeno.mod.registers.ModAttachments;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.common.extensions.ILevelExtension;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class PuzzleController {

    /**
     * Shared by every method here, so all puzzle lookups and random picks go through this one
     * bank.
     */
    public static PuzzleBank PUZZLE_BANK = new PuzzleBank(Path.of("config/zenmeno/puzzles"));

    /**
     * Handles block right-clicks. Off-hand events return at once, so one click is handled a single
     * time, and all work runs on the server side only. The event is cancelled only when a puzzle
     * menu actually opens.
     */
    static public void sendPuzzleToPlayer(PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        Player player = event.getEntity();
        if (!player.level().isClientSide()) {
            BlockEntity block_entity = player.level().getBlockEntity(event.getPos());
            if (block_entity == null) return;
            // A lock counts only when it is both attached and enabled; a disabled lock leaves the
            // block to behave normally.
            if (block_entity.hasData(ModAttachments.LOCK_DATA) && block_entity.getData(ModAttachments.LOCK_DATA).enabled) {

                if (block_entity.getData(ModAttachments.LOCK_DATA).is_global) {
                    // Cancelling keeps the chest's own interaction from running while the puzzle
                    // menu is open. A puzzle id missing from the bank leaves the chest to open.
                    PuzzleSpec spec = PUZZLE_BANK.get(block_entity.getData(ModAttachments.LOCK_DATA).puzzle_id).orElse(null);
                    if (spec == null) return;
                    event.setCanceled(true);
                    player.openMenu(
                            new SimpleMenuProvider(
                                    (id, inv, p) -> new RobotPuzzleMenu(id, inv, spec, block_entity),
                                    Component.literal("")
                            ),
                            (buf) -> {
                                // Extra menu data goes out in this order: two var-ints of 1, the
                                // puzzle spec, then the lock id. The receiving side reads the
                                // buffer in sequence, so the order must not change.
                                buf.writeVarInt(1);
                                buf.writeVarInt(1);
                                spec.write(buf);
                                buf.writeUUID(block_entity.getData(ModAttachments.LOCK_DATA).lock_id);
                            }
                    );

                } else if (player instanceof ServerPlayer) {
                    UnlockSavedData data = UnlockSavedData.get(((ServerPlayer) player).level());
                    // Once this player has unlocked this lock id, the click falls through and the
                    // block opens normally, while other players still get the puzzle.
                    if (!data.isUnlocked(player.getUUID(), block_entity.getData(ModAttachments.LOCK_DATA).lock_id)) {

                        PuzzleSpec spec = PUZZLE_BANK.get(block_entity.getData(ModAttachments.LOCK_DATA).puzzle_id).orElse(null);
                        if (spec == null) return;
                        event.setCanceled(true);
                        player.openMenu(
                                new SimpleMenuProvider(
                                        (id, inv, p) -> new RobotPuzzleMenu(id, inv, spec, block_entity),
                                        Component.literal("")
                                ),
                                (buf) -> {
                                    buf.writeVarInt(1);
                                    buf.writeVarInt(1);
                                    spec.write(buf);
                                    buf.writeUUID(block_entity.getData(ModAttachments.LOCK_DATA).lock_id);
                                }
                        );
                    }
                }
            }
        }
    }

    /**
     * Acts only on newly created chunks, so chests in chunks that already existed are never locked
     * here. The chunk is cast to LevelChunk to reach its block entity map.
     */
    static public void addPuzzleWhenLoad(ChunkEvent.Load event) {
        if (event.isNewChunk() && PUZZLE_BANK.size() > 0) {
            Map<BlockPos, BlockEntity> block_entities = ((LevelChunk) event.getChunk()).getBlockEntities();
            for (Map.Entry<BlockPos, BlockEntity> entry : block_entities.entrySet()) {
                BlockEntity block_entity = entry.getValue();
                if (block_entity instanceof ChestBlockEntity) {
                    // The bank-size check above is what keeps get() from running against an empty
                    // bank.
                    PuzzleLockData data = new PuzzleLockData(
                            true,
                            PUZZLE_BANK.nextRandomId(event.getLevel().getRandom()).get(),
                            true
                    );
                    // Every chest in a new chunk gets an enabled, global lock with a random
                    // puzzle, while the bank holds any. The capability cache at that position is
                    // invalidated so lookups see the new lock.
                    block_entity.setData(ModAttachments.LOCK_DATA, data);
                    ((ILevelExtension) event.getLevel()).invalidateCapabilities(block_entity.getBlockPos());
                }
            }
        }
    }

    /**
     * Snapshot of a lock at a position, returned by the add, remove and query methods. The
     * constructor takes is_global before enabled, which is the reverse of the field order.
     */
    public static class PuzzleLockStatMessage {
        public BlockPos pos;
        public String puzzle_id;
        public boolean enabled;
        public boolean is_global;

        public PuzzleLockStatMessage(BlockPos pos, String puzzle_id, boolean is_global, boolean enabled) {
            this.pos = pos;
            this.puzzle_id = puzzle_id;
            this.is_global = is_global;
            this.enabled = enabled;
        }
    }

    /**
     * Locks the block entity at pos with the given puzzle id, replacing any existing lock. The id
     * is not checked against the bank, so an unknown id makes later right-clicks fall through to
     * the block.
     */
    static public PuzzleLockStatMessage add_puzzle(Level level, BlockPos pos, boolean is_global, String puzzle_id) {
        BlockEntity block_entity = level.getBlockEntity(pos);
        if (block_entity == null) return null;

        PuzzleLockData data = new PuzzleLockData(
                true,
                puzzle_id,
                is_global
        );
        block_entity.setData(ModAttachments.LOCK_DATA, data);
        level.invalidateCapabilities(pos);

        return new PuzzleLockStatMessage(pos, puzzle_id, is_global, true);
    }

    /**
     * Same as above, but picks a random puzzle. It returns null and leaves the block unchanged
     * when the bank is empty.
     */
    static public PuzzleLockStatMessage add_puzzle(Level level, BlockPos pos, boolean is_global) {
        BlockEntity block_entity = level.getBlockEntity(pos);
        if (block_entity == null || PUZZLE_BANK.size() == 0) return null;

        PuzzleLockData data = new PuzzleLockData(
                true,
                PUZZLE_BANK.nextRandomId(level.getRandom()).get(),
                is_global
        );
        block_entity.setData(ModAttachments.LOCK_DATA, data);
        level.invalidateCapabilities(pos);

        return new PuzzleLockStatMessage(pos, data.puzzle_id, is_global, true);
    }

    /**
     * Drops the lock and refreshes capabilities at pos. The reply carries the literal string
     * "null" as its puzzle id, with both flags false.
     */
    static public PuzzleLockStatMessage remove_puzzle(Level level, BlockPos pos) {
        BlockEntity block_entity = level.getBlockEntity(pos);
        if (block_entity == null) return null;

        block_entity.removeData(ModAttachments.LOCK_DATA);
        level.invalidateCapabilities(pos);

        return new PuzzleLockStatMessage(pos, "null", false, false);
    }

    /**
     * Reads the lock without changing it. The result is null both when there is no block entity
     * and when there is no lock, so callers cannot tell the two cases apart.
     */
    static public PuzzleLockStatMessage get_puzzle_state(Level level, BlockPos pos) {
        BlockEntity block_entity = level.getBlockEntity(pos);
        if (block_entity == null) return null;
        if (!block_entity.hasData(ModAttachments.LOCK_DATA)) return null;

        PuzzleLockData data = block_entity.getData(ModAttachments.LOCK_DATA);
        return new PuzzleLockStatMessage(pos, data.puzzle_id, data.is_global, data.enabled);
    }

}
