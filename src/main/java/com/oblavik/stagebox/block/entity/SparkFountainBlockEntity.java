/*
 * Server-side state for a spark fountain: its effect settings, whether it is on, and the position
 * of the speaker it follows. When loaded on the server, a fountain registers in a weak,
 * synchronized set that handleNetworkChanged scans after wire changes, pairing each
 * speaker-following fountain with a controller in its connected network or turning it off. Every
 * state-changing method keeps the ACTIVE block property in step with the settings and sends the
 * saved tag to clients. Client particle output is driven by a static, replaceable ClientTicker and
 * a per-fountain fractional accumulator.
 */
package com.oblavik.stagebox.block.entity;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.SparkFountainBlock;
import com.oblavik.stagebox.spark.SparkFountainSettings;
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

public final class SparkFountainBlockEntity extends BlockEntity {
    /**
     * A single static ticker serves all fountains; until setClientTicker replaces this no-op,
     * clientTick draws nothing.
     */
    private static ClientTicker clientTicker = (level, pos, state, fountain) -> {
    };
    /**
     * Weakly held so unloaded fountains can be collected; iterating it requires synchronizing on
     * the set, as getLoadedFountains does.
     */
    private static final Set<SparkFountainBlockEntity> LOADED_FOUNTAINS =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private SparkFountainSettings settings = SparkFountainSettings.defaults();
    @Nullable
    private BlockPos syncControllerPos;
    /**
     * Remainder below one particle kept between accumulateClientEmission calls.
     */
    private double clientEmissionAccumulator;

