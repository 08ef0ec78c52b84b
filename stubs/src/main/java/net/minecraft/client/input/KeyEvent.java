// Stand-in for the game's KeyEvent: a pressed key (GLFW key codes).
package net.minecraft.client.input;

public record KeyEvent(int key) {
    public static final int BACKSPACE = 259;

    public boolean isEscape() {
        return key == 256;
    }

    public boolean isLeft() {
        return key == 263;
    }

    public boolean isRight() {
        return key == 262;
    }
}
