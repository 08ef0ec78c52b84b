/*
 * Stores a floodlight's settings and the speaker it follows, and routes every settings change
 * through change, which ignores an equal value and otherwise syncs the block and queues the
 * floodlight's position with StageFloodlightLighting. On the server, load and removal register and
 * unregister the floodlight as a source there. Speaker sync comes from SyncedDevice, with
 * refreshSpeakerConnection overridden so that a new controller alone is only saved.
 */
package com.oblavik.stagebox.block.entity;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.floodlight.StageFloodlightLighting;
import com.oblavik.stagebox.floodlight.StageFloodlightSettings;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A floodlight's settings and the speaker it follows. Every change is saved, sent to clients and
 * queued with StageFloodlightLighting, which moves the helper lights along the beam.
 */
public class StageFloodlightBlockEntity extends StageBoxSpeakerBlockEntity.SyncedDevice {
    /** Made fresh for each instance and never saved, like the line-array cabinet's token. */
    private final UUID editorToken = UUID.randomUUID();
    /**
     * Replaced whole on each change, never altered in place, so change can compare old and new
     * with equals.
     */
    private StageFloodlightSettings settings = StageFloodlightSettings.defaults();

    public StageFloodlightBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.STAGE_FLOODLIGHT_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.level instanceof ServerLevel serverLevel) {
            StageFloodlightLighting.onSourceLoad(serverLevel, this);
        }
    }

    @Override
    public void setRemoved() {
        // Unregisters only on the server, matching the registration in onLoad.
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

    public void setActive(boolean active) {
        change(this.settings.withActive(active));
    }

    /**
     * Keeps the active flag, sync and color; only yaw and pitch come from the caller.
     */
    public void setAim(float yawDegrees, float pitchDegrees) {
        change(new StageFloodlightSettings(this.settings.active(), this.settings.syncWithSpeaker(),
                this.settings.colorRgb(), yawDegrees, pitchDegrees));
    }

    public void applySettings(StageFloodlightSettings requested, BlockPos controllerPos, boolean speakerActive) {
        takeController(controllerPos);
        this.setChanged();
        // setChanged above marks the new controller for saving even when change returns early for
        // equal settings; with sync on, the requested active flag is replaced by the speaker's
        // state.
        change(requested.syncWithSpeaker() ? requested.withActive(speakerActive) : requested);
    }

    /** A new controller alone is saved but not sent. */
    @Override
    public void refreshSpeakerConnection(BlockPos controllerPos, boolean speakerActive) {
        takeController(controllerPos);
        this.setChanged();
        // The controller stored just above matches, so this switches only when sync is on and the
        // on flag differs from the speaker.
        applySpeakerSync(controllerPos, speakerActive);
    }

    @Override
    protected boolean isOn() {
        return this.settings.active();
    }

    @Override
    protected void switchOn(boolean on) {
        change(this.settings.withActive(on));
    }

    private void change(StageFloodlightSettings next) {
        if (next.equals(this.settings)) {
            return;
        }
        this.settings = next;
        syncState();
        if (this.level != null) {
            StageFloodlightLighting.queue(this.level, this.worldPosition);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Color is not written; loadAdditional always takes the default color.
        output.putBoolean("Active", settings.active());
        output.putBoolean("SyncWithSpeaker", settings.syncWithSpeaker());
        output.putFloat("Yaw", settings.yawDegrees());
        output.putFloat("Pitch", settings.pitchDegrees());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        StageFloodlightSettings defaults = StageFloodlightSettings.defaults();
        settings = new StageFloodlightSettings(input.getBooleanOr("Active", false),
                input.getBooleanOr("SyncWithSpeaker", false), defaults.colorRgb(),
                input.getFloatOr("Yaw", defaults.yawDegrees()), input.getFloatOr("Pitch", defaults.pitchDegrees()));
    }

    public static void handleNetworkChanged(Level level) {
        handleNetworkChanged(level, StageFloodlightBlockEntity.class, StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot::floodlights);
    }
}
