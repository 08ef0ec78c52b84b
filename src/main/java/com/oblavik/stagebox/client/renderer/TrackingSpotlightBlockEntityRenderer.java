/*
 * Turns the beam data that TrackingSpotlightClientLighting gives for a spotlight into translucent
 * geometry: a cone along the beam and, when the beam meets a surface, a flat disc on that surface.
 * extractRenderState clears the reused state, derives alpha from the camera fade and brightness,
 * and writes both shapes through putRing into one recorder, relative to the block. submit replays
 * them under the block's pose. The render type is created on first use, so registerPipelines must
 * have run by then.
 */
package com.oblavik.stagebox.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.TrackingSpotlightBlockEntity;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

import org.joml.Matrix4f;

/**
 * Draws a spotlight's beam cone from TrackingSpotlightClientLighting: its radius along the beam,
 * faded near the camera, in the beam's colour and brightness, and the spot where it meets a
 * surface.
 */
public final class TrackingSpotlightBlockEntityRenderer implements BlockEntityRenderer<TrackingSpotlightBlockEntity, StageBoxGeometryRenderState> {
    private static final RenderPipeline CONE_PIPELINE = RenderPipelines.LIGHTNING.toBuilder()
            .withLocation(StageBox.id("pipeline/tracking_spotlight_beam"))
            // Beams are seen from both sides and must not hide each other.
            .withCull(false)
            .withDepthWrite(false)
            .build();
    /**
     * Segments around each ring; every segment is one quad, so a ring takes 64 vertices.
     */
    private static final int SIDES = 16;

    public TrackingSpotlightBlockEntityRenderer(BlockEntityRendererProvider.Context ignoredContext) {
    }

    public static void registerPipelines(RegisterRenderPipelinesEvent event) {
        event.registerPipeline(CONE_PIPELINE);
    }

    @Override
    public StageBoxGeometryRenderState createRenderState() {
        return new StageBoxGeometryRenderState();
    }

