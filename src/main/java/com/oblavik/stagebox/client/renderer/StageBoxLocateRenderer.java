/*
 * Draws a cyan line outline around one block for a limited time after `show` picks it. `show`
 * stores the target block, its level and an expiry tick in static fields. Each frame, `extract`
 * either drops the target or writes the outline into a geometry render state under the `GEOMETRY`
 * key. `prepare` reads that state back and keeps a prepared copy, closing the previous one, and
 * `render` draws it. The frame's calls must run in that order: extract, then prepare, then render.
 */
package com.oblavik.stagebox.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.oblavik.stagebox.StageBox;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.util.ARGB;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.PrepareRenderBuffersEvent;

import org.joml.Vector3f;

public final class StageBoxLocateRenderer {
  /**
   * Key under which `extract` stores the outline geometry in the level render state and `prepare`
   * reads it back.
   */
  private static final ContextKey<StageBoxGeometryRenderState> GEOMETRY =
      new ContextKey<>(StageBox.id("locate_geometry"));

  private static BlockPos target;
  private static Level targetLevel;
  private static long expiresAt;
  /**
   * Owned by this class and closed by `clearPreparedGeometry` before being replaced.
   */
  private static StageBoxGeometryRenderState.PreparedGeometry preparedGeometry;

  private StageBoxLocateRenderer() {}

  public static void show(BlockPos pos) {
    Level level = Minecraft.getInstance().level;
    // Does nothing when there is no client level or the chunk is not loaded, so any earlier target
    // stays in place.
    if (level == null || !level.hasChunkAt(pos)) {
      return;
    }

    target = pos.immutable();
    targetLevel = level;
    // The target lasts 100 game ticks; `extract` drops it once game time reaches this value.
    expiresAt = level.getGameTime() + 100L;
  }

  public static void clear() {
    target = null;
    targetLevel = null;
  }

  public static void prepare(PrepareRenderBuffersEvent event) {
    // Closing first means a frame with no extracted outline leaves nothing behind, so `render`
    // cannot draw stale lines.
    clearPreparedGeometry();
    StageBoxGeometryRenderState geometry = event.getLevelRenderState().getRenderData(GEOMETRY);
    if (geometry != null) {
      preparedGeometry = geometry.prepare(new PoseStack());
    }
  }

  public static void render(RenderPass pass) {
    if (preparedGeometry != null) {
      preparedGeometry.draw(pass);
    }
  }

  public static void clearPreparedGeometry() {
    if (preparedGeometry != null) {
      preparedGeometry.close();
      preparedGeometry = null;
    }
  }

  public static void extract(ExtractLevelRenderStateEvent event) {
    Level level = event.getLevel();
    // Drops the target when it is unset, the player's level changed, the time ran out, its chunk
    // unloaded, or its block entity is gone.
    if (target == null
        || level != targetLevel
        || level.getGameTime() >= expiresAt
        || !level.hasChunkAt(target)
        || level.getBlockEntity(target) == null) {
      clear();
      return;
    }

    PoseStack pose = new PoseStack();
    Vec3 camera = event.getCamera().position();
    StageBoxGeometryRenderState buffers = new StageBoxGeometryRenderState();
    event.getRenderState().setRenderData(GEOMETRY, buffers);

    pose.pushPose();
    // Edges are given in world coordinates, so shifting by the negative camera position makes them
    // camera-relative.
    pose.translate(-camera.x, -camera.y, -camera.z);

    VertexConsumer consumer = buffers.getBuffer(RenderTypes.lines());
    int color = ARGB.colorFromFloat(1.0F, 0.20F, 0.96F, 1.0F);
    float width = Minecraft.getInstance().getWindow().getAppropriateLineWidth();
    Vector3f normal = new Vector3f();

    // Inflating by 0.06 on each side makes the box 1.12 blocks wide, so the lines lie just outside
    // the block faces rather than on them.
    Shapes.create(new AABB(target).inflate(0.06D))
        .forAllEdges((x1, y1, z1, x2, y2, z2) -> {
          // Each edge's normal is its own normalized direction, for example (0, 1, 0) for a
          // vertical edge.
          normal.set((float) (x2 - x1), (float) (y2 - y1), (float) (z2 - z1)).normalize();
          consumer.addVertex(pose.last(), (float) x1, (float) y1, (float) z1)
              .setColor(color)
              .setNormal(pose.last(), normal)
              .setLineWidth(width);
          consumer.addVertex(pose.last(), (float) x2, (float) y2, (float) z2)
              .setColor(color)
              .setNormal(pose.last(), normal)
              .setLineWidth(width);
        });

    pose.popPose();
  }
}
