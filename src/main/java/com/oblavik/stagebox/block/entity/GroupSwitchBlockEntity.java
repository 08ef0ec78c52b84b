/*
 * Keeps a persisted set of linked group ids for a switch and pushes on and off to those groups.
 * listGroups rebuilds the current groups on each call by walking the switch's wire network, so
 * openingData, link and applyPowered work from the network as it is at the call, not from a stored
 * list. A group is eligible only when it is not synced with a speaker. link accepts only eligible
 * ids, and applyPowered skips any group that has since become ineligible or left the network.
 */
package com.oblavik.stagebox.block.entity;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.menu.GroupSwitchMenu;
import com.oblavik.stagebox.pixel.PixelLightNetworkManager;
import com.oblavik.stagebox.pixel.PixelLightSettings;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * A switch that turns chosen groups (pixel light groups and LED screen groups on its wire
 * network) on and off. A group's id is made from its kind and root position.
 */
public class GroupSwitchBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Insertion order is kept, so the saved string lists ids in the order they were linked.
     */
    private final Set<UUID> linkedGroups = new LinkedHashSet<>();

    public GroupSwitchBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.GROUP_SWITCH_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        List<String> ids = new ArrayList<>();
        linkedGroups.forEach(id -> ids.add(id.toString()));
        // Saved as one comma-joined string; UUID text holds no comma, so the split on load is
        // unambiguous, and an empty set saves as an empty string.
        tag.putString("LinkedGroups", String.join(",", ids));
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        linkedGroups.clear();
        // Splitting an empty string yields one empty entry, which the check skips; a malformed id
        // makes UUID.fromString throw IllegalArgumentException.
        for (String id : tag.getStringOr("LinkedGroups", "").split(",")) {
            if (!id.isEmpty()) {
                linkedGroups.add(UUID.fromString(id));
            }
        }
    }

    public Set<UUID> getLinkedGroups() {
        // Returns an unmodifiable copy, so callers cannot change the links.
        return Set.copyOf(linkedGroups);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.stagebox.group_switch");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new GroupSwitchMenu(containerId, inventory, worldPosition, openingData());
    }

    /** Opens the link menu with the groups on the switch's network as they are now. */
    public void openMenu(ServerPlayer player) {
        // The extra data goes as the position, then the opening data, and must be read back in
        // that order.
        player.openMenu(this, buffer -> {
            buffer.writeBlockPos(worldPosition);
            openingData().write(buffer);
        });
    }

    public GroupSwitchMenu.OpeningData openingData() {
        List<GroupSwitchMenu.GroupEntry> entries = new ArrayList<>();
        for (Group group : listGroups().values()) {
            entries.add(new GroupSwitchMenu.GroupEntry(group.id(), group.name(), group.eligible()));
        }
        return new GroupSwitchMenu.OpeningData(isConnected(), linkedGroups, entries);
    }

    /**
     * Stores the set when the switch is wired to a speaker and every id is an eligible group of
     * its network; otherwise nothing changes and it returns false.
     */
    public boolean link(Set<UUID> ids) {
        // All-or-nothing: the first unknown or ineligible id rejects the whole set before anything
        // is cleared. An empty set passes the loop and unlinks everything.
        if (!isConnected()) {
            return false;
        }
        Map<UUID, Group> groups = listGroups();
        for (UUID id : ids) {
            Group group = groups.get(id);
            if (group == null || !group.eligible()) {
                return false;
            }
        }
        linkedGroups.clear();
        linkedGroups.addAll(ids);
        setChanged();
        return true;
    }

    /** Turns the linked groups that are still eligible on the network on or off (the switch's POWERED). */
    public void applyPowered(boolean powered) {
        if (level == null || level.isClientSide()) {
            return;
        }
        for (Group group : listGroups().values()) {
            // Links to groups that left the network or became synced stay stored but are skipped.
            if (!linkedGroups.contains(group.id()) || !group.eligible()) {
                continue;
            }
            if (group.screen() != null) {
                StageLedScreenBlockEntity screen = group.screen();
                // Re-applies the screen's current text, colour, mode, speed, brightness and scale,
                // changing only the on/off flag.
                StageLedScreenBlockEntity.applySettingsForGroup(screen, screen.getText(), screen.getColorRgb(), screen.getMode(),
                        screen.getSpeedPercent(), screen.getBrightnessPercent(), screen.getTextScalePercent(), powered);
            } else {
                PixelLightSettings settings = group.pixels().settings(level);
                // Likewise keeps the pixel group's settings and changes only active.
                PixelLightNetworkManager.applySettings(level, group.pixels(), settings.withActive(powered), group.pixels().controllerPos(level));
            }
        }
    }

    private boolean isConnected() {
        // Connected means the wire network from this position reaches at least one speaker.
        return level != null && !StageBoxSpeakerWireNetwork.findConnectedNetwork(level, worldPosition).speakers().isEmpty();
    }

    /** The pixel light groups, then the LED screen groups, on the switch's wire network, by id. */
    private Map<UUID, Group> listGroups() {
        Map<UUID, Group> groups = new LinkedHashMap<>();
        if (level == null) {
            return groups;
        }
        StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot network = StageBoxSpeakerWireNetwork.findConnectedNetwork(level, worldPosition);
        for (BlockPos root : network.pixelLightRoots()) {
            PixelLightNetworkManager.PixelLightComponent component = PixelLightNetworkManager.findComponent(level, root);
            if (component != null) {
                // Ids are name-based UUIDs of strings such as pixel:10,64,-3, so the same root
                // always gives the same id across saves and reloads.
                UUID id = groupId("pixel", component.rootPos());
                groups.put(id, new Group(id, "Pixel lights " + coordinates(component.rootPos()),
                        !component.settings(level).syncWithSpeaker(), component, null));
            }
        }
        for (StageLedScreenBlockEntity screen : network.ledScreens()) {
            StageLedScreenBlockEntity.LedScreenGroupInfo info = screen.getCachedGroupInfo();
            // Screens without cached group info, or whose root no longer holds a screen block
            // entity, are left out.
            if (info != null && level.getBlockEntity(info.rootPos()) instanceof StageLedScreenBlockEntity root) {
                UUID id = groupId("led_screen", info.rootPos());
                // Several screens on the network can share one group root; putIfAbsent keeps the
                // first, so each group appears once. The kind prefix keeps a screen group from
                // clashing with a pixel group at the same root.
                groups.putIfAbsent(id, new Group(id, "LED screens " + coordinates(info.rootPos()),
                        !root.isSyncWithSpeaker(), null, root));
            }
        }
        return groups;
    }

    private static UUID groupId(String kind, BlockPos root) {
        return UUID.nameUUIDFromBytes((kind + ":" + root.getX() + "," + root.getY() + "," + root.getZ()).getBytes(StandardCharsets.UTF_8));
    }

    private static String coordinates(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }

    private record Group(UUID id, String name, boolean eligible,
                         @Nullable PixelLightNetworkManager.PixelLightComponent pixels,
                         @Nullable StageLedScreenBlockEntity screen) {
    }
}
