/*
 * Server-side state for a smoke machine: its effect settings, whether it is on, and which speaker
 * position it follows. Instances on the server join a weak, synchronized registry in onLoad and
 * leave it in setRemoved, and handleNetworkChanged walks that registry to match each
 * speaker-following machine with its controller in the wire network. Setting changes flow through
 * applySettings, refreshSpeakerConnection, applySpeakerSync or turnOffAfterLinkLost, which mirror
 * the on/off flag into the block's ACTIVE property and push the saved tag to clients. On the
 * client, ticking goes through a replaceable static ClientTicker, and per-machine counters carry
 * fractional particle output and detect stalled emission.
 */
package com.oblavik.stagebox.block.entity;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.SmokeMachineBlock;
import com.oblavik.stagebox.smoke.SmokeMachineSettings;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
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

public class SmokeMachineBlockEntity extends BlockEntity {
    /**
     * Shared by every machine; the default does nothing, so clientTick has no effect until
     * setClientTicker installs a real ticker.
     */
    private static ClientTicker clientTicker = (level, pos, state, machine) -> {
    };
    /**
     * Weak keys let an entity be garbage-collected even if setRemoved never ran; the wrapper locks
     * single calls, but iteration must hold the set's own lock, as collectLoadedMachines does.
     */
    private static final Set<SmokeMachineBlockEntity> LOADED_MACHINES = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private SmokeMachineSettings settings = SmokeMachineSettings.defaults();
    @Nullable
    private BlockPos syncControllerPos;
    /**
     * Fractional particle count carried from one accumulateClientEmission call to the next.
     */
    private double clientEmissionAccumulator;
    /**
     * Long.MIN_VALUE in this field and the next means the stall watch has not started or no
     * emission has been recorded yet.
     */
    private long clientEmissionWatchStartTick = Long.MIN_VALUE;
    private long clientLastSuccessfulEmissionTick = Long.MIN_VALUE;

