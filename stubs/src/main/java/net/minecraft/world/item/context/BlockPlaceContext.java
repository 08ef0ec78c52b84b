// Stand-in for the game's BlockPlaceContext: who places which item where, looking which way.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import org.jetbrains.annotations.Nullable;

public class BlockPlaceContext {
    private final Level level;
    @Nullable
    private final Player player;
    private final BlockPos clickedPos;

    /** The clicked block is replaced when it can be (air), else the block goes beside it on the clicked face. */
    public BlockPlaceContext(Level level, @Nullable Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this.level = level;
        this.player = player;
        this.clickedPos = level.getBlockState(hitResult.getBlockPos()).canBeReplaced(this) ? hitResult.getBlockPos() : hitResult.getBlockPos().relative(hitResult.getDirection());
    }

    public Level getLevel() { return level; }
    @Nullable
    public Player getPlayer() { return player; }
    public BlockPos getClickedPos() { return clickedPos; }

    /** The horizontal direction the player faces (north without a player). */
    public Direction getHorizontalDirection() { return player == null ? Direction.NORTH : player.getDirection(); }

    /** The direction nearest to the player's look. */
    public Direction getNearestLookingDirection() {
        return player == null ? Direction.NORTH : Direction.getApproximateNearest(player.getLookAngle());
    }
}
