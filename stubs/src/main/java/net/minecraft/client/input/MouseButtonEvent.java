// Stand-in for the game's MouseButtonEvent: a mouse button at a point of the screen.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
