// Stand-in for NeoForge's BakedColors: the ARGB colour baked into each of a quad's four vertices.
package net.neoforged.neoforge.client.model.quad;

public record BakedColors(int[] colors) {
    public static final BakedColors DEFAULT = new BakedColors(new int[]{-1, -1, -1, -1});

    public int color(int vertex) {
        return colors[vertex];
    }
}
