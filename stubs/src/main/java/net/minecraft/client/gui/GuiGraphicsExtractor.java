// Stand-in for the game's GuiGraphicsExtractor: records the fills and texts a screen draws, through its pose and scissor.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<int[]> fills = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    /** Each fill as {x0, y0, x1, y1, color} on the screen. */
    public List<int[]> fills() {
        return fills;
    }

    public List<String> texts() {
        return texts;
    }

    private int[] area(int x0, int y0, int x1, int y1) {
        Vector2f from = pose.transformPosition(x0, y0, new Vector2f());
        Vector2f to = pose.transformPosition(x1, y1, new Vector2f());
        return new int[]{(int) from.x, (int) from.y, (int) to.x, (int) to.y};
    }

    private boolean clipped(int[] area) {
        int[] clip = scissors.peekLast();
        return clip != null && (area[2] <= clip[0] || area[0] >= clip[2] || area[3] <= clip[1] || area[1] >= clip[3]);
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        int[] area = area(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1));
        if (!clipped(area)) {
            fills.add(new int[]{area[0], area[1], area[2], area[3], color});
        }
    }

    /** Text whose colour has alpha 0 is not drawn, nor text outside the scissor. */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (!text.isEmpty() && color >>> 24 != 0 && !clipped(area(x, y, x + font.width(text), y + font.lineHeight))) {
            texts.add(text);
        }
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) {
        List<String> lines = font.split(text.getString(), width);
        for (int i = 0; i < lines.size(); i++) {
            text(font, lines.get(i), x, y + i * font.lineHeight, color, false);
        }
    }

    /** Nested scissors clip to their intersection. */
    public void enableScissor(int x0, int y0, int x1, int y1) {
        int[] area = area(x0, y0, x1, y1);
        int[] outer = scissors.peekLast();
        if (outer != null) {
            area = new int[]{Math.max(area[0], outer[0]), Math.max(area[1], outer[1]), Math.min(area[2], outer[2]), Math.min(area[3], outer[3])};
        }
        scissors.addLast(area);
    }

    public void disableScissor() {
        scissors.removeLast();
    }
}
