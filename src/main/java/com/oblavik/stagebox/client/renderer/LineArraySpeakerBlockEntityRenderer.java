/*
 * Draws a line array speaker as two standalone block models, the cabinet and the rigging, posed by
 * the LineArrayTransform that FixtureEditorScreen.preview returns for the block entity. As with
 * the other geometry renderers, extractRenderState clears the state and records into it with a
 * fresh PoseStack, and submit replays the recorded geometry. render first turns the block to its
 * facing, then applies the transform's offset, then rotates about a fixed pivot by yaw, pitch and
 * roll.
 */
package com.oblavik.stagebox.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.LineArraySpeakerBlock;
import com.oblavik.stagebox.block.entity.LineArraySpeakerBlockEntity;
import com.oblavik.stagebox.client.StageBoxClient;
import com.oblavik.stagebox.client.screen.FixtureEditorScreen;
import com.oblavik.stagebox.linearray.LineArrayTransform;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Renders the line array cabinet and rigging models using the fixture's preview transform. */
public final class LineArraySpeakerBlockEntityRenderer
        implements BlockEntityRenderer<LineArraySpeakerBlockEntity, StageBoxGeometryRenderState> {
    /**
     * Both identifiers are keys into StageBoxClient.STANDALONE_MODELS, which renderModel uses to
     * resolve the model.
     */
    public static final Identifier CABINET =
            StageBox.id("block/line_array_cabinet");
    public static final Identifier RIGGING =
            StageBox.id("block/line_array_rigging");

    public LineArraySpeakerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public StageBoxGeometryRenderState createRenderState() {
        return new StageBoxGeometryRenderState();
    }

    @Override
    public void extractRenderState(LineArraySpeakerBlockEntity entity,
            StageBoxGeometryRenderState state, float partialTicks, Vec3 cameraPos,
            ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        BlockEntityRenderer.super.extractRenderState(entity, state, partialTicks, cameraPos,
                crumblingOverlay);
        state.clear();
        render(entity, partialTicks, new PoseStack(), state, state.lightCoords,
                OverlayTexture.NO_OVERLAY, cameraPos);
    }

    @Override
    public void submit(StageBoxGeometryRenderState state, PoseStack pose,
            SubmitNodeCollector collector, CameraRenderState camera) {
        state.submit(pose, collector);
    }

    private void render(LineArraySpeakerBlockEntity entity, float partialTicks, PoseStack pose,
            StageBoxGeometryRenderState buffers, int light, int overlay, Vec3 cameraPos) {
        BlockState state = entity.getBlockState();
        LineArrayTransform transform = FixtureEditorScreen.preview(entity);
        pose.pushPose();
        pose.translate(0.5D, 0.0D, 0.5D);
        // toYRot is 0 for SOUTH, 90 for WEST, 180 for NORTH and 270 for EAST, so the turn is 180,
        // 90, 0 and -90 degrees, matching the DJ controller's facing yaws.
        pose.rotate(Axis.YP.rotationDegrees(180.0F - state.getValue(LineArraySpeakerBlock.FACING).toYRot()));
        pose.translate(-0.5D, 0.0D, -0.5D);
        // The transform's offset is applied in the facing-rotated frame, so positive z follows the
        // block's facing.
        pose.translate(transform.x(), transform.y(), transform.z());
        // Moves to the pivot at (0.5, 31/32, 0.8125) so yaw, pitch and roll turn the models about
        // that point. Yaw is negated, and vertices are rolled first, then pitched, then yawed.
        pose.translate(0.5D, 31.0D / 32.0D, 0.8125D);
        pose.rotate(Axis.YP.rotationDegrees(-transform.yaw()));
        pose.rotate(Axis.XP.rotationDegrees(transform.pitch()));
        pose.rotate(Axis.ZP.rotationDegrees(transform.roll()));
        pose.translate(-0.5D, -31.0D / 32.0D, -0.8125D);
        // Both models share one pose, so the rigging follows the cabinet through every rotation.
        renderModel(CABINET, entity, pose, buffers, light, overlay);
        renderModel(RIGGING, entity, pose, buffers, light, overlay);
        pose.popPose();
    }

    /**
     * Returning true asks for the renderer to run even when the block position is off screen,
     * since the transform's offset can move the models away from the block.
     */
    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }

    private static void renderModel(Identifier id, LineArraySpeakerBlockEntity entity,
            PoseStack pose, StageBoxGeometryRenderState buffers, int light, int overlay) {
        BlockStateModel model = Minecraft.getInstance().getModelManager()
                .getStandaloneModel(StageBoxClient.STANDALONE_MODELS.get(id));
        // White tint (1, 1, 1) with the solid entity render type on the blocks atlas, using the
        // light and overlay passed in.
        buffers.captureBlockModel(pose.last(), RenderTypes.entitySolid(TextureAtlas.LOCATION_BLOCKS),
                model, 1.0F, 1.0F, 1.0F, light, overlay);
    }
}
