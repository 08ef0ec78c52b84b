/*
 * Stores the pattern settings of one pixel light block and the position of the speaker that
 * controls its group, and tracks every loaded instance in a weak, synchronized set. Settings count
 * only once hasStoredSettings is set; before that nothing extra is saved and defaults are
 * reported. The static group methods run only on the server: they look up the
 * PixelLightNetworkManager component holding a root block and apply settings to that component.
 * handleNetworkChanged walks every connected speaker wire network and resyncs the groups that
 * follow a speaker, then switches off any active group whose controller was not found on a
 * network. Load and removal both flag the chunk topology as changed so the network manager can
 * rebuild its components.
 */
package com.oblavik.stagebox.block.entity;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.pixel.PixelLightNetworkManager;
import com.oblavik.stagebox.pixel.PixelLightSettings;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public class PixelLightBlockEntity extends BlockEntity {
    /**
     * Weak keys let unloaded entities drop out once garbage collected; iteration must hold the
     * set's lock, as getLoadedPixels does.
     */
    private static final Set<PixelLightBlockEntity> LOADED_PIXELS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private PixelLightSettings settings = PixelLightSettings.defaults();
    /**
     * False means the block was never configured: saving writes no settings and loading resets to
     * defaults.
     */
    private boolean hasStoredSettings;
    @Nullable
    private BlockPos syncControllerPos;

    public PixelLightBlockEntity(BlockPos pos, BlockState blockState) {
        super(StageBox.PIXEL_LIGHT_BLOCK_ENTITY.get(), pos, blockState);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        LOADED_PIXELS.add(this);
        if (this.level != null) {
            // Adding a light can change which lights form a component, so the chunk is flagged for
            // the network manager to recompute.
            PixelLightNetworkManager.markChunkTopologyChanged(this.level, this.worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        if (this.level != null) {
            // Flagged before super.setRemoved so level and position still describe where the light
            // was.
            PixelLightNetworkManager.markChunkTopologyChanged(this.level, this.worldPosition);
        }
        LOADED_PIXELS.remove(this);
        super.setRemoved();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Unconfigured lights save only the base data, so loading sees no HasPixelSettings flag
        // and stays unconfigured.
        if (!this.hasStoredSettings) {
            return;
        }

        output.putBoolean("HasPixelSettings", true);
        output.putBoolean("Active", this.settings.active());
        output.putBoolean("SyncWithSpeaker", this.settings.syncWithSpeaker());
        output.putInt("Mode", this.settings.mode());
        output.putInt("MainColorRgb", this.settings.mainColorRgb());
        output.putInt("SecondaryColorRgb", this.settings.secondaryColorRgb());
        output.putInt("SpeedPercent", this.settings.speedPercent());
        output.putInt("BrightnessPercent", this.settings.brightnessPercent());
        output.putBoolean("Reverse", this.settings.reverse());
        output.putInt("TailLength", this.settings.tailLength());
        if (this.syncControllerPos != null) {
            // The position is packed into a single long and unpacked with BlockPos.of on load; it
            // is omitted when there is no controller.
            output.putLong("SyncControllerPos", this.syncControllerPos.asLong());
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        // The key set is read before super.loadAdditional runs, and each field is checked for
        // presence so that absent keys can be told apart from stored values.
        Set<String> keys = input.keySet();
        super.loadAdditional(input);
        this.hasStoredSettings = keys.contains("HasPixelSettings") && input.getBooleanOr("HasPixelSettings", false);
        if (!this.hasStoredSettings) {
            // Reset explicitly so a reload over an entity that was once configured does not keep
            // its old settings or controller.
            this.settings = PixelLightSettings.defaults();
            this.syncControllerPos = null;
            return;
        }

        PixelLightSettings defaults = PixelLightSettings.defaults();
        // Missing boolean keys become false whatever the defaults hold, while missing int keys
        // take the default values; for example, data without a Mode key gets defaults.mode(), but
        // data without an Active key is inactive.
        this.settings = new PixelLightSettings(
                keys.contains("Active") && input.getBooleanOr("Active", false),
                keys.contains("SyncWithSpeaker") && input.getBooleanOr("SyncWithSpeaker", false),
                keys.contains("Mode") ? input.getIntOr("Mode", 0) : defaults.mode(),
                keys.contains("MainColorRgb") ? input.getIntOr("MainColorRgb", 0) : defaults.mainColorRgb(),
                keys.contains("SecondaryColorRgb") ? input.getIntOr("SecondaryColorRgb", 0) : defaults.secondaryColorRgb(),
                keys.contains("SpeedPercent") ? input.getIntOr("SpeedPercent", 0) : defaults.speedPercent(),
                keys.contains("BrightnessPercent") ? input.getIntOr("BrightnessPercent", 0) : defaults.brightnessPercent(),
                keys.contains("Reverse") && input.getBooleanOr("Reverse", false),
                keys.contains("TailLength") ? input.getIntOr("TailLength", 0) : defaults.tailLength()
        );
        this.syncControllerPos = keys.contains("SyncControllerPos") ? BlockPos.of(input.getLongOr("SyncControllerPos", 0L)) : null;
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the same fields that are written to disk, HasPixelSettings included.
        return saveWithoutMetadata(registries);
    }

    public void handleUpdateTag(ValueInput input) {
        // Updates from the server go through the normal load path, so a client copy applies the
        // same absent-key rules as loading from disk.
        loadWithComponents(input);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void onDataPacket(Connection net, ValueInput input) {
        handleUpdateTag(input);
    }

    public PixelLightSettings getSettings() {
        return this.settings;
    }

    public boolean hasStoredSettings() {
        return this.hasStoredSettings;
    }

    @Nullable
    public BlockPos getSyncControllerPos() {
        return this.syncControllerPos;
    }

    public boolean storeGroupState(PixelLightSettings settings, @Nullable BlockPos controllerPos) {
        // Every field is passed back through the PixelLightSettings constructor, so the stored
        // value is built by that constructor rather than held as the caller's instance.
        PixelLightSettings normalized = new PixelLightSettings(
                settings.active(),
                settings.syncWithSpeaker(),
                settings.mode(),
                settings.mainColorRgb(),
                settings.secondaryColorRgb(),
                settings.speedPercent(),
                settings.brightnessPercent(),
                settings.reverse(),
                settings.tailLength()
        );
        // Stores an immutable copy so later changes to a mutable position passed in cannot alter
        // the saved controller.
        BlockPos normalizedController = controllerPos == null ? null : controllerPos.immutable();
        if (this.hasStoredSettings
                && this.settings.equals(normalized)
                && Objects.equals(this.syncControllerPos, normalizedController)) {
            // Returns false when nothing would change, so the chunk is not dirtied; callers can
            // use the result to skip syncing.
            return false;
        }

        this.hasStoredSettings = true;
        this.settings = normalized;
        this.syncControllerPos = normalizedController;
        // Only marks the entity for saving; clients learn of the change through syncRootState.
        setChanged();
        return true;
    }

    public void syncRootState() {
        if (this.level != null) {
            // Old and new state are identical; the call only pushes this entity's data to clients.
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    public static List<PixelLightBlockEntity> getLoadedPixels(@Nullable Level level) {
        List<PixelLightBlockEntity> pixels = new ArrayList<>();
        // A synchronized set must be locked manually while it is iterated; the copy returned lets
        // callers work outside the lock.
        synchronized (LOADED_PIXELS) {
            for (PixelLightBlockEntity pixel : LOADED_PIXELS) {
                // A null level matches only entities that also have no level; removed entities are
                // skipped even while still weakly held.
                if (pixel == null || pixel.isRemoved() || pixel.getLevel() != level) {
                    continue;
                }
                pixels.add(pixel);
            }
        }
        return pixels;
    }

    public static void applySettingsForGroup(PixelLightBlockEntity root, PixelLightSettings settings, @Nullable BlockPos controllerPos) {
        Level level = root.getLevel();
        if (level == null || level.isClientSide()) {
            return;
        }

        // The component is found from the root position, so any light in a group can serve as
        // root; without a component nothing is applied.
        PixelLightNetworkManager.PixelLightComponent component = PixelLightNetworkManager.findComponent(level, root.getBlockPos());
        if (component != null) {
            PixelLightNetworkManager.applySettings(level, component, settings, controllerPos);
        }
    }

    public static void refreshSpeakerConnectionForGroup(PixelLightBlockEntity root, BlockPos controllerPos, boolean speakerActive) {
        Level level = root.getLevel();
        if (level == null || level.isClientSide()) {
            return;
        }

        PixelLightNetworkManager.PixelLightComponent component = PixelLightNetworkManager.findComponent(level, root.getBlockPos());
        if (component == null) {
            return;
        }

        PixelLightSettings current = component.settings(level);
        // Only groups that follow a speaker are touched; active is set to speakerActive even when
        // it already matches, and the controller is replaced by controllerPos.
        if (!current.syncWithSpeaker()) {
            return;
        }
        PixelLightNetworkManager.applySettings(level, component, current.withActive(speakerActive), controllerPos);
    }

    public static void applySpeakerSyncForGroup(PixelLightBlockEntity root, BlockPos controllerPos, boolean speakerActive) {
        Level level = root.getLevel();
        if (level == null || level.isClientSide()) {
            return;
        }

        PixelLightNetworkManager.PixelLightComponent component = PixelLightNetworkManager.findComponent(level, root.getBlockPos());
        if (component == null) {
            return;
        }

        PixelLightSettings current = component.settings(level);
        BlockPos currentController = component.controllerPos(level);
        // Unlike the refresh, this applies only when the given speaker is the group's current
        // controller and the on or off state actually differs; controllerPos must not be null,
        // while a null current controller simply fails the match.
        if (!current.syncWithSpeaker() || !controllerPos.equals(currentController) || current.active() == speakerActive) {
            return;
        }
        PixelLightNetworkManager.applySettings(level, component, current.withActive(speakerActive), controllerPos);
    }

    public static void handleNetworkChanged(Level level) {
        if (level == null || level.isClientSide()) {
            return;
        }

        // Collects each group that follows a speaker and has a controller, keyed by root position;
        // insertion order fixes the order of the shut-off pass below.
        Map<BlockPos, PixelLightNetworkManager.PixelLightComponent> pending = new LinkedHashMap<>();
        for (PixelLightNetworkManager.PixelLightComponent component : PixelLightNetworkManager.getLoadedComponents(level)) {
            if (!component.settings(level).syncWithSpeaker() || component.controllerPos(level) == null) {
                continue;
            }
            pending.put(component.rootPos(), component);
        }
        if (pending.isEmpty()) {
            return;
        }

        Map<BlockPos, StageBoxSpeakerBlockEntity> loadedSpeakers = new HashMap<>();
        for (StageBoxSpeakerBlockEntity speaker : StageBoxSpeakerBlockEntity.getLoadedSpeakers(level)) {
            // Keyed by immutable position, so two entries at the same position collapse into one.
            loadedSpeakers.put(speaker.getBlockPos().immutable(), speaker);
        }

        Set<BlockPos> processedSpeakers = new HashSet<>();
        for (StageBoxSpeakerBlockEntity speaker : loadedSpeakers.values()) {
            // All speakers of a network are marked below, so each wire network is searched only
            // once.
            if (!processedSpeakers.add(speaker.getBlockPos().immutable())) {
                continue;
            }

            StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot network = StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker);
            Map<BlockPos, StageBoxSpeakerBlockEntity> networkSpeakers = new HashMap<>();
            for (StageBoxSpeakerBlockEntity connectedSpeaker : network.speakers()) {
                BlockPos speakerPos = connectedSpeaker.getBlockPos().immutable();
                processedSpeakers.add(speakerPos);
                networkSpeakers.put(speakerPos, connectedSpeaker);
            }

            for (BlockPos rootPos : network.pixelLightRoots()) {
                PixelLightNetworkManager.PixelLightComponent component = pending.get(rootPos);
                if (component == null) {
                    continue;
                }

                BlockPos controllerPos = component.controllerPos(level);
                StageBoxSpeakerBlockEntity controller = controllerPos == null ? null : networkSpeakers.get(controllerPos);
                // A group is settled only when its controller sits on this same network and its
                // root entity is loaded; otherwise it stays pending and reaches the shut-off pass
                // even when the controller is on the network.
                if (controller != null && level.getBlockEntity(rootPos) instanceof PixelLightBlockEntity root) {
                    applySpeakerSyncForGroup(root, controllerPos, controller.isActive());
                    // Removal is safe here because the loop iterates network.pixelLightRoots(),
                    // not pending.
                    pending.remove(rootPos);
                }
            }
        }

        // Groups whose controller is no longer on any connected speaker network are switched off.
        for (PixelLightNetworkManager.PixelLightComponent disconnected : pending.values()) {
            PixelLightSettings current = disconnected.settings(level);
            // Already inactive groups are left alone, and the existing controller position is kept
            // when switching off.
            if (current.active()) {
                PixelLightNetworkManager.applySettings(level, disconnected, current.withActive(false), disconnected.controllerPos(level));
            }
        }
    }
}
