/*
 * Static entry points that apply decoded server messages to client state. Each list handler
 * forwards its data to the StageBoxSpeakerScreen only when that screen is open and drops the
 * message otherwise, so a late reply after the screen closes does nothing. The locate marker
 * follows the same rule. Group state messages instead update the client level directly, whatever
 * screen is showing, and fixture editor messages open their own screen.
 */
package com.oblavik.stagebox.client;

import com.oblavik.stagebox.client.renderer.StageBoxLocateRenderer;
import com.oblavik.stagebox.client.screen.FixtureEditorScreen;
import com.oblavik.stagebox.client.screen.StageBoxSpeakerScreen;
import com.oblavik.stagebox.network.FixtureEditorPackets;
import com.oblavik.stagebox.network.PixelLightGroupStatePacket;
import com.oblavik.stagebox.network.SpeakerDjControllerListPacket;
import com.oblavik.stagebox.network.SpeakerLedScreenListPacket;
import com.oblavik.stagebox.network.SpeakerPixelLightListPacket;
import com.oblavik.stagebox.network.SpeakerSmokeMachineListPacket;
import com.oblavik.stagebox.network.SpeakerSparkFountainListPacket;
import com.oblavik.stagebox.network.SpeakerTrackingSpotlightListPacket;
import com.oblavik.stagebox.network.StageBoxDevicePackets;
import com.oblavik.stagebox.pixel.PixelLightNetworkManager;

import net.minecraft.client.Minecraft;

/**
 * Client-only packet handlers.
 */
public final class StageBoxClientPacketHandler {
    private StageBoxClientPacketHandler() {
    }

    /**
     * Opening is left entirely to FixtureEditorScreen, which receives the whole message, whatever
     * screen is currently open.
     */
    public static void handleFixtureEditorOpen(FixtureEditorPackets.Open message) {
        FixtureEditorScreen.open(message);
    }

    /**
     * The pattern binding both checks the open screen and gives the typed reference, so no cast
     * can fail if the player has since switched screens.
     */
    public static void handleDeviceList(StageBoxDevicePackets.ListState message) {
        if (Minecraft.getInstance().gui.screen() instanceof StageBoxSpeakerScreen screen) {
            screen.handleManagerList(message);
        }
    }

    /**
     * The marker position comes straight from the message, but it is shown only while the speaker
     * screen is open.
     */
    public static void handleLocate(StageBoxDevicePackets.Locate message) {
        if (Minecraft.getInstance().gui.screen() instanceof StageBoxSpeakerScreen) {
            StageBoxLocateRenderer.show(message.pos());
        }
    }

    public static void handleLedScreenList(SpeakerLedScreenListPacket message) {
        if (Minecraft.getInstance().gui.screen() instanceof StageBoxSpeakerScreen screen) {
            screen.handleLedScreenList(message.speakerPos(), message.screens());
        }
    }

    public static void handlePixelLightList(SpeakerPixelLightListPacket message) {
        if (Minecraft.getInstance().gui.screen() instanceof StageBoxSpeakerScreen screen) {
            screen.handlePixelLightList(message.speakerPos(), message.groups());
        }
    }

    /**
     * Applied whenever a client level exists, even with no screen open, so fixtures already in the
     * world update right away. Before a level loads, minecraft.level is null and the message is
     * discarded.
     */
    public static void handlePixelLightGroupState(PixelLightGroupStatePacket message) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null) {
            PixelLightNetworkManager.applyRemoteGroupState(minecraft.level, message.positions(), message.settings());
        }
    }

    public static void handleTrackingSpotlightList(SpeakerTrackingSpotlightListPacket message) {
        if (Minecraft.getInstance().gui.screen() instanceof StageBoxSpeakerScreen screen) {
            // Unlike the other lists, this one also carries the player list alongside the
            // spotlights.
            screen.handleTrackingSpotlightList(message.speakerPos(), message.spotlights(), message.players());
        }
    }

    public static void handleSmokeMachineList(SpeakerSmokeMachineListPacket message) {
        if (Minecraft.getInstance().gui.screen() instanceof StageBoxSpeakerScreen screen) {
            screen.handleSmokeMachineList(message.speakerPos(), message.machines());
        }
    }

    public static void handleSparkFountainList(SpeakerSparkFountainListPacket message) {
        if (Minecraft.getInstance().gui.screen() instanceof StageBoxSpeakerScreen screen) {
            screen.handleSparkFountainList(message.speakerPos(), message.fountains());
        }
    }

    public static void handleDjControllerList(SpeakerDjControllerListPacket message) {
        if (Minecraft.getInstance().gui.screen() instanceof StageBoxSpeakerScreen screen) {
            screen.handleDjControllerList(message.speakerPos(), message.controllers());
        }
    }
}
