// Stand-in for NeoForge's RegisterItemModelsEvent: codecs of custom item model types, by type id.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import java.util.Map;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterItemModelsEvent extends Event implements IModBusEvent {
    private final Map<Identifier, MapCodec<? extends ItemModel.Unbaked>> codecs;

    public RegisterItemModelsEvent(Map<Identifier, MapCodec<? extends ItemModel.Unbaked>> codecs) {
        this.codecs = codecs;
    }

    public void register(Identifier id, MapCodec<? extends ItemModel.Unbaked> codec) {
        if (codecs.putIfAbsent(id, codec) != null) {
            throw new IllegalStateException("Duplicate item model type " + id);
        }
    }
}
