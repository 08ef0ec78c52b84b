// Stand-in for the game's ModelState: the rotation a model is baked with.
package net.minecraft.client.resources.model;

import org.joml.Matrix4fc;

public interface ModelState {
    Matrix4fc transformation();
}
