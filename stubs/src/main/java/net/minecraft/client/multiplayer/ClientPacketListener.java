// Stand-in for the game's ClientPacketListener: the stand-in client is always connected to the host.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
