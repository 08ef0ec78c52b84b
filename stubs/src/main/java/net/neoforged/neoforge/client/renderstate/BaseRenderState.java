// Stand-in for NeoForge's BaseRenderState: the mod data a render state carries, by key.
package net.neoforged.neoforge.client.renderstate;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.context.ContextKey;

public class BaseRenderState {
    private final Map<ContextKey<?>, Object> renderData = new HashMap<>();

    public <T> void setRenderData(ContextKey<T> key, T value) {
        renderData.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getRenderData(ContextKey<T> key) {
        return (T) renderData.get(key);
    }
}
