// Stand-in of the loader's IModBusEvent (NeoForge can't be had here): events posted on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
