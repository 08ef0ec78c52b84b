package com.oblavik.stagebox.block.entity;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.DjControllerBlock;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * A DJ controller follows a speaker (the first one found on its wire network, kept when the link
 * is lost) and is on (ACTIVE) while that speaker is active on its network. Clients run the
 * animation clocks.
 */
public class DjControllerBlockEntity extends WiredBlockEntity {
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
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        if (followedSpeakerPos != null) {
            tag.putLong("SpeakerPos", followedSpeakerPos.asLong());
        }
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        followedSpeakerPos = tag.keySet().contains("SpeakerPos") ? BlockPos.of(tag.getLongOr("SpeakerPos", 0L)) : null;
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
            setActiveProperty(DjControllerBlock.ACTIVE, speakerActive);
        }
    }

    public void turnOffAfterLinkLost() {
        setActiveProperty(DjControllerBlock.ACTIVE, false);
    }

    public static List<DjControllerBlockEntity> getLoadedControllers(@Nullable Level level) {
        return loaded(DjControllerBlockEntity.class, level);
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
                StageBoxSpeakerBlockEntity followed = controller.followedSpeakerPos == null ? speakers.get(0) : null;
                for (StageBoxSpeakerBlockEntity connected : speakers) {
                    if (connected.getBlockPos().equals(controller.followedSpeakerPos)) {
                        followed = connected;
                    }
                }
                if (followed == null) {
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
        OFF,
        ON;

        public String clipName() {
            return this == OFF ? "stagebox_off" : "stagebox_on_loop";
        }

        public float durationSeconds() {
            return this == OFF ? 1.0F : 2.0F;
        }

        public boolean looping() {
            return this == ON;
        }
    }
}
