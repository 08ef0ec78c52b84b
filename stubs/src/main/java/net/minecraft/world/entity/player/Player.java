// Stand-in for the game's Player: a named player with an inventory, an open menu and messages.
package net.minecraft.world.entity.player;

import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    /** The open menu, null while none is open. */
    @Nullable
    public AbstractContainerMenu containerMenu;
    private boolean spectator;
    private boolean mayBuild = true;

    protected Player(Level level, UUID uuid, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(uuid);
        level.addFreshEntity(this);
    }

    @Override
    public Component getName() { return Component.literal(name); }

    public Inventory getInventory() { return inventory; }

    @Override
    public boolean isSpectator() { return spectator; }
    public void setSpectator(boolean spectator) { this.spectator = spectator; }
    public boolean mayBuild() { return mayBuild; }
    public void setMayBuild(boolean mayBuild) { this.mayBuild = mayBuild; }

    /** Shows a message to this player; the server and client players record or show it. */
    public void displayClientMessage(Component message, boolean overlay) {
    }

    public void closeContainer() {
        containerMenu = null;
    }
}
