// Stand-in for the game's ClientGamePacketListener: the client side of game packets (a type marker here).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
