// Stand-in for NeoForge's ClientPacketDistributor: sends payloads from the client to the server (through the in-process host).
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import standin.StandInNetwork;

public final class ClientPacketDistributor {
    public static void sendToServer(CustomPacketPayload payload) {
        StandInNetwork.sendToServer(payload);
    }
}
