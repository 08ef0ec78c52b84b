// Stand-in for the game's ModelManager: the baked block state, standalone and item models.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

public class ModelManager {
    private final Map<BlockState, BlockStateModel> blockStateModels = new HashMap<>();
    private final Map<StandaloneModelKey<?>, Object> standaloneModels = new HashMap<>();
    private final Map<Identifier, ItemModel> itemModels = new HashMap<>();

    /**
     * A state with no entry gives null in this stub, while the game falls back to its
     * missing-block model.
     */
    public BlockStateModel getBlockStateModel(BlockState state) {
        return blockStateModels.get(state);
    }

    @SuppressWarnings("unchecked")
    public <T> T getStandaloneModel(StandaloneModelKey<T> key) {
        return (T) standaloneModels.get(key);
    }

    /**
     * These maps are filled by hand through these getters here, while the game bakes its models on
     * resource reload.
     */
    public Map<BlockState, BlockStateModel> blockStateModels() {
        return blockStateModels;
    }

    public Map<StandaloneModelKey<?>, Object> standaloneModels() {
        return standaloneModels;
    }

    public Map<Identifier, ItemModel> itemModels() {
        return itemModels;
    }
}
