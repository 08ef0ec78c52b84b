// Stand-in for NeoForge's RegisterItemModelsEvent: codecs of custom item model types, by type id.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterItemModelsEvent extends Event implements IModBusEvent {
    public final Map<Identifier, MapCodec<? extends ItemModel.Unbaked>> codecs = new LinkedHashMap<>();

    public void register(Identifier id, MapCodec<? extends ItemModel.Unbaked> codec) {
        codecs.put(id, codec);
    }
}
