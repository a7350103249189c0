// Stand-in of NeoForge's ILevelExtension (NeoForge can't be had here). The stand-in keeps no
// capability cache, so there is nothing to invalidate.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.core.BlockPos;

public interface ILevelExtension {
    default void invalidateCapabilities(BlockPos pos) {
    }
}
