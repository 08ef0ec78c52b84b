/*
 * Decodes the DJ controller's animation data into plain Java structures: the model transform,
 * colour palettes for each variant, animated parts with their triangle positions and normals
 * computed in advance, and named clips. decode reads the JSON in a fixed order (transform,
 * materials, palettes, nodes, parts, clips) because palettes and primitives are checked against
 * the material count, and parts index into the node list. Each primitive copies its own slice of
 * the float data, so the binary array is no longer used after decoding. Callers sample clips node
 * by node into their own arrays or quaternion, and those keep their earlier contents wherever a
 * clip has no channel for the node.
 */
package com.oblavik.stagebox.client.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.oblavik.stagebox.block.DjControllerVariant;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The DJ controller's animated mesh, decoded from StageBox's own format: a JSON file describing
 * the model transform, materials (with emissive flags), a colour palette per variant, nodes,
 * animated parts (a node, an off pose and triangle primitives) and clips of keyframed translation,
 * rotation and scale; and a binary file of little-endian float32 triangle positions (nine floats
 * a triangle) that the primitives point into by float offset. Normals are the faces' normals.
 * Anything malformed fails decoding with a runtime exception.
 */
public final class DjControllerAnimatedModel {
    /**
     * Has no parts, so isEmpty is true; it has an identity transform with scale 1, and animation
     * and palette return null for any argument.
     */
    private static final DjControllerAnimatedModel EMPTY =
            new DjControllerAnimatedModel(List.of(), Map.of(), Map.of(), new float[] {0, 0, 0}, 1.0F, 0.0F);

    private final List<AnimatedPart> animatedParts;
    private final Map<String, AnimationClip> clips;
    private final Map<DjControllerVariant, Palette> palettes;
    private final float[] translation;
    private final float modelScale;
    private final float rotationYDegrees;

    private DjControllerAnimatedModel(List<AnimatedPart> animatedParts, Map<String, AnimationClip> clips,
            Map<DjControllerVariant, Palette> palettes, float[] translation, float modelScale, float rotationYDegrees) {
        this.animatedParts = animatedParts;
        this.clips = clips;
        this.palettes = palettes;
        this.translation = translation;
        this.modelScale = modelScale;
        this.rotationYDegrees = rotationYDegrees;
    }

    public static DjControllerAnimatedModel empty() {
        return EMPTY;
    }

    public boolean isEmpty() {
        return animatedParts.isEmpty();
    }

    public List<AnimatedPart> animatedParts() {
        return animatedParts;
    }

    /**
     * Null when no clip has that name.
     */
    public AnimationClip animation(String name) {
        return clips.get(name);
    }

    /**
     * Null for a variant that has no palette in the JSON.
     */
    public Palette palette(DjControllerVariant variant) {
        return palettes.get(variant);
    }

    public float translateX() {
        return translation[0];
    }

    public float translateY() {
        return translation[1];
    }

    public float translateZ() {
        return translation[2];
    }

    public float modelScale() {
        return modelScale;
    }

    public float rotationYDegrees() {
        return rotationYDegrees;
    }

    public static DjControllerAnimatedModel decode(JsonObject json, byte[] binary) {
        // A float view of the bytes, so float index i starts at byte 4i; primitive offsets below
        // are float indices, not byte offsets.
        FloatBuffer data = ByteBuffer.wrap(binary).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
        JsonObject transform = json.getAsJsonObject("transform");
        float[] translation = floats(transform.get("translation"), 3);
        float scale = transform.get("scale").getAsFloat();
        float rotationY = transform.get("rotationY").getAsFloat();

        JsonArray materialArray = json.getAsJsonArray("materials");
        // Indexed by material number; palettes and primitives are checked against this length.
        boolean[] emissive = new boolean[materialArray.size()];
        for (int index = 0; index < emissive.length; index++) {
            emissive[index] = materialArray.get(index).getAsJsonObject().get("emissive").getAsBoolean();
        }
        Map<DjControllerVariant, Palette> palettes = new EnumMap<>(DjControllerVariant.class);
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("palettes").entrySet()) {
            JsonArray colors = entry.getValue().getAsJsonArray();
            // Each palette needs exactly one colour per material, in material order.
            require(colors.size() == emissive.length, "Palette " + entry.getKey() + " needs a colour per material");
            int[] argb = new int[colors.size()];
            for (int index = 0; index < argb.length; index++) {
                // Drops the first character and parses the rest as hex with full alpha forced, so
                // "#1A2B3C" becomes 0xFF1A2B3C.
                argb[index] = 0xFF000000 | Integer.parseInt(colors.get(index).getAsString().substring(1), 16);
            }
            // Keys are upper-cased to match the enum constants; a name with no matching variant
            // makes valueOf throw.
            palettes.put(DjControllerVariant.valueOf(entry.getKey().toUpperCase(Locale.ROOT)), new Palette(argb, emissive));
        }

