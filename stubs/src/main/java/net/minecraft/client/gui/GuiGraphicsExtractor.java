// Stand-in for the game's GuiGraphicsExtractor: records the texts a screen draws as plain strings (inside its scissor).
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<String> texts = new ArrayList<>();

    public List<String> texts() {
        return texts;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    // A colour with alpha 0 is invisible, and text starting outside the scissor is clipped: neither is recorded.
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        int[] clip = scissors.peekLast();
        if (!text.isEmpty() && color >>> 24 != 0 && (clip == null || x >= clip[0] && y >= clip[1] && x < clip[2] && y < clip[3])) {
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
        text(font, text, x, y, color, false);
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        scissors.addLast(new int[]{x0, y0, x1, y1});
    }

    public void disableScissor() {
        scissors.removeLast();
    }
}
