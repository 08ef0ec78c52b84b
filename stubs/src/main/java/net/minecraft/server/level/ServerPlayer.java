// Stand-in for the game's ServerPlayer.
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
    public final List<Component> messages = new ArrayList<>();

    public ServerPlayer(ServerLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }
    /**
     * The message is only added to the list here; the game sends it to the player's client.
     */
    public void sendOverlayMessage(Component message) { messages.add(message); }
    public void openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) { standin.StandInGame.openMenu(this, provider, extraData); }

    @Override
    public void closeContainer() { standin.StandInGame.closeMenu(this); }
}
