/*
 * Builds one batch of glowing cubes for the pixel lights of the level's client groups and draws it
 * on a render pass. extract walks the groups, skips inactive, dark or missing pixels, works out
 * each pixel's colour from its group's settings and writes an inset cube into a geometry state
 * that it stores in the level render state under GEOMETRY. prepare bakes that state into the
 * shared preparedGeometry, and render draws it on the given pass. Each bake is closed by the next
 * prepare or by clear, so prepare must run before render.
 */
package com.oblavik.stagebox.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.PixelLightBlockEntity;
import com.oblavik.stagebox.pixel.PixelLightNetworkManager;
import com.oblavik.stagebox.pixel.PixelLightSettings;

import java.util.Map;

import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.PrepareRenderBuffersEvent;

/**
 * Draws every pixel light of the active client groups in one batch: a glowing cube per pixel in
 * the colour its group's mode gives at that moment.
 */
public final class PixelLightBatchRenderer {
    /**
     * Key under which extract stores the batch in the level render state and under which prepare
     * reads it back.
     */
    private static final ContextKey<StageBoxGeometryRenderState> GEOMETRY =
            new ContextKey<>(StageBox.id("pixel_light_geometry"));
    /**
     * Pulls each face in from the block boundary, so a cube spans 0.1 to 0.9 of the block on every
     * axis.
     */
    private static final float INSET = 0.1F;

    /**
     * Shared by prepare and render; it holds the last bake until the next prepare or a clear
     * closes it.
     */
    private static StageBoxGeometryRenderState.PreparedGeometry preparedGeometry;

    private PixelLightBatchRenderer() {
    }

    public static void extract(ExtractLevelRenderStateEvent event) {
        Level level = event.getLevel();
        Vec3 camera = event.getCamera().position();
        // Created only when a pixel is drawable, so a frame without one stores no render data and
        // prepare bakes nothing.
        StageBoxGeometryRenderState buffers = null;
        PoseStack pose = new PoseStack();
        // Cubes are written in world coordinates and moved here to be relative to the camera;
        // prepare later bakes them with an identity pose.
        pose.translate(-camera.x, -camera.y, -camera.z);
        // Wrapping at 24000 ticks keeps the value small enough for float precision, at the cost of
        // one jump in the animations per day cycle.
        float ticks = level.getGameTime() % 24000L;
        for (Map.Entry<BlockPos, PixelLightNetworkManager.ClientGroup> entry : PixelLightNetworkManager.getClientGroups(level).entrySet()) {
            PixelLightNetworkManager.ClientGroup group = entry.getValue();
            PixelLightSettings settings = group.settings();
            BlockPos pos = entry.getKey();
            // The block entity check drops group entries whose block is no longer a pixel light.
            if (!settings.active() || settings.brightnessPercent() <= 0 || !(level.getBlockEntity(pos) instanceof PixelLightBlockEntity)) {
                continue;
            }
            if (buffers == null) {
                buffers = new StageBoxGeometryRenderState();
                event.getRenderState().setRenderData(GEOMETRY, buffers);
            }
            int color = pixelColor(settings, group.indices().get(pos), group.size(), ticks);
            drawCube(buffers.getBuffer(RenderTypes.debugQuads()), pose, pos, color);
        }
    }

