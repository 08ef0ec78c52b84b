// Stand-in for the game's Gui: holds the open screen.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Window window;
    private Screen screen;

    public Gui(Window window) {
        this.window = window;
    }

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen next) {
        Screen old = screen;
        screen = next;
        if (old != null && old != next) {
            old.removed();
        }
        if (next != null) {
            next.init(window.width(), window.height());
        }
    }
}
