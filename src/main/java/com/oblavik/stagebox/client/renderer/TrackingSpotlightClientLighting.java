/*
 * Computes beam geometry on the client for each loaded tracking spotlight, once per frame, and
 * uses it to brighten and tint entities standing inside a beam. prepareFrame runs before each
 * frame: it raises a generation counter, rebuilds ACTIVE_BEAMS through updateBeam, and evicts
 * cached beams whose spotlight was not seen this frame. getRenderData gives the beam renderer the
 * same cached BeamData, recomputing it lazily if this frame has not touched it yet.
 * adjustPackedLight and getEntityHighlightColor only read ACTIVE_BEAMS, and only for entities in
 * the cached level. clear drops all state when that level goes away.
 */
package com.oblavik.stagebox.client.renderer;

import com.oblavik.stagebox.block.TrackingSpotlightBlock;
import com.oblavik.stagebox.block.entity.TrackingSpotlightBlockEntity;
import com.oblavik.stagebox.spotlight.TrackingSpotlightSettings;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

import org.jetbrains.annotations.Nullable;

public final class TrackingSpotlightClientLighting {

    /**
     * The pivot is the block centre, and the lens sits LENS_OFFSET along the beam direction from
     * it. START_RADIUS is the cone radius at the lens, which radiusAt widens toward
     * outerEndRadius.
     */
    static final double PIVOT_X = 0.5;
    static final double PIVOT_Y = 0.5;
    static final double PIVOT_Z = 0.5;
    static final double LENS_OFFSET = 0.385;
    static final double START_RADIUS = 0.075;

    /**
     * Beams are sampled every half block when tracing for obstructions, and the cone's end radius
     * growth is capped at MAX_BEAM_END_RADIUS.
     */
    private static final double RAY_STEP = 0.5;
    private static final double MAX_BEAM_END_RADIUS = 10.0;
    /**
     * BeamData objects are reused across frames, keyed by BlockPos.asLong. ACTIVE_BEAMS holds only
     * those whose update succeeded this frame. SPOTLIGHT_SCRATCH is a reused list for collecting
     * loaded spotlights.
     */
    private static final Long2ObjectOpenHashMap<BeamData> BEAMS_BY_POSITION = new Long2ObjectOpenHashMap<>();
    private static final List<BeamData> ACTIVE_BEAMS = new ArrayList<>();
    private static final List<TrackingSpotlightBlockEntity> SPOTLIGHT_SCRATCH = new ArrayList<>();

    @Nullable
    private static Level cachedLevel;
    /**
     * A beam whose generation equals this value was updated this frame. The value is reset to 0 by
     * clearInternal.
     */
    private static long frameGeneration;

    private TrackingSpotlightClientLighting() {
    }