    public SmokeMachineBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.SMOKE_MACHINE_BLOCK_ENTITY.get(), pos, state);
        // A new machine starts with its on/off flag matching the block's ACTIVE property, or off
        // if the state lacks it, so the two agree before any tag is loaded.
        boolean active = state.hasProperty(SmokeMachineBlock.ACTIVE)
                && state.getValue(SmokeMachineBlock.ACTIVE);
        this.settings = SmokeMachineSettings.defaults().withActive(active);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Only server instances are registered, so handleNetworkChanged never sees client copies.
        if (this.level != null && !this.level.isClientSide()) {
            LOADED_MACHINES.add(this);
            StageBoxSpeakerWireNetwork.markNetworkLoaded(this.level, this.worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        LOADED_MACHINES.remove(this);
        // Clears the accumulator and stall watch so no client particle backlog or timing survives
        // removal.
        resetClientEmissionState();
        super.setRemoved();
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, SmokeMachineBlockEntity machine) {
        // Calls made on the server side pass through without ticking.
        if (level.isClientSide()) {
            clientTicker.tick(level, pos, state, machine);
        }
    }

    public static void setClientTicker(ClientTicker ticker) {
        // A null ticker throws NullPointerException instead of failing later inside clientTick.
        clientTicker = Objects.requireNonNull(ticker);
    }

    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        // Key names here must match those read in loadAdditional, or saved values silently fall
        // back to defaults.
        tag.putBoolean("Active", settings.active());
        tag.putBoolean("SyncWithSpeaker", settings.syncWithSpeaker());
        tag.putInt("SmokeMode", settings.mode());
        tag.putInt("DensityPercent", settings.densityPercent());
        tag.putInt("OutputSpeedPercent", settings.outputSpeedPercent());
        tag.putInt("SpreadPercent", settings.spreadPercent());
        tag.putInt("RisePercent", settings.risePercent());
        tag.putInt("LifetimeTicks", settings.lifetimeTicks());
        tag.putInt("FrequencyPercent", settings.frequencyPercent());
        // When absent, loadAdditional reads the missing key as no controller.
        if (syncControllerPos != null) {
            tag.putLong("SyncControllerPos", syncControllerPos.asLong());
        }
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        // Each key's presence decides its value: missing Active or SyncWithSpeaker become false,
        // while missing numeric keys take SmokeMachineSettings.defaults() rather than 0, so a tag
        // holding only Active=true yields an active, non-synced machine with default numbers.
        Set<String> keys = tag.keySet();
        super.loadAdditional(tag);
        SmokeMachineSettings defaults = SmokeMachineSettings.defaults();
        settings = new SmokeMachineSettings(
                keys.contains("Active") && tag.getBooleanOr("Active", false),
                keys.contains("SyncWithSpeaker") && tag.getBooleanOr("SyncWithSpeaker", false),
                keys.contains("SmokeMode") ? tag.getIntOr("SmokeMode", 0) : defaults.mode(),
                keys.contains("DensityPercent") ? tag.getIntOr("DensityPercent", 0) : defaults.densityPercent(),
                keys.contains("OutputSpeedPercent") ? tag.getIntOr("OutputSpeedPercent", 0) : defaults.outputSpeedPercent(),
                keys.contains("SpreadPercent") ? tag.getIntOr("SpreadPercent", 0) : defaults.spreadPercent(),
                keys.contains("RisePercent") ? tag.getIntOr("RisePercent", 0) : defaults.risePercent(),
                keys.contains("LifetimeTicks") ? tag.getIntOr("LifetimeTicks", 0) : defaults.lifetimeTicks(),
                keys.contains("FrequencyPercent") ? tag.getIntOr("FrequencyPercent", 0) : defaults.frequencyPercent());
        // The position round-trips through the packed long written by saveAdditional.
        syncControllerPos = keys.contains("SyncControllerPos")
                ? BlockPos.of(tag.getLongOr("SyncControllerPos", 0L))
                : null;
    }

    /**
     * Sends the full saved data to clients when the chunk is first synced.
     */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return this.saveWithoutMetadata(registries);
    }

    public void handleUpdateTag(ValueInput tag) {
        loadWithComponents(tag);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries getUpdateTag's output, which arrives through onDataPacket and
        // handleUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void onDataPacket(Connection net, ValueInput input) {
        handleUpdateTag(input);
    }

    public SmokeMachineSettings getSettings() {
        return this.settings;
    }

    @Nullable
    public BlockPos getSyncControllerPos() {
        return this.syncControllerPos;
    }

    /**
     * Adds amount, caps the total at perTickLimit plus 0.999, and returns the whole part. With
     * limit 3, a stored 0.4 plus 1.8 gives 2.2, so 2 is returned and 0.2 kept; a stored 2.5 plus
     * 10 is capped at 3.999, so 3 is returned and 0.999 kept, keeping the backlog under one tick's
     * worth. Non-positive amount or limit returns 0 and leaves the stored value alone.
     */
    public int accumulateClientEmission(double amount, int perTickLimit) {
        if (amount <= 0.0D || perTickLimit <= 0) {
            return 0;
        }
        this.clientEmissionAccumulator = Math.min(this.clientEmissionAccumulator + amount, perTickLimit + 0.999D);
        int count = Math.min(perTickLimit, (int) this.clientEmissionAccumulator);
        this.clientEmissionAccumulator -= count;
        return count;
    }

    public double getClientEmissionAccumulator() {
        return this.clientEmissionAccumulator;
    }

    public void recordClientEmission(long gameTime) {
        // Resetting the watch start too keeps the stall reference on this tick.
        this.clientLastSuccessfulEmissionTick = gameTime;
        this.clientEmissionWatchStartTick = gameTime;
    }

    /**
     * The first call after a reset only starts the watch and returns false. Later calls measure
     * from the last recorded emission, or from the watch start if none: with threshold 40 and a
     * start at tick 100 with no emission, tick 139 gives false and tick 140 gives true.
     */
    public boolean hasClientEmissionStalled(long gameTime, long thresholdTicks) {
        if (this.clientEmissionWatchStartTick == Long.MIN_VALUE) {
            this.clientEmissionWatchStartTick = gameTime;
            return false;
        }
        long lastReference = this.clientLastSuccessfulEmissionTick == Long.MIN_VALUE
                ? this.clientEmissionWatchStartTick
                : this.clientLastSuccessfulEmissionTick;
        return gameTime - lastReference >= thresholdTicks;
    }

    public void resetClientEmissionWatch() {
        this.clientEmissionWatchStartTick = Long.MIN_VALUE;
        this.clientLastSuccessfulEmissionTick = Long.MIN_VALUE;
    }

    public void resetClientEmissionState() {
        this.clientEmissionAccumulator = 0.0D;
        resetClientEmissionWatch();
    }

    /**
     * A speaker-following request has its own on/off flag replaced by the speaker's state. The
     * block state is always reconciled, but a save and client update happen only if the settings
     * or controller actually differ. controllerPos must not be null.
     */
    public void applySettings(SmokeMachineSettings requested, BlockPos controllerPos, boolean speakerActive) {
        SmokeMachineSettings applied = requested.syncWithSpeaker() ? requested.withActive(speakerActive) : requested;
        BlockPos normalizedController = controllerPos.immutable();
        boolean changed = !this.settings.equals(applied) || !normalizedController.equals(this.syncControllerPos);
        this.settings = applied;
        this.syncControllerPos = normalizedController;
        updateActiveBlockState(applied.active());
        if (changed) {
            syncState();
        }
    }

    /**
     * Records the controller in every case, but adopts the speaker's on/off state only when the
     * machine follows the speaker and the state differs.
     */
    public void refreshSpeakerConnection(BlockPos controllerPos, boolean speakerActive) {
        BlockPos normalizedController = controllerPos.immutable();
        boolean changed = !normalizedController.equals(this.syncControllerPos);
        this.syncControllerPos = normalizedController;
        if (this.settings.syncWithSpeaker() && this.settings.active() != speakerActive) {
            this.settings = this.settings.withActive(speakerActive);
            updateActiveBlockState(speakerActive);
            changed = true;
        }
        if (changed) {
            syncState();
        }
    }

    public void applySpeakerSync(BlockPos controllerPos, boolean speakerActive) {
        // Returns early for non-following machines, for updates from any position other than the
        // recorded controller, and when the state already matches.
        if (!this.settings.syncWithSpeaker()
                || this.syncControllerPos == null
                || !this.syncControllerPos.equals(controllerPos)
                || this.settings.active() == speakerActive) {
            return;
        }
        this.settings = this.settings.withActive(speakerActive);
        updateActiveBlockState(speakerActive);
        syncState();
    }

    public void turnOffAfterLinkLost() {
        // Only speaker-following machines that are on are switched off; manually controlled
        // machines keep their state.
        if (!this.settings.syncWithSpeaker() || !this.settings.active()) {
            return;
        }
        this.settings = this.settings.withActive(false);
        updateActiveBlockState(false);
        syncState();
    }

    private void updateActiveBlockState(boolean active) {
        // Block changes happen on the server only, and are skipped when the state lacks ACTIVE or
        // already matches, avoiding a redundant setBlock.
        if (this.level == null || this.level.isClientSide()) {
            return;
        }
        BlockState state = this.getBlockState();
        if (!state.hasProperty(SmokeMachineBlock.ACTIVE)
                || state.getValue(SmokeMachineBlock.ACTIVE) == active) {
            return;
        }
        this.level.setBlock(this.worldPosition, state.setValue(SmokeMachineBlock.ACTIVE, active), Block.UPDATE_ALL);
    }

    private void syncState() {
        // setChanged marks the data for saving; sendBlockUpdated makes the server send
        // getUpdatePacket to watching clients.
        this.setChanged();
        if (this.level != null) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    public static List<SmokeMachineBlockEntity> getLoadedMachines(@Nullable Level level) {
        List<SmokeMachineBlockEntity> machines = new ArrayList<>();
        collectLoadedMachines(level, machines);
        return machines;
    }

    /**
     * Keeps only entities that are not removed and belong to the given level; a null level matches
     * entities whose level is null.
     */
    public static void collectLoadedMachines(@Nullable Level level, List<SmokeMachineBlockEntity> destination) {
        synchronized (LOADED_MACHINES) {
            for (SmokeMachineBlockEntity machine : LOADED_MACHINES) {
                if (machine != null && !machine.isRemoved() && machine.getLevel() == level) {
                    destination.add(machine);
                }
            }
        }
    }

    /**
     * Re-resolves every speaker-following machine after the wire network changes: machines whose
     * controller is found in their connected network take its state, and the rest are turned off.
     */
    public static void handleNetworkChanged(Level level) {
        if (level == null || level.isClientSide()) {
            return;
        }

        // Keyed by machine position; an entry is removed once its controller is found, so whatever
        // remains at the end has lost its link.
        Map<BlockPos, SmokeMachineBlockEntity> pending = new HashMap<>();
        for (SmokeMachineBlockEntity machine : getLoadedMachines(level)) {
            if (machine.settings.syncWithSpeaker() && machine.syncControllerPos != null) {
                pending.put(machine.getBlockPos().immutable(), machine);
            }
        }
        if (pending.isEmpty()) {
            return;
        }

        // All speakers of a traversed network are marked here, so each connected network is
        // searched only once even when it holds several speakers.
        Set<BlockPos> processedSpeakers = new HashSet<>();
        for (StageBoxSpeakerBlockEntity speaker : StageBoxSpeakerBlockEntity.getLoadedSpeakers(level)) {
            if (!processedSpeakers.add(speaker.getBlockPos().immutable())) {
                continue;
            }
            StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot network =
                    StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker);
            Map<BlockPos, StageBoxSpeakerBlockEntity> networkSpeakers = new HashMap<>();
            for (StageBoxSpeakerBlockEntity connectedSpeaker : network.speakers()) {
                processedSpeakers.add(connectedSpeaker.getBlockPos().immutable());
                networkSpeakers.put(connectedSpeaker.getBlockPos().immutable(), connectedSpeaker);
            }
            for (SmokeMachineBlockEntity connected : network.smokeMachines()) {
                SmokeMachineBlockEntity pendingMachine = pending.get(connected.getBlockPos());
                if (pendingMachine == null) {
                    continue;
                }
                // The controller must be a speaker in this same network; otherwise the machine
                // stays pending and may be turned off below.
                StageBoxSpeakerBlockEntity controller = networkSpeakers.get(pendingMachine.syncControllerPos);
                if (controller == null) {
                    continue;
                }
                pendingMachine.applySpeakerSync(controller.getBlockPos(), controller.isActive());
                // Removed even when applySpeakerSync changed nothing, since the link itself is
                // confirmed.
                pending.remove(connected.getBlockPos());
            }
        }

        for (SmokeMachineBlockEntity disconnected : pending.values()) {
            disconnected.turnOffAfterLinkLost();
        }
    }

    @FunctionalInterface
    public interface ClientTicker {
        void tick(Level level, BlockPos pos, BlockState state, SmokeMachineBlockEntity machine);
    }
}
