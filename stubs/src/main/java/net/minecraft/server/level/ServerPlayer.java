// Stand-in for the game's ServerPlayer: the server's player; its messages are recorded, menus go through the host.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    /** Every message shown to this player (chat and overlay), oldest first. */
    public final List<Component> messages = new ArrayList<>();

    public ServerPlayer(ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        messages.add(message);
    }

    public void sendSystemMessage(Component message) {
        messages.add(message);
    }

    public void sendOverlayMessage(Component message) {
        messages.add(message);
    }

    public void openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        standin.StandInGame.openMenu(this, provider, extraData);
    }

    public void openMenu(MenuProvider provider) {
        openMenu(provider, buffer -> {
        });
    }

    @Override
    public void closeContainer() {
        standin.StandInGame.closeMenu(this);
    }
}
