/*
 * Checks the DJ controller: its animation follows a wired speaker's playback, a mesh whose JSON
 * does not fit is rejected so nothing is drawn, and its animation clips sample translations
 * between keyframes. place() puts a controller down, ticks once and returns the client's block
 * entity, so assertions read what the renderer reads. mesh() and json() load the controller's JSON
 * and binary mesh files from the classpath. The second test feeds an edited JSON through a reload,
 * then reloads the classpath in a finally block so later tests draw the real model again.
 */
package com.oblavik.stagebox.dj;

import static com.oblavik.stagebox.speaker.SpeakerPlaybackTest.send;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.DjControllerBlockEntity;
import com.oblavik.stagebox.block.entity.DjControllerBlockEntity.DjControllerAnimationPhase;
import com.oblavik.stagebox.client.model.DjControllerAnimatedModel;
import com.oblavik.stagebox.client.model.DjControllerAnimatedModelReloadListener;
import com.oblavik.stagebox.network.SpeakerActionPacket.Action;
import com.oblavik.stagebox.pixel.PixelLightGroupTest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;

import org.junit.jupiter.api.Test;

import standin.StandInGame;

class DjControllerTest {
    /** Faces north, its part at (2, 64, 5); it touches the wire at (0, 64, 5). */
    private static final BlockPos DJ = new BlockPos(1, 64, 5);
    /**
     * The render type whose frame vertex count shows whether the animated mesh was drawn.
     */
    private static final String TRIANGLES = "stagebox_dj_animated_triangles";

    private static DjControllerBlockEntity place(StandInGame game) {
        assertTrue(game.place(StageBox.DJ_CONTROLLER_BLUE_ITEM.get(), DJ, Direction.SOUTH));
        // The tick lets the placed block reach the client before its block entity is read from the
        // client level.
        game.tick();
        return (DjControllerBlockEntity) game.client.getBlockEntity(DJ);
    }

    private static byte[] mesh(String suffix) throws IOException {
        // A missing resource gives a null stream, and readAllBytes then throws a
        // NullPointerException.
        try (InputStream stream = DjControllerTest.class.getResourceAsStream("/assets/stagebox/models/dj/dj_controller.mesh." + suffix)) {
            return stream.readAllBytes();
        }
    }

    private static JsonObject json() throws IOException {
        return JsonParser.parseString(new String(mesh("json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    void wiredControllerPlaysWithTheSpeakerAndStopsItsPlatters() throws IOException {
        // wiredSpeaker() has already installed Party/tone.ogg, so the PLAY below finds the song.
        StandInGame game = PixelLightGroupTest.wiredSpeaker();
        DjControllerBlockEntity controller = place(game);
        // Deck, two platters and a fader: four boxes of 12 triangles.
        assertEquals(4 * 12 * 3, game.frame().vertices(TRIANGLES));
        send(Action.PLAY, "Party", "tone.ogg", 70, 0, 400);
        game.tick(3);
        // Three ticks after PLAY the controller's animation is ON.
        assertEquals(DjControllerAnimationPhase.ON, controller.getAnimationPhase());
        game.clickWidget("DJ");
        // The DJ tab reports each controller by position with its connection and playback state.
        assertTrue(game.frame().texts().contains("DJ Controller 1, 64, 5: connected, playing"));

        send(Action.STOP, 0);
        game.tick();
        // The platter pose is read one tick after STOP, at partial tick 0.5, and is still above 0.
        float platter = controller.getPlatterPoseTimeSeconds(0.5F);
        assertTrue(platter > 0.0F);
        game.tick(25);
        assertEquals(DjControllerAnimationPhase.OFF, controller.getAnimationPhase());
        // Twenty-five ticks later the phase is OFF and the pose has not moved from that value, so
        // the platters stay where they stopped.
        assertEquals(platter, controller.getPlatterPoseTimeSeconds(0.5F));
    }

    @Test
    void aBrokenMeshIsRejectedAndNothingIsDrawn() throws IOException {
        StandInGame game = StandInGame.start();
        place(game);
        JsonObject broken = json();
        // A primitive of a material the mesh does not have.
        broken.getAsJsonArray("parts").get(0).getAsJsonObject().getAsJsonArray("primitives").get(0).getAsJsonObject().addProperty("material", 5);
        byte[] json = broken.toString().getBytes(StandardCharsets.UTF_8);
        // Every path resolves: paths ending in "json" get the edited bytes and any other path gets
        // the real binary, so only the JSON is inconsistent.
        ResourceManager files = id -> Optional.of(new Resource(() -> new ByteArrayInputStream(id.getPath().endsWith("json") ? json : mesh("bin"))));
        try {
            DjControllerAnimatedModelReloadListener.INSTANCE.reload(files, ProfilerFiller.EMPTY);
            // The rejected mesh draws no triangles at all rather than part of the model.
            assertEquals(0, game.frame().vertices(TRIANGLES));
        } finally {
            // Restores the model from the classpath even when the assertion fails, because
            // INSTANCE is shared.
            DjControllerAnimatedModelReloadListener.INSTANCE.reload(ResourceManager.classpath(getClass().getClassLoader()), ProfilerFiller.EMPTY);
        }
    }

    @Test
    void clipsSampleBetweenKeyframesAndLoopOnlyWhenAsked() throws IOException {
        // Decodes the files directly, so the clip is tested without the reload listener or
        // rendering.
        DjControllerAnimatedModel.AnimationClip clip = DjControllerAnimatedModel.decode(json(), mesh("bin")).animation("stagebox_on_loop");
        // The fader (node 3) slides x 0.8 -> 1.2 -> 0.8 in two seconds; the deck (node 0) stays.
        float[] fader = new float[3], deck = {7, 7, 7};
        // With loop on, 2.5 s wraps to 0.5 s of the 2 s cycle, halfway up 0.8 to 1.2, which gives
        // x 1.0.
        clip.sampleTranslation(3, 2.5F, true, fader);
        assertArrayEquals(new float[] {1.0F, 0.45F, 0.65F}, fader, 1e-5F);
        // With loop off, 2.5 s is past the end, so x holds the last keyframe value 0.8; y and z
        // stay 0.45 and 0.65.
        clip.sampleTranslation(3, 2.5F, false, fader);
        assertArrayEquals(new float[] {0.8F, 0.45F, 0.65F}, fader, 1e-5F);
        // The deck has no translation keys, so the output array keeps the 7s it held before the
        // call.
        clip.sampleTranslation(0, 0.5F, true, deck);
        assertArrayEquals(new float[] {7, 7, 7}, deck);
    }
}
