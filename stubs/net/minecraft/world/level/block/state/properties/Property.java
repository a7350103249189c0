// Stand-in of Minecraft's block state Property (Minecraft can't be had here).
package net.minecraft.world.level.block.state.properties;

public record Property<T>(String name) {
}
