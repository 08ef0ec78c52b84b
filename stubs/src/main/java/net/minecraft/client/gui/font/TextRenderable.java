// Stand-in for the game's TextRenderable: one prepared glyph that writes its own quad.
package net.minecraft.client.gui.font;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;

public interface TextRenderable {
    void render(Matrix4f pose, VertexConsumer consumer, int packedLight, boolean flat);

    RenderType renderType(Font.DisplayMode mode);
}
