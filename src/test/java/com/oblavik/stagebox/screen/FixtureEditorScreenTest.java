/*
 * Checks that the line array speaker's editor, opened with a sneaking use, sends a slider's value
 * only when the left button is released after a drag. The server's yaw stays 0 while the mouse is
 * dragged and reads 180 on release, as does the client's copy.
 */
package com.oblavik.stagebox.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.LineArraySpeakerBlockEntity;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

class FixtureEditorScreenTest {
    @Test
    void releasingTheLeftButtonAfterADragCommitsTheSlider() {
        StandInGame game = StandInGame.start();
        BlockPos pos = new BlockPos(2, 64, 2);
        assertTrue(game.place(StageBox.LINE_ARRAY_SPEAKER_ITEM.get(), pos, Direction.SOUTH));
        game.sneak(true);
        game.use(pos);
        AbstractWidget yaw = game.widget("Yaw");
        int y = yaw.getY() + 10;
        // Presses at the slider's middle, then drags to 4 pixels from its right end; the drag's
        // last two arguments are half the width minus 4, and 0.
        game.press(yaw.getX() + yaw.getWidth() / 2, y, 0);
        game.drag(yaw.getX() + yaw.getWidth() - 4, y, 0, yaw.getWidth() / 2 - 4, 0);
        LineArraySpeakerBlockEntity cabinet = (LineArraySpeakerBlockEntity) game.server.getBlockEntity(pos);
        // Nothing has been sent yet, so the server still has the default yaw.
        assertEquals(0.0F, cabinet.getTransform().yaw());

        game.release(yaw.getX() + yaw.getWidth() - 4, y, 0);
        assertEquals(180.0F, cabinet.getTransform().yaw());
        // The client's copy reads 180 as well, so the change is synced back after release.
        assertEquals(180.0F, ((LineArraySpeakerBlockEntity) game.client.getBlockEntity(pos)).getTransform().yaw());
    }
}
