package com.oblavik.stagebox.led;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity;
import com.oblavik.stagebox.network.StageBoxNetwork;
import com.oblavik.stagebox.network.StageLedScreenSettingsPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

class StageLedScreenTest {
    /** Facing north, a screen at x covers x and x + 1: three side by side at x 0, 2 and 4. */
    private static final BlockPos ROOT = new BlockPos(0, 64, 2);
    private static final BlockPos MIDDLE = ROOT.offset(2, 0, 0);

    private static StageLedScreenBlockEntity screen(StandInGame game, BlockPos pos) {
        return (StageLedScreenBlockEntity) game.client.getBlockEntity(pos);
    }

    private static String settings(StandInGame game, String text, int mode, int brightness, boolean on) {
        StageBoxNetwork.sendToServer(new StageLedScreenSettingsPacket(MIDDLE, text, 0xFF0000, mode, 40, brightness, 100, on));
        return String.join("", game.frame().levelTexts());
    }

    @Test
    void screensSideBySideShareTheMenuTextAndOnlyTheRootDrawsIt() {
        StandInGame game = StandInGame.start();
        for (int x = 0; x < 6; x += 2) {
            assertTrue(game.place(StageBox.STAGE_LED_SCREEN_ITEM.get(), ROOT.offset(x, 0, 0), Direction.SOUTH));
        }
        StageLedScreenBlockEntity.LedScreenGroupInfo info = screen(game, ROOT.offset(4, 0, 0)).getCachedGroupInfo();
        assertEquals(ROOT, info.rootPos());
        assertEquals(3, info.groupSize());
        game.use(MIDDLE.offset(1, 0, 0));
        game.clickWidget("Text");
        game.type("HELLO");
        game.clickWidget("Save");
        assertEquals("HELLO", screen(game, ROOT.offset(4, 0, 0)).getText());
        game.use(MIDDLE.offset(1, 0, 0));
        // Mode 2 draws the text once, still.
        assertEquals("HI", settings(game, "H\u0007I\n", 2, 100, true));
        assertEquals("", settings(game, "HI", 2, 0, true));
        assertEquals("", settings(game, "HI", 2, 100, false));
        // The typewriter (mode 10) types on in an old world: at 5826 ticks into the day, one letter.
        game.server.setGameTime(1L << 30);
        game.tick(2);
        assertEquals("H", settings(game, "HELLO", 10, 100, true));
        settings(game, "x".repeat(300), 2, 100, true);
        assertEquals(256, screen(game, ROOT).getText().length());

        game.breakBlock(MIDDLE);
        assertEquals(1, screen(game, ROOT).getCachedGroupInfo().groupSize());
        assertEquals(ROOT.offset(4, 0, 0), screen(game, ROOT.offset(4, 0, 0)).getCachedGroupInfo().rootPos());
    }
}
