// Stand-in of Minecraft's SavedDataType (Minecraft can't be had here): the file name of a kind of
// saved data, how to make it new, and the codec it is saved with.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;

import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;

public record SavedDataType<T extends SavedData>(String id, Function<ServerLevel, T> constructor,
                                                 Function<ServerLevel, Codec<T>> codec) {
}
