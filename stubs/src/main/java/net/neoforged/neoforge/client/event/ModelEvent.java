// Stand-in for NeoForge's ModelEvent: changing baked block state models and registering standalone models.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.resources.model.ModelManager;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;

public abstract class ModelEvent extends Event implements IModBusEvent {
    public static class ModifyBakingResult extends ModelEvent {
        private final ModelManager.BakingResult bakingResult;

        public ModifyBakingResult(ModelManager.BakingResult bakingResult) {
            this.bakingResult = bakingResult;
        }

        public ModelManager.BakingResult getBakingResult() {
            return bakingResult;
        }
    }

    public static class RegisterStandalone extends ModelEvent {
        private final Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> models;

        public RegisterStandalone(Map<StandaloneModelKey<?>, UnbakedStandaloneModel<?>> models) {
            this.models = models;
        }

        public <T> void register(StandaloneModelKey<T> key, UnbakedStandaloneModel<T> model) {
            if (models.putIfAbsent(key, model) != null) {
                throw new IllegalStateException("Duplicate standalone model " + key);
            }
        }
    }
}
