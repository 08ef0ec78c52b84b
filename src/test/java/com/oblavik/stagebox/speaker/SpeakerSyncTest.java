/*
 * Checks that a smoke machine linked to speaker A follows play, pause and resume over the wired
 * network. It also checks that the machine switches off once the wire joining it to the network is
 * broken. The world comes from SpeakerPlaybackTest.wiredSpeakers, and every action is sent to A.
 */
package com.oblavik.stagebox.speaker;

import static com.oblavik.stagebox.speaker.SpeakerPlaybackTest.A;
import static com.oblavik.stagebox.speaker.SpeakerPlaybackTest.send;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.SmokeMachineBlock;
import com.oblavik.stagebox.block.entity.SmokeMachineBlockEntity;
import com.oblavik.stagebox.network.SpeakerActionPacket.Action;
import com.oblavik.stagebox.smoke.SmokeMachineSettings;

import java.io.IOException;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

class SpeakerSyncTest {
    @Test
    void syncedSmokeMachineFollowsPlayAndSwitchesOffWhenUnwired() throws IOException {
        StandInGame game = SpeakerPlaybackTest.wiredSpeakers();
        // Touches the middle wire (0, 64, 6) only.
        BlockPos pos = new BlockPos(-1, 64, 6);
        assertTrue(game.place(StageBox.SMOKE_MACHINE_ITEM.get(), pos, Direction.NORTH));
        SmokeMachineBlockEntity machine = (SmokeMachineBlockEntity) game.server.getBlockEntity(pos);
        // Links the machine to speaker A, whose playback drives active() in the checks below.
        machine.applySettings(new SmokeMachineSettings(false, true, 0, 50, 50, 30, 40, 100, 50), A, false);

        send(Action.PLAY, "Party", "tone.ogg", 70, 0, 400);
        game.tick();
        assertTrue(machine.getSettings().active());
        assertTrue(game.server.getBlockState(pos).getValue(SmokeMachineBlock.ACTIVE));
        send(Action.PAUSE, 0);
        game.tick();
        assertFalse(machine.getSettings().active());
        send(Action.RESUME, 0);
        game.tick();
        assertTrue(machine.getSettings().active());

        // Breaking the only wire the machine touches cuts it off while A is still playing; one
        // tick later it is off and ACTIVE is cleared.
        game.breakBlock(new BlockPos(0, 64, 6));
        game.tick();
        assertFalse(machine.getSettings().active());
        assertFalse(game.server.getBlockState(pos).getValue(SmokeMachineBlock.ACTIVE));
    }
}
