/*
 * Stores one stage light's nine settings, writes them under named keys, and clamps or masks each
 * one when reading it back. A controlling speaker changes them one control at a time through
 * applyControl. That method snapshots every value, applies the change, makes active follow the
 * speaker while sync is on, then claims the controller and resyncs clients only if something
 * differs. isOn and switchOn let the shared device base read and toggle the light, and both mirror
 * active into the block's ACTIVE property. Lasers and disco balls differ in default range and
 * colour, and in whether the spread control has any effect.
 */
package com.oblavik.stagebox.block.entity;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.StageLightBlock;
import com.oblavik.stagebox.light.StageLightType;
import com.oblavik.stagebox.network.StageLightControlPacket;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A laser or disco ball. The speaker's lights tab sets its values through applyControl; the
 * renderer draws its beams from them.
 */
public class StageLightBlockEntity extends StageBoxSpeakerBlockEntity.SyncedDevice {
    /** Effects: 0 sweep, 1 rotate, 2 fan, 3 strobe. */
    public static final int EFFECT_COUNT = 4;
    /**
     * The minimums of speed and brightness are 0, written inline; loadAdditional and applyControl
     * both clamp to these bounds.
     */
    public static final int MAX_SPEED_PERCENT = 200;
    public static final int MAX_BRIGHTNESS_PERCENT = 100;
    public static final int MIN_BEAM_SIZE_PERCENT = 10;
    public static final int MAX_BEAM_SIZE_PERCENT = 200;
    public static final int MIN_BEAM_RANGE_BLOCKS = 1;
    public static final int MAX_BEAM_RANGE_BLOCKS = 64;

    /**
     * Fixed from the block at construction and never saved, so it cannot drift from the block the
     * entity sits in.
     */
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

    public StageLightBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.STAGE_LIGHT_BLOCK_ENTITY.get(), pos, state);
        // Falls back to LASER when the state's block is not a StageLightBlock.
        this.lightType = state.getBlock() instanceof StageLightBlock block ? block.getType() : StageLightType.LASER;
        // Starts from the block state's ACTIVE property, so the entity matches its block before
        // any saved data is loaded.
        this.active = state.hasProperty(StageLightBlock.ACTIVE) && state.getValue(StageLightBlock.ACTIVE);
        // Range and colour defaults depend on the type: a laser gets 24 blocks and 0x00FF00, a
        // disco ball 12 blocks and 0xFFFFFF.
        this.beamRangeBlocks = lightType == StageLightType.LASER ? 24 : 12;
        this.colorRgb = lightType == StageLightType.LASER ? 0x00FF00 : 0xFFFFFF;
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
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        active = tag.getBooleanOr("Active", false);
        syncWithSpeaker = tag.getBooleanOr("SyncWithSpeaker", false);
        // A missing key keeps the field's current value, which is the constructor default, so a
        // save without BeamRangeBlocks keeps 24 for a laser; an out-of-range value is pulled in,
        // so a stored speed of 350 becomes 200.
        speedPercent = Mth.clamp(tag.getIntOr("SpeedPercent", speedPercent), 0, MAX_SPEED_PERCENT);
        brightnessPercent = Mth.clamp(tag.getIntOr("BrightnessPercent", brightnessPercent), 0, MAX_BRIGHTNESS_PERCENT);
        beamSizePercent = Mth.clamp(tag.getIntOr("BeamSizePercent", beamSizePercent), MIN_BEAM_SIZE_PERCENT, MAX_BEAM_SIZE_PERCENT);
        beamRangeBlocks = Mth.clamp(tag.getIntOr("BeamRangeBlocks", beamRangeBlocks), MIN_BEAM_RANGE_BLOCKS, MAX_BEAM_RANGE_BLOCKS);
        // The mask drops the top byte, so 0xFF123456 is read as 0x123456.
        colorRgb = tag.getIntOr("Color", colorRgb) & 0xFFFFFF;
        // Loading clamps the effect, so 7 becomes 3, whereas applyControl wraps it.
        effect = Mth.clamp(tag.getIntOr("Effect", effect), 0, EFFECT_COUNT - 1);
        discoWideSpread = tag.getBooleanOr("DiscoWideSpread", discoWideSpread);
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

    /**
     * Applies one control of the speaker's lights tab with that speaker as controller. ACTIVE,
     * SYNC and DISCO_SPREAD read any nonzero value as true; the others are clamped to their
     * ranges. With sync on, active follows the speaker. DISCO_SPREAD leaves a laser unchanged.
     */
    public void applyControl(StageLightControlPacket.Action action, int value, BlockPos controllerPos, boolean speakerActive) {
        // Snapshot taken before the change; comparing it afterwards decides whether clients need
        // an update.
        List<Object> before = values();
        switch (action) {
            case ACTIVE -> active = value != 0;
            case SYNC -> syncWithSpeaker = value != 0;
            case SPEED -> speedPercent = Mth.clamp(value, 0, MAX_SPEED_PERCENT);
            case BRIGHTNESS -> brightnessPercent = Mth.clamp(value, 0, MAX_BRIGHTNESS_PERCENT);
            case BEAM_SIZE -> beamSizePercent = Mth.clamp(value, MIN_BEAM_SIZE_PERCENT, MAX_BEAM_SIZE_PERCENT);
            case BEAM_RANGE -> beamRangeBlocks = Mth.clamp(value, MIN_BEAM_RANGE_BLOCKS, MAX_BEAM_RANGE_BLOCKS);
            case COLOR -> colorRgb = value & 0xFFFFFF;
            // floorMod wraps in both directions, so -1 becomes 3 and 5 becomes 1, and stepping
            // past either end of the effect list cycles around.
            case EFFECT -> effect = Math.floorMod(value, EFFECT_COUNT);
            case DISCO_SPREAD -> {
                if (lightType == StageLightType.DISCO_BALL) {
                    discoWideSpread = value != 0;
                }
            }
        }
        // Runs after the switch, so with sync on an ACTIVE control is overridden, and turning SYNC
        // on adopts speakerActive at once.
        if (syncWithSpeaker) {
            active = speakerActive;
        }
        // The non-short-circuit | makes takeController run even when the values already differ.
        boolean changed = takeController(controllerPos) | !before.equals(values());
        // Runs on every call, whether or not anything changed; setActiveProperty itself skips the
        // write when the property already matches.
        setActiveProperty(StageLightBlock.ACTIVE, active);
        if (changed) {
            syncState();
        }
    }

    /**
     * Every saved setting has to be in this list, or a change to it would not count as a change
     * and would not be synced.
     */
    private List<Object> values() {
        return List.of(active, syncWithSpeaker, speedPercent, brightnessPercent, beamSizePercent, beamRangeBlocks, colorRgb, effect, discoWideSpread);
    }

    @Override
    protected boolean isOn() {
        return active;
    }

    @Override
    protected void switchOn(boolean on) {
        // Unlike applyControl, this always syncs, even when the light was already in the requested
        // state.
        active = on;
        setActiveProperty(StageLightBlock.ACTIVE, on);
        syncState();
    }

    public static void handleNetworkChanged(Level level) {
        // Hands the base helper this class and the snapshot accessor that lists the network's
        // stage lights.
        handleNetworkChanged(level, StageLightBlockEntity.class, StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot::stageLights);
    }
}
