/*
 * Sends one change to a stage light setting from the speaker menu to the server. The value is read
 * according to the action: toggle actions treat any nonzero value as true, and numeric actions
 * pass it through unchanged. The server handler runs on the game thread and only acts when the
 * player's open speaker menu matches the packet position. It then applies the change to lights of
 * the given type across the speaker's connected network and rebroadcasts state to open menus.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.light.StageLightType;
import com.oblavik.stagebox.menu.StageBoxSpeakerMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Example: action ACTIVE with value 0 turns the lights off, and with value 5 turns them on. Action
 * SPEED with value 5 sets speed to 5.
 */
public record StageLightControlPacket(BlockPos speakerPos, StageLightType lightType, Action action, int value) {
    public static void encode(StageLightControlPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBlockPos(packet.speakerPos);
        buffer.writeEnum(packet.lightType);
        // writeEnum sends the constant's ordinal, so reordering Action or StageLightType constants
        // changes what existing numbers mean on the wire.
        buffer.writeEnum(packet.action);
        buffer.writeVarInt(packet.value);
    }

    public static StageLightControlPacket decode(FriendlyByteBuf buffer) {
        return new StageLightControlPacket(
                buffer.readBlockPos(),
                buffer.readEnum(StageLightType.class),
                buffer.readEnum(Action.class),
                buffer.readVarInt()
        );
    }

    public static void handle(StageLightControlPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> handleOnServer(packet, (ServerPlayer) context.player()));
    }

    private static void handleOnServer(StageLightControlPacket packet, ServerPlayer player) {
        if (player == null) {
            return;
        }

        // The packet is ignored unless the sender's open menu is a speaker menu for the same
        // position as the packet.
        if (!(player.containerMenu instanceof StageBoxSpeakerMenu menu) || !menu.getBlockPos().equals(packet.speakerPos)) {
            return;
        }

        if (!(player.level().getBlockEntity(packet.speakerPos) instanceof StageBoxSpeakerBlockEntity speaker)) {
            return;
        }

        switch (packet.action) {
            case ACTIVE -> speaker.setStageLightsActiveForConnectedNetwork(packet.lightType, packet.value != 0);
            case SYNC -> speaker.setStageLightsSyncForConnectedNetwork(packet.lightType, packet.value != 0);
            case SPEED -> speaker.setStageLightsSpeedForConnectedNetwork(packet.lightType, packet.value);
            case BRIGHTNESS -> speaker.setStageLightsBrightnessForConnectedNetwork(packet.lightType, packet.value);
            case BEAM_SIZE -> speaker.setStageLightsBeamSizeForConnectedNetwork(packet.lightType, packet.value);
            case BEAM_RANGE -> speaker.setStageLightsBeamRangeForConnectedNetwork(packet.lightType, packet.value);
            case COLOR -> speaker.setStageLightsColorForConnectedNetwork(packet.lightType, packet.value);
            case EFFECT -> speaker.setStageLightsEffectForConnectedNetwork(packet.lightType, packet.value);
            // DISCO_SPREAD only changes anything for DISCO_BALL; for other light types the switch
            // does nothing, but the broadcast below still runs.
            case DISCO_SPREAD -> {
                if (packet.lightType == StageLightType.DISCO_BALL) {
                    speaker.setDiscoBallWideSpreadForConnectedNetwork(packet.value != 0);
                }
            }
        }
        // This runs after every handled action, including one that changed nothing.
        StageBoxDevicePackets.broadcastOpenMenus(player.level());
    }

    /**
     * The constants are sent by ordinal, so new actions should be appended to keep existing values
     * stable.
     */
    public enum Action {
        ACTIVE,
        SYNC,
        SPEED,
        BRIGHTNESS,
        BEAM_SIZE,
        BEAM_RANGE,
        COLOR,
        EFFECT,
        DISCO_SPREAD
    }
}
