// Stand-in for NeoForge's RegisterRenderStateModifiersEvent: extra work on entity render states after extraction.
package net.neoforged.neoforge.client.renderstate;

import com.google.common.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterRenderStateModifiersEvent extends Event implements IModBusEvent {
    public final List<Modifier> modifiers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <E extends Entity, S extends LivingEntityRenderState> void registerEntityModifier(TypeToken<? extends EntityRenderer<E, S>> rendererType,
                                                                                       BiConsumer<E, S> modifier) {
        modifiers.add(new Modifier(rendererType.getRawType(), (BiConsumer<Entity, LivingEntityRenderState>) (BiConsumer<?, ?>) modifier));
    }

    public record Modifier(Class<?> rendererClass, BiConsumer<Entity, LivingEntityRenderState> modifier) {
    }
}
