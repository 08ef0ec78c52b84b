// Stand-in for the game's BlockModelRotation: the rotation a block model is baked with (only the identity is used).
package net.minecraft.client.renderer.block.dispatch;

import net.minecraft.client.resources.model.ModelState;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public enum BlockModelRotation implements ModelState {
    IDENTITY;

    @Override
    public Matrix4fc transformation() {
        return new Matrix4f();
    }
}
