/*
 * Holds a tracking spotlight's settings record together with the target and aim point that the
 * server resolves, plus the head angles each client animates. On the server, serverTick picks a
 * player each tick and stores that player's UUID and aim, and it calls syncState only when the
 * target changes or the aim moves past a threshold. saveAdditional writes the target and aim next
 * to the settings; the update data carries them to clients, and loadAdditional reads them back
 * there. On clients, clientTick copies the received aim, works out the pan and tilt that point
 * from the block centre toward it, and steps the head toward those angles, keeping the previous
 * values for partial-tick interpolation. applySettings and switchOn replace the settings and
 * mirror the active flag into the block state.
 */
package com.oblavik.stagebox.block.entity;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.TrackingSpotlightBlock;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.oblavik.stagebox.spotlight.TrackingSpotlightSettings;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * A moving-head spotlight. The server resolves the target player and the aim point and sends them
 * with the update data; clients turn the head toward the aim at the rotation speed. Pan adds to
 * the facing's yaw; positive tilt aims down.
 */
public class TrackingSpotlightBlockEntity extends StageBoxSpeakerBlockEntity.SyncedDevice {
    /** The server resends the aim once the target has moved this far. */
    private static final double AIM_RESEND_DISTANCE = 0.1;

    /**
     * Replaced as a whole, never edited in place; equals on it decides whether applySettings
     * counts as a change.
     */
    private TrackingSpotlightSettings settings = TrackingSpotlightSettings.defaults();
    /**
     * On the server this is serverTick's result; on clients it is the value last read from update
     * data. Null means no target, and the aim coordinates are then neither written nor meaningful.
     */
    @Nullable
    private UUID resolvedTargetUuid;
    private double aimX;
    private double aimY;
    private double aimZ;

    /**
     * Client-only animation state, never saved. The flag makes the first client tick snap the head
     * to home and take the received aim, instead of sweeping from zero.
     */
    private boolean clientHeadInitialized;
    private float pan;
    private float tilt;
    /**
     * The previous-tick values that the getRender methods interpolate from.
     */
    private float previousPan;
    private float previousTilt;
    private double clientAimX;
    private double clientAimY;
    private double clientAimZ;
    private double previousAimX;
    private double previousAimY;
    private double previousAimZ;

