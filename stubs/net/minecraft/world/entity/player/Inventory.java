// Stand-in of Minecraft's Inventory (Minecraft can't be had here): the stand-in keeps no items.
package net.minecraft.world.entity.player;

public class Inventory {
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }
}