    @Override
    public void extractRenderState(TrackingSpotlightBlockEntity blockEntity, StageBoxGeometryRenderState state, float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);
        // The state is reused, so it is emptied first; otherwise the last frame's cone would stay
        // after the beam is gone.
        state.clear();
        // Null means there is nothing to draw for this spotlight at this moment.
        TrackingSpotlightClientLighting.BeamData beam = TrackingSpotlightClientLighting.getRenderData(blockEntity, partialTicks);
        if (beam == null) {
            return;
        }
        float fade = beam.getCameraFade(cameraPosition.x, cameraPosition.y, cameraPosition.z);
        // With fade 1 and brightness 100, 255 × 0.3 = 76.5 rounds to 77; brightness is clamped to
        // 0..2, so alpha never exceeds 153.
        int alpha = Math.round(255.0F * 0.3F * fade * Mth.clamp(beam.brightnessPercent / 100.0F, 0.0F, 2.0F));
        // When alpha is zero nothing is written, so the state stays empty and submit sends
        // nothing.
        if (alpha <= 0) {
            return;
        }
        VertexConsumer consumer = state.getBuffer(ConeRenderType.CONE);
        // An identity matrix, because submit's pose places the block.
        Matrix4f matrix = new PoseStack().last().pose();
        // Positions relative to the block, which submit's pose places.
        float startX = (float) (beam.startX - blockEntity.getBlockPos().getX());
        float startY = (float) (beam.startY - blockEntity.getBlockPos().getY());
        float startZ = (float) (beam.startZ - blockEntity.getBlockPos().getZ());
        float dx = (float) beam.directionX, dy = (float) beam.directionY, dz = (float) beam.directionZ;
        float length = (float) beam.length;
        // The cone fades to a quarter alpha at its end, so 77 becomes 19.
        putRing(consumer, matrix, startX, startY, startZ, dx, dy, dz, length,
                (float) beam.radiusAt(0.0), (float) beam.radiusAt(beam.length), beam.colorRgb, alpha, alpha / 4);
        if (beam.hasSurfaceHit) {
            // The spot sits just off the surface, as wide as the beam's end.
            float offset = 0.01F;
            // Length 0 and start radius 0 put every inner corner at the hit point, which turns the
            // ring into a disc facing along the normal; its alpha is doubled, capped at 255 and
            // equal at the centre and the rim.
            putRing(consumer, matrix,
                    (float) (beam.surfaceX - blockEntity.getBlockPos().getX()) + beam.surfaceNormalX * offset,
                    (float) (beam.surfaceY - blockEntity.getBlockPos().getY()) + beam.surfaceNormalY * offset,
                    (float) (beam.surfaceZ - blockEntity.getBlockPos().getZ()) + beam.surfaceNormalZ * offset,
                    beam.surfaceNormalX, beam.surfaceNormalY, beam.surfaceNormalZ, 0.0F,
                    0.0F, (float) beam.outerEndRadius, beam.colorRgb, Math.min(255, alpha * 2), Math.min(255, alpha * 2));
        }
    }

    /**
     * A ring of SIDES quads between a circle of startRadius at the origin and one of endRadius
     * length further along the unit axis; with length 0 and startRadius 0 it is a flat disc.
     */
    private static void putRing(VertexConsumer consumer, Matrix4f matrix, float ox, float oy, float oz,
            float ax, float ay, float az, float length, float startRadius, float endRadius,
            int rgb, int startAlpha, int endAlpha) {
        // Two unit axes across the beam axis.
        float px = az, py = 0, pz = -ax;
        // For an axis that is nearly vertical, the cross product with world up vanishes, so X is
        // used instead.
        if (px * px + pz * pz < 1.0E-4F) {
            px = 1;
            pz = 0;
        }
        // py is always 0, so only x and z need normalizing.
        float norm = Mth.sqrt(px * px + py * py + pz * pz);
        px /= norm;
        pz /= norm;
        // q is the axis crossed with p, across both of them; with a unit axis at right angles to
        // p, q is also a unit vector.
        float qx = ay * pz - az * py, qy = az * px - ax * pz, qz = ax * py - ay * px;
        float ex = ox + ax * length, ey = oy + ay * length, ez = oz + az * length;
        int red = (rgb >> 16) & 255, green = (rgb >> 8) & 255, blue = rgb & 255;
        for (int side = 0; side < SIDES; side++) {
            // Sixteen sides make each segment 22.5 degrees wide.
            float a0 = Mth.TWO_PI * side / SIDES;
            float a1 = Mth.TWO_PI * (side + 1) / SIDES;
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            // Two corners on the start circle and two on the end circle, the end pair in reverse
            // order so the quad's corners go around its edge.
            consumer.addVertex(matrix, ox + (px * c0 + qx * s0) * startRadius, oy + (py * c0 + qy * s0) * startRadius, oz + (pz * c0 + qz * s0) * startRadius).setColor(red, green, blue, startAlpha);
            consumer.addVertex(matrix, ox + (px * c1 + qx * s1) * startRadius, oy + (py * c1 + qy * s1) * startRadius, oz + (pz * c1 + qz * s1) * startRadius).setColor(red, green, blue, startAlpha);
            consumer.addVertex(matrix, ex + (px * c1 + qx * s1) * endRadius, ey + (py * c1 + qy * s1) * endRadius, ez + (pz * c1 + qz * s1) * endRadius).setColor(red, green, blue, endAlpha);
            consumer.addVertex(matrix, ex + (px * c0 + qx * s0) * endRadius, ey + (py * c0 + qy * s0) * endRadius, ez + (pz * c0 + qz * s0) * endRadius).setColor(red, green, blue, endAlpha);
        }
    }

    @Override
    public void submit(StageBoxGeometryRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        state.submit(poseStack, collector);
    }

    @Override
    public boolean shouldRenderOffScreen() {
        // The beam keeps drawing while the block itself is outside the view.
        return true;
    }

    @Override
    public int getViewDistance() {
        // Beams are drawn up to 128 blocks away.
        return 128;
    }

    private static final class ConeRenderType {
        /** Created on first use, after the pipeline is registered. */
        private static final RenderType CONE = RenderType.create("stagebox_tracking_spotlight_beam",
                RenderSetup.builder(CONE_PIPELINE).createRenderSetup());
    }
}
