package com.oblavik.stagebox.screen;

import static com.oblavik.stagebox.device.DeviceManagerTest.DISCO;
import static com.oblavik.stagebox.device.DeviceManagerTest.LASER;
import static com.oblavik.stagebox.device.DeviceManagerTest.LED;
import static com.oblavik.stagebox.device.DeviceManagerTest.PIXEL;
import static com.oblavik.stagebox.device.DeviceManagerTest.SMOKE;
import static com.oblavik.stagebox.device.DeviceManagerTest.SPARK;
import static com.oblavik.stagebox.device.DeviceManagerTest.SPEAKER;
import static com.oblavik.stagebox.device.DeviceManagerTest.SPOTLIGHT;
import static com.oblavik.stagebox.device.DeviceManagerTest.device;
import static com.oblavik.stagebox.device.DeviceManagerTest.network;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.oblavik.stagebox.block.entity.PixelLightBlockEntity;
import com.oblavik.stagebox.block.entity.SmokeMachineBlockEntity;
import com.oblavik.stagebox.block.entity.SparkFountainBlockEntity;
import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity;
import com.oblavik.stagebox.block.entity.StageLightBlockEntity;
import com.oblavik.stagebox.block.entity.TrackingSpotlightBlockEntity;
import com.oblavik.stagebox.client.screen.StageLedScreenScreen;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.components.AbstractWidget;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

/**
 * Each tab of the speaker screen: its control reaches the device on the speaker's network.
 */
class SpeakerScreenTest {
    private static void pullToZero(StandInGame game, String slider) {
        AbstractWidget widget = game.widget(slider);
        game.click(widget.getX() + 1, widget.getY() + 10, 0);
    }

    @Test
    void musicTabSelectsAndPlaysASongWithItsLength() throws IOException {
        StandInGame game = network();
        Path playlist = Files.createDirectories(game.gameDir.resolve("stagebox_music/Party"));
        try (InputStream song = SpeakerScreenTest.class.getResourceAsStream("/speaker/tone.ogg")) {
            Files.copy(song, playlist.resolve("tone.ogg"));
        }
        game.clickWidget("Lights");
        game.clickWidget("Music");
        game.clickWidget("Party");
        game.clickWidget("tone.ogg");
        game.clickWidget("Play");
        StageBoxSpeakerBlockEntity speaker = device(game, SPEAKER, StageBoxSpeakerBlockEntity.class);
        assertEquals("tone.ogg", speaker.getSelectedSong());
        assertTrue(speaker.isActive());
        assertEquals(20, speaker.getDurationTicks());
        game.clickWidget("Stop");
        assertFalse(speaker.isPlaying());
    }

    @Test
    void lightsTabSwitchesOnTheChosenLightType() {
        StandInGame game = network();
        game.clickWidget("Lights");
        game.clickWidget("Power: Off");
        assertTrue(device(game, LASER, StageLightBlockEntity.class).isActive());
        assertFalse(device(game, DISCO, StageLightBlockEntity.class).isActive());
        game.clickWidget("Disco Balls");
        pullToZero(game, "Brightness");
        assertEquals(0, device(game, DISCO, StageLightBlockEntity.class).getBrightnessPercent());
        assertEquals(100, device(game, LASER, StageLightBlockEntity.class).getBrightnessPercent());
    }

    @Test
    void recordTabsSendTheChangedSettings() {
        StandInGame game = network();
        game.clickWidget("LED");
        game.clickWidget("Power: On");
        assertFalse(device(game, LED, StageLedScreenBlockEntity.class).isScreenOn());

        game.clickWidget("Pixel");
        game.clickWidget("Power: Off");
        assertTrue(device(game, PIXEL, PixelLightBlockEntity.class).getSettings().active());

        game.clickWidget("Smoke");
        game.clickWidget("Smoke Machine");
        pullToZero(game, "Density");
        assertEquals(0, device(game, SMOKE, SmokeMachineBlockEntity.class).getSettings().densityPercent());

        game.clickWidget("Spark");
        game.clickWidget("Spark Fountain");
        pullToZero(game, "Height");
        assertEquals(1, device(game, SPARK, SparkFountainBlockEntity.class).getSettings().heightBlocks());

        // The spotlight's target is chosen from the players the list names.
        game.clickWidget("Spotlight");
        game.clickWidget("Tracking Spotlight");
        pullToZero(game, "Target");
        assertEquals(game.player.getUUID(),
                device(game, SPOTLIGHT, TrackingSpotlightBlockEntity.class).getSettings().selectedTargetUuid());
    }

    @Test
    void ledScreenMenuSavesTextForTheGroup() {
        StandInGame game = network();
        game.player.closeContainer();
        game.teleport(0.5, 64, 9.5);
        game.use(LED);
        assertInstanceOf(StageLedScreenScreen.class, game.screen());
        game.clickWidget("Text");
        game.type("HELLO");
        game.clickWidget("Power: On");
        game.clickWidget("Save");
        StageLedScreenBlockEntity screen = device(game, LED, StageLedScreenBlockEntity.class);
        assertEquals("HELLO", screen.getText());
        assertFalse(screen.isScreenOn());
    }
}