        JsonArray nodeArray = json.getAsJsonArray("nodes");
        List<Node> nodes = new ArrayList<>();
        for (int index = 0; index < nodeArray.size(); index++) {
            // A node's index is its position in the array, and parts and channels refer to nodes
            // by that number.
            nodes.add(new Node(index, pose(nodeArray.get(index).getAsJsonObject())));
        }

        List<AnimatedPart> parts = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray("parts")) {
            JsonObject part = element.getAsJsonObject();
            // An index outside the node list throws from List.get.
            Node node = nodes.get(part.get("node").getAsInt());
            // Without an "off" object, the off pose is the node's own pose array.
            float[] off = part.has("off") ? pose(part.getAsJsonObject("off")) : node.pose;
            List<CompiledPrimitive> primitives = new ArrayList<>();
            for (JsonElement primitiveElement : part.getAsJsonArray("primitives")) {
                JsonObject primitive = primitiveElement.getAsJsonObject();
                int material = primitive.get("material").getAsInt();
                int offset = primitive.get("offset").getAsInt();
                int triangles = primitive.get("triangles").getAsInt();
                require(material >= 0 && material < emissive.length, "Primitive material out of range");
                // Nine floats per triangle, so 12 triangles read 108 floats from the offset; a
                // slice that runs past the end of the data throws.
                float[] positions = new float[triangles * 9];
                data.get(offset, positions);
                primitives.add(new CompiledPrimitive(material, positions));
            }
            // Every part must carry a platter flag; the primitives are copied into an unmodifiable
            // list.
            parts.add(new AnimatedPart(node, part.get("platter").getAsBoolean(), off, List.copyOf(primitives)));
        }

        Map<String, AnimationClip> clips = new HashMap<>();
        for (JsonElement element : json.getAsJsonArray("clips")) {
            JsonObject clip = element.getAsJsonObject();
            float duration = clip.get("duration").getAsFloat();
            require(duration > 0.0F, "Clip duration must be positive");
            AnimationClip decoded = new AnimationClip(duration);
            for (JsonElement channelElement : clip.getAsJsonArray("channels")) {
                JsonObject channel = channelElement.getAsJsonObject();
                String path = channel.get("path").getAsString();
                // A rotation channel routes to the rotation map; any path other than the three
                // known ones fails decoding.
                Map<Integer, Channel> target = switch (path) {
                    case "translation" -> decoded.translation;
                    case "rotation" -> decoded.rotation;
                    case "scale" -> decoded.scale;
                    default -> throw new IllegalArgumentException("Unknown channel path " + path);
                };
                // -1 skips the length check, so any number of keyframe times is accepted here.
                float[] times = floats(channel.get("times"), -1);
                int width = path.equals("rotation") ? 4 : 3;
                // Rotation values are quaternions, four per key, while the others take three: five
                // rotation keys need 20 values.
                float[] values = floats(channel.get("values"), times.length * width);
                // An empty times array passes the value check with an expected length of 0, and is
                // rejected here.
                require(times.length > 0, "Channel without keyframes");
                for (int index = 1; index < times.length; index++) {
                    require(times[index] > times[index - 1], "Keyframe times must increase");
                }
                // A second channel with the same node and path replaces the first.
                target.put(channel.get("node").getAsInt(), new Channel(times, values));
            }
            // A later clip with a duplicate name replaces the earlier one.
            clips.put(clip.get("name").getAsString(), decoded);
        }
        return new DjControllerAnimatedModel(List.copyOf(parts), Map.copyOf(clips), palettes, translation, scale, rotationY);
    }

    /** Translation (3), rotation quaternion x, y, z, w (4) and scale (3) of a pose object. */
    private static float[] pose(JsonObject object) {
        // Layout: translation at 0 to 2, quaternion x, y, z, w at 3 to 6, scale at 7 to 9,
        // matching the Node and AnimatedPart fields.
        float[] pose = new float[10];
        System.arraycopy(floats(object.get("translation"), 3), 0, pose, 0, 3);
        System.arraycopy(floats(object.get("rotation"), 4), 0, pose, 3, 4);
        System.arraycopy(floats(object.get("scale"), 3), 0, pose, 7, 3);
        return pose;
    }

    private static float[] floats(JsonElement element, int expectedLength) {
        JsonArray array = element.getAsJsonArray();
        // A negative expected length accepts an array of any size.
        require(expectedLength < 0 || array.size() == expectedLength, "Expected " + expectedLength + " numbers");
        float[] values = new float[array.size()];
        for (int index = 0; index < values.length; index++) {
            values[index] = array.get(index).getAsFloat();
        }
        return values;
    }

    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static final class Node {
        public final int index;
        /**
         * The node's rest pose, unpacked from the ten-float pose array.
         */
        public final float tx, ty, tz, qx, qy, qz, qw, sx, sy, sz;
        private final float[] pose;

        private Node(int index, float[] pose) {
            this.index = index;
            this.pose = pose;
            tx = pose[0]; ty = pose[1]; tz = pose[2];
            qx = pose[3]; qy = pose[4]; qz = pose[5]; qw = pose[6];
            sx = pose[7]; sy = pose[8]; sz = pose[9];
        }
    }

    /** A node with its triangles; the off pose is what it holds once the off clip has ended. */
    public static final class AnimatedPart {
        public final Node root;
        public final boolean platter;
        /**
         * The off pose, unpacked in the same ten-float order as a node pose.
         */
        public final float offTx, offTy, offTz, offQx, offQy, offQz, offQw, offSx, offSy, offSz;
        public final List<CompiledPrimitive> primitives;

        private AnimatedPart(Node root, boolean platter, float[] off, List<CompiledPrimitive> primitives) {
            this.root = root;
            this.platter = platter;
            offTx = off[0]; offTy = off[1]; offTz = off[2];
            offQx = off[3]; offQy = off[4]; offQz = off[5]; offQw = off[6];
            offSx = off[7]; offSy = off[8]; offSz = off[9];
            this.primitives = primitives;
        }
    }

    /** Triangles of one material: flat xyz positions and, at the same offsets, the face normals. */
    public static final class CompiledPrimitive {
        public final int materialIndex;
        public final float[] positions;
        public final float[] normals;

        private CompiledPrimitive(int materialIndex, float[] positions) {
            this.materialIndex = materialIndex;
            this.positions = positions;
            // Same length as positions, so one offset indexes a vertex's position and its normal.
            this.normals = new float[positions.length];
            Vector3f normal = new Vector3f();
            // Steps one triangle at a time and stops before any incomplete trailing triangle.
            for (int offset = 0; offset + 8 < positions.length; offset += 9) {
                // The cross product of edges v0→v1 and v0→v2 points toward the side from which the
                // vertices appear counter-clockwise.
                new Vector3f(positions[offset + 3] - positions[offset], positions[offset + 4] - positions[offset + 1], positions[offset + 5] - positions[offset + 2])
                        .cross(positions[offset + 6] - positions[offset], positions[offset + 7] - positions[offset + 1], positions[offset + 8] - positions[offset + 2], normal);
                if (normal.lengthSquared() > 0.0F) {
                    normal.normalize();
                } else {
                    // A degenerate triangle, with collinear or repeated vertices, gets a
                    // straight-up normal instead of a zero-length one.
                    normal.set(0.0F, 1.0F, 0.0F);
                }
                // All three vertices share the face normal, so each triangle is shaded flat.
                for (int vertex = 0; vertex < 9; vertex += 3) {
                    normals[offset + vertex] = normal.x;
                    normals[offset + vertex + 1] = normal.y;
                    normals[offset + vertex + 2] = normal.z;
                }
            }
        }
    }

    /** A variant's colour for each material, with the materials' emissive flags. */
    public static final class Palette {
        private final int[] argb;
        private final boolean[] emissive;

        private Palette(int[] argb, boolean[] emissive) {
            this.argb = argb;
            this.emissive = emissive;
        }

        public int red(int material) {
            // For 0xFF1A2B3C this gives 0x1A, green gives 0x2B and blue gives 0x3C.
            return argb[material] >> 16 & 0xFF;
        }

        public int green(int material) {
            return argb[material] >> 8 & 0xFF;
        }

        public int blue(int material) {
            return argb[material] & 0xFF;
        }

        public int alpha(int material) {
            // The unsigned shift is needed because the forced 0xFF alpha makes every entry
            // negative; a signed shift would give -1 instead of 255.
            return argb[material] >>> 24;
        }

        public boolean isEmissive(int material) {
            return emissive[material];
        }
    }

    /**
     * Keyframed channels by node. Sampling writes the channel's value at that time into the
     * output, leaving it untouched when the clip does not animate that node; with looping the
     * time wraps at the clip's duration, else it holds the first and last keyframes.
     */
    public static final class AnimationClip {
        private final float duration;
        private final Map<Integer, Channel> translation = new HashMap<>();
        private final Map<Integer, Channel> rotation = new HashMap<>();
        private final Map<Integer, Channel> scale = new HashMap<>();

        private AnimationClip(float duration) {
            this.duration = duration;
        }

        /**
         * out needs room for at least three floats; only indices 0 to 2 are written.
         */
        public void sampleTranslation(int node, float timeSeconds, boolean loop, float[] out) {
            sampleVector(translation.get(node), timeSeconds, loop, out);
        }

        public void sampleScale(int node, float timeSeconds, boolean loop, float[] out) {
            sampleVector(scale.get(node), timeSeconds, loop, out);
        }

        public void sampleRotation(int node, float timeSeconds, boolean loop, Quaternionf out) {
            Channel channel = rotation.get(node);
            if (channel == null) {
                return;
            }
            float[] v = channel.values;
            // Looks up the keyframe before the wrapped or raw time, and how far the time lies
            // toward the next keyframe.
            int key = channel.keyBefore(time(timeSeconds, loop));
            float alpha = channel.alpha(key, time(timeSeconds, loop));
            // Starts at the keyframe's quaternion and slerps toward the next one only when the
            // time lies between the two.
            out.set(v[key * 4], v[key * 4 + 1], v[key * 4 + 2], v[key * 4 + 3]);
            if (alpha > 0.0F) {
                int next = (key + 1) * 4;
                out.slerp(new Quaternionf(v[next], v[next + 1], v[next + 2], v[next + 3]), alpha);
            }
        }

        private void sampleVector(Channel channel, float timeSeconds, boolean loop, float[] out) {
            if (channel == null) {
                return;
            }
            float time = time(timeSeconds, loop);
            int key = channel.keyBefore(time);
            float alpha = channel.alpha(key, time);
            for (int axis = 0; axis < 3; axis++) {
                float from = channel.values[key * 3 + axis];
                // The next key is read only when alpha is above 0, which keeps the last keyframe
                // from reading past the end of the values.
                float to = alpha > 0.0F ? channel.values[(key + 1) * 3 + axis] : from;
                out[axis] = from + (to - from) * alpha;
            }
        }

        private float time(float timeSeconds, boolean loop) {
            // The double modulo wraps negative times as well: with duration 2, time -0.5 gives
            // 1.5. Without looping the raw time passes through, and keyBefore and alpha hold the
            // end keyframes.
            return loop ? ((timeSeconds % duration) + duration) % duration : timeSeconds;
        }
    }

    private record Channel(float[] times, float[] values) {
        /** The last keyframe at or before the time (the first one before it starts). */
        int keyBefore(float time) {
            int key = 0;
            // A linear scan, so sampling cost grows with the channel's keyframe count.
            while (key + 1 < times.length && times[key + 1] <= time) {
                key++;
            }
            return key;
        }

        /** How far the time lies from this keyframe toward the next, 0 outside the keyframes. */
        float alpha(int key, float time) {
            // Before the first keyframe the time is at or below times[0], and after the last one
            // there is no next key; both give 0, holding that keyframe.
            if (key + 1 >= times.length || time <= times[key]) {
                return 0.0F;
            }
            // With times 0, 1, 3 and time 2, key is 1 and alpha is (2 - 1) / (3 - 1) = 0.5.
            return (time - times[key]) / (times[key + 1] - times[key]);
        }
    }
}
