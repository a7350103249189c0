// Stand-in of Minecraft's BlockPos (Minecraft can't be had here).
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public String toShortString() {
        return x + ", " + y + ", " + z;
    }
}
