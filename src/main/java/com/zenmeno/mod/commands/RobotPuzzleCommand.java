/*
 * Registers the admin-only `robotpuzzle` command with its `add`, `remove`, `check` and `reload`
 * subcommands. Each executes-lambda reads its Brigadier arguments and hands them to one private
 * helper. The `add`, `remove` and `check` helpers call the matching `PuzzleController` method on
 * the source's level and turn the returned `PuzzleLockStatMessage` into chat feedback. `reload`
 * calls the controller's shared `PUZZLE_BANK` directly. The helpers return 1 for success and 0 for
 * failure, and Brigadier uses that number as the command result.
 */
package com.zenmeno.mod.commands;

import com.zenmeno.mod.server.PuzzleController;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;

public class RobotPuzzleCommand {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The `requires` check sits on the root literal, so a source without admin permission
        // can't run or see any subcommand.
        dispatcher.register(
                Commands.literal("robotpuzzle")
                    .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_ADMIN))
                        .then(
                                Commands.literal("add")
                                        .then(
                                                Commands.argument("pos", BlockPosArgument.blockPos())
                                                        .then(
                                                                Commands.argument("is_global", BoolArgumentType.bool())
                                                                        .executes(ctx -> {
                                                                            // `getLoadedBlockPos` fails the command before the
                                                                            // helper runs if the position isn't loaded, so the
                                                                            // helpers always get a usable position.
                                                                            BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
                                                                            boolean isGlobal = BoolArgumentType.getBool(ctx, "is_global");
                                                                            // A null puzzle id tells `commandAddCall` that no id
                                                                            // was typed, so the controller overload without an
                                                                            // id is used.
                                                                            return commandAddCall(ctx.getSource(), pos, isGlobal, null);
                                                                        })
                                                                        .then(
                                                                                Commands.argument("puzzle_id", StringArgumentType.word())
                                                                                        .executes(ctx -> {
                                                                                            // The same `add pos is_global` path, extended by an
                                                                                            // optional single-word `puzzle_id` argument.
                                                                                            BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
                                                                                            boolean isGlobal = BoolArgumentType.getBool(ctx, "is_global");
                                                                                            String puzzleId = StringArgumentType.getString(ctx, "puzzle_id");
                                                                                            return commandAddCall(ctx.getSource(), pos, isGlobal, puzzleId);
                                                                                        })
                                                                        )
                                                        )
                                        )
                        )
                            .then(
                                    Commands.literal("remove")
                                            .then(
                                                    Commands.argument("pos", BlockPosArgument.blockPos())
                                                            .executes(ctx -> {
                                                                BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
                                                                return commandRemoveCall(ctx.getSource(), pos);
                                                            })
                                            )
                            )
                            .then(
                                    Commands.literal("check")
                                            .then(
                                                    Commands.argument("pos", BlockPosArgument.blockPos())
                                                            .executes(ctx -> {
                                                                BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
                                                                return commandCheckCall(ctx.getSource(), pos);
                                                            })
                                            )
                            )
                            .then(
                                    Commands.literal("reload")
                                            .executes(ctx -> commandReloadCall(ctx.getSource()))
                            )
        );
    }

    /**
     * A null result means the controller didn't handle the block, and the command reports 0.
     * Otherwise the message's `pos` is echoed back.
     */
    private static int commandRemoveCall(CommandSourceStack src, BlockPos pos) {
        PuzzleController.PuzzleLockStatMessage res = PuzzleController.remove_puzzle(src.getLevel(), pos);
        if(res == null) {
            src.sendSuccess(() ->  Component.literal("Unsupported block type"), false);
            return 0;
        }
        src.sendSuccess(() ->  Component.literal("No robot puzzle set at " + res.pos.toShortString()), false);
        return 1;
    }

    /**
     * Picks the `add_puzzle` overload by whether an id was given. For example, `/robotpuzzle add 1
     * 64 2 true` passes null and uses the 3-argument call, while `... true maze1` passes `maze1`.
     */
    private static int commandAddCall(CommandSourceStack src, BlockPos pos, boolean isGlobal, String puzzle_id) {
        PuzzleController.PuzzleLockStatMessage res;
        if(puzzle_id == null){
            res = PuzzleController.add_puzzle(src.getLevel(), pos, isGlobal);
        }else{
            res = PuzzleController.add_puzzle(src.getLevel(), pos, isGlobal, puzzle_id);
        }
        // Null from either overload is treated as failure and returns 0, so callers such as
        // command blocks can tell it apart from success.
        if(res == null) {
            src.sendSuccess(() ->  Component.literal("Filed to add puzzle lock."), false);
            return 0;
        }
        // The reported id and global flag come from the controller's result, not from the typed
        // arguments. So when no id was typed, this shows whatever id the controller chose.
        src.sendSuccess(() ->  Component.literal("Successfully set puzzle lock on " + res.pos.toShortString() + " Puzzle_id:" + res.puzzle_id + " is_Global:" + res.is_global), false);
        return 1;
    }

    /**
     * Always returns 1. A position with no puzzle data is reported in chat rather than as a failed
     * command.
     */
    private static int commandCheckCall(CommandSourceStack src, BlockPos pos) {
        PuzzleController.PuzzleLockStatMessage res = PuzzleController.get_puzzle_state(src.getLevel(), pos);
        if(res == null) {
            src.sendSuccess(() ->  Component.literal("No puzzle data detected."), false);
        }else{
            src.sendSuccess(() ->  Component.literal("Checked block on " + res.pos.toShortString() + " Puzzle_enable:" + res.enabled + " Puzzle_id:" + res.puzzle_id + " is_Global:" + res.is_global), false);
        }
        return 1;
    }

    /**
     * The reloaded puzzle count returned by `reload()` is discarded, and no chat feedback is sent.
     */
    private static int commandReloadCall(CommandSourceStack src) {
        PuzzleController.PUZZLE_BANK.reload();
        return 1;
    }
}
