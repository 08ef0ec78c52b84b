// Stand-in for the game's LocalPlayer: the client's own player.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;

import standin.client.StandInClient;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, UUID uuid, String name) {
        super(level, uuid, name);
    }

    // Closes the menu on the server, then here with its screen.
    @Override
    public void closeContainer() {
        StandInClient.closeContainerOnServer();
        super.closeContainer();
        StandInClient.closeScreen();
    }
}
