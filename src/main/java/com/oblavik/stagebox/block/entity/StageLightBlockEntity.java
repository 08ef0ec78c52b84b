package com.oblavik.stagebox.block.entity;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.StageLightBlock;
import com.oblavik.stagebox.light.StageLightType;
import com.oblavik.stagebox.network.StageLightControlPacket;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * A laser or disco ball. The speaker's lights tab sets its values through applyControl; the
 * renderer draws its beams from them.
 */
public class StageLightBlockEntity extends BlockEntity implements StageBoxSpeakerBlockEntity.SyncedDevice {
    /** Effects: 0 sweep, 1 rotate, 2 fan, 3 strobe. */
    public static final int EFFECT_COUNT = 4;
    public static final int MAX_SPEED_PERCENT = 200;
    public static final int MAX_BRIGHTNESS_PERCENT = 100;
    public static final int MIN_BEAM_SIZE_PERCENT = 10;
    public static final int MAX_BEAM_SIZE_PERCENT = 200;
    public static final int MIN_BEAM_RANGE_BLOCKS = 1;
    public static final int MAX_BEAM_RANGE_BLOCKS = 64;

    /** Server-side registry of loaded lights, weakly held as for the smoke machines. */
    private static final Set<StageLightBlockEntity> LOADED_LIGHTS =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private final StageLightType lightType;
    private boolean active;
    private boolean syncWithSpeaker;
    private int speedPercent = 100;
    private int brightnessPercent = 100;
    private int beamSizePercent = 100;
    private int beamRangeBlocks;
    private int colorRgb;
    private int effect;
    private boolean discoWideSpread = true;
    @Nullable
    private BlockPos syncControllerPos;

