// Stand-in of Minecraft's ServerPlayer (Minecraft can't be had here): a player on the server,
// operator or not.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private boolean op;

    /**
     * The UUID follows from the name, as for a player in offline mode, so it is the same at every start.
     */
    public ServerPlayer(ServerLevel level, String name) {
        super(level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }
}
