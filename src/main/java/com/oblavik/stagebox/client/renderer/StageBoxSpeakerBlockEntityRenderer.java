/*
 * Builds the animated front of a speaker block: two square drivers whose membrane and core boxes
 * pump back and forth. When the block's `ACTIVE` property is set, it also builds a glowing LED
 * strip and expanding light-blue rings. `extractRenderState` clears the shared
 * `StageBoxGeometryRenderState` and rebuilds all vertices into it, and `submit` later hands that
 * state to the node collector. Motion comes from game time plus partial ticks, shaped by the block
 * entity's volume percent and volume scale. Geometry uses local coordinates spanning x from 0 to 2
 * and y up to 2, rotated by the block's facing about the centre of its own block.
 */
package com.oblavik.stagebox.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.oblavik.stagebox.block.StageBoxSpeakerBlock;
import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * BlockEntityRenderer for the Stage Box Speaker.
 *
 * Renders two simple horizontal speaker drivers. When active, the front cones pump
 * with a low-frequency motion and the LED screen above the drivers lights up.
 */
public class StageBoxSpeakerBlockEntityRenderer
    implements BlockEntityRenderer<StageBoxSpeakerBlockEntity, StageBoxGeometryRenderState> {

  private static final Identifier ACTIVE_FRONT_TEXTURE = Identifier.fromNamespaceAndPath(
      "stagebox",
      "block/stagebox_speaker");

  private static final Identifier MEMBRANE_TEXTURE = Identifier.fromNamespaceAndPath(
      "stagebox",
      "block/stagebox_speaker_cone");

  private static final Identifier CORE_TEXTURE = Identifier.fromNamespaceAndPath(
      "minecraft",
      "block/black_concrete");

  private static final Identifier WAVE_TEXTURE = Identifier.fromNamespaceAndPath(
      "minecraft",
      "block/white_concrete");

  /**
   * Quads per ring, so each ring is 20 segments of 18 degrees.
   */
  private static final int WAVE_SEGMENTS = 20;

  public StageBoxSpeakerBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
  }

  @Override
  public StageBoxGeometryRenderState createRenderState() {
    return new StageBoxGeometryRenderState();
  }

  @Override
  public void extractRenderState(
      StageBoxSpeakerBlockEntity blockEntity,
      StageBoxGeometryRenderState renderState,
      float partialTicks,
      Vec3 cameraPosition,
      ModelFeatureRenderer.CrumblingOverlay breakProgress) {
    BlockEntityRenderer.super.extractRenderState(
        blockEntity, renderState, partialTicks, cameraPosition, breakProgress);
    // Removes vertices from any earlier extraction into this same state object before the geometry
    // is rebuilt.
    renderState.clear();
    // Uses the light value the super call just filled. A fresh PoseStack means vertices are built
    // relative to the block, and `submit` receives the pose that places them.
    render(
        blockEntity, partialTicks, new PoseStack(), renderState, renderState.lightCoords,
        OverlayTexture.NO_OVERLAY, cameraPosition);
  }

  @Override
  public void submit(
      StageBoxGeometryRenderState renderState,
      PoseStack poseStack,
      SubmitNodeCollector nodeCollector,
      CameraRenderState camera) {
    renderState.submit(poseStack, nodeCollector);
  }

  private void render(
      StageBoxSpeakerBlockEntity blockEntity,
      float partialTicks,
      PoseStack poseStack,
      StageBoxGeometryRenderState bufferSource,
      int packedLight,
      int packedOverlay,
      Vec3 cameraPos) {
    Level level = blockEntity.getLevel();
    // Skips the frame when the entity has no level or its block state is no longer a speaker,
    // leaving the cleared state empty.
    if (level == null) {
      return;
    }

    BlockState state = blockEntity.getBlockState();
    if (!(state.getBlock() instanceof StageBoxSpeakerBlock)) {
      return;
    }

    boolean active = state.getValue(StageBoxSpeakerBlock.ACTIVE);
    // Volume above 80 percent counts as loud, which fixes the pump boost and selects the larger
    // wave settings.
    boolean loud = blockEntity.getVolumePercent() > 80;
    // Boost lerps from 0.7 to 1.2 by volume scale, for example scale 0.5 gives 0.95, while loud
    // always uses 1.75.
    float pumpBoost = loud ? 1.75F : Mth.lerp(blockEntity.getVolumeScale(), 0.7F, 1.2F);
    // Taking game time modulo 24000 keeps the float small enough to hold partial-tick precision.
    // At 0.42 radians per tick an active beat repeats about every 15 ticks; idle at 0.08 it takes
    // about 78.
    float ageInTicks = level.getGameTime() % 24000L + partialTicks;
    float beat = Mth.sin(ageInTicks * (active ? 0.42F : 0.08F));
    // With beat in -1..1, an active pump ranges 0.022±0.030 times the boost, for example
    // -0.008..0.052 at boost 1. Idle stays within -0.001..0.007, a faint wobble.
    float pump = active ? (0.022F + beat * 0.030F) * pumpBoost : 0.003F + beat * 0.004F;
    float innerPump = active ? (0.014F + beat * 0.042F) * pumpBoost : 0.001F + beat * 0.003F;
    TextureAtlasSprite membraneSprite = getSprite(MEMBRANE_TEXTURE);
    TextureAtlasSprite coreSprite = getSprite(CORE_TEXTURE);
    VertexConsumer consumer = bufferSource.getBuffer(RenderTypes.entityCutout(TextureAtlas.LOCATION_BLOCKS));

    poseStack.pushPose();
    // These three steps turn the model about the vertical axis through x 0.5, z 0.5 by the negated
    // facing rotation. Parts reaching x 2 therefore swing around the first block's centre.
    poseStack.translate(0.5D, 0.0D, 0.5D);
    poseStack.rotate(Axis.YP.rotationDegrees(-StageBoxSpeakerBlock.getYRotation(state.getValue(StageBoxSpeakerBlock.FACING))));
    poseStack.translate(-0.5D, 0.0D, -0.5D);

    // Left driver.
    renderMembrane(
        consumer, poseStack, membraneSprite, coreSprite, packedLight, packedOverlay,
        0.500F, 0.735F, pump, innerPump);

    // Right driver.
    renderMembrane(
        consumer, poseStack, membraneSprite, coreSprite, packedLight, packedOverlay,
        1.500F, 0.735F, pump, innerPump);

    // Glow and waves need alpha, so they go to a translucent buffer and only while the block is
    // active.
    if (active) {
      TextureAtlasSprite ledSprite = getSprite(ACTIVE_FRONT_TEXTURE);
      TextureAtlasSprite waveSprite = getSprite(WAVE_TEXTURE);
      VertexConsumer glowConsumer = bufferSource.getBuffer(RenderTypes.entityTranslucent(TextureAtlas.LOCATION_BLOCKS));

      renderLedGlow(
          glowConsumer, poseStack, ledSprite, packedOverlay, loud);
      renderSoundWaves(
          glowConsumer, poseStack, waveSprite, packedOverlay, ageInTicks, blockEntity.getVolumeScale(), loud);
    }

    poseStack.popPose();
  }

  public int getViewDistance() {
    // Sound wave rings extend outward from the front face
    return 96;
  }

  @Override
  public AABB getRenderBoundingBox(StageBoxSpeakerBlockEntity blockEntity) {
    // Grows the box 1.5 sideways and 1 upward each way. That covers the two-wide model at any
    // facing and rings reaching about 0.81 forward.
    return new AABB(blockEntity.getBlockPos()).inflate(1.5D, 1.0D, 1.5D);
  }

  private static void renderMembrane(
      VertexConsumer consumer,
      PoseStack poseStack,
      TextureAtlasSprite membraneSprite,
      TextureAtlasSprite coreSprite,
      int packedLight,
      int packedOverlay,
      float centerX,
      float centerY,
      float pump,
      float innerPump) {
    // Outer membrane is 0.42 square and the inner core 0.236 square, both centred on the driver.
    float outerHalf = 0.210F;
    float innerHalf = 0.118F;
    float baseZ = -0.035F;

    // Front face moves back by 0.35 of the pump, back face by all of it. At pump 0.05 the front
    // goes from -0.060 to -0.0425 and the back from -0.035 to 0.015.
    renderBox(
        consumer, poseStack, membraneSprite, packedLight, packedOverlay,
        centerX - outerHalf, centerY - outerHalf, baseZ - 0.025F + pump * 0.35F,
        centerX + outerHalf, centerY + outerHalf, baseZ + pump);
    // The core's front rests at -0.075, 0.015 ahead of the membrane, so it stands out in front of
    // it.
    renderBox(
        consumer, poseStack, coreSprite, packedLight, packedOverlay,
        centerX - innerHalf, centerY - innerHalf, baseZ - 0.040F + innerPump * 0.25F,
        centerX + innerHalf, centerY + innerHalf, baseZ + innerPump);
  }

  private static void renderLedGlow(
      VertexConsumer consumer,
      PoseStack poseStack,
      TextureAtlasSprite sprite,
      int packedOverlay,
      boolean loud) {
    float minX = 0.125F;
    float maxX = 1.875F;
    float minY = 1.75F;
    float maxY = 2.0F;
    float z = -0.045F;
    // Loud playback makes the strip more opaque, alpha 235 against 210.
    int alpha = loud ? 235 : 210;
    PoseStack.Pose pose = poseStack.last();
    Matrix4f matrix4f = pose.pose();
    Matrix3f matrix3f = pose.normal();
    // Samples only part of the sprite: from 1/16 to 15/16 across and its top quarter.
    float u0 = sprite.getU(0.0625F);
    float u1 = sprite.getU(0.9375F);
    float v0 = sprite.getV(0.0F);
    float v1 = sprite.getV(0.25F);

    // Vertices run counter-clockwise as seen from the -Z side, and u0 sits at maxX, so the texture
    // reads unmirrored from the front.
    putGlowVertex(consumer, matrix4f, matrix3f, packedOverlay, maxX, minY, z, u0, v1, alpha);
    putGlowVertex(consumer, matrix4f, matrix3f, packedOverlay, minX, minY, z, u1, v1, alpha);
    putGlowVertex(consumer, matrix4f, matrix3f, packedOverlay, minX, maxY, z, u1, v0, alpha);
    putGlowVertex(consumer, matrix4f, matrix3f, packedOverlay, maxX, maxY, z, u0, v0, alpha);
  }

  private static void renderSoundWaves(
      VertexConsumer consumer,
      PoseStack poseStack,
      TextureAtlasSprite sprite,
      int packedOverlay,
      float ageInTicks,
      float volumeScale,
      boolean loud) {
    // Quiet volumes still keep at least 35 percent wave strength.
    float strength = Mth.clamp(volumeScale, 0.35F, 1.0F);
    int waveCount = loud ? 4 : 3;
    float speed = loud ? 0.070F : 0.064F;

    for (int i = 0; i < waveCount; i++) {
      // Each ring's phase is offset by 1/waveCount. Loud at tick 10 gives progress 0.7, 0.95, 0.2
      // and 0.45, and each ring restarts about every 14 ticks.
      float progress = (ageInTicks * speed + (float) i / waveCount) % 1.0F;
      // Fades as progress grows, for example loud, strength 1, progress 0.2 gives 0.8 × 128 = 102.
      int alpha = Mth.clamp((int) ((1.0F - progress) * strength * (loud ? 128.0F : 96.0F)), 0, 140);
      // Rings fainter than alpha 8 are skipped instead of drawn.
      if (alpha < 8) {
        continue;
      }

      // Loud rings grow from radius 0.18 to 0.68, flattened to 82 percent vertically. They thicken
      // from 0.010 to 0.026 and move forward to z -0.81.
      float radius = 0.180F + progress * (loud ? 0.50F : 0.42F);
      float verticalRadius = radius * 0.82F;
      float thickness = 0.010F + progress * 0.016F;
      float z = -0.090F - progress * (loud ? 0.72F : 0.58F);

      // One ring is drawn in front of each driver, at the same centres the membranes use.
      renderWaveRing(
          consumer, poseStack, sprite, packedOverlay, 0.500F, 0.735F, z,
          radius, verticalRadius, thickness, alpha);
      renderWaveRing(
          consumer, poseStack, sprite, packedOverlay, 1.500F, 0.735F, z,
          radius, verticalRadius, thickness, alpha);
    }
  }

  private static void renderWaveRing(
      VertexConsumer consumer,
      PoseStack poseStack,
      TextureAtlasSprite sprite,
      int packedOverlay,
      float centerX,
      float centerY,
      float z,
      float radiusX,
      float radiusY,
      float thickness,
      int alpha) {
    PoseStack.Pose pose = poseStack.last();
    Matrix4f matrix4f = pose.pose();
    Matrix3f matrix3f = pose.normal();

    float u0 = sprite.getU0();
    float u1 = sprite.getU1();
    float v0 = sprite.getV0();
    float v1 = sprite.getV1();
    // Floors the inner radii at 0.01 so the inner edge never passes through the ring's centre.
    float innerRadiusX = Math.max(0.01F, radiusX - thickness);
    float innerRadiusY = Math.max(0.01F, radiusY - thickness);

    for (int i = 0; i < WAVE_SEGMENTS; i++) {
      float startAngle = (float) (Math.PI * 2.0D * i / WAVE_SEGMENTS);
      float endAngle = (float) (Math.PI * 2.0D * (i + 1) / WAVE_SEGMENTS);

      float startSin = Mth.sin(startAngle);
      float startCos = Mth.cos(startAngle);
      float endSin = Mth.sin(endAngle);
      float endCos = Mth.cos(endAngle);

      // Each segment quad runs outer end, outer start, inner start, inner end, with the whole
      // sprite stretched across it.
      putWaveVertex(consumer, matrix4f, matrix3f, packedOverlay,
          centerX + endCos * radiusX, centerY + endSin * radiusY, z, u0, v0, alpha);
      putWaveVertex(consumer, matrix4f, matrix3f, packedOverlay,
          centerX + startCos * radiusX, centerY + startSin * radiusY, z, u1, v0, alpha);
      putWaveVertex(consumer, matrix4f, matrix3f, packedOverlay,
          centerX + startCos * innerRadiusX, centerY + startSin * innerRadiusY, z, u1, v1, alpha);
      putWaveVertex(consumer, matrix4f, matrix3f, packedOverlay,
          centerX + endCos * innerRadiusX, centerY + endSin * innerRadiusY, z, u0, v1, alpha);
    }
  }

  private static void renderBox(
      VertexConsumer consumer,
      PoseStack poseStack,
      TextureAtlasSprite sprite,
      int packedLight,
      int packedOverlay,
      float minX,
      float minY,
      float minZ,
      float maxX,
      float maxY,
      float maxZ) {
    // Every face maps the whole sprite, from u0 to u1 and v0 to v1.
    PoseStack.Pose pose = poseStack.last();
    Matrix4f matrix4f = pose.pose();
    Matrix3f matrix3f = pose.normal();
    float u0 = sprite.getU0();
    float u1 = sprite.getU1();
    float v0 = sprite.getV0();
    float v1 = sprite.getV1();

    // North (-Z)
    putQuad(consumer, matrix4f, matrix3f, packedLight, packedOverlay,
        maxX, minY, minZ, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ,
        u0, v1, u1, v0,
        0.0F, 0.0F, -1.0F);

    // South (+Z)
    putQuad(consumer, matrix4f, matrix3f, packedLight, packedOverlay,
        minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ,
        u0, v1, u1, v0,
        0.0F, 0.0F, 1.0F);

    // West (-X)
    putQuad(consumer, matrix4f, matrix3f, packedLight, packedOverlay,
        minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ,
        u0, v1, u1, v0,
        -1.0F, 0.0F, 0.0F);

    // East (+X)
    putQuad(consumer, matrix4f, matrix3f, packedLight, packedOverlay,
        maxX, minY, maxZ, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ,
        u0, v1, u1, v0,
        1.0F, 0.0F, 0.0F);

    // Top (+Y)
    putQuad(consumer, matrix4f, matrix3f, packedLight, packedOverlay,
        minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, minX, maxY, minZ,
        u0, v1, u1, v0,
        0.0F, 1.0F, 0.0F);

    // Bottom (-Y)
    putQuad(consumer, matrix4f, matrix3f, packedLight, packedOverlay,
        minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ,
        u0, v1, u1, v0,
        0.0F, -1.0F, 0.0F);
  }

  private static void putQuad(
      VertexConsumer consumer,
      Matrix4f matrix4f,
      Matrix3f matrix3f,
      int packedLight,
      int packedOverlay,
      float x1,
      float y1,
      float z1,
      float x2,
      float y2,
      float z2,
      float x3,
      float y3,
      float z3,
      float x4,
      float y4,
      float z4,
      float u0,
      float v0,
      float u1,
      float v1,
      float normalX,
      float normalY,
      float normalZ) {
    // Corners take UVs (u0,v0), (u1,v0), (u1,v1), (u0,v1) in order. Callers pass v1 as v0, so the
    // first two corners sample the sprite's bottom.
    putVertex(consumer, matrix4f, matrix3f, packedLight, packedOverlay, x1, y1, z1, u0, v0, normalX, normalY, normalZ);
    putVertex(consumer, matrix4f, matrix3f, packedLight, packedOverlay, x2, y2, z2, u1, v0, normalX, normalY, normalZ);
    putVertex(consumer, matrix4f, matrix3f, packedLight, packedOverlay, x3, y3, z3, u1, v1, normalX, normalY, normalZ);
    putVertex(consumer, matrix4f, matrix3f, packedLight, packedOverlay, x4, y4, z4, u0, v1, normalX, normalY, normalZ);
  }

  private static void putVertex(
      VertexConsumer consumer,
      Matrix4f matrix4f,
      Matrix3f matrix3f,
      int packedLight,
      int packedOverlay,
      float x,
      float y,
      float z,
      float u,
      float v,
      float normalX,
      float normalY,
      float normalZ) {
    // White vertex colour leaves the texture untinted. The normal is multiplied by the pose's
    // normal matrix, so it follows the facing rotation.
    consumer.addVertex(matrix4f, x, y, z)
        .setColor(255, 255, 255, 255)
        .setUv(u, v)
        .setOverlay(packedOverlay)
        .setLight(packedLight)
        .setNormal(
            matrix3f.m00() * normalX + matrix3f.m10() * normalY + matrix3f.m20() * normalZ,
            matrix3f.m01() * normalX + matrix3f.m11() * normalY + matrix3f.m21() * normalZ,
            matrix3f.m02() * normalX + matrix3f.m12() * normalY + matrix3f.m22() * normalZ);
  }

  private static void putGlowVertex(
      VertexConsumer consumer,
      Matrix4f matrix4f,
      Matrix3f matrix3f,
      int packedOverlay,
      float x,
      float y,
      float z,
      float u,
      float v,
      int alpha) {
    // Light 0xF000F0 is full block and sky light, so the strip glows regardless of surroundings.
    // The normal is the pose's negated Z axis, the direction the front faces.
    consumer.addVertex(matrix4f, x, y, z)
        .setColor(255, 255, 255, alpha)
        .setUv(u, v)
        .setOverlay(packedOverlay)
        .setLight(0xF000F0)
        .setNormal(-matrix3f.m20(), -matrix3f.m21(), -matrix3f.m22());
  }

  private static void putWaveVertex(
      VertexConsumer consumer,
      Matrix4f matrix4f,
      Matrix3f matrix3f,
      int packedOverlay,
      float x,
      float y,
      float z,
      float u,
      float v,
      int alpha) {
    // Tints the white texture light blue and shares the glow's full-bright light and front-facing
    // normal.
    consumer.addVertex(matrix4f, x, y, z)
        .setColor(145, 220, 255, alpha)
        .setUv(u, v)
        .setOverlay(packedOverlay)
        .setLight(0xF000F0)
        .setNormal(-matrix3f.m20(), -matrix3f.m21(), -matrix3f.m22());
  }

  private static TextureAtlasSprite getSprite(Identifier texture) {
    // Looks up the sprite in the block atlas; `getAtlasOrThrow` throws if that atlas is not
    // registered.
    return Minecraft.getInstance().getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(texture);
  }
}