    public static void prepareFrame(RenderFrameEvent.Pre event) {
        Level level = Minecraft.getInstance().level;
        if (level == null) {
            clearInternal();
            return;
        }
        // Cached positions belong to one level, so switching levels discards everything before
        // reuse.
        if (cachedLevel != level) {
            clearInternal();
            cachedLevel = level;
        }

        // The counter is raised before any update so updateBeam stamps the new generation and
        // stale entries can be told apart afterwards.
        frameGeneration++;
        ACTIVE_BEAMS.clear();
        SPOTLIGHT_SCRATCH.clear();
        TrackingSpotlightBlockEntity.collectLoadedSpotlights(level, SPOTLIGHT_SCRATCH);
        for (TrackingSpotlightBlockEntity spotlight : SPOTLIGHT_SCRATCH) {
            updateBeam(level, spotlight, event.getPartialTick().getGameTimeDeltaPartialTick(true));
        }
        SPOTLIGHT_SCRATCH.clear();

        // Spotlights that were not collected keep an older generation and are evicted. Beams whose
        // update failed were still stamped, so they stay cached but are absent from ACTIVE_BEAMS.
        ObjectIterator<BeamData> iterator = BEAMS_BY_POSITION.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().generation != frameGeneration) {
                iterator.remove();
            }
        }
    }

    @Nullable
    static BeamData getRenderData(TrackingSpotlightBlockEntity spotlight, float partialTick) {
        Level level = spotlight.getLevel();
        if (level == null) {
            return null;
        }
        if (cachedLevel != level) {
            clearInternal();
            cachedLevel = level;
            // clearInternal leaves the generation at 0, so it is raised here the same way
            // prepareFrame would.
            frameGeneration++;
        }

        BeamData data = BEAMS_BY_POSITION.get(spotlight.getBlockPos().asLong());
        if (data == null || data.generation != frameGeneration) {
            data = updateBeam(level, spotlight, partialTick);
        }
        return data == null || data.length <= 0.02 ? null : data;
    }

    /**
     * Only the block-light half of the packed value is raised, to the highest of the original and
     * 15 times each beam's strength, and sky light is kept. For example, a strength of 0.6 gives
     * round(9.0) = 9, so an original block light of 7 becomes 9. Strength can reach 2 at 200%
     * brightness, hence the clamp to 15.
     */
    public static int adjustPackedLight(Entity entity, float partialTick, int originalPackedLight) {
        if (entity.level() != cachedLevel || ACTIVE_BEAMS.isEmpty()) {
            return originalPackedLight;
        }
        double entityX = Mth.lerp(partialTick, entity.xo, entity.getX());
        double entityFeetY = Mth.lerp(partialTick, entity.yo, entity.getY());
        double entityZ = Mth.lerp(partialTick, entity.zo, entity.getZ());
        // A floor of 0.2 lets very thin entities still catch a beam.
        double entityRadius = Math.max(0.2, entity.getBbWidth() * 0.5);
        int enhancedBlockLight = LightCoordsUtil.block(originalPackedLight);
        for (BeamData beam : ACTIVE_BEAMS) {
            float strength = beam.getEntityStrength(entity.level(), entityX, entityFeetY, entityZ, entity.getBbHeight(), entityRadius);
            enhancedBlockLight = Math.max(enhancedBlockLight, Mth.clamp(Math.round(15.0F * strength), 0, 15));
            // 15 is the ceiling, so the remaining beams cannot raise it further.
            if (enhancedBlockLight >= 15) {
                break;
            }
        }
        // The original int is returned untouched when no beam raised the light.
        if (enhancedBlockLight == LightCoordsUtil.block(originalPackedLight)) {
            return originalPackedLight;
        }
        return LightCoordsUtil.pack(enhancedBlockLight, LightCoordsUtil.sky(originalPackedLight));
    }

    /**
     * Returns an ARGB tint taken from the colour of the single strongest beam, or 0 when no beam
     * reaches the entity.
     */
    public static int getEntityHighlightColor(Entity entity, float partialTick) {
        if (entity.level() != cachedLevel || ACTIVE_BEAMS.isEmpty()) {
            return 0;
        }
        double x = Mth.lerp(partialTick, entity.xo, entity.getX());
        double y = Mth.lerp(partialTick, entity.yo, entity.getY());
        double z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        double radius = Math.max(0.2, entity.getBbWidth() * 0.5);
        float strongest = 0.0F;
        int color = 0;
        for (BeamData beam : ACTIVE_BEAMS) {
            float strength = beam.getEntityStrength(entity.level(), x, y, z, entity.getBbHeight(), radius);
            if (strength > strongest) {
                strongest = strength;
                color = beam.colorRgb;
            }
        }
        // Alpha is 35% of strength, capped at 55%. A strength of 1 gives round(255 * 0.35) = 89,
        // and the cap of 140 is reached at a strength of about 1.57.
        int alpha = Math.round(255.0F * Math.min(0.55F, 0.35F * strongest));
        // Each colour channel is scaled to 45%, so 255 becomes 115.
        float tintStrength = 0.45F;
        int red = Math.round(((color >> 16) & 255) * tintStrength);
        int green = Math.round(((color >> 8) & 255) * tintStrength);
        int blue = Math.round((color & 255) * tintStrength);
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Only the level currently cached is cleared, so unloading some other level leaves the active
     * data alone.
     */
    public static void clear(Level level) {
        if (cachedLevel == level) {
            clearInternal();
        }
    }

    @Nullable
    private static BeamData updateBeam(Level level, TrackingSpotlightBlockEntity spotlight, float partialTick) {
        TrackingSpotlightSettings settings = spotlight.getSettings();
        long positionKey = spotlight.getBlockPos().asLong();
        BeamData data = BEAMS_BY_POSITION.get(positionKey);
        if (data == null) {
            data = new BeamData(positionKey);
            BEAMS_BY_POSITION.put(positionKey, data);
        }
        data.generation = frameGeneration;
        if (!data.update(level, spotlight, partialTick, settings)) {
            return null;
        }
        ACTIVE_BEAMS.add(data);
        return data;
    }

    private static void clearInternal() {
        cachedLevel = null;
        frameGeneration = 0;
        BEAMS_BY_POSITION.clear();
        ACTIVE_BEAMS.clear();
        SPOTLIGHT_SCRATCH.clear();
    }

    /**
     * Mutable per-spotlight beam state, refilled each frame. It holds a unit direction, a start
     * point at the lens, a length clipped by blocks, a cone that widens from START_RADIUS to
     * outerEndRadius, an optional surface hit with its face normal, colour and brightness, and the
     * interpolated tracking aim.
     */
    static final class BeamData {
        final long sourcePosition;
        /**
         * A single mutable position is reused for every ray sample, so tracing allocates no
         * positions.
         */
        final BlockPos.MutableBlockPos samplePos = new BlockPos.MutableBlockPos();
        long generation;
        double startX;
        double startY;
        double startZ;
        double directionX;
        double directionY;
        double directionZ;
        double length;
        double outerEndRadius;
        boolean hasSurfaceHit;
        double surfaceX;
        double surfaceY;
        double surfaceZ;
        int surfaceNormalX;
        int surfaceNormalY;
        int surfaceNormalZ;
        int brightnessPercent;
        int colorRgb;
        boolean hasTrackingAim;
        double aimX;
        double aimY;
        double aimZ;
        @Nullable
        UUID targetUuid;

        private BeamData(long sourcePosition) {
            this.sourcePosition = sourcePosition;
        }

        private boolean update(Level level, TrackingSpotlightBlockEntity spotlight, float partialTick, TrackingSpotlightSettings settings) {
            // An inactive or zero-brightness spotlight gets zero length and no hit, so stale
            // geometry is never used.
            if (!settings.active() || settings.brightnessPercent() <= 0) {
                length = 0.0;
                hasSurfaceHit = false;
                return false;
            }

            BlockState state = spotlight.getBlockState();
            // A state without FACING falls back to NORTH.
            Direction facing = state.hasProperty(TrackingSpotlightBlock.FACING)
                    ? state.getValue(TrackingSpotlightBlock.FACING)
                    : Direction.NORTH;
            // The yaw is the block facing plus the interpolated pan. Positive tilt points down,
            // because directionY is -sin(tilt). The vector is always unit length. For example,
            // SOUTH (0 degrees) with no pan or tilt gives (0, 0, 1).
            double worldYaw = Math.toRadians(facing.toYRot() + spotlight.getRenderPan(partialTick));
            double tilt = Math.toRadians(spotlight.getRenderTilt(partialTick));
            double horizontal = Math.cos(tilt);
            directionX = -Math.sin(worldYaw) * horizontal;
            directionY = -Math.sin(tilt);
            directionZ = Math.cos(worldYaw) * horizontal;

            startX = spotlight.getBlockPos().getX() + PIVOT_X + directionX * LENS_OFFSET;
            startY = spotlight.getBlockPos().getY() + PIVOT_Y + directionY * LENS_OFFSET;
            startZ = spotlight.getBlockPos().getZ() + PIVOT_Z + directionZ * LENS_OFFSET;
            brightnessPercent = settings.brightnessPercent();
            colorRgb = settings.colorRgb();
            hasTrackingAim = spotlight.hasClientTrackingAim();
            targetUuid = hasTrackingAim ? spotlight.getResolvedTargetUuid() : null;
            if (hasTrackingAim) {
                aimX = spotlight.getRenderAimX(partialTick);
                aimY = spotlight.getRenderAimY(partialTick);
                aimZ = spotlight.getRenderAimZ(partialTick);
            }

            // The size percent is clamped to 10..200, giving a scale of 0.1..2. With a range of 32
            // and a size of 100%, the end radius is 0.16 + 32 * 0.023 = 0.896.
            double sizeScale = Mth.clamp(settings.beamSizePercent(), 10, 200) / 100.0;
            double requestedLength = settings.beamRangeBlocks();
            outerEndRadius = 0.16
                    + Math.min(MAX_BEAM_END_RADIUS, requestedLength * (0.008 + sizeScale * 0.015));
            // traceBeam sets length and the surface fields, and may shorten the beam below
            // requestedLength.
            traceBeam(level, spotlight.getBlockPos(), requestedLength);
            if (length <= 0.02) {
                return false;
            }

            if (length < requestedLength) {
                // Keep the blocked beam's visual profile proportional to the range it actually reached.
                outerEndRadius = 0.16
                        + Math.min(MAX_BEAM_END_RADIUS, length * (0.008 + sizeScale * 0.015));
            }
            return true;
        }

        /**
         * Marches from the lens in RAY_STEP increments. An unloaded chunk ends the beam at the
         * last good sample with no surface hit. The spotlight's own block is skipped. The first
         * cell with a collision shape is clipped against the full ray for an exact hit point and
         * face. If every sample is empty, length stays requestedLength, and a range under 0.5
         * takes no samples.
         */
        private void traceBeam(Level level, BlockPos sourcePos, double requestedLength) {
            hasSurfaceHit = false;
            length = requestedLength;
            double previousDistance = 0.0;
            for (double distance = RAY_STEP; distance <= requestedLength; distance += RAY_STEP) {
                double sampleX = startX + directionX * distance;
                double sampleY = startY + directionY * distance;
                double sampleZ = startZ + directionZ * distance;
                samplePos.set(Mth.floor(sampleX), Mth.floor(sampleY), Mth.floor(sampleZ));

                if (!level.hasChunkAt(samplePos)) {
                    length = previousDistance;
                    return;
                }
                if (samplePos.equals(sourcePos)) {
                    previousDistance = distance;
                    continue;
                }

                VoxelShape collisionShape = level.getBlockState(samplePos).getCollisionShape(level, samplePos);
                if (!collisionShape.isEmpty()) {
                    Vec3 rayStart = new Vec3(startX, startY, startZ);
                    Vec3 rayEnd = new Vec3(startX + directionX * requestedLength,
                            startY + directionY * requestedLength,
                            startZ + directionZ * requestedLength);
                    BlockHitResult hit = collisionShape.clip(rayStart, rayEnd, samplePos);
                    if (hit != null) {
                        Vec3 hitLocation = hit.getLocation();
                        surfaceX = hitLocation.x;
                        surfaceY = hitLocation.y;
                        surfaceZ = hitLocation.z;
                        Direction normal = hit.getDirection();
                        surfaceNormalX = normal.getStepX();
                        surfaceNormalY = normal.getStepY();
                        surfaceNormalZ = normal.getStepZ();
                        // Pulling the end back by 0.012 keeps it just in front of the struck face.
                        length = Math.max(0.0, hitLocation.distanceTo(rayStart) - 0.012);
                    } else {
                        // The sampled cell's shape missed the ray, so the surface is placed just
                        // before the sample. For example, a sample at 3.0 after 2.5 gives max(2.5,
                        // 3.0 - 0.275) = 2.725.
                        setFallbackSurface(Math.max(previousDistance, distance - RAY_STEP * 0.55));
                    }
                    hasSurfaceHit = true;
                    return;
                }
                previousDistance = distance;
            }
        }

        /**
         * Places the surface point along the beam at hitDistance, using the same 0.012 pullback.
         * The normal is the axis direction closest to pointing back toward the lens.
         */
        private void setFallbackSurface(double hitDistance) {
            length = Math.max(0.0, hitDistance - 0.012);
            surfaceX = startX + directionX * hitDistance;
            surfaceY = startY + directionY * hitDistance;
            surfaceZ = startZ + directionZ * hitDistance;
            Direction normal = Direction.getApproximateNearest(new Vec3(-directionX, -directionY, -directionZ));
            surfaceNormalX = normal.getStepX();
            surfaceNormalY = normal.getStepY();
            surfaceNormalZ = normal.getStepZ();
        }

        /**
         * Interpolates linearly from START_RADIUS at the lens to outerEndRadius at the beam end,
         * with the distance clamped to the beam. For example, with length 10 and an end radius of
         * 0.4, axial 5 gives 0.075 + 0.5 * 0.325 = 0.2375.
         */
        double radiusAt(double axialDistance) {
            if (length <= 0.00001) {
                return START_RADIUS;
            }
            double progress = Mth.clamp(axialDistance / length, 0.0, 1.0);
            return Mth.lerp(progress, START_RADIUS, outerEndRadius);
        }

        /**
         * Returns a 0..1 opacity factor so the beam fades when the camera is near the lens or
         * inside the cone, taking the smaller of the two fades. The lens fade is 0 within 0.18
         * blocks and 1 beyond 1.35.
         */
        float getCameraFade(double cameraX, double cameraY, double cameraZ) {
            double relativeX = cameraX - startX;
            double relativeY = cameraY - startY;
            double relativeZ = cameraZ - startZ;
            double distanceSqr = relativeX * relativeX + relativeY * relativeY + relativeZ * relativeZ;
            float lensFade = smoothStep(0.18, 1.35, Math.sqrt(distanceSqr));

            double axial = relativeX * directionX + relativeY * directionY + relativeZ * directionZ;
            // Beyond 0.35 blocks past either end of the beam, only the lens fade applies.
            if (axial < -0.35 || axial > length + 0.35) {
                return lensFade;
            }
            double clampedAxial = Mth.clamp(axial, 0.0, length);
            // Subtracting the squared axial part gives the squared perpendicular distance, which
            // holds because the direction is unit length.
            double radialSqr = Math.max(0.0, distanceSqr - axial * axial);
            double radial = Math.sqrt(radialSqr);
            double radius = radiusAt(clampedAxial);
            float coneFade;
            // On the axis the beam keeps 5.5% opacity, rising to 18% at the cone edge. Over the
            // next 0.35 blocks outside the cone it climbs to full opacity.
            if (radial <= radius) {
                float centerToEdge = radius <= 0.00001 ? 0.0F : (float) (radial / radius);
                coneFade = Mth.lerp(smoothStep(0.15, 1.0, centerToEdge), 0.055F, 0.18F);
            } else if (radial < radius + 0.35) {
                coneFade = Mth.lerp(smoothStep(0.0, 0.35, radial - radius), 0.18F, 1.0F);
            } else {
                coneFade = 1.0F;
            }
            return Math.min(lensFade, coneFade);
        }

        /**
         * Projects the feet onto the beam axis, and then the head, which is straight above the
         * feet, so its projection only adds height * directionY. An entity whose projected span
         * lies wholly before the lens or past the end gets 0. Otherwise overlap is sampled at
         * three axial positions and the largest is kept. Blocks between the lens and the entity's
         * mid-height also give 0. The result is scaled by brightness, clamped to 0..2.
         */
        private float getEntityStrength(Level level, double entityX, double entityFeetY, double entityZ,
                                        double entityHeight, double entityRadius) {
            double entityHeadY = entityFeetY + entityHeight;
            double feetAxial = (entityX - startX) * directionX
                    + (entityFeetY - startY) * directionY
                    + (entityZ - startZ) * directionZ;
            double headAxial = feetAxial + entityHeight * directionY;
            if (Math.max(feetAxial, headAxial) <= 0.0 || Math.min(feetAxial, headAxial) >= length) {
                return 0.0F;
            }

            double horizontalDirectionSqr = directionX * directionX + directionZ * directionZ;
            // For a near-vertical beam there is no horizontal closest point, so the midpoint of
            // the feet and head projections is used.
            double closestHorizontalAxial = horizontalDirectionSqr > 0.000001
                    ? ((entityX - startX) * directionX + (entityZ - startZ) * directionZ) / horizontalDirectionSqr
                    : (feetAxial + headAxial) * 0.5;
            float overlap = Math.max(entityOverlapAt(closestHorizontalAxial, entityX, entityFeetY, entityHeadY, entityZ, entityRadius),
                    Math.max(entityOverlapAt(feetAxial, entityX, entityFeetY, entityHeadY, entityZ, entityRadius),
                            entityOverlapAt(headAxial, entityX, entityFeetY, entityHeadY, entityZ, entityRadius)));
            if (overlap <= 0.0F || !hasEntitySightLine(level, entityX, entityFeetY + entityHeight * 0.5, entityZ)) {
                return 0.0F;
            }
            return overlap * Mth.clamp(brightnessPercent / 100.0F, 0.0F, 2.0F);
        }

        /**
         * traverseBlocks stops at the first non-null result and otherwise returns the miss value
         * TRUE. Unloaded chunks, or any collision shape the segment clips, count as blocked, and
         * the spotlight's own block is ignored.
         */
        private boolean hasEntitySightLine(Level level, double x, double y, double z) {
            Vec3 from = new Vec3(startX, startY, startZ);
            Vec3 to = new Vec3(x, y, z);
            return BlockGetter.traverseBlocks(from, to, level, (rayLevel, pos) -> {
                if (!rayLevel.hasChunkAt(pos)) {
                    return Boolean.FALSE;
                }
                if (pos.asLong() == sourcePosition) {
                    return null;
                }
                VoxelShape shape = rayLevel.getBlockState(pos).getCollisionShape(rayLevel, pos);
                return !shape.isEmpty() && shape.clip(from, to, pos) != null ? Boolean.FALSE : null;
            }, rayLevel -> Boolean.TRUE);
        }

        /**
         * Measures from the beam point to the entity's vertical centre segment, with Y clamped
         * between the feet and the head. Overlap is 1 up to radius - entityRadius and 0 from
         * radius + entityRadius, smooth in between. For example, radius 0.5 with entity radius 0.3
         * gives full overlap at 0.2, none at 0.8, and 0.5 at 0.5.
         */
        private float entityOverlapAt(double axial, double entityX, double entityFeetY, double entityHeadY,
                                      double entityZ, double entityRadius) {
            if (axial <= 0.0 || axial >= length) {
                return 0.0F;
            }
            double beamX = startX + directionX * axial;
            double beamY = startY + directionY * axial;
            double beamZ = startZ + directionZ * axial;
            double deltaX = beamX - entityX;
            double deltaY = beamY - Mth.clamp(beamY, entityFeetY, entityHeadY);
            double deltaZ = beamZ - entityZ;
            double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
            double radius = radiusAt(axial);
            return 1.0F - smoothStep(Math.max(0.0, radius - entityRadius), radius + entityRadius, distance);
        }

        /**
         * Uses the cubic Hermite 3t² - 2t³ on the clamped fraction. For example, t = 0.25 gives
         * 0.15625.
         */
        private static float smoothStep(double edge0, double edge1, double value) {
            double normalized = Mth.clamp((value - edge0) / (edge1 - edge0), 0.0, 1.0);
            return (float) (normalized * normalized * (3.0 - 2.0 * normalized));
        }
    }
}
