/*
 * Records the vertices written through VertexConsumer calls, one list per render type, so geometry
 * built at extract time can be emitted later. getBuffer hands out one Recorder per render type,
 * and captureBlockModel and the renderers write into these. submit replays every non-empty list
 * through the frame's pose into the collector. prepare moves the vertices once into a
 * PreparedGeometry, whose ranges draw each type with its pipeline on a render pass. A reused state
 * needs clear first, since the recorders only append.
 */
package com.oblavik.stagebox.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockModelPart;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * A block entity render state that records the vertices a renderer writes, per render type, at
 * extract time. submit replays them through the frame's pose; prepare bakes them for a render
 * pass outside the block entity feature (locate outline, pixel batches).
 */
public class StageBoxGeometryRenderState extends BlockEntityRenderState {
    /**
     * Cached once, since an enum's values() returns a new array on every call.
     */
    private static final Direction[] DIRECTIONS = Direction.values();

    /**
     * Insertion order keeps render types in the order they were first requested, which both submit
     * and the prepared ranges follow.
     */
    private final Map<RenderType, Recorder> buffers = new LinkedHashMap<>();

    public void clear() {
        this.buffers.clear();
    }

    public VertexConsumer getBuffer(RenderType renderType) {
        // Repeated calls with the same render type return the same recorder, so writes from
        // separate calls add up.
        return this.buffers.computeIfAbsent(renderType, ignored -> new Recorder());
    }

    /**
     * Records every quad of the model's parts, tinted by the colour.
     */
    public void captureBlockModel(PoseStack.Pose pose, RenderType renderType, BlockStateModel model, float red, float green, float blue, int packedLight, int packedOverlay) {
        VertexConsumer consumer = getBuffer(renderType);
        // The fixed seed makes a model with random variants give the same parts on every capture.
        for (BlockModelPart part : model.collectParts(RandomSource.create(42L))) {
            for (Direction direction : DIRECTIONS) {
                putQuads(consumer, pose, part.getQuads(direction), red, green, blue, packedLight, packedOverlay);
            }
            // The null direction yields the quads that no face culls.
            putQuads(consumer, pose, part.getQuads(null), red, green, blue, packedLight, packedOverlay);
        }
    }

    private static void putQuads(VertexConsumer consumer, PoseStack.Pose pose, List<BakedQuad> quads, float red, float green, float blue, int packedLight, int packedOverlay) {
        for (BakedQuad quad : quads) {
            consumer.putBulkData(pose, quad, red, green, blue, 1.0F, packedLight, packedOverlay);
        }
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector) {
        this.buffers.forEach((renderType, recorder) -> {
            // Empty recorders are skipped, so they add no custom geometry node.
            if (!recorder.vertices.isEmpty()) {
                collector.submitCustomGeometry(poseStack, renderType, (pose, consumer) -> recorder.replay(pose, consumer));
            }
        });
    }

    /**
     * The recorded vertices moved through the pose, laid end to end: one range per render type.
     */
    public PreparedGeometry prepare(PoseStack poseStack) {
        // The matrix is copied, so later changes to the pose stack do not alter the transform.
        Matrix4f pose = new Matrix4f(poseStack.last().pose());
        List<Vertex> vertices = new ArrayList<>();
        List<PreparedGeometry.Range> ranges = new ArrayList<>();
        this.buffers.forEach((renderType, recorder) -> {
            if (recorder.vertices.isEmpty()) {
                return;
            }
            // Each range starts where the combined list ends. A first type with 24 vertices gives
            // (0, 24), and a second with 8 gives (24, 8).
            ranges.add(new PreparedGeometry.Range(renderType, vertices.size(), recorder.vertices.size()));
            for (Vertex vertex : recorder.vertices) {
                Vector3f position = pose.transformPosition(vertex.x, vertex.y, vertex.z, new Vector3f());
                // The copy keeps colour, uv, light and normal and changes only the position, so
                // the recorded vertex stays as it was and prepare can run again.
                Vertex moved = vertex.copy();
                moved.x = position.x;
                moved.y = position.y;
                moved.z = position.z;
                vertices.add(moved);
            }
        });
        return new PreparedGeometry(vertices, ranges);
    }

    public static final class PreparedGeometry implements AutoCloseable {
        private final List<Vertex> vertices;
        private final List<Range> ranges;

        private PreparedGeometry(List<Vertex> vertices, List<Range> ranges) {
            this.vertices = vertices;
            this.ranges = ranges;
        }

        public void draw(RenderPass pass) {
            for (Range range : this.ranges) {
                // Each range switches the pass to its render type's pipeline before drawing its
                // slice, in recorded order.
                pass.setPipeline(range.renderType().pipeline());
                pass.draw(range.firstVertex(), range.vertexCount());
            }
        }

        @Override
        public void close() {
            // With its ranges emptied, a closed geometry draws nothing.
            this.vertices.clear();
            this.ranges.clear();
        }

        private record Range(RenderType renderType, int firstVertex, int vertexCount) {
        }
    }

    private static final class Vertex implements Cloneable {
        private float x, y, z, u, v, normalX, normalY, normalZ, lineWidth;
        /**
         * A colour of -1 is 0xFFFFFFFF, so a vertex never given a colour is opaque white.
         */
        private int color = -1, overlay, light;

        private Vertex copy() {
            try {
                // Every field is a primitive, so the shallow clone is a full, independent copy.
                return (Vertex) clone();
            } catch (CloneNotSupportedException exception) {
                throw new AssertionError(exception);
            }
        }
    }

    /**
     * Keeps each vertex as written; the attribute calls fill the last vertex added.
     */
    private static final class Recorder implements VertexConsumer {
        private final List<Vertex> vertices = new ArrayList<>();

        private Vertex last() {
            // Throws if an attribute setter is called before any addVertex.
            return this.vertices.get(this.vertices.size() - 1);
        }

        private void replay(PoseStack.Pose pose, VertexConsumer consumer) {
            for (Vertex vertex : this.vertices) {
                // The pose transforms both the position and the normal on replay.
                consumer.addVertex(pose, vertex.x, vertex.y, vertex.z)
                        .setColor(vertex.color)
                        .setUv(vertex.u, vertex.v)
                        .setOverlay(vertex.overlay)
                        .setLight(vertex.light)
                        .setNormal(pose, vertex.normalX, vertex.normalY, vertex.normalZ)
                        .setLineWidth(vertex.lineWidth);
            }
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            Vertex vertex = new Vertex();
            vertex.x = x;
            vertex.y = y;
            vertex.z = z;
            this.vertices.add(vertex);
            // Returning this lets the attribute calls chain onto the vertex just added.
            return this;
        }

        @Override
        public VertexConsumer setColor(int red, int green, int blue, int alpha) {
            // Packs the channels as ARGB: (255, 128, 0, 255) gives 0xFFFF8000.
            last().color = (alpha & 255) << 24 | (red & 255) << 16 | (green & 255) << 8 | blue & 255;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            last().u = u;
            last().v = v;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            // u goes in the low 16 bits and v in the high 16; setUv2 packs light the same way.
            last().overlay = u & 0xFFFF | (v & 0xFFFF) << 16;
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            last().light = u & 0xFFFF | (v & 0xFFFF) << 16;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            Vertex vertex = last();
            vertex.normalX = x;
            vertex.normalY = y;
            vertex.normalZ = z;
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            last().lineWidth = width;
            return this;
        }
    }
}
