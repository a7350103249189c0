// Stand-in of Minecraft's BlockPosArgument (Minecraft can't be had here): three whole numbers x y z.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Deque;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class BlockPosArgument {
    public static ArgumentType<BlockPos> blockPos() {
        return words -> new BlockPos(readInt(words), readInt(words), readInt(words));
    }

    private static int readInt(Deque<String> words) throws CommandSyntaxException {
        String word = words.pollFirst();
        if (word == null) throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
        try {
            return Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected integer but found '" + word + "'");
        }
    }

    /**
     * Fails the command when the position lies outside the world's height or in a chunk that is not
     * loaded.
     */
    public static BlockPos getLoadedBlockPos(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        BlockPos pos = context.getArgument(name, BlockPos.class);
        if (pos.y() < Level.MIN_Y || pos.y() > Level.MAX_Y) throw new CommandSyntaxException("That position is out of this world!");
        if (!context.getSource().getLevel().isLoaded(pos)) throw new CommandSyntaxException("That position is not loaded");
        return pos;
    }
}
