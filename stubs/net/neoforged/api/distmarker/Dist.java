// Stand-in of NeoForge's Dist (NeoForge can't be had here): the physical side.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
