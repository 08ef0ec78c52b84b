// Stand-in for NeoForge's RegisterColorHandlersEvent: tint sources for the client's block colours.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class RegisterColorHandlersEvent extends Event implements IModBusEvent {
    public static class BlockTintSources extends RegisterColorHandlersEvent {
        public void register(List<BlockTintSource> tintSources, Block... blocks) {
            Minecraft.getInstance().getBlockColors().register(tintSources, blocks);
        }
    }
}
