// Stand-in of Minecraft's MouseButtonEvent (Minecraft can't be had here): a click at GUI coordinates;
// button 0 is the left button, 1 the right.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
