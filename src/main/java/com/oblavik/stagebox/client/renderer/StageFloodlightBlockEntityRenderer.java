/*
 * Draws a floodlight fixture as four standalone block models (base, mount, head and lens), each
 * picked by the block's tier. Render-state extraction clears the reused state and records the
 * geometry into it with a fresh pose stack. Submit later replays that recorded geometry. The
 * transforms stack: the base is turned to the block's facing, the mount adds the preview settings'
 * yaw, and the head and lens add the settings' pitch about a pivot 0.625 above the block's floor.
 * The lens alone changes with the fixture being active, taking the settings' colour and a raised
 * block light.
 */
package com.oblavik.stagebox.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.StageFloodlightBlock;
import com.oblavik.stagebox.block.entity.StageFloodlightBlockEntity;
import com.oblavik.stagebox.client.StageBoxClient;
import com.oblavik.stagebox.client.screen.FixtureEditorScreen;
import com.oblavik.stagebox.floodlight.StageFloodlightSettings;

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
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class StageFloodlightBlockEntityRenderer implements BlockEntityRenderer<StageFloodlightBlockEntity, StageBoxGeometryRenderState> {
    /**
     * Untiered part ids; render builds its ids through model, which appends the tier suffix.
     */
    public static final Identifier BASE = StageBox.id("block/floodlight_base");
    public static final Identifier HEAD = StageBox.id("block/floodlight_head");
    public static final Identifier MOUNT = StageBox.id("block/floodlight_mount");
    public static final Identifier LENS = StageBox.id("block/floodlight_lens");

    /**
     * The suffix is appended directly with no separator, so part "head" gives
     * "block/floodlight_head" followed by whatever tier.suffix holds.
     */
    public static Identifier model(String part, StageFloodlightBlock.Tier tier) {
        return StageBox.id("block/floodlight_" + part + tier.suffix);
    }

    public StageFloodlightBlockEntityRenderer(BlockEntityRendererProvider.Context ignoredContext) {
    }

    @Override
    public StageBoxGeometryRenderState createRenderState() {
        return new StageBoxGeometryRenderState();
    }

    @Override
    public void extractRenderState(StageFloodlightBlockEntity blockEntity, StageBoxGeometryRenderState state, float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);
        state.clear();
        render(blockEntity, partialTicks, new PoseStack(), state, state.lightCoords, OverlayTexture.NO_OVERLAY, cameraPosition);
    }

    @Override
    public void submit(StageBoxGeometryRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        state.submit(poseStack, collector);
    }

    private void render(StageFloodlightBlockEntity blockEntity, float partialTicks, PoseStack poseStack, StageBoxGeometryRenderState bufferSource, int packedLight, int packedOverlay, Vec3 cameraPos) {
        BlockState state = blockEntity.getBlockState();
        // The cast assumes the block entity sits on a StageFloodlightBlock.
        StageFloodlightBlock.Tier tier = ((StageFloodlightBlock) state.getBlock()).tier();
        // Settings come through the editor screen's preview, so values being edited can show
        // before they are stored.
        StageFloodlightSettings settings = FixtureEditorScreen.preview(blockEntity);
        Direction facing = state.getValue(StageFloodlightBlock.FACING);
        poseStack.pushPose();
        // Translate, rotate, translate back turns the model about the block's vertical centre
        // line. Facing south (Y rotation 0) gives 180°, and facing north (180) gives 0°.
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.rotate(Axis.YP.rotationDegrees(180F - facing.toYRot()));
        poseStack.translate(-0.5, 0.0, -0.5);
        renderModel(model("base", tier), blockEntity, poseStack, bufferSource, packedLight, packedOverlay, 0xffffff);
        // This yaw adds to the facing turn already on the stack, so the mount and every later part
        // turn with both.
        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.rotate(Axis.YP.rotationDegrees(-settings.yawDegrees()));
        poseStack.translate(-0.5, 0.0, -0.5);
        renderModel(model("mount", tier), blockEntity, poseStack, bufferSource, packedLight, packedOverlay, 0xffffff);
        // The pitch pivots about a horizontal axis 0.625 up, and head and lens share it, so the
        // lens stays aligned with the head.
        poseStack.translate(0.5, 0.625, 0.5);
        poseStack.rotate(Axis.XP.rotationDegrees(settings.pitchDegrees()));
        poseStack.translate(-0.5, -0.625, -0.5);
        renderModel(model("head", tier), blockEntity, poseStack, bufferSource, packedLight, packedOverlay, 0xffffff);
        // An active lens keeps the world's sky light but forces block light to 12 and is tinted by
        // the settings colour. An inactive lens uses the world light and the fixed dark grey
        // 0x30343A.
        renderModel(model("lens", tier), blockEntity, poseStack, bufferSource, settings.active() ? LightCoordsUtil.pack(12, LightCoordsUtil.sky(packedLight)) : packedLight, packedOverlay, settings.active() ? settings.colorRgb() : 0x30343A);
        poseStack.popPose();
    }

    private static void renderModel(
        Identifier modelId,
        StageFloodlightBlockEntity blockEntity,
        PoseStack poseStack,
        StageBoxGeometryRenderState bufferSource,
        int packedLight,
        int packedOverlay,
        int color
    ) {
        // The id goes through StageBoxClient.STANDALONE_MODELS to reach the baked model. The
        // packed colour is then split into 0–1 channels; for 0x30343A that is 48/255≈0.19,
        // 52/255≈0.20 and 58/255≈0.23.
        BlockStateModel model = Minecraft.getInstance().getModelManager().getStandaloneModel(StageBoxClient.STANDALONE_MODELS.get(modelId));
        bufferSource.captureBlockModel(
            poseStack.last(),
            RenderTypes.entitySolid(TextureAtlas.LOCATION_BLOCKS),
            model,
            ((color >> 16) & 0xFF) / 255.0F,
            ((color >> 8) & 0xFF) / 255.0F,
            (color & 0xFF) / 255.0F,
            packedLight,
            packedOverlay
        );
    }

    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public int getViewDistance() {
        return 128;
    }
}
