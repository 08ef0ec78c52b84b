// Stand-in for the game's Font: a fixed 6 px advance per character and 9 px lines; glyphs are blank quads.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.font.TextRenderable;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

import standin.client.StandInClient;

/**
 * Every code point advances 6 px here, unlike the game's Font, which takes each glyph's own width.
 */
public class Font {
    private static final int ADVANCE = 6;
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/font/default.png");

    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int count = Math.max(0, Math.min(text.codePointCount(0, text.length()), maxWidth / ADVANCE));
        return text.substring(0, text.offsetByCodePoints(0, count));
    }

    /**
     * dropShadow and backgroundColor are ignored in this stub; the game's Font adds shadow glyphs
     * when dropShadow is set.
     */
    public PreparedText prepareText(String text, float x, float y, int color, boolean dropShadow, int backgroundColor) {
        return visitor -> {
            float glyphX = x;
            for (int codepoint : text.codePoints().toArray()) {
                visitor.acceptRenderable(new Glyph(codepoint, glyphX, y, color));
                glyphX += ADVANCE;
            }
        };
    }

    public enum DisplayMode {
        POLYGON_OFFSET
    }

    public interface PreparedText {
        void visit(GlyphVisitor visitor);
    }

    public interface GlyphVisitor {
        default void acceptRenderable(TextRenderable renderable) {
        }
    }

    private record Glyph(int codepoint, float x, float y, int color) implements TextRenderable {
        @Override
        public void render(Matrix4f pose, VertexConsumer consumer, int packedLight, boolean flat) {
            StandInClient.recordGlyph(codepoint);
            for (int i = 0; i < 4 && !Character.isWhitespace(codepoint); i++) {
                int u = i / 2;
                int v = i == 1 || i == 2 ? 1 : 0;
                consumer.addVertex(pose, x + 5 * u, y + 8 * v, 0).setColor(color).setUv(u, v).setLight(packedLight);
            }
        }

        @Override
        public RenderType renderType(DisplayMode mode) {
            return RenderTypes.textPolygonOffset(TEXTURE);
        }
    }
}
