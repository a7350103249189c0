// Stand-in of Minecraft's client (Minecraft can't be had here): the signed-in user, the client's
// player, the open screen, and the screens registered for menu types.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class Minecraft {
    /**
     * The GUI's size in GUI pixels; screens are laid out and drawn at this size.
     */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;

    private static final Minecraft INSTANCE = new Minecraft();

    public final Map<MenuType<?>, RegisterMenuScreensEvent.ScreenConstructor<?, ?>> menuScreens = new HashMap<>();
    public Player player;
    public Screen screen;
    private final User user = new User("Dev");

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public User getUser() {
        return user;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(GUI_WIDTH, GUI_HEIGHT);
    }

    /**
     * The client side of opening a menu: builds the client menu from the server's extra data through
     * the menu type, then the screen registered for that type (none for a menu type without one).
     */
    @SuppressWarnings("unchecked")
    public <M extends AbstractContainerMenu> void openMenuScreen(MenuType<M> type, int containerId, Inventory inventory,
                                                                 Component title, FriendlyByteBuf extraData) {
        var constructor = (RegisterMenuScreensEvent.ScreenConstructor<M, ?>) menuScreens.get(type);
        setScreen(constructor == null ? null : constructor.create(type.create(containerId, inventory, extraData), inventory, title));
    }

    public static final class User {
        private final String name;

        public User(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
