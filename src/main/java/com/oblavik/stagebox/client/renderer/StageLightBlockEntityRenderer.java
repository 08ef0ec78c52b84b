package com.oblavik.stagebox.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.StageLightBlock;
import com.oblavik.stagebox.block.entity.StageLightBlockEntity;
import com.oblavik.stagebox.light.StageLightType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Draws the beams of an active laser or disco ball out of its facing side. Effects: 0 sweep
 * (a fan swinging side to side), 1 rotate, 2 fan (tilting up and down), 3 strobe. The time runs
 * at the light's speed; brightness is the beams' alpha, beam size their width, beam range their
 * length. Disco balls draw their beams with the block; laser beams are queued, drawn after the
 * whole level and dropped at the frame's end.
 */
public final class StageLightBlockEntityRenderer implements BlockEntityRenderer<StageLightBlockEntity, StageBoxGeometryRenderState> {
    private static final RenderPipeline BEAM_PIPELINE = RenderPipelines.LIGHTNING.toBuilder()
            .withLocation(StageBox.id("pipeline/stage_light_beam"))
            // Beams are seen from both sides and must not hide each other.
            .withCull(false)
            .withDepthWrite(false)
            .build();
    private static final List<StageBoxGeometryRenderState> PENDING_LASER_BEAMS = new ArrayList<>();

    public StageLightBlockEntityRenderer(BlockEntityRendererProvider.Context ignoredContext) {
    }

    public static void registerPipelines(RegisterRenderPipelinesEvent event) {
        event.registerPipeline(BEAM_PIPELINE);
    }

    @Override
    public StageBoxGeometryRenderState createRenderState() {
        return new StageBoxGeometryRenderState();
    }