    public StageLightBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.STAGE_LIGHT_BLOCK_ENTITY.get(), pos, state);
        this.lightType = state.getBlock() instanceof StageLightBlock block ? block.getType() : StageLightType.LASER;
        this.active = state.hasProperty(StageLightBlock.ACTIVE) && state.getValue(StageLightBlock.ACTIVE);
        this.beamRangeBlocks = lightType == StageLightType.LASER ? 24 : 12;
        this.colorRgb = lightType == StageLightType.LASER ? 0x20FF40 : 0xFFFFFF;
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.level != null && !this.level.isClientSide()) {
            LOADED_LIGHTS.add(this);
            StageBoxSpeakerWireNetwork.markNetworkLoaded(this.level, this.worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        LOADED_LIGHTS.remove(this);
        super.setRemoved();
    }

    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        tag.putBoolean("Active", active);
        tag.putBoolean("SyncWithSpeaker", syncWithSpeaker);
        tag.putInt("SpeedPercent", speedPercent);
        tag.putInt("BrightnessPercent", brightnessPercent);
        tag.putInt("BeamSizePercent", beamSizePercent);
        tag.putInt("BeamRangeBlocks", beamRangeBlocks);
        tag.putInt("Color", colorRgb);
        tag.putInt("Effect", effect);
        tag.putBoolean("DiscoWideSpread", discoWideSpread);
        if (syncControllerPos != null) {
            tag.putLong("SyncControllerPos", syncControllerPos.asLong());
        }
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        active = tag.getBooleanOr("Active", false);
        syncWithSpeaker = tag.getBooleanOr("SyncWithSpeaker", false);
        speedPercent = Mth.clamp(tag.getIntOr("SpeedPercent", speedPercent), 0, MAX_SPEED_PERCENT);
        brightnessPercent = Mth.clamp(tag.getIntOr("BrightnessPercent", brightnessPercent), 0, MAX_BRIGHTNESS_PERCENT);
        beamSizePercent = Mth.clamp(tag.getIntOr("BeamSizePercent", beamSizePercent), MIN_BEAM_SIZE_PERCENT, MAX_BEAM_SIZE_PERCENT);
        beamRangeBlocks = Mth.clamp(tag.getIntOr("BeamRangeBlocks", beamRangeBlocks), MIN_BEAM_RANGE_BLOCKS, MAX_BEAM_RANGE_BLOCKS);
        colorRgb = tag.getIntOr("Color", colorRgb) & 0xFFFFFF;
        effect = Mth.clamp(tag.getIntOr("Effect", effect), 0, EFFECT_COUNT - 1);
        discoWideSpread = tag.getBooleanOr("DiscoWideSpread", discoWideSpread);
        syncControllerPos = tag.keySet().contains("SyncControllerPos")
                ? BlockPos.of(tag.getLongOr("SyncControllerPos", 0L))
                : null;
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return this.saveWithoutMetadata(registries);
    }

    public void handleUpdateTag(ValueInput tag) {
        loadWithComponents(tag);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void onDataPacket(Connection net, ValueInput input) {
        handleUpdateTag(input);
    }

    public StageLightType getLightType() {
        return lightType;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isSyncWithSpeaker() {
        return syncWithSpeaker;
    }

    public int getSpeedPercent() {
        return speedPercent;
    }

    public int getBrightnessPercent() {
        return brightnessPercent;
    }

    public int getBeamSizePercent() {
        return beamSizePercent;
    }

    public int getBeamRangeBlocks() {
        return beamRangeBlocks;
    }

    public int getColorRgb() {
        return colorRgb;
    }

    public int getEffect() {
        return effect;
    }

    public boolean isDiscoWideSpread() {
        return discoWideSpread;
    }

    @Override
    @Nullable
    public BlockPos getSyncControllerPos() {
        return syncControllerPos;
    }

    /**
     * Applies one control of the speaker's lights tab with that speaker as controller. ACTIVE,
     * SYNC and DISCO_SPREAD read any nonzero value as true; the others are clamped to their
     * ranges. With sync on, active follows the speaker. DISCO_SPREAD leaves a laser unchanged.
     */
    public void applyControl(StageLightControlPacket.Action action, int value, BlockPos controllerPos, boolean speakerActive) {
        boolean oldActive = active;
        boolean oldSync = syncWithSpeaker;
        int oldSpeed = speedPercent;
        int oldBrightness = brightnessPercent;
        int oldSize = beamSizePercent;
        int oldRange = beamRangeBlocks;
        int oldColor = colorRgb;
        int oldEffect = effect;
        boolean oldSpread = discoWideSpread;
        switch (action) {
            case ACTIVE -> active = value != 0;
            case SYNC -> syncWithSpeaker = value != 0;
            case SPEED -> speedPercent = Mth.clamp(value, 0, MAX_SPEED_PERCENT);
            case BRIGHTNESS -> brightnessPercent = Mth.clamp(value, 0, MAX_BRIGHTNESS_PERCENT);
            case BEAM_SIZE -> beamSizePercent = Mth.clamp(value, MIN_BEAM_SIZE_PERCENT, MAX_BEAM_SIZE_PERCENT);
            case BEAM_RANGE -> beamRangeBlocks = Mth.clamp(value, MIN_BEAM_RANGE_BLOCKS, MAX_BEAM_RANGE_BLOCKS);
            case COLOR -> colorRgb = value & 0xFFFFFF;
            case EFFECT -> effect = Math.floorMod(value, EFFECT_COUNT);
            case DISCO_SPREAD -> {
                if (lightType == StageLightType.DISCO_BALL) {
                    discoWideSpread = value != 0;
                }
            }
        }
        if (syncWithSpeaker) {
            active = speakerActive;
        }
        BlockPos controller = controllerPos.immutable();
        boolean changed = oldActive != active || oldSync != syncWithSpeaker || oldSpeed != speedPercent
                || oldBrightness != brightnessPercent || oldSize != beamSizePercent || oldRange != beamRangeBlocks
                || oldColor != colorRgb || oldEffect != effect || oldSpread != discoWideSpread
                || !controller.equals(syncControllerPos);
        syncControllerPos = controller;
        updateActiveBlockState(active);
        if (changed) {
            syncState();
        }
    }

    /** Always records the controller; flips active only under sync when the speaker disagrees. */
    public void refreshSpeakerConnection(BlockPos controllerPos, boolean speakerActive) {
        BlockPos controller = controllerPos.immutable();
        boolean changed = !controller.equals(syncControllerPos);
        syncControllerPos = controller;
        if (syncWithSpeaker && active != speakerActive) {
            setActiveState(speakerActive);
            changed = true;
        }
        if (changed) {
            syncState();
        }
    }

    /** Follows only the stored controller, and only when the state changes. */
    @Override
    public void applySpeakerSync(BlockPos controllerPos, boolean speakerActive) {
        if (!syncWithSpeaker || syncControllerPos == null || !syncControllerPos.equals(controllerPos)
                || active == speakerActive) {
            return;
        }
        setActiveState(speakerActive);
        syncState();
    }

    /** Only synced lights that are on switch off. */
    @Override
    public void turnOffAfterLinkLost() {
        if (!syncWithSpeaker || !active) {
            return;
        }
        setActiveState(false);
        syncState();
    }

    private void setActiveState(boolean newActive) {
        active = newActive;
        updateActiveBlockState(newActive);
    }

    private void updateActiveBlockState(boolean newActive) {
        if (level == null || level.isClientSide()) {
            return;
        }
        BlockState state = getBlockState();
        if (!state.hasProperty(StageLightBlock.ACTIVE) || state.getValue(StageLightBlock.ACTIVE) == newActive) {
            return;
        }
        level.setBlock(worldPosition, state.setValue(StageLightBlock.ACTIVE, newActive), 3);
    }

    private void syncState() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    public static List<StageLightBlockEntity> getLoadedLights(@Nullable Level level) {
        List<StageLightBlockEntity> lights = new ArrayList<>();
        synchronized (LOADED_LIGHTS) {
            for (StageLightBlockEntity light : LOADED_LIGHTS) {
                if (light != null && !light.isRemoved() && light.getLevel() == level) {
                    lights.add(light);
                }
            }
        }
        return lights;
    }

    /**
     * After wiring changes, each synced light follows its controller when that speaker is on its
     * network; the others switch off.
     */
    public static void handleNetworkChanged(Level level) {
        StageBoxSpeakerBlockEntity.handleSyncedDevicesChanged(level, getLoadedLights(level),
                StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot::stageLights);
    }
}
