// Stand-in for NeoForge's ModelEvent: changing baked block state models and registering standalone models.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.ModelManager;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;

public abstract class ModelEvent extends Event implements IModBusEvent {
    public static class ModifyBakingResult extends ModelEvent {
        /**
         * Gives the client's ModelManager, unlike NeoForge, whose event gives the bakery's fresh
         * baking result.
         */
        public ModelManager getBakingResult() {
            return Minecraft.getInstance().getModelManager();
        }
    }

    public static class RegisterStandalone extends ModelEvent {
        public final Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> models = new LinkedHashMap<>();

        public <T> void register(StandaloneModelKey<T> key, UnbakedStandaloneModel<T> model) {
            models.put(key, model);
        }
    }
}
