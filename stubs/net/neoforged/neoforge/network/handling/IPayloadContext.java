// Stand-in of NeoForge's IPayloadContext (NeoForge can't be had here): who sent a payload.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IPayloadContext {
    Player player();
}
