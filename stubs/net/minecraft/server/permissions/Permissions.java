// Stand-in of Minecraft's Permissions (Minecraft can't be had here).
package net.minecraft.server.permissions;

public enum Permissions {
    COMMANDS_ADMIN
}
