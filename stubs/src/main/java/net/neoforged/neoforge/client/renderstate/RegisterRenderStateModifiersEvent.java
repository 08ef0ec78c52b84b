// Stand-in for NeoForge's RegisterRenderStateModifiersEvent: extra work on entity render states after extraction.
package net.neoforged.neoforge.client.renderstate;

import com.google.common.reflect.TypeToken;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterRenderStateModifiersEvent extends Event implements IModBusEvent {
    private final List<Modifier> modifiers;

    public RegisterRenderStateModifiersEvent(List<Modifier> modifiers) {
        this.modifiers = modifiers;
    }

    /** The modifier runs for every renderer of the token's class (or a subclass). */
    @SuppressWarnings("unchecked")
    public <E extends Entity, S extends EntityRenderState> void registerEntityModifier(
            TypeToken<? extends EntityRenderer<E, S>> rendererType, BiConsumer<E, S> modifier) {
        modifiers.add(new Modifier(rendererType.getRawType(), (BiConsumer<Entity, EntityRenderState>) (BiConsumer<?, ?>) modifier));
    }

    public record Modifier(Class<?> rendererClass, BiConsumer<Entity, EntityRenderState> modifier) {
    }
}
