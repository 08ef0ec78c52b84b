// Stand-in for the game's Font: a fixed 6 px advance per character and 9 px lines; glyphs are blank quads.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.font.TextRenderable;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4f;

import standin.client.StandInClient;

public class Font {
    private static final int ADVANCE = 6;
    private static final Identifier TEXTURE = Identifier.withDefaultNamespace("textures/font/default.png");

    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int count = Math.max(0, Math.min(text.codePointCount(0, text.length()), maxWidth / ADVANCE));
        return text.substring(0, text.offsetByCodePoints(0, count));
    }

    /** Lines of whole words no wider than the width (a longer word gets a line of its own). */
    public List<String> split(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        String line = null;
        for (String word : text.split(" ")) {
            if (line != null && width(line + " " + word) <= maxWidth) {
                line += " " + word;
            } else {
                if (line != null) {
                    lines.add(line);
                }
                line = word;
            }
        }
        lines.add(line);
        return lines;
    }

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
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }

    @FunctionalInterface
    public interface PreparedText {
        void visit(GlyphVisitor visitor);
    }

    public interface GlyphVisitor {
        default void acceptRenderable(TextRenderable renderable) {
        }
    }

    /** A blank 5x8 glyph quad; rendering it records its character as level text of the frame. */
    private record Glyph(int codepoint, float x, float y, int color) implements TextRenderable {
        @Override
        public void render(Matrix4f pose, VertexConsumer consumer, int packedLight, boolean flat) {
            StandInClient.recordGlyph(codepoint);
            if (!Character.isWhitespace(codepoint)) {
                consumer.addVertex(pose, x, y, 0).setColor(color).setUv(0, 0).setLight(packedLight);
                consumer.addVertex(pose, x, y + 8, 0).setColor(color).setUv(0, 1).setLight(packedLight);
                consumer.addVertex(pose, x + 5, y + 8, 0).setColor(color).setUv(1, 1).setLight(packedLight);
                consumer.addVertex(pose, x + 5, y, 0).setColor(color).setUv(1, 0).setLight(packedLight);
            }
        }

        @Override
        public RenderType renderType(DisplayMode mode) {
            return mode == DisplayMode.POLYGON_OFFSET ? RenderTypes.textPolygonOffset(TEXTURE) : RenderTypes.text(TEXTURE);
        }
    }
}
