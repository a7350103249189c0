// Stand-in of Minecraft's PermissionSet (Minecraft can't be had here).
package net.minecraft.server.permissions;

@FunctionalInterface
public interface PermissionSet {
    boolean hasPermission(Permissions permission);
}
