// Stand-in of Minecraft's RandomSource (Minecraft can't be had here).
package net.minecraft.util;

import java.util.Random;

@FunctionalInterface
public interface RandomSource {
    /**
     * A whole number from 0 up to but not including bound.
     */
    int nextInt(int bound);

    static RandomSource create(long seed) {
        return new Random(seed)::nextInt;
    }
}
