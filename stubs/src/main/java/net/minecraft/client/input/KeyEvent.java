// Stand-in for the game's KeyEvent: a pressed key (GLFW key codes).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public static final int ESCAPE = 256;
    public static final int BACKSPACE = 259;

    public KeyEvent(int key) {
        this(key, 0, 0);
    }

    public boolean isEscape() {
        return key == ESCAPE;
    }

    public boolean isLeft() {
        return key == 263;
    }

    public boolean isRight() {
        return key == 262;
    }
}
