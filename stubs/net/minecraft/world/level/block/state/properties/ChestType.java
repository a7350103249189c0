// Stand-in of Minecraft's ChestType (Minecraft can't be had here).
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
    SINGLE,
    LEFT,
    RIGHT
}
