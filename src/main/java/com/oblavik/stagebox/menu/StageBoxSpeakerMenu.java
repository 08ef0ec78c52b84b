package com.oblavik.stagebox.menu;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The speaker's menu holds no slots, only the speaker's position; the screen reads the client
 * block entity there.
 */
public class StageBoxSpeakerMenu extends AbstractContainerMenu {
    private final BlockPos blockPos;

    /**
     * Client side: the position is the extra data the server wrote when it opened the menu.
     */
    public StageBoxSpeakerMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(containerId, inventory, data.readBlockPos());
    }

    public StageBoxSpeakerMenu(int containerId, Inventory inventory, BlockPos blockPos) {
        super(StageBox.STAGEBOX_SPEAKER_MENU.get(), containerId);
        this.blockPos = blockPos.immutable();
    }

    public BlockPos getBlockPos() {
        return this.blockPos;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /**
     * The speaker is still there and the player within 8 blocks of it.
     */
    @Override
    public boolean stillValid(Player player) {
        return player.level().getBlockEntity(this.blockPos) instanceof StageBoxSpeakerBlockEntity
                && player.distanceToSqr(this.blockPos.getX() + 0.5D, this.blockPos.getY() + 0.5D, this.blockPos.getZ() + 0.5D) <= 64.0D;
    }
}
