// Stand-in for the game's GameRenderer: only the transparency option is read.
package net.minecraft.client.renderer;

public class GameRenderer {
    public boolean improvedTransparency;

    public boolean useImprovedTransparency() {
        return improvedTransparency;
    }
}
