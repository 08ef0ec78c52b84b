// Stand-in for the game's EditBox: a one-line text field typed into at its end.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isActive() || !isFocused()) {
            return false;
        }
        if (event.codepoint() >= 32 && event.codepoint() != 127 && event.codepoint() != 0xA7) {
            setValue(value + Character.toString(event.codepoint()));
        }
        return true;
    }

    /**
     * Only Backspace at the end of the text is handled in this stub, while the game's box also
     * moves a cursor, deletes forward, selects and uses the clipboard.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive() || !isFocused() || event.key() != KeyEvent.BACKSPACE) {
            return false;
        }
        if (!value.isEmpty()) {
            setValue(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
        }
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(font, font.plainSubstrByWidth(value, width - 8), getX() + 4, getY() + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
