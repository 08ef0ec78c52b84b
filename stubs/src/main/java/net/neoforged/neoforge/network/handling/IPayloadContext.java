// Stand-in for NeoForge's IPayloadContext: the side a payload arrived on, its player, and the connection.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    PacketFlow flow();

    Player player();

    void enqueueWork(Runnable task);

    void disconnect(Component reason);
}
