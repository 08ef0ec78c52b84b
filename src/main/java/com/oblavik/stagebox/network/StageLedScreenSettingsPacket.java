/*
 * Carries the settings from an LED screen menu from the client to the server. Encoding sanitizes
 * the text and caps its length. On the server, the handler moves onto the game thread, checks that
 * the sender has this screen's menu open and still valid, applies the settings through the block
 * entity's group-wide helper, and then rebroadcasts state to open device menus.
 */
package com.oblavik.stagebox.network;

import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity;
import com.oblavik.stagebox.menu.StageLedScreenMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record StageLedScreenSettingsPacket(BlockPos blockPos, String text, int colorRgb, int mode, int speedPercent, int brightnessPercent, int textScalePercent, boolean screenOn) {
    public static void encode(StageLedScreenSettingsPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBlockPos(packet.blockPos);
        // The same maximum length is used in decode, and readUtf rejects a longer string, so the
        // two limits must stay equal.
        buffer.writeUtf(StageLedScreenBlockEntity.sanitizeText(packet.text), StageLedScreenBlockEntity.MAX_TEXT_LENGTH);
        buffer.writeVarInt(packet.colorRgb);
        buffer.writeVarInt(packet.mode);
        buffer.writeVarInt(packet.speedPercent);
        buffer.writeVarInt(packet.brightnessPercent);
        buffer.writeVarInt(packet.textScalePercent);
        buffer.writeBoolean(packet.screenOn);
    }

    /**
     * Fields are read in exactly the order encode writes them.
     */
    public static StageLedScreenSettingsPacket decode(FriendlyByteBuf buffer) {
        return new StageLedScreenSettingsPacket(
                buffer.readBlockPos(),
                buffer.readUtf(StageLedScreenBlockEntity.MAX_TEXT_LENGTH),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readVarInt(),
                buffer.readBoolean()
        );
    }

    public static void handle(StageLedScreenSettingsPacket packet, IPayloadContext context) {
        // The context player is cast to ServerPlayer because this packet is registered as
        // serverbound only.
        context.enqueueWork(() -> handleOnServer(packet, (ServerPlayer) context.player()));
    }

    private static void handleOnServer(StageLedScreenSettingsPacket packet, ServerPlayer player) {
        if (player == null) {
            return;
        }
        // The update is ignored unless the open menu is an LED screen menu for the same position
        // as the packet, so a packet cannot target a screen the player is not viewing.
        if (!(player.containerMenu instanceof StageLedScreenMenu menu) || !menu.getBlockPos().equals(packet.blockPos)) {
            return;
        }
        if (!menu.stillValid(player)) {
            return;
        }
        // If the block at that position is no longer an LED screen, nothing is applied and no
        // broadcast is sent.
        if (player.level().getBlockEntity(packet.blockPos) instanceof StageLedScreenBlockEntity screen) {
            StageLedScreenBlockEntity.applySettingsForGroup(screen, packet.text, packet.colorRgb, packet.mode, packet.speedPercent, packet.brightnessPercent, packet.textScalePercent, packet.screenOn);
            StageBoxDevicePackets.broadcastOpenMenus(player.level());
        }
    }
}
