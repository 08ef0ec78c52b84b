package com.oblavik.stagebox.block.entity;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.DjControllerBlock;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * A DJ controller follows a speaker (the first one found on its wire network, kept when the link
 * is lost) and is on (ACTIVE) while that speaker is active on its network. Clients run the
 * animation clocks.
 */
public class DjControllerBlockEntity extends BlockEntity {
    private static final Set<DjControllerBlockEntity> LOADED_CONTROLLERS = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    @Nullable
    private BlockPos followedSpeakerPos;
    @Nullable
    private DjControllerAnimationPhase clientPhase;
    private long phaseStartTick;
    private long platterTicks;

    public DjControllerBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.DJ_CONTROLLER_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.level != null && !this.level.isClientSide()) {
            LOADED_CONTROLLERS.add(this);
            StageBoxSpeakerWireNetwork.markNetworkLoaded(this.level, this.worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        LOADED_CONTROLLERS.remove(this);
        super.setRemoved();
    }

    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        if (followedSpeakerPos != null) {
            tag.putLong("SpeakerPos", followedSpeakerPos.asLong());
        }
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        Set<String> keys = tag.keySet();
        super.loadAdditional(tag);
        followedSpeakerPos = keys.contains("SpeakerPos") ? BlockPos.of(tag.getLongOr("SpeakerPos", 0L)) : null;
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

    @Nullable
    public BlockPos getFollowedSpeakerPos() {
        return followedSpeakerPos;
    }

    public boolean isPlaying() {
        BlockState state = getBlockState();
        return state.hasProperty(DjControllerBlock.ACTIVE) && state.getValue(DjControllerBlock.ACTIVE);
    }

    public DjControllerAnimationPhase getAnimationPhase() {
        return isPlaying() ? DjControllerAnimationPhase.ON : DjControllerAnimationPhase.OFF;
    }

    /** Seconds since the current phase began on this client. */
    public float getAnimationTimeSeconds(float partialTicks) {
        if (level == null || clientPhase == null) {
            return 0.0F;
        }
        return Math.max(0.0F, (level.getGameTime() - phaseStartTick + partialTicks) / 20.0F);
    }

    /** A clock that runs only while the controller is on, so the platters stop where they were. */
    public float getPlatterPoseTimeSeconds(float partialTicks) {
        return (platterTicks + (clientPhase == DjControllerAnimationPhase.ON ? partialTicks : 0.0F)) / 20.0F;
    }

    /**
     * Client ticker: notes phase changes and advances the platter clock. A controller first seen
     * off starts with its off clip already played.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, DjControllerBlockEntity controller) {
        DjControllerAnimationPhase phase = controller.getAnimationPhase();
        if (controller.clientPhase != phase) {
            long held = controller.clientPhase == null && phase == DjControllerAnimationPhase.OFF
                    ? (long) Math.ceil(phase.durationSeconds() * 20.0F) : 0L;
            controller.clientPhase = phase;
            controller.phaseStartTick = level.getGameTime() - held;
        }
        if (phase == DjControllerAnimationPhase.ON) {
            controller.platterTicks++;
        }
    }

    /**
     * From a speaker on this controller's network: the first speaker seen becomes the followed
     * one; the followed speaker's play state switches the controller.
     */
    public void applySpeakerSync(BlockPos speakerPos, boolean speakerActive) {
        if (followedSpeakerPos == null) {
            followedSpeakerPos = speakerPos.immutable();
            setChanged();
        }
        if (followedSpeakerPos.equals(speakerPos)) {
            setActive(speakerActive);
        }
    }

    public void turnOffAfterLinkLost() {
        setActive(false);
    }

    private void setActive(boolean active) {
        BlockState state = getBlockState();
        if (level == null || level.isClientSide() || !state.hasProperty(DjControllerBlock.ACTIVE) || state.getValue(DjControllerBlock.ACTIVE) == active) {
            return;
        }
        level.setBlock(worldPosition, state.setValue(DjControllerBlock.ACTIVE, active), 3);
    }

    public static List<DjControllerBlockEntity> getLoadedControllers(@Nullable Level level) {
        List<DjControllerBlockEntity> controllers = new ArrayList<>();
        synchronized (LOADED_CONTROLLERS) {
            for (DjControllerBlockEntity controller : LOADED_CONTROLLERS) {
                if (controller != null && !controller.isRemoved() && controller.getLevel() == level) {
                    controllers.add(controller);
                }
            }
        }
        return controllers;
    }

    /**
     * After wiring changes every controller follows its speaker if that speaker is on its network
     * (or the first speaker there when it follows none); the others turn off.
     */
    public static void handleNetworkChanged(Level level) {
        if (level == null || level.isClientSide()) {
            return;
        }
        Set<DjControllerBlockEntity> pending = new HashSet<>(getLoadedControllers(level));
        if (pending.isEmpty()) {
            return;
        }
        Set<BlockPos> processedSpeakers = new HashSet<>();
        for (StageBoxSpeakerBlockEntity speaker : StageBoxSpeakerBlockEntity.getLoadedSpeakers(level)) {
            if (!processedSpeakers.add(speaker.getBlockPos().immutable())) {
                continue;
            }
            StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot network = StageBoxSpeakerWireNetwork.findConnectedNetwork(speaker);
            List<StageBoxSpeakerBlockEntity> speakers = new ArrayList<>(network.speakers());
            speakers.forEach(connected -> processedSpeakers.add(connected.getBlockPos().immutable()));
            for (DjControllerBlockEntity controller : network.djControllers()) {
                if (!pending.remove(controller) || speakers.isEmpty()) {
                    continue;
                }
                StageBoxSpeakerBlockEntity followed = speakers.get(0);
                for (StageBoxSpeakerBlockEntity connected : speakers) {
                    if (connected.getBlockPos().equals(controller.followedSpeakerPos)) {
                        followed = connected;
                    }
                }
                if (controller.followedSpeakerPos != null && !followed.getBlockPos().equals(controller.followedSpeakerPos)) {
                    // The followed speaker is not on this network.
                    controller.turnOffAfterLinkLost();
                } else {
                    controller.applySpeakerSync(followed.getBlockPos(), followed.isActive());
                }
            }
        }
        pending.forEach(DjControllerBlockEntity::turnOffAfterLinkLost);
    }

    public enum DjControllerAnimationPhase {
        /** Plays once, then holds its last pose. */
        OFF("stagebox_off", 1.0F, false),
        ON("stagebox_on_loop", 2.0F, true);

        private final String clipName;
        private final float durationSeconds;
        private final boolean looping;

        DjControllerAnimationPhase(String clipName, float durationSeconds, boolean looping) {
            this.clipName = clipName;
            this.durationSeconds = durationSeconds;
            this.looping = looping;
        }

        public String clipName() {
            return clipName;
        }

        public float durationSeconds() {
            return durationSeconds;
        }

        public boolean looping() {
            return looping;
        }
    }
}
