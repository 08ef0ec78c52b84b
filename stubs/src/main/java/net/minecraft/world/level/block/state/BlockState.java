// Stand-in for the game's BlockState: a block with property values; states are shared, so == compares them.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(Block getBlock, Map<Property<?>, Comparable<?>> values) {
    public boolean is(Block other) { return getBlock == other; }
    public boolean isAir() { return getBlock == Blocks.AIR; }
    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }
    /**
     * A property this state lacks gives null here, unlike the game, which throws
     * IllegalArgumentException.
     */
    public <T extends Comparable<T>> T getValue(Property<T> property) { return property.getValueClass().cast(values.get(property)); }

    /**
     * A missing property or a value outside its possible values makes getState return null here,
     * where the game's setValue throws IllegalArgumentException.
     */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return getBlock.getStateDefinition().getState(changed);
    }

    public int getLightEmission() { return getBlock.properties.lightEmission.applyAsInt(this); }
    /**
     * The placement context is ignored and only the replaceable flag counts, unlike the game,
     * which also refuses replacement when the held item is this block's own item.
     */
    public boolean canBeReplaced(BlockPlaceContext context) { return getBlock.properties.replaceable; }
    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) { return getBlock.getShape(this, level, pos, context); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) { return getBlock.getCollisionShape(this, level, pos, context); }
    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) { return getBlock.useWithoutItem(this, level, hit.getBlockPos(), player, hit); }
    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean moved) { getBlock.onPlace(this, level, pos, oldState, moved); }
    public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean moved) { getBlock.affectNeighborsAfterRemoval(this, level, pos, moved); }

    public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos, Direction direction, BlockPos neighborPos,
            BlockState neighborState, RandomSource random) {
        return getBlock.updateShape(this, level, ticks, pos, direction, neighborPos, neighborState, random);
    }
}
