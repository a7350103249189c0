// Stand-in of Minecraft's ItemStack (Minecraft can't be had here): the stand-in keeps no items.
package net.minecraft.world.item;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack();
}
