/*
 * Draws the DJ controller by walking the current animated model and writing coloured triangles
 * into a StageBoxGeometryRenderState; extractRenderState records the geometry and submit replays
 * it. render picks two clips: the clip for the block entity's animation phase drives ordinary
 * parts, and the on-loop clip drives platter parts with their own time. It also picks a palette by
 * block variant, and stops without drawing if any of these is missing. renderPart poses each part
 * from its root node, either sampled from its clip or held at a stored off pose, then emits the
 * part's triangles. DJ_PIPELINE is registered through registerPipelines and is used by the nested
 * render type.
 */
package com.oblavik.stagebox.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;
import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.DjControllerBlock;
import com.oblavik.stagebox.block.entity.DjControllerBlockEntity;
import com.oblavik.stagebox.client.model.DjControllerAnimatedModel;
import com.oblavik.stagebox.client.model.DjControllerAnimatedModelReloadListener;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Renders the DJ controller's animated model parts as colored triangles. */
public final class DjControllerBlockEntityRenderer
        implements BlockEntityRenderer<DjControllerBlockEntity, StageBoxGeometryRenderState> {
    /**
     * The sprite is sampled only at its centre, so it acts as a flat base texel and each
     * triangle's colour comes from the palette.
     */
    private static final Identifier WHITE =
            Identifier.fromNamespaceAndPath("stagebox", "block/dj_material_base");
    private static final String ON_LOOP_CLIP = "stagebox_on_loop";
    // Shifts the model along local Z toward the front of the block.
    private static final double LOCAL_FRONT_OFFSET = 0.1D;
    /**
     * Scratch storage reused for every part; renderPart fills each one completely before reading
     * it.
     */
    private final float[] translationScratch = new float[3];
    private final float[] scaleScratch = new float[3];
    private final Quaternionf rotationScratch = new Quaternionf();

    public DjControllerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public StageBoxGeometryRenderState createRenderState() {
        return new StageBoxGeometryRenderState();
    }

    @Override
    public void extractRenderState(DjControllerBlockEntity entity,
            StageBoxGeometryRenderState state, float partialTicks, Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(entity, state, partialTicks, cameraPos,
                crumblingOverlay);
        // Clearing first stops geometry from the previous extraction from being submitted again.
        state.clear();
        // A fresh PoseStack records vertices in block-local space; submit later applies the
        // frame's pose.
        render(entity, partialTicks, new PoseStack(), state, state.lightCoords,
                OverlayTexture.NO_OVERLAY, cameraPos);
    }

    @Override
    public void submit(StageBoxGeometryRenderState state, PoseStack pose,
            SubmitNodeCollector collector, CameraRenderState camera) {
        state.submit(pose, collector);
    }

    private void render(DjControllerBlockEntity entity, float partialTicks, PoseStack pose,
            StageBoxGeometryRenderState buffers, int light, int overlay, Vec3 cameraPos) {
        BlockState state = entity.getBlockState();
        // Anything other than a DjControllerBlock at this position yields no geometry.
        if (!(state.getBlock() instanceof DjControllerBlock dj)) {
            return;
        }
        DjControllerAnimatedModel model = DjControllerAnimatedModelReloadListener.current();
        if (model.isEmpty()) {
            return;
        }
        DjControllerBlockEntity.DjControllerAnimationPhase phase = entity.getAnimationPhase();
        DjControllerAnimatedModel.AnimationClip phaseClip = model.animation(phase.clipName());
        DjControllerAnimatedModel.AnimationClip platterClip = model.animation(ON_LOOP_CLIP);
        if (phaseClip == null || platterClip == null) {
            return;
        }
        DjControllerAnimatedModel.Palette palette = model.palette(dj.getVariant());
        if (palette == null) {
            return;
        }
        // Looks up the sprite in the blocks atlas, throwing if that atlas is missing.
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getAtlasManager()
                .getAtlasOrThrow(AtlasIds.BLOCKS)
                .getSprite(WHITE);
        VertexConsumer vertices = buffers.getBuffer(DjRenderType.ANIMATED_TRIANGLES);
        float phaseTime = entity.getAnimationTimeSeconds(partialTicks);
        float platterTime = entity.getPlatterPoseTimeSeconds(partialTicks);
        // Once the OFF animation has finished, non-platter parts hold their stored off pose.
        boolean frozenOffPose = phase == DjControllerBlockEntity.DjControllerAnimationPhase.OFF
                && phaseTime >= phase.durationSeconds();

        // Facing is applied outermost, so the front offset and the model's own translate, scale
        // and Y rotation all act in the facing-rotated frame.
        pose.pushPose();
        applyFacing(pose, state.getValue(DjControllerBlock.FACING));
        pose.translate(0.0D, 0.0D, LOCAL_FRONT_OFFSET);
        pose.translate(model.translateX(), model.translateY(), model.translateZ());
        pose.scale(model.modelScale(), model.modelScale(), model.modelScale());
        pose.rotate(Axis.YP.rotationDegrees(model.rotationYDegrees()));
        for (DjControllerAnimatedModel.AnimatedPart part : model.animatedParts()) {
            boolean platter = part.platter;
            // Platter parts always loop on the on-loop clip at platter time and never freeze.
            // Other parts use the phase clip, loop only if the phase loops, and freeze once OFF
            // has finished.
            renderPart(part, platter ? platterClip : phaseClip,
                    platter ? platterTime : phaseTime, platter || phase.looping(),
                    frozenOffPose && !platter, palette, pose, vertices, sprite, light, overlay);
        }
        pose.popPose();
    }

    private void renderPart(DjControllerAnimatedModel.AnimatedPart part,
            DjControllerAnimatedModel.AnimationClip clip, float timeSeconds,
            boolean loop, boolean frozenOffPose, DjControllerAnimatedModel.Palette palette,
            PoseStack pose, VertexConsumer vertices,
            TextureAtlasSprite sprite, int light, int overlay) {
        DjControllerAnimatedModel.Node node = part.root;
        pose.pushPose();
        // The node's rest translation seeds the array before the clip samples into it. When
        // frozen, the part's stored off values are used and the clip is not consulted; rotation
        // and scale follow the same pattern.
        translationScratch[0] = frozenOffPose ? part.offTx : node.tx;
        translationScratch[1] = frozenOffPose ? part.offTy : node.ty;
        translationScratch[2] = frozenOffPose ? part.offTz : node.tz;
        if (!frozenOffPose) {
            clip.sampleTranslation(node.index, timeSeconds, loop, translationScratch);
        }
        pose.translate(translationScratch[0], translationScratch[1], translationScratch[2]);
        rotationScratch.set(frozenOffPose ? part.offQx : node.qx,
                frozenOffPose ? part.offQy : node.qy,
                frozenOffPose ? part.offQz : node.qz,
                frozenOffPose ? part.offQw : node.qw);
        if (!frozenOffPose) {
            clip.sampleRotation(node.index, timeSeconds, loop, rotationScratch);
        }
        // Translate, rotate, then scale, so vertices are scaled first, then rotated, then moved.
        pose.rotate(rotationScratch);
        scaleScratch[0] = frozenOffPose ? part.offSx : node.sx;
        scaleScratch[1] = frozenOffPose ? part.offSy : node.sy;
        scaleScratch[2] = frozenOffPose ? part.offSz : node.sz;
        if (!frozenOffPose) {
            clip.sampleScale(node.index, timeSeconds, loop, scaleScratch);
        }
        pose.scale(scaleScratch[0], scaleScratch[1], scaleScratch[2]);
        for (DjControllerAnimatedModel.CompiledPrimitive primitive : part.primitives) {
            renderPrimitive(primitive, palette, pose, vertices, sprite, light, overlay);
        }
        pose.popPose();
    }

    private static void renderPrimitive(
            DjControllerAnimatedModel.CompiledPrimitive primitive,
            DjControllerAnimatedModel.Palette palette,
            PoseStack pose, VertexConsumer vertices, TextureAtlasSprite sprite,
            int light, int overlay) {
        PoseStack.Pose entry = pose.last();
        Matrix4f position = entry.pose();
        Matrix3f normal = entry.normal();
        // u and v are the midpoint of the sprite's UV range, giving every vertex the same texel.
        float u = (sprite.getU0() + sprite.getU1()) * 0.5F;
        float v = (sprite.getV0() + sprite.getV1()) * 0.5F;
        int material = primitive.materialIndex;
        int red = palette.red(material);
        int green = palette.green(material);
        int blue = palette.blue(material);
        int alpha = palette.alpha(material);
        // Emissive materials use a fixed light value instead of the block's sampled light.
        int quadLight = palette.isEmissive(material) ? 15728880 : light;
        float[] positions = primitive.positions;
        float[] normals = primitive.normals;
        // positions holds x, y, z per vertex, nine floats per triangle, and normals is read at the
        // same offsets. With length 20, triangles start at 0 and 9, and the last two floats are
        // skipped.
        for (int offset = 0; offset + 8 < positions.length; offset += 9) {
            emitVertex(vertices, position, normal, positions, normals, offset, u, v, red, green,
                    blue, alpha, overlay, quadLight);
            emitVertex(vertices, position, normal, positions, normals, offset + 3, u, v, red, green,
                    blue, alpha, overlay, quadLight);
            emitVertex(vertices, position, normal, positions, normals, offset + 6, u, v, red, green,
                    blue, alpha, overlay, quadLight);
        }
    }

    private static void emitVertex(VertexConsumer vertices, Matrix4f position,
            Matrix3f normal, float[] positions, float[] normals, int offset,
            float u, float v, int red, int green, int blue, int alpha, int overlay, int light) {
        vertices.addVertex(position, positions[offset], positions[offset + 1], positions[offset + 2])
                .setColor(red, green, blue, alpha).setUv(u, v).setOverlay(overlay).setLight(light)
                .setNormal(normals[offset], normals[offset + 1], normals[offset + 2]);
    }

    private static void applyFacing(PoseStack pose, Direction facing) {
        // UP, DOWN and NORTH all give 0, which leaves the pose untouched.
        float yaw = switch (facing) {
            case EAST -> -90.0F;
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            case NORTH -> 0.0F;
            default -> 0.0F;
        };
        if (yaw != 0.0F) {
            // Rotating about the block's vertical centre line keeps the model inside its cell;
            // EAST turns by -90 degrees.
            pose.translate(0.5D, 0.0D, 0.5D);
            pose.rotate(Axis.YP.rotationDegrees(yaw));
            pose.translate(-0.5D, 0.0D, -0.5D);
        }
    }

    @Override
    public int getViewDistance() {
        return 64;
    }

    @Override
    public AABB getRenderBoundingBox(DjControllerBlockEntity entity) {
        BlockState state = entity.getBlockState();
        if (!(state.getBlock() instanceof DjControllerBlock)) {
            // Fallback box covering just the block's own cell.
            return new AABB(entity.getBlockPos());
        }
        // Box from the facing-specific model shape, moved to the block position and grown by 0.02
        // on every side.
        return DjControllerBlock.getModelShape(state.getValue(DjControllerBlock.FACING))
                .bounds()
                .move(entity.getBlockPos())
                .inflate(0.02D);
    }

    /** Solid entity pipeline drawing triangles with the entity vertex format. */
    private static final RenderPipeline DJ_PIPELINE = RenderPipelines.ENTITY_SOLID.toBuilder()
            .withLocation(StageBox.id("pipeline/dj_animated_triangles"))
            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
            .withPrimitiveTopology(PrimitiveTopology.TRIANGLES)
            .build();

    /**
     * Registers DJ_PIPELINE through the render-pipeline event.
     */
    public static void registerPipelines(RegisterRenderPipelinesEvent event) {
        event.registerPipeline(DJ_PIPELINE);
    }

    /**
     * Holder class: ANIMATED_TRIANGLES is built the first time it is read, which happens in
     * render.
     */
    private static final class DjRenderType {
        /**
         * Triangles sample the blocks atlas and use lightmap and overlay. They take part in
         * crumbling and outline rendering.
         */
        private static final RenderType ANIMATED_TRIANGLES = RenderType.create(
                "stagebox_dj_animated_triangles",
                RenderSetup.builder(DJ_PIPELINE).withTexture("Sampler0", TextureAtlas.LOCATION_BLOCKS)
                        .useLightmap().useOverlay().affectsCrumbling()
                        .setOutline(RenderSetup.OutlineProperty.AFFECTS_OUTLINE).createRenderSetup());
    }
}