    public TrackingSpotlightBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.TRACKING_SPOTLIGHT_BLOCK_ENTITY.get(), pos, state);
        boolean active = state.hasProperty(TrackingSpotlightBlock.ACTIVE) && state.getValue(TrackingSpotlightBlock.ACTIVE);
        // Only the active flag comes from the block state; every other setting stays at its
        // default until loadAdditional runs.
        this.settings = TrackingSpotlightSettings.defaults().withActive(active);
    }

    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        tag.putBoolean("Active", settings.active());
        tag.putBoolean("SyncWithSpeaker", settings.syncWithSpeaker());
        tag.putInt("SpotlightMode", settings.mode());
        // The selected target is optional and is omitted when null; on load a missing key reads as
        // "" and parseUuid turns that into null.
        if (settings.selectedTargetUuid() != null) {
            tag.putString("SelectedTargetUuid", settings.selectedTargetUuid().toString());
        }
        tag.putString("SelectedTargetName", settings.selectedTargetName());
        tag.putInt("TrackingRange", settings.trackingRangeBlocks());
        tag.putInt("RotationSpeedPercent", settings.rotationSpeedPercent());
        tag.putInt("Color", settings.colorRgb());
        tag.putInt("BrightnessPercent", settings.brightnessPercent());
        tag.putInt("BeamSizePercent", settings.beamSizePercent());
        tag.putInt("BeamRange", settings.beamRangeBlocks());
        tag.putInt("HomePan", settings.homePanDegrees());
        tag.putInt("HomeTilt", settings.homeTiltDegrees());
        // The resolved target and aim travel with the update data to clients.
        if (resolvedTargetUuid != null) {
            // Aim is written only together with a target, so a client reading data without
            // TargetUuid also finds no aim and falls back to 0.0.
            tag.putString("TargetUuid", resolvedTargetUuid.toString());
            tag.putDouble("AimX", aimX);
            tag.putDouble("AimY", aimY);
            tag.putDouble("AimZ", aimZ);
        }
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        TrackingSpotlightSettings defaults = TrackingSpotlightSettings.defaults();
        // Each missing key falls back to the defaults record's value, except Active and
        // SyncWithSpeaker, which fall back to false, and the two selected-target fields, which
        // fall back to empty.
        settings = new TrackingSpotlightSettings(
                tag.getBooleanOr("Active", false),
                tag.getBooleanOr("SyncWithSpeaker", false),
                tag.getIntOr("SpotlightMode", defaults.mode()),
                parseUuid(tag.getStringOr("SelectedTargetUuid", "")),
                tag.getStringOr("SelectedTargetName", ""),
                tag.getIntOr("TrackingRange", defaults.trackingRangeBlocks()),
                tag.getIntOr("RotationSpeedPercent", defaults.rotationSpeedPercent()),
                tag.getIntOr("Color", defaults.colorRgb()),
                tag.getIntOr("BrightnessPercent", defaults.brightnessPercent()),
                tag.getIntOr("BeamSizePercent", defaults.beamSizePercent()),
                tag.getIntOr("BeamRange", defaults.beamRangeBlocks()),
                tag.getIntOr("HomePan", defaults.homePanDegrees()),
                tag.getIntOr("HomeTilt", defaults.homeTiltDegrees()));
        // Replaced on every load, so update data without TargetUuid clears the client's target and
        // with it hasClientTrackingAim.
        resolvedTargetUuid = parseUuid(tag.getStringOr("TargetUuid", ""));
        aimX = tag.getDoubleOr("AimX", 0.0);
        aimY = tag.getDoubleOr("AimY", 0.0);
        aimZ = tag.getDoubleOr("AimZ", 0.0);
    }

    @Nullable
    private static UUID parseUuid(String text) {
        try {
            // Empty text gives null, and malformed text is caught below, so a bad saved string
            // clears the value instead of failing the load.
            return text.isEmpty() ? null : UUID.fromString(text);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    public TrackingSpotlightSettings getSettings() {
        return settings;
    }

    @Override
    public boolean isSyncWithSpeaker() {
        return settings.syncWithSpeaker();
    }

    /** The target the server resolved, as last received; null in home mode or without a target. */
    @Nullable
    public UUID getResolvedTargetUuid() {
        return resolvedTargetUuid;
    }

    public boolean hasClientTrackingAim() {
        // Needs both a target and a non-home mode; otherwise clientTick turns the head to its home
        // angles.
        return resolvedTargetUuid != null && settings.mode() != TrackingSpotlightSettings.MODE_HOME;
    }

    public float getRenderPan(float partialTick) {
        // Blends linearly from the last tick to this one: previous 10, current 20 and partialTick
        // 0.25 give 12.5.
        return Mth.lerp(partialTick, previousPan, pan);
    }

    public float getRenderTilt(float partialTick) {
        return Mth.lerp(partialTick, previousTilt, tilt);
    }

    public double getRenderAimX(float partialTick) {
        return Mth.lerp(partialTick, previousAimX, clientAimX);
    }

    public double getRenderAimY(float partialTick) {
        return Mth.lerp(partialTick, previousAimY, clientAimY);
    }

    public double getRenderAimZ(float partialTick) {
        return Mth.lerp(partialTick, previousAimZ, clientAimZ);
    }

    /**
     * Resolves the target of an active spotlight: the selected player or the nearest player, either
     * within the tracking range of the head's pivot; spectators are never targets. A change of target, or an aim that
     * moved, is sent to clients.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, TrackingSpotlightBlockEntity spotlight) {
        if (level.isClientSide()) {
            return;
        }
        TrackingSpotlightSettings current = spotlight.settings;
        Player target = null;
        if (current.active() && current.mode() != TrackingSpotlightSettings.MODE_HOME) {
            // Comparing squared distances avoids square roots, and the cast makes the product a
            // double, so a large range cannot overflow int.
            double rangeSqr = (double) current.trackingRangeBlocks() * current.trackingRangeBlocks();
            double bestSqr = Double.MAX_VALUE;
            for (Player player : level.players()) {
                // && binds tighter than ||, so spectators are skipped in every mode, and in
                // selected mode every player whose UUID differs from the selection is skipped too.
                if (player.isSpectator()
                        || current.mode() == TrackingSpotlightSettings.MODE_SELECTED
                        && !player.getUUID().equals(current.selectedTargetUuid())) {
                    continue;
                }
                // Distance is measured from the block centre, the same point clientTick aims from.
                double distanceSqr = player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
                // The strict < keeps the first of equally near players in level.players() order.
                if (distanceSqr <= rangeSqr && distanceSqr < bestSqr) {
                    bestSqr = distanceSqr;
                    target = player;
                }
            }
        }
        // No target covers an inactive light, home mode and nobody in range. Clients are told only
        // once, when the stored target goes away, and the stale aim is left in place.
        if (target == null) {
            if (spotlight.resolvedTargetUuid != null) {
                spotlight.resolvedTargetUuid = null;
                spotlight.syncState();
            }
            return;
        }
        // Aims at the middle of the body.
        double x = target.getX();
        // Half the bounding-box height above the feet: a standing player 1.8 tall is aimed at 0.9
        // above their feet.
        double y = target.getY() + target.getBbHeight() * 0.5;
        double z = target.getZ();
        // The threshold applies per axis. A player moving 0.05 a tick along x triggers a resend
        // every third tick, since 0.1 after two ticks is not over the limit; the stored aim
        // therefore lags by up to 0.1 on each axis.
        boolean changed = !target.getUUID().equals(spotlight.resolvedTargetUuid)
                || Math.abs(x - spotlight.aimX) > AIM_RESEND_DISTANCE
                || Math.abs(y - spotlight.aimY) > AIM_RESEND_DISTANCE
                || Math.abs(z - spotlight.aimZ) > AIM_RESEND_DISTANCE;
        if (changed) {
            spotlight.resolvedTargetUuid = target.getUUID();
            spotlight.aimX = x;
            spotlight.aimY = y;
            spotlight.aimZ = z;
            spotlight.syncState();
        }
    }

    /**
     * Turns the head toward the received aim, or toward home, by at most the rotation speed's
     * step a tick: 0.12 degrees at 1%, 12 degrees at 100%.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, TrackingSpotlightBlockEntity spotlight) {
        if (!level.isClientSide()) {
            return;
        }
        TrackingSpotlightSettings current = spotlight.settings;
        // The first client tick sets the head to home and the aim to what was received, so neither
        // interpolates in from zero.
        if (!spotlight.clientHeadInitialized) {
            spotlight.clientHeadInitialized = true;
            spotlight.pan = current.homePanDegrees();
            spotlight.tilt = current.homeTiltDegrees();
            spotlight.clientAimX = spotlight.aimX;
            spotlight.clientAimY = spotlight.aimY;
            spotlight.clientAimZ = spotlight.aimZ;
        }
        // Current values move to previous before the new ones are computed, so render
        // interpolation always spans exactly one tick.
        spotlight.previousPan = spotlight.pan;
        spotlight.previousTilt = spotlight.tilt;
        spotlight.previousAimX = spotlight.clientAimX;
        spotlight.previousAimY = spotlight.clientAimY;
        spotlight.previousAimZ = spotlight.clientAimZ;
        // The client aim jumps to the latest received aim; any smoothing of the beam comes from
        // the render interpolation between ticks.
        spotlight.clientAimX = spotlight.aimX;
        spotlight.clientAimY = spotlight.aimY;
        spotlight.clientAimZ = spotlight.aimZ;

        // Home angles are the target whenever there is no tracking aim.
        float targetPan = current.homePanDegrees();
        float targetTilt = current.homeTiltDegrees();
        if (spotlight.hasClientTrackingAim()) {
            // A state without FACING is treated as facing north.
            Direction facing = state.hasProperty(TrackingSpotlightBlock.FACING)
                    ? state.getValue(TrackingSpotlightBlock.FACING)
                    : Direction.NORTH;
            double dx = spotlight.clientAimX - (pos.getX() + 0.5);
            double dy = spotlight.clientAimY - (pos.getY() + 0.5);
            double dz = spotlight.clientAimZ - (pos.getZ() + 0.5);
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // The inverse of the lighting's direction: x = -sin(yaw) cos(tilt), z = cos(yaw) cos(tilt).
            float worldYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            // Pan is relative to the facing and wrapped into [-180, 180): facing east (yaw 270)
            // and aiming due east (-90) gives wrap(-360) = 0.
            targetPan = Mth.wrapDegrees(worldYaw - facing.toYRot());
            // Positive when the aim is below the block centre: dy -1 with a horizontal distance of
            // 1 gives 45 degrees.
            targetTilt = (float) Math.toDegrees(Math.atan2(-dy, horizontal));
        }
        // A speed of 0 gives a step of 0, which holds the head still.
        float step = current.rotationSpeedPercent() * 0.12F;
        // The difference is wrapped so the head turns the short way: from pan 170 to target -170
        // it moves +20, not -340, limited by the step. The pan itself is not re-wrapped.
        spotlight.pan += Mth.clamp(Mth.wrapDegrees(targetPan - spotlight.pan), -step, step);
        // Tilt is not wrapped, because the target comes from atan2 and stays within plus or minus
        // 90.
        spotlight.tilt += Mth.clamp(targetTilt - spotlight.tilt, -step, step);
    }

    public void applySettings(TrackingSpotlightSettings requested, BlockPos controllerPos, boolean speakerActive) {
        // With sync on, the speaker's state replaces whatever active value was requested.
        TrackingSpotlightSettings applied = requested.syncWithSpeaker() ? requested.withActive(speakerActive) : requested;
        // The non-short-circuit | makes takeController run even when the settings already differ.
        boolean changed = takeController(controllerPos) | !settings.equals(applied);
        settings = applied;
        // Mirrored on every call; setActiveProperty skips the write when the property already
        // matches.
        setActiveProperty(TrackingSpotlightBlock.ACTIVE, applied.active());
        if (changed) {
            syncState();
        }
    }

    @Override
    protected boolean isOn() {
        return settings.active();
    }

    @Override
    protected void switchOn(boolean on) {
        settings = settings.withActive(on);
        setActiveProperty(TrackingSpotlightBlock.ACTIVE, on);
        // Always syncs, even when the spotlight was already in the requested state.
        syncState();
    }

    public static void collectLoadedSpotlights(@Nullable Level level, List<TrackingSpotlightBlockEntity> destination) {
        // Appends to the caller's list without clearing it; a null level matches only entities
        // whose level is null.
        destination.addAll(loaded(TrackingSpotlightBlockEntity.class, level));
    }

    public static void handleNetworkChanged(Level level) {
        // Hands the base helper this class and the snapshot accessor that lists the network's
        // spotlights.
        handleNetworkChanged(level, TrackingSpotlightBlockEntity.class, StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot::spotlights);
    }
}
