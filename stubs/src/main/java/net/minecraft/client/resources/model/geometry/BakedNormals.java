// Stand-in for the game's BakedNormals: the normal a quad was baked with.
package net.minecraft.client.resources.model.geometry;

import org.joml.Vector3fc;

public record BakedNormals(Vector3fc normal) {
}
