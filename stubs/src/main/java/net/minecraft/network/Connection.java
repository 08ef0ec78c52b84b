// Stand-in for the game's Connection: only passed through onDataPacket; the in-process host has no socket.
package net.minecraft.network;

public class Connection {
}
