// Stand-in for the game's Player.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory();
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.uuid = uuid;
        level.addFreshEntity(this);
    }

    public Component getName() { return Component.literal(name); }
    public Inventory getInventory() { return inventory; }
    /**
     * Always true here; the game reads the player's abilities, which forbid building in adventure
     * mode.
     */
    public boolean mayBuild() { return true; }
    public void closeContainer() { containerMenu = null; }
}
