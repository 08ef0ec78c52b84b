/*
 * Server and client menu for linking a group switch to groups, holding only the switch position
 * and a snapshot of opening data. The server builds the menu with an OpeningData and writes it
 * after the position. The client constructor reads the position, then the data, in that order. The
 * data is not refreshed while the menu is open.
 */
package com.oblavik.stagebox.menu;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.GroupSwitchBlock;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The group switch's link menu. The groups on the switch's network are taken once, when the menu
 * opens, and travel to the client in the opening data.
 */
public class GroupSwitchMenu extends AbstractContainerMenu {
    /**
     * Applied on both write and read, so 300 groups travel as the first 256.
     */
    private static final int MAX_GROUPS = 256;
    private final BlockPos pos;
    private final OpeningData openingData;

    /**
     * Client side: the position and the opening data are read in the order the server wrote them.
     */
    public GroupSwitchMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, inventory, extraData.readBlockPos(), OpeningData.read(extraData));
    }

    public GroupSwitchMenu(int containerId, Inventory inventory, BlockPos pos, OpeningData openingData) {
        super(StageBox.GROUP_SWITCH_MENU.get(), containerId);
        this.pos = pos.immutable();
        this.openingData = openingData;
    }

    public BlockPos pos() {
        return pos;
    }

    public OpeningData openingData() {
        return openingData;
    }

    /**
     * No slots, so shift-clicking moves nothing.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /** Valid while the switch is still there and the player within 8 blocks of it. */
    @Override
    public boolean stillValid(Player player) {
        return player.level().getBlockState(pos).getBlock() instanceof GroupSwitchBlock
                && player.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D;
    }

    public record GroupEntry(UUID id, String name, boolean eligible) {
    }

    /**
     * Copied into unmodifiable collections, so the menu's snapshot cannot change after it is
     * built; duplicate ids in linkedGroups collapse to one.
     */
    public record OpeningData(boolean connected, Set<UUID> linkedGroups, List<GroupEntry> groups) {
        public OpeningData {
            linkedGroups = Set.copyOf(linkedGroups);
            groups = List.copyOf(groups);
        }

        /** Writes at most 256 linked ids and 256 groups, the same cap the link packet has. */
        public void write(FriendlyByteBuf buffer) {
            buffer.writeBoolean(connected);
            // The set is copied into a list only so it can be cut to the cap.
            List<UUID> linked = new ArrayList<>(linkedGroups).subList(0, Math.min(linkedGroups.size(), MAX_GROUPS));
            buffer.writeVarInt(linked.size());
            linked.forEach(buffer::writeUUID);
            int count = Math.min(groups.size(), MAX_GROUPS);
            buffer.writeVarInt(count);
            for (GroupEntry group : groups.subList(0, count)) {
                buffer.writeUUID(group.id());
                // Names longer than 128 characters cannot be written, and read uses the same
                // limit.
                buffer.writeUtf(group.name(), 128);
                buffer.writeBoolean(group.eligible());
            }
        }

        public static OpeningData read(FriendlyByteBuf buffer) {
            boolean connected = buffer.readBoolean();
            // The reader caps the count too, so a larger number never sizes a loop past 256.
            int linkedCount = Math.min(buffer.readVarInt(), MAX_GROUPS);
            Set<UUID> linked = new LinkedHashSet<>();
            for (int index = 0; index < linkedCount; index++) {
                linked.add(buffer.readUUID());
            }
            // Each entry is read as id, name, then the eligible flag, matching write.
            int count = Math.min(buffer.readVarInt(), MAX_GROUPS);
            List<GroupEntry> groups = new ArrayList<>(count);
            for (int index = 0; index < count; index++) {
                groups.add(new GroupEntry(buffer.readUUID(), buffer.readUtf(128), buffer.readBoolean()));
            }
            return new OpeningData(connected, linked, groups);
        }
    }
}
