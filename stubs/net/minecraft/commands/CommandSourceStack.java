// Stand-in of Minecraft's CommandSourceStack (Minecraft can't be had here): the player who runs a
// command, where it runs, and where its messages go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final Consumer<Component> feedback;

    public CommandSourceStack(ServerPlayer player, Consumer<Component> feedback) {
        this.player = player;
        this.feedback = feedback;
    }

    public ServerLevel getLevel() {
        return player.level();
    }

    /**
     * An operator holds every permission; another player holds none of those that commands ask for.
     */
    public PermissionSet permissions() {
        return permission -> player.isOp();
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        feedback.accept(message.get());
    }
}
