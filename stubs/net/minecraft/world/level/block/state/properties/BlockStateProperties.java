// Stand-in of Minecraft's BlockStateProperties (Minecraft can't be had here).
package net.minecraft.world.level.block.state.properties;

public final class BlockStateProperties {
    public static final Property<ChestType> CHEST_TYPE = new Property<>("type");
}
