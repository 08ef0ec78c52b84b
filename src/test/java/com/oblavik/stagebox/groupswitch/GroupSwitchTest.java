/*
 * Checks the group switch: linking it to a pixel-light group from its menu, toggling that group
 * with a plain use, and refusing links the server will not accept. A sneaking use opens the link
 * menu and a plain use toggles the linked groups. linkedSwitch() builds on
 * PixelLightGroupTest.wiredSpeaker(), places the switch and one pixel light on the wire, moves the
 * first available group to the linked side and saves. Refused links are answered with a chat
 * message, which lastMessage() reads.
 */
package com.oblavik.stagebox.groupswitch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.GroupSwitchBlockEntity;
import com.oblavik.stagebox.client.screen.GroupSwitchScreen;
import com.oblavik.stagebox.menu.GroupSwitchMenu;
import com.oblavik.stagebox.network.GroupSwitchLinkPacket;
import com.oblavik.stagebox.network.StageBoxNetwork;
import com.oblavik.stagebox.pixel.PixelLightGroupTest;
import com.oblavik.stagebox.pixel.PixelLightNetworkManager;
import com.oblavik.stagebox.pixel.PixelLightSettings;

import java.io.IOException;
import java.util.Set;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

class GroupSwitchTest {
    /** Both touch a wire of PixelLightGroupTest.wiredSpeaker. */
    private static final BlockPos SWITCH = new BlockPos(-1, 64, 5);
    private static final BlockPos PIXEL = new BlockPos(0, 64, 7);

    private static void openMenu(StandInGame game) {
        // Sneaking is turned off again straight after, so later plain uses toggle instead of
        // opening the menu.
        game.sneak(true);
        game.use(SWITCH);
        game.sneak(false);
    }

    /** Left-clicks the +/- box of the first available (false) or linked (true) group. */
    private static void clickFirstRow(StandInGame game, boolean linked) {
        Screen screen = assertInstanceOf(GroupSwitchScreen.class, game.screen());
        // Offsets are measured from (width - 320) / 2 and (height - 190) / 2, so they follow the
        // screen size; 10 or 164 picks the available or the linked list, and 131 moves to the
        // row's box.
        game.click((screen.width - 320) / 2 + (linked ? 164 : 10) + 131, (screen.height - 190) / 2 + 66, 0);
    }

    private static StandInGame linkedSwitch() throws IOException {
        StandInGame game = PixelLightGroupTest.wiredSpeaker();
        assertTrue(game.place(StageBox.GROUP_SWITCH_ITEM.get(), SWITCH, Direction.NORTH));
        assertTrue(game.place(StageBox.PIXEL_LIGHT_ITEM.get(), PIXEL, Direction.NORTH));
        // The tick lets the pixel light join the network before the menu lists the groups.
        game.tick();
        openMenu(game);
        clickFirstRow(game, false);
        game.clickWidget("Save");
        return game;
    }

    private static String lastMessage(StandInGame game) {
        // Throws if no message has arrived yet, so each caller first causes a reply.
        return game.player.messages.get(game.player.messages.size() - 1).getString();
    }

    @Test
    void aLinkedGroupFollowsTheSwitch() throws IOException {
        StandInGame game = linkedSwitch();
        // The first use turns the linked group on and the second turns it off, read back from the
        // server each time.
        for (boolean on : new boolean[] {true, false}) {
            game.use(SWITCH);
            assertEquals(on, PixelLightNetworkManager.findComponent(game.server, PIXEL).settings(game.server).active());
        }
    }

    @Test
    void aGroupSyncedWithTheSpeakerCannotStayLinked() throws IOException {
        StandInGame game = linkedSwitch();
        // Applying settings that name the speaker ties the group to it; after that the saved link
        // is no longer allowed.
        PixelLightNetworkManager.applySettings(game.server, PixelLightNetworkManager.findComponent(game.server, PIXEL),
                new PixelLightSettings(false, true, 0, 0, 0, 50, 100, false, 4), PixelLightGroupTest.SPEAKER);
        openMenu(game);
        assertFalse(game.widget("Save").active);
        // Sending the same link set straight to the server is refused too, and the menu stays open
        // afterwards.
        StageBoxNetwork.sendToServer(new GroupSwitchLinkPacket(SWITCH, ((GroupSwitchBlockEntity) game.server.getBlockEntity(SWITCH)).getLinkedGroups()));
        assertEquals("Could not link those groups", lastMessage(game));
        assertInstanceOf(GroupSwitchMenu.class, game.player.containerMenu);
        // Moving that group back out of the linked list makes Save available again.
        clickFirstRow(game, true);
        assertTrue(game.widget("Save").active);
    }

    @Test
    void anUnwiredSwitchShowsDisconnectedAndCannotLink() {
        StandInGame game = StandInGame.start();
        assertTrue(game.place(StageBox.GROUP_SWITCH_ITEM.get(), SWITCH, Direction.NORTH));
        openMenu(game);
        assertTrue(game.frame().texts().contains("Not wired to a speaker"));
        // Without a speaker even an empty link set is refused.
        StageBoxNetwork.sendToServer(new GroupSwitchLinkPacket(SWITCH, Set.of()));
        assertEquals("Could not link those groups", lastMessage(game));
    }
}
