// Stand-in for the game's BlockPlaceContext.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final BlockPos clickedPos;

    /**
     * Hand and stack are dropped here; the game keeps both for getHand and getItemInHand.
     */
    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hit) {
        this.level = level;
        this.player = player;
        this.clickedPos = level.getBlockState(hit.getBlockPos()).canBeReplaced(this) ? hit.getBlockPos() : hit.getBlockPos().relative(hit.getDirection());
    }

    public Level getLevel() { return level; }
    public BlockPos getClickedPos() { return clickedPos; }
    public Direction getHorizontalDirection() { return player.getDirection(); }

    public Direction getNearestLookingDirection() {
        return player.getXRot() > 45.0F ? Direction.DOWN : player.getXRot() < -45.0F ? Direction.UP : player.getDirection();
    }
}