    public static void prepare(PrepareRenderBuffersEvent event) {
        // The old bake is closed first, so a frame without pixel geometry draws nothing rather
        // than the last frame's cubes.
        clearPreparedGeometry();
        StageBoxGeometryRenderState geometry = event.getLevelRenderState().getRenderData(GEOMETRY);
        if (geometry != null) {
            // The identity pose keeps the camera-relative positions that extract wrote.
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

    /** Nothing of an unloaded level may be drawn again. */
    public static void clear(Level level) {
        // The level argument is not used: the single shared bake is dropped whatever level is
        // passed.
        clearPreparedGeometry();
    }

    /**
     * The colour of the pixel at index (reversed when asked) at that time, scaled by brightness.
     * Modes: 0 solid, 1 chase (a head with a tail fading to the secondary colour), 2 pulse between
     * the colours, 3 rainbow along the group, 4 alternating colours.
     */
    public static int pixelColor(PixelLightSettings settings, int index, int size, float ticks) {
        // With reverse on, size 10 and index 2 give position 7.
        int position = settings.reverse() ? size - 1 - index : index;
        // At speed 100 a tick advances 0.05 + 0.5 = 0.55 steps, so 200 ticks give 110 steps.
        float steps = ticks * (0.05F + settings.speedPercent() * 0.005F);
        int main = settings.mainColorRgb();
        int secondary = settings.secondaryColorRgb();
        int rgb = switch (settings.mode()) {
            case 1 -> {
                // How far the head is past this pixel, wrapped into 0..size-1; Math.max keeps an
                // empty group from dividing by zero. With size 10 and steps 23, position 2 gives 1
                // and position 5 gives 8; with a tail of 3 those are mixed at 1/3 and shown as
                // secondary.
                int distance = Math.floorMod((int) steps - position, Math.max(1, size));
                int tail = Math.max(1, settings.tailLength());
                yield distance < tail ? mix(main, secondary, distance / (float) tail) : secondary;
            }
            // The factor runs 0 to 1 and back, once every 2π/0.2, about 31.4 steps.
            case 2 -> mix(main, secondary, 0.5F - 0.5F * Mth.cos(steps * 0.2F));
            // The hue drifts with time and is offset by the pixel's share of the group; the second
            // modulo keeps it in 0..1 even when the sum is negative.
            case 3 -> Mth.hsvToRgb(((steps * 0.02F + position / (float) Math.max(1, size)) % 1.0F + 1.0F) % 1.0F, 1.0F, 1.0F);
            // Neighbouring pixels hold opposite colours, and the pair swaps every 4 steps.
            case 4 -> ((position + (int) (steps / 4.0F)) & 1) == 0 ? main : secondary;
            default -> main;
        };
        // Brightness above 100 is capped, and alpha is forced opaque. At 50 percent, 0xFF8000
        // becomes 0x804000, as 127.5 rounds to 0x80.
        return 0xFF000000 | mix(0, rgb, Math.min(1.0F, settings.brightnessPercent() / 100.0F));
    }

    /** Each 8-bit channel moved from a toward b by t (0..1). */
    private static int mix(int a, int b, float t) {
        int rgb = 0;
        // Only the low 24 bits are mixed; the inputs' alpha is ignored.
        for (int shift = 0; shift < 24; shift += 8) {
            int from = a >> shift & 0xFF, to = b >> shift & 0xFF;
            // From 0x00 to 0xFF at t 0.5 gives 127.5, which rounds to 128.
            rgb |= Math.round(from + (to - from) * t) << shift;
        }
        return rgb;
    }

    private static void drawCube(VertexConsumer consumer, PoseStack pose, BlockPos pos, int color) {
        float x0 = pos.getX() + INSET, y0 = pos.getY() + INSET, z0 = pos.getZ() + INSET;
        float x1 = pos.getX() + 1 - INSET, y1 = pos.getY() + 1 - INSET, z1 = pos.getZ() + 1 - INSET;
        // Each row holds one quad's four corners as x, y, z triples: bottom, top, the z0 and z1
        // sides, then the x0 and x1 sides.
        float[][] faces = {
                {x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1},
                {x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0},
                {x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0},
                {x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1},
                {x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0},
                {x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1}};
        for (float[] face : faces) {
            for (int corner = 0; corner < 12; corner += 3) {
                // pose.last() carries the camera translation set up in extract.
                consumer.addVertex(pose.last(), face[corner], face[corner + 1], face[corner + 2]).setColor(color);
            }
        }
    }
}
