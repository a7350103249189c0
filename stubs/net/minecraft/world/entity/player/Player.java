// Stand-in of Minecraft's Player (Minecraft can't be had here): a player in a level, with the menu
// it has open.
package net.minecraft.world.entity.player;

import io.netty.buffer.Unpooled;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public class Player {
    private final Level level;
    private final UUID uuid;
    private final Inventory inventory = new Inventory(this);
    private int containerCounter;
    /**
     * The menu open on the server side, or null when none is.
     */
    public AbstractContainerMenu containerMenu;

    public Player(Level level, UUID uuid) {
        this.level = level;
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void openMenu(MenuProvider provider) {
        openMenu(provider, buf -> { });
    }

    /**
     * Opens the provider's menu on the server, writes the extra data for the client, and opens the
     * client's screen from those bytes.
     */
    public void openMenu(MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        containerCounter = containerCounter % 100 + 1;
        containerMenu = provider.createMenu(containerCounter, inventory, this);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        extraData.accept(buf);
        Minecraft.getInstance().openMenuScreen(containerMenu.getType(), containerCounter, inventory, provider.getDisplayName(), buf);
    }
}
