/*
 * Registers the client handler for StageBoxPayload, sending every received payload of that type on
 * to StageBoxNetwork.handlePayload.
 */
package com.oblavik.stagebox.client;

import com.oblavik.stagebox.network.StageBoxNetwork;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;

@EventBusSubscriber(modid = "stagebox", value = Dist.CLIENT)
public final class StageBoxClientNetwork {
    private StageBoxClientNetwork() {}

    @SubscribeEvent
    public static void registerPayloadHandlers(RegisterClientPayloadHandlersEvent event) {
        event.register(StageBoxNetwork.StageBoxPayload.TYPE, StageBoxNetwork::handlePayload);
    }
}
