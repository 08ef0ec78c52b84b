package com.oblavik.stagebox.linearray;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The collision of a line-array cabinet, placed as LineArraySpeakerBlockEntityRenderer places the
 * model: turned to the facing, offset, then yawed, pitched and rolled about the rigging pivot.
 * A turned cabinet is covered by the bounding boxes of its slices.
 */
public final class LineArrayCollision {
    /** The cabinet box in block units, in the model's own frame. */
    private static final float MIN_X = 0.0F, MIN_Y = 0.5F, MIN_Z = 0.125F, MAX_X = 1.0F, MAX_Y = 31.0F / 32.0F, MAX_Z = 1.0F;
    private static final int SLICES = 4;

    private LineArrayCollision() {
    }

    public static VoxelShape shape(Direction facing, LineArrayTransform transform) {
        Matrix4f pose = new Matrix4f()
                .translate(0.5F, 0.0F, 0.5F)
                .rotateY((float) Math.toRadians(180.0F - facing.toYRot()))
                .translate(-0.5F, 0.0F, -0.5F)
                .translate(transform.x(), transform.y(), transform.z())
                .translate(0.5F, 31.0F / 32.0F, 0.8125F)
                .rotateY((float) Math.toRadians(-transform.yaw()))
                .rotateX((float) Math.toRadians(transform.pitch()))
                .rotateZ((float) Math.toRadians(transform.roll()))
                .translate(-0.5F, -31.0F / 32.0F, -0.8125F);
        VoxelShape shape = Shapes.empty();
        float stepX = (MAX_X - MIN_X) / SLICES, stepZ = (MAX_Z - MIN_Z) / SLICES;
        for (int i = 0; i < SLICES; i++) {
            for (int k = 0; k < SLICES; k++) {
                shape = Shapes.or(shape, slice(pose, MIN_X + i * stepX, MIN_Z + k * stepZ, stepX, stepZ));
            }
        }
        return shape;
    }

    /** The world-aligned bounds of one slice's eight turned corners. */
    private static VoxelShape slice(Matrix4f pose, float x, float z, float width, float depth) {
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        Vector3f corner = new Vector3f();
        for (int c = 0; c < 8; c++) {
            pose.transformPosition((c & 1) == 0 ? x : x + width, (c & 2) == 0 ? MIN_Y : MAX_Y,
                    (c & 4) == 0 ? z : z + depth, corner);
            for (int axis = 0; axis < 3; axis++) {
                min[axis] = Math.min(min[axis], corner.get(axis));
                max[axis] = Math.max(max[axis], corner.get(axis));
            }
        }
        return Shapes.box(min[0], min[1], min[2], max[0], max[1], max[2]);
    }
}
