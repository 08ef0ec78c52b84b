package com.oblavik.stagebox.led;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity.LedScreenSettings;
import com.oblavik.stagebox.network.SpeakerLedScreenControlPacket;
import com.oblavik.stagebox.network.StageBoxNetwork;
import com.oblavik.stagebox.network.StageLedScreenSettingsPacket;
import com.oblavik.stagebox.pixel.PixelLightGroupTest;

import java.io.IOException;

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

    private static String settings(StandInGame game, String text, int brightness, boolean on) {
        StageBoxNetwork.sendToServer(new StageLedScreenSettingsPacket(MIDDLE, text, 0xFF0000, 2, 40, brightness, 100, on));
        return String.join("", game.frame().levelTexts());
    }

    @Test
    void screensSideBySideShareTheMenuTextAndOnlyTheRootDrawsIt() {
        StandInGame game = StandInGame.start();
        for (int x = 0; x < 6; x += 2) {
            assertTrue(game.place(StageBox.STAGE_LED_SCREEN_ITEM.get(), ROOT.offset(x, 0, 0), Direction.SOUTH));
        }
        for (int x = 0; x < 6; x += 2) {
            StageLedScreenBlockEntity.LedScreenGroupInfo info = screen(game, ROOT.offset(x, 0, 0)).getCachedGroupInfo();
            assertEquals(ROOT, info.rootPos());
            assertEquals(3, info.groupSize());
        }
        // The middle screen's part opens its menu. Mode 2 draws the text once, still.
        game.use(MIDDLE.offset(1, 0, 0));
        assertEquals("HI", settings(game, "H\u0007I\n", 100, true));
        assertEquals("HI", screen(game, ROOT.offset(4, 0, 0)).getText());
        assertEquals("", settings(game, "HI", 0, true));
        assertEquals("", settings(game, "HI", 100, false));
        settings(game, "x".repeat(300), 100, true);
        assertEquals(256, screen(game, ROOT).getText().length());

        game.breakBlock(MIDDLE);
        assertEquals(1, screen(game, ROOT).getCachedGroupInfo().groupSize());
        assertEquals(ROOT.offset(4, 0, 0), screen(game, ROOT.offset(4, 0, 0)).getCachedGroupInfo().rootPos());
    }

    @Test
    void speakerTabListsAndSetsAWiredGroup() throws IOException {
        StandInGame game = PixelLightGroupTest.wiredSpeaker();
        // Screens at x -4 and -2; the second one's part touches the wire at (0, 64, 6).
        BlockPos root = new BlockPos(-4, 64, 6);
        for (int x = 0; x < 4; x += 2) {
            assertTrue(game.place(StageBox.STAGE_LED_SCREEN_ITEM.get(), root.offset(x, 0, 0), Direction.SOUTH));
        }
        game.clickWidget("LED");
        assertNotNull(game.widget("LED Screen -4, 64, 6"));
        LedScreenSettings synced = new LedScreenSettings("DJ", StageLedScreenBlockEntity.RAINBOW, 0, 60, 80, 100, true, true);
        StageBoxNetwork.sendToServer(new SpeakerLedScreenControlPacket(PixelLightGroupTest.SPEAKER, root, synced));
        for (int x = 0; x < 4; x += 2) {
            assertEquals("DJ", screen(game, root.offset(x, 0, 0)).getText());
            // Synced with a silent speaker: off.
            assertFalse(screen(game, root.offset(x, 0, 0)).isScreenOn());
        }
    }
}
