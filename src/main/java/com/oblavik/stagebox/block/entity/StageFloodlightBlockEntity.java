package com.oblavik.stagebox.block.entity;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.floodlight.StageFloodlightLighting;
import com.oblavik.stagebox.floodlight.StageFloodlightSettings;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * A floodlight's settings and the speaker it follows. Every change is saved, sent to clients and
 * queued with StageFloodlightLighting, which moves the helper lights along the beam.
 */
public class StageFloodlightBlockEntity extends BlockEntity implements StageBoxSpeakerBlockEntity.SyncedDevice {
    private static final Set<StageFloodlightBlockEntity> LOADED_FLOODLIGHTS =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /** Made fresh for each instance and never saved, like the line-array cabinet's token. */
    private final UUID editorToken = UUID.randomUUID();
    private StageFloodlightSettings settings = StageFloodlightSettings.defaults();
    @Nullable
    private BlockPos syncControllerPos;

    public StageFloodlightBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.STAGE_FLOODLIGHT_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.level instanceof ServerLevel serverLevel) {
            LOADED_FLOODLIGHTS.add(this);
            StageFloodlightLighting.onSourceLoad(serverLevel, this);
            StageBoxSpeakerWireNetwork.markNetworkLoaded(serverLevel, this.worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        LOADED_FLOODLIGHTS.remove(this);
        if (this.level instanceof ServerLevel serverLevel) {
            StageFloodlightLighting.onSourceUnload(serverLevel, this.worldPosition);
        }
        super.setRemoved();
    }

    public UUID getEditorToken() {
        return this.editorToken;
    }

    public StageFloodlightSettings getSettings() {
        return this.settings;
    }

    @Override
    public boolean isSyncWithSpeaker() {
        return this.settings.syncWithSpeaker();
    }

    @Override
    @Nullable
    public BlockPos getSyncControllerPos() {
        return this.syncControllerPos;
    }

    public void setActive(boolean active) {
        change(this.settings.withActive(active));
    }

    public void setAim(float yawDegrees, float pitchDegrees) {
        change(new StageFloodlightSettings(this.settings.active(), this.settings.syncWithSpeaker(),
                this.settings.colorRgb(), yawDegrees, pitchDegrees));
    }

    /** With speaker sync on, the speaker's state overrides the requested active flag. */
    public void applySettings(StageFloodlightSettings requested, BlockPos controllerPos, boolean speakerActive) {
        this.syncControllerPos = controllerPos.immutable();
        this.setChanged();
        change(requested.syncWithSpeaker() ? requested.withActive(speakerActive) : requested);
    }

    public void refreshSpeakerConnection(BlockPos controllerPos, boolean speakerActive) {
        this.syncControllerPos = controllerPos.immutable();
        this.setChanged();
        if (this.settings.syncWithSpeaker()) {
            change(this.settings.withActive(speakerActive));
        }
    }

    /** Follows only the stored controller, and only while sync is on. */
    @Override
    public void applySpeakerSync(BlockPos controllerPos, boolean speakerActive) {
        if (this.settings.syncWithSpeaker() && controllerPos.equals(this.syncControllerPos)) {
            change(this.settings.withActive(speakerActive));
        }
    }

    @Override
    public void turnOffAfterLinkLost() {
        if (this.settings.syncWithSpeaker()) {
            change(this.settings.withActive(false));
        }
    }

    private void change(StageFloodlightSettings next) {
        if (next.equals(this.settings)) {
            return;
        }
        this.settings = next;
        this.setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), 3);
            StageFloodlightLighting.queue(this.level, this.worldPosition);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putBoolean("Active", settings.active());
        output.putBoolean("SyncWithSpeaker", settings.syncWithSpeaker());
        output.putFloat("Yaw", settings.yawDegrees());
        output.putFloat("Pitch", settings.pitchDegrees());
        if (syncControllerPos != null) {
            output.putLong("SyncControllerPos", syncControllerPos.asLong());
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        StageFloodlightSettings defaults = StageFloodlightSettings.defaults();
        settings = new StageFloodlightSettings(input.getBooleanOr("Active", false),
                input.getBooleanOr("SyncWithSpeaker", false), defaults.colorRgb(),
                input.getFloatOr("Yaw", defaults.yawDegrees()), input.getFloatOr("Pitch", defaults.pitchDegrees()));
        syncControllerPos = input.keySet().contains("SyncControllerPos")
                ? BlockPos.of(input.getLongOr("SyncControllerPos", 0L)) : null;
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public static List<StageFloodlightBlockEntity> getLoadedFloodlights(@Nullable Level level) {
        List<StageFloodlightBlockEntity> floodlights = new ArrayList<>();
        synchronized (LOADED_FLOODLIGHTS) {
            for (StageFloodlightBlockEntity floodlight : LOADED_FLOODLIGHTS) {
                if (floodlight != null && !floodlight.isRemoved() && floodlight.getLevel() == level) {
                    floodlights.add(floodlight);
                }
            }
        }
        return floodlights;
    }

    /**
     * After wiring changes, synced floodlights follow their controller when it is on their
     * network, and switch off when it is not.
     */
    public static void handleNetworkChanged(Level level) {
        StageBoxSpeakerBlockEntity.handleSyncedDevicesChanged(level, getLoadedFloodlights(level),
                StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot::floodlights);
    }
}