    @Override
    public void extractRenderState(StageLightBlockEntity blockEntity, StageBoxGeometryRenderState state, float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);
        state.clear();
        Level level = blockEntity.getLevel();
        if (level == null || !blockEntity.isActive() || blockEntity.getBrightnessPercent() <= 0) {
            return;
        }
        float time = (level.getGameTime() % 24000L + partialTicks) * blockEntity.getSpeedPercent() / 100.0F;
        if (blockEntity.getLightType() == StageLightType.LASER) {
            // Queued beams are written relative to the camera, as the after-level pass draws them
            // without the block's pose.
            StageBoxGeometryRenderState beams = new StageBoxGeometryRenderState();
            PoseStack pose = new PoseStack();
            pose.translate(blockEntity.getBlockPos().getX() - cameraPosition.x,
                    blockEntity.getBlockPos().getY() - cameraPosition.y,
                    blockEntity.getBlockPos().getZ() - cameraPosition.z);
            renderBeams(blockEntity, time, pose, beams);
            PENDING_LASER_BEAMS.add(beams);
        } else {
            renderBeams(blockEntity, time, new PoseStack(), state);
        }
    }

    @Override
    public void submit(StageBoxGeometryRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        state.submit(poseStack, collector);
    }

    /** Draws the laser beams queued this frame. */
    public static void renderPendingLaserBeams(RenderLevelStageEvent.AfterLevel event) {
        for (StageBoxGeometryRenderState beams : PENDING_LASER_BEAMS) {
            StageBoxGeometryRenderState.PreparedGeometry prepared = beams.prepare(new PoseStack());
            prepared.draw(event.getRenderPass());
            prepared.close();
        }
    }

    public static void clearPendingLaserBeams() {
        PENDING_LASER_BEAMS.clear();
    }

    private static void renderBeams(StageLightBlockEntity light, float time, PoseStack pose, StageBoxGeometryRenderState buffers) {
        int effect = light.getEffect();
        // Strobe: on for eight ticks, off for eight, at the light's speed.
        if (effect == 3 && Mth.floor(time * 0.125F) % 2 != 0) {
            return;
        }
        BlockState state = light.getBlockState();
        Direction facing = state.hasProperty(StageLightBlock.FACING) ? state.getValue(StageLightBlock.FACING) : Direction.UP;
        // Forward along the facing, "side" and "up" across it.
        float fx = facing.getStepX(), fy = facing.getStepY(), fz = facing.getStepZ();
        float sx = fy != 0 ? 1 : -fz, sy = 0, sz = fy != 0 ? 0 : fx;
        float ux = 0, uy = fy != 0 ? 0 : 1, uz = fy != 0 ? 1 : 0;
        boolean laser = light.getLightType() == StageLightType.LASER;
        float size = light.getBeamSizePercent() / 100.0F;
        float range = light.getBeamRangeBlocks();
        float brightness = light.getBrightnessPercent() / 100.0F;
        int count = laser ? new int[]{5, 6, 8, 4}[effect] : 24;
        VertexConsumer consumer = buffers.getBuffer(BeamRenderType.BEAMS);
        Matrix4f matrix = pose.last().pose();
        for (int index = 0; index < count; index++) {
            float side;
            float up;
            if (laser) {
                float spread = effect == 2 ? 84.0F : 60.0F;
                float across = count == 1 ? 0.0F : -spread / 2 + spread * index / (count - 1);
                switch (effect) {
                    case 0 -> {
                        side = across + 25.0F * Mth.sin(time * 0.08F);
                        up = 0.0F;
                    }
                    case 2 -> {
                        side = across;
                        up = 18.0F * Mth.sin(time * 0.06F);
                    }
                    default -> {
                        // Rotate and strobe: a ring of beams around the facing axis.
                        float around = time * (effect == 1 ? 0.1F : 0.0F) + Mth.TWO_PI * index / count + Mth.PI / 4;
                        side = 22.0F * Mth.cos(around);
                        up = 22.0F * Mth.sin(around);
                    }
                }
            } else {
                // Disco: the spots fill a cone, 75 degrees wide or 30 narrow, in a golden-angle
                // spiral that the effect turns (rotate) or rocks (sweep).
                float maxAngle = light.isDiscoWideSpread() ? 75.0F : 30.0F;
                float angle = maxAngle * Mth.sqrt((index + 0.5F) / count);
                float turn = effect == 1 ? time * 0.05F : effect == 0 ? 0.6F * Mth.sin(time * 0.04F) : 0.0F;
                float around = index * 2.39996F + turn;
                side = angle * Mth.cos(around);
                up = angle * Mth.sin(around);
            }
            float sideRad = side * Mth.DEG_TO_RAD;
            float upRad = up * Mth.DEG_TO_RAD;
            float forward = Mth.cos(sideRad) * Mth.cos(upRad);
            float across = Mth.sin(sideRad) * Mth.cos(upRad);
            float lift = Mth.sin(upRad);
            float dx = fx * forward + sx * across + ux * lift;
            float dy = fy * forward + sy * across + uy * lift;
            float dz = fz * forward + sz * across + uz * lift;
            float startWidth = (laser ? 0.012F : 0.03F) * size;
            float endWidth = laser ? startWidth * 1.8F : startWidth + range * 0.03F * size;
            putBeam(consumer, matrix, 0.5F + fx * 0.45F, 0.5F + fy * 0.45F, 0.5F + fz * 0.45F, dx, dy, dz, range,
                    startWidth, endWidth, light.getColorRgb(),
                    Math.round((laser ? 200 : 120) * brightness), Math.round((laser ? 60 : 0) * brightness));
        }
    }

    /**
     * One beam as two crossed quads from the origin along the unit direction, widening from
     * startWidth to endWidth and fading from startAlpha to endAlpha.
     */
    static void putBeam(VertexConsumer consumer, Matrix4f matrix, float ox, float oy, float oz,
            float dx, float dy, float dz, float length, float startWidth, float endWidth,
            int rgb, int startAlpha, int endAlpha) {
        // A first axis across the beam: across world up, or across X for a vertical beam.
        float ax = dz, ay = 0, az = -dx;
        if (ax * ax + az * az < 1.0E-4F) {
            ax = 0;
            ay = -dz;
            az = dy;
        }
        float norm = Mth.sqrt(ax * ax + ay * ay + az * az);
        ax /= norm;
        ay /= norm;
        az /= norm;
        float bx = dy * az - dz * ay, by = dz * ax - dx * az, bz = dx * ay - dy * ax;
        float ex = ox + dx * length, ey = oy + dy * length, ez = oz + dz * length;
        int red = (rgb >> 16) & 255, green = (rgb >> 8) & 255, blue = rgb & 255;
        for (int side = 0; side < 2; side++) {
            float px = side == 0 ? ax : bx, py = side == 0 ? ay : by, pz = side == 0 ? az : bz;
            consumer.addVertex(matrix, ox - px * startWidth, oy - py * startWidth, oz - pz * startWidth).setColor(red, green, blue, startAlpha);
            consumer.addVertex(matrix, ox + px * startWidth, oy + py * startWidth, oz + pz * startWidth).setColor(red, green, blue, startAlpha);
            consumer.addVertex(matrix, ex + px * endWidth, ey + py * endWidth, ez + pz * endWidth).setColor(red, green, blue, endAlpha);
            consumer.addVertex(matrix, ex - px * endWidth, ey - py * endWidth, ez - pz * endWidth).setColor(red, green, blue, endAlpha);
        }
    }

    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public int getViewDistance() {
        return 128;
    }

    private static final class BeamRenderType {
        /** Created on first use, after the pipeline is registered. */
        private static final RenderType BEAMS = RenderType.create("stagebox_stage_light_beam",
                RenderSetup.builder(BEAM_PIPELINE).createRenderSetup());
    }
}