    public SparkFountainBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.SPARK_FOUNTAIN_BLOCK_ENTITY.get(), pos, state);
        // Starts on only if the block state has ACTIVE set, so a fountain placed without saved
        // data matches its block.
        boolean active = state.hasProperty(SparkFountainBlock.ACTIVE)
                && state.getValue(SparkFountainBlock.ACTIVE);
        settings = SparkFountainSettings.defaults().withActive(active);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Registration is limited to the server, so client copies never enter network
        // reconciliation.
        if (this.level != null && !this.level.isClientSide()) {
            LOADED_FOUNTAINS.add(this);
            StageBoxSpeakerWireNetwork.markNetworkLoaded(this.level, this.worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        LOADED_FOUNTAINS.remove(this);
        // Drops any pending fractional particle count when the fountain goes away.
        clientEmissionAccumulator = 0.0D;
        super.setRemoved();
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, SparkFountainBlockEntity fountain) {
        // Does nothing when called with a server-side level.
        if (level.isClientSide()) {
            clientTicker.tick(level, pos, state, fountain);
        }
    }

    public static void setClientTicker(ClientTicker ticker) {
        // Rejects null right away with NullPointerException.
        clientTicker = Objects.requireNonNull(ticker);
    }

    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        // These keys must stay identical to the ones loadAdditional looks for.
        tag.putBoolean("Active", settings.active());
        tag.putBoolean("SyncWithSpeaker", settings.syncWithSpeaker());
        tag.putInt("SparkMode", settings.mode());
        tag.putInt("Height", settings.heightBlocks());
        tag.putInt("WidthPercent", settings.widthPercent());
        tag.putInt("IntensityPercent", settings.intensityPercent());
        tag.putInt("DensityPercent", settings.densityPercent());
        tag.putInt("DurationTicks", settings.durationTicks());
        tag.putInt("FrequencyPercent", settings.frequencyPercent());
        tag.putInt("SparklePercent", settings.sparklePercent());
        tag.putInt("Color", settings.color());
        // Left out when there is no controller, which loadAdditional turns back into null.
        if (syncControllerPos != null) {
            tag.putLong("SyncControllerPos", syncControllerPos.asLong());
        }
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        // Missing flags load as false; missing numeric fields, Color included, use
        // SparkFountainSettings.defaults() instead of 0, so older or partial tags keep sensible
        // values.
        Set<String> keys = tag.keySet();
        super.loadAdditional(tag);
        SparkFountainSettings defaults = SparkFountainSettings.defaults();
        settings = new SparkFountainSettings(
                keys.contains("Active") && tag.getBooleanOr("Active", false),
                keys.contains("SyncWithSpeaker") && tag.getBooleanOr("SyncWithSpeaker", false),
                keys.contains("SparkMode") ? tag.getIntOr("SparkMode", 0) : defaults.mode(),
                keys.contains("Height") ? tag.getIntOr("Height", 0) : defaults.heightBlocks(),
                keys.contains("WidthPercent") ? tag.getIntOr("WidthPercent", 0) : defaults.widthPercent(),
                keys.contains("IntensityPercent") ? tag.getIntOr("IntensityPercent", 0) : defaults.intensityPercent(),
                keys.contains("DensityPercent") ? tag.getIntOr("DensityPercent", 0) : defaults.densityPercent(),
                keys.contains("DurationTicks") ? tag.getIntOr("DurationTicks", 0) : defaults.durationTicks(),
                keys.contains("FrequencyPercent") ? tag.getIntOr("FrequencyPercent", 0) : defaults.frequencyPercent(),
                keys.contains("SparklePercent") ? tag.getIntOr("SparklePercent", 0) : defaults.sparklePercent(),
                keys.contains("Color") ? tag.getIntOr("Color", 0) : defaults.color());
        // Decoded from the packed long saveAdditional wrote.
        syncControllerPos = keys.contains("SyncControllerPos")
                ? BlockPos.of(tag.getLongOr("SyncControllerPos", 0L))
                : null;
    }

    /**
     * Initial client sync gets the same fields as a save.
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
        // Built from getUpdateTag and applied on the client by onDataPacket.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void onDataPacket(Connection net, ValueInput input) {
        handleUpdateTag(input);
    }

    public SparkFountainSettings getSettings() {
        return settings;
    }

    @Nullable
    public BlockPos getSyncControllerPos() {
        return syncControllerPos;
    }

    /**
     * Adds the amount, clamps the total to perTickLimit + 0.999 and hands back the integer part:
     * limit 2, stored 0.7, amount 0.6 gives 1.3, returning 1 and keeping 0.3. Zero or negative
     * inputs return 0 without touching the stored value.
     */
    public int accumulateClientEmission(double amount, int perTickLimit) {
        if (amount <= 0.0D || perTickLimit <= 0) {
            return 0;
        }
        clientEmissionAccumulator = Math.min(clientEmissionAccumulator + amount, perTickLimit + 0.999D);
        int count = Math.min(perTickLimit, (int) clientEmissionAccumulator);
        clientEmissionAccumulator -= count;
        return count;
    }

    public void resetClientEmission() {
        clientEmissionAccumulator = 0.0D;
    }

    /**
     * For a speaker-following request, the requested on/off flag is replaced by speakerActive. The
     * block's ACTIVE state is reconciled every time, while saving and client sync run only on a
     * real change to settings or controller. controllerPos must be non-null.
     */
    public void applySettings(SparkFountainSettings requested, BlockPos controllerPos, boolean speakerActive) {
        SparkFountainSettings applied = requested.syncWithSpeaker() ? requested.withActive(speakerActive) : requested;
        BlockPos normalizedController = controllerPos.immutable();
        boolean changed = !settings.equals(applied) || !normalizedController.equals(syncControllerPos);
        settings = applied;
        syncControllerPos = normalizedController;
        updateActiveBlockState(applied.active());
        if (changed) {
            syncState();
        }
    }

    /**
     * The controller is always stored; the on/off flag changes only for a speaker-following
     * fountain whose state differs from the speaker.
     */
    public void refreshSpeakerConnection(BlockPos controllerPos, boolean speakerActive) {
        BlockPos normalizedController = controllerPos.immutable();
        boolean changed = !normalizedController.equals(syncControllerPos);
        syncControllerPos = normalizedController;
        if (settings.syncWithSpeaker() && settings.active() != speakerActive) {
            settings = settings.withActive(speakerActive);
            updateActiveBlockState(speakerActive);
            changed = true;
        }
        if (changed) {
            syncState();
        }
    }

    public void applySpeakerSync(BlockPos controllerPos, boolean speakerActive) {
        // Ignored unless the fountain follows the speaker, the call comes from its recorded
        // controller, and the state would actually change.
        if (!settings.syncWithSpeaker()
                || syncControllerPos == null
                || !syncControllerPos.equals(controllerPos)
                || settings.active() == speakerActive) {
            return;
        }
        settings = settings.withActive(speakerActive);
        updateActiveBlockState(speakerActive);
        syncState();
    }

    public void turnOffAfterLinkLost() {
        // Only a speaker-following fountain that is on is turned off; manual fountains are left as
        // they are.
        if (!settings.syncWithSpeaker() || !settings.active()) {
            return;
        }
        settings = settings.withActive(false);
        updateActiveBlockState(false);
        syncState();
    }

    private void updateActiveBlockState(boolean active) {
        // Runs only on the server, and skips setBlock when the property is missing or already
        // holds the value.
        if (level == null || level.isClientSide()) {
            return;
        }
        BlockState state = getBlockState();
        if (!state.hasProperty(SparkFountainBlock.ACTIVE)
                || state.getValue(SparkFountainBlock.ACTIVE) == active) {
            return;
        }
        level.setBlock(worldPosition, state.setValue(SparkFountainBlock.ACTIVE, active), Block.UPDATE_ALL);
    }

    private void syncState() {
        // Marks the fountain for saving, then sendBlockUpdated sends the update packet to clients.
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    public static List<SparkFountainBlockEntity> getLoadedFountains(@Nullable Level level) {
        List<SparkFountainBlockEntity> fountains = new ArrayList<>();
        // Locking the set makes iteration consistent with concurrent adds and removals; only live
        // fountains in the given level are returned.
        synchronized (LOADED_FOUNTAINS) {
            for (SparkFountainBlockEntity fountain : LOADED_FOUNTAINS) {
                if (fountain != null && !fountain.isRemoved() && fountain.getLevel() == level) {
                    fountains.add(fountain);
                }
            }
        }
        return fountains;
    }

    /**
     * After a wire change, each speaker-following fountain takes the state of its controller if
     * that speaker sits in the fountain's connected network; any fountain left unmatched is
     * switched off.
     */
    public static void handleNetworkChanged(Level level) {
        if (level == null || level.isClientSide()) {
            return;
        }
        // Positions of fountains still awaiting a controller; matched ones are removed.
        Map<BlockPos, SparkFountainBlockEntity> pending = new HashMap<>();
        for (SparkFountainBlockEntity fountain : getLoadedFountains(level)) {
            if (fountain.settings.syncWithSpeaker() && fountain.syncControllerPos != null) {
                pending.put(fountain.getBlockPos().immutable(), fountain);
            }
        }
        if (pending.isEmpty()) {
            return;
        }
        // Marks every speaker of a visited network, so a network with many speakers is traversed
        // once.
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
            for (SparkFountainBlockEntity connected : network.sparkFountains()) {
                SparkFountainBlockEntity pendingFountain = pending.get(connected.getBlockPos());
                if (pendingFountain == null) {
                    continue;
                }
                // A controller outside this network leaves the fountain pending.
                StageBoxSpeakerBlockEntity controller = networkSpeakers.get(pendingFountain.syncControllerPos);
                if (controller == null) {
                    continue;
                }
                pendingFountain.applySpeakerSync(controller.getBlockPos(), controller.isActive());
                // Dropped from pending once a controller is found, whether or not its state
                // changed.
                pending.remove(connected.getBlockPos());
            }
        }
        // Fountains remaining here found no controller in any connected network.
        for (SparkFountainBlockEntity disconnected : pending.values()) {
            disconnected.turnOffAfterLinkLost();
        }
    }

    @FunctionalInterface
    public interface ClientTicker {
        void tick(Level level, BlockPos pos, BlockState state, SparkFountainBlockEntity fountain);
    }
}
