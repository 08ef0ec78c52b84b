/*
 * Slotless menu for the LED screen's settings that only carries the screen's position. The client
 * constructor reads that position from the opening data, and stillValid closes the menu once the
 * screen's block is gone or the player walks away.
 */
package com.oblavik.stagebox.menu;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.StageLedScreenBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/** The LED screen's settings menu: it holds no slots, only the screen's position. */
public class StageLedScreenMenu extends AbstractContainerMenu {
    /**
     * Kept immutable so a mutable position passed in cannot move the menu afterwards.
     */
    private final BlockPos blockPos;

    /**
     * Client side: the position is the only extra data read.
     */
    public StageLedScreenMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, inventory, extraData.readBlockPos());
    }

    public StageLedScreenMenu(int containerId, Inventory inventory, BlockPos blockPos) {
        super(StageBox.STAGE_LED_SCREEN_MENU.get(), containerId);
        this.blockPos = blockPos.immutable();
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    /**
     * No slots, so shift-clicking moves nothing.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /** Valid while the screen is still there and the player within 8 blocks of it. */
    @Override
    public boolean stillValid(Player player) {
        // Checks the block at the position rather than its block entity; at exactly 8 blocks from
        // the centre the squared distance is 64 and the menu stays open.
        return player.level().getBlockState(blockPos).getBlock() instanceof StageLedScreenBlock
                && player.distanceToSqr(blockPos.getX() + 0.5D, blockPos.getY() + 0.5D, blockPos.getZ() + 0.5D) <= 64.0D;
    }
}
