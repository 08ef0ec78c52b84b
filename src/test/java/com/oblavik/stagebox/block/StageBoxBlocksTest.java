/*
 * Drives a StandInGame world by placing, using, breaking and ticking blocks, then checks the
 * results on the server side and, where syncing matters, the client side. The tests cover
 * multi-block footprints, wire connections and network discovery, block light after a chunk
 * reload, facing and shape rotation, floodlight helper blocks and aiming, persistence across a
 * restart and an older save layout, and line array collision. Most tests place at AT, and editor
 * and speaker commands go through StageBoxNetwork.sendToServer.
 */
package com.oblavik.stagebox.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.entity.LineArraySpeakerBlockEntity;
import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.block.entity.StageFloodlightBlockEntity;
import com.oblavik.stagebox.device.DeviceManagerTest;
import com.oblavik.stagebox.floodlight.FloodlightLightData;
import com.oblavik.stagebox.linearray.LineArrayCollisionIndex;
import com.oblavik.stagebox.linearray.LineArrayTransform;
import com.oblavik.stagebox.menu.StageBoxSpeakerMenu;
import com.oblavik.stagebox.network.FixtureEditorPackets;
import com.oblavik.stagebox.network.SpeakerActionPacket;
import com.oblavik.stagebox.network.StageBoxNetwork;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInGame;

/** Looking south places a block facing north, its second column east. */
class StageBoxBlocksTest {
    /**
     * Shared placement cell; the multi-block footprints checked below grow east and up from it.
     */
    private static final BlockPos AT = new BlockPos(0, 64, 4);

    @Test
    void multiBlocksPlaceWholeBreakWholeAndRefuseTakenCells() {
        StandInGame game = StandInGame.start();
        BlockPos right = AT.relative(Direction.EAST);
        // The speaker covers a two-by-two square: AT, its east neighbour and the two cells above
        // them; the DJ controller and the LED screen cover AT and its east neighbour.
        checkMultiBlock(game, StageBox.STAGEBOX_SPEAKER_ITEM.get(), List.of(AT, right, AT.above(), right.above()));
        checkMultiBlock(game, StageBox.DJ_CONTROLLER_ITEMS.get(3).get(), List.of(AT, right));
        checkMultiBlock(game, StageBox.STAGE_LED_SCREEN_ITEM.get(), List.of(AT, right));
        // checkMultiBlock leaves AT empty, so a fresh speaker is placed here. Using the upper east
        // part, not the main cell, must still open the speaker menu.
        game.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), AT, Direction.SOUTH);
        game.use(right.above());
        assertInstanceOf(StageBoxSpeakerMenu.class, game.player.containerMenu);
    }

    /**
     * Starts and ends with the cells empty: place the item and check its footprint, break the last
     * listed cell, then block the second cell with a deck and expect placement to fail.
     */
    private static void checkMultiBlock(StandInGame game, Item item, List<BlockPos> cells) {
        assertTrue(game.place(item, AT, Direction.SOUTH));
        // All three items' blocks must carry StageBoxSpeakerBlock.FACING, since getValue throws
        // for a property the state lacks.
        assertEquals(Direction.NORTH, game.server.getBlockState(AT).getValue(StageBoxSpeakerBlock.FACING));
        cells.forEach(cell -> assertFalse(game.server.getBlockState(cell).isAir(), cell.toString()));
        // Breaking a part cell rather than AT must remove every cell of the block.
        game.breakBlock(cells.get(cells.size() - 1));
        cells.forEach(cell -> assertTrue(game.server.getBlockState(cell).isAir()));
        game.server.setBlock(cells.get(1), StageBox.STAGE_DECK.get().defaultBlockState(), 3);
        // A taken cell in the footprint must refuse the whole placement and leave nothing at AT
        // either.
        assertFalse(game.place(item, AT, Direction.SOUTH));
        assertTrue(game.server.getBlockState(AT).isAir());
        // Clears the blocker so the next item's check starts from empty cells.
        game.server.removeBlock(cells.get(1), false);
    }

    @Test
    void wireJoinsSpeakerAndSmokeMachine() {
        StandInGame game = StandInGame.start();
        // West to east the row is: smoke machine, wire, speaker main cell at AT.
        BlockPos wire = AT.relative(Direction.WEST);
        BlockPos machine = wire.relative(Direction.WEST);
        game.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), AT, Direction.SOUTH);
        game.place(StageBox.SPEAKER_WIRE_ITEMS.get(DyeColor.RED).get(), wire, Direction.SOUTH);
        game.place(StageBox.SMOKE_MACHINE_ITEM.get(), machine, Direction.SOUTH);

        BlockState state = game.server.getBlockState(wire);
        // The wire links east to the speaker and west to the machine; north and up stay unlinked.
        assertTrue(state.getValue(SpeakerWireBlock.EAST) && state.getValue(SpeakerWireBlock.WEST));
        assertFalse(state.getValue(SpeakerWireBlock.NORTH) || state.getValue(SpeakerWireBlock.UP));
        List<BlockModelPart> parts = new ArrayList<>();
        // Collects the wire's baked model parts; the last part's arm quads must include ones
        // starting at x 0 and at x 1, so the arms reach both the west and east faces.
        Minecraft.getInstance().getModelManager().getBlockStateModel(state)
                .collectParts(game.client, wire, state, RandomSource.create(), parts);
        List<BakedQuad> arms = parts.get(parts.size() - 1).getQuads(null);
        assertTrue(arms.stream().anyMatch(quad -> quad.position0().x() == 0.0F)
                && arms.stream().anyMatch(quad -> quad.position0().x() == 1.0F));

        // Walking from the speaker through the wire must find the machine, and no other smoke
        // machine.
        assertEquals(List.of(game.server.getBlockEntity(machine)), StageBoxSpeakerWireNetwork.findConnectedNetwork(
                (StageBoxSpeakerBlockEntity) game.server.getBlockEntity(AT)).smokeMachines());
    }

    @Test
    void chunkLoadRechecksActiveSpeakerLight() {
        StandInGame game = StandInGame.start();
        // Block x 40 and z 40 fall in chunk 2, 2, since 40 >> 4 is 2; this is the chunk reloaded
        // below.
        BlockPos speaker = new BlockPos(40, 64, 40);
        game.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), speaker, Direction.SOUTH);
        // ACTIVE is set straight on the state, with no playback behind it.
        game.server.setBlock(speaker, game.server.getBlockState(speaker).setValue(StageBoxSpeakerBlock.ACTIVE, true), 3);
        ChunkPos chunk = new ChunkPos(2, 2);
        game.server.unloadChunk(chunk);
        game.server.loadChunk(chunk);
        // Right after the reload the block light is 0; it reads 8 only after a tick, so the
        // recheck runs on tick rather than at load.
        assertEquals(0, game.server.getLightEngine().getBlockLight(speaker));
        game.tick();
        assertEquals(8, game.server.getLightEngine().getBlockLight(speaker));
    }

    @Test
    void laserPlacedLookingUpFacesDown() {
        StandInGame game = StandInGame.start();
        // Looking up places the laser facing down.
        assertTrue(game.place(StageBox.STAGE_LASER_LIGHT_ITEM.get(), AT, Direction.UP));
        assertEquals(Direction.DOWN, game.server.getBlockState(AT).getValue(StageLightBlock.FACING));
    }

    @Test
    void decorAndTrussShapesTurnWithFacing() {
        StandInGame game = StandInGame.start();
        List<Item> decor = StageBox.STAGE_DECOR_ITEMS.stream().map(item -> item.get()).toList();
        // Each shape goes at its own x so earlier blocks do not get in the way. Comparing toString
        // output compares the exact printed bounds of decor item 0 facing north.
        assertEquals(new AABB(0, 0.75, 0.375, 1, 1, 0.625).toString(), shape(game, decor.get(0), 0, Direction.SOUTH).bounds().toString());
        VoxelShape steps = shape(game, decor.get(7), 2, Direction.SOUTH);
        // At height 0.75 the steps are solid at z 0.75 but not at z 0.25.
        assertTrue(contains(steps, 0.5, 0.75, 0.75) && !contains(steps, 0.5, 0.75, 0.25));
        // The corner runs towards the facing and its clockwise side.
        shape(game, decor.get(3), 3, Direction.WEST).toAabbs().forEach(chord -> assertEquals(1.0, chord.getXsize(), 1e-9));
        VoxelShape corner = shape(game, decor.get(4), 4, Direction.SOUTH);
        // For item 4 placed facing north, the corner is solid near the north face (z 0.02) and
        // near the east face (x 0.98), but not near the south face (z 0.98).
        assertTrue(contains(corner, 0.15, 0.15, 0.02) && contains(corner, 0.98, 0.15, 0.15));
        assertFalse(contains(corner, 0.15, 0.15, 0.98));
    }

    /**
     * Placement must succeed; the shape is read from the server level at (x, 64, 4).
     */
    private static VoxelShape shape(StandInGame game, Item item, int x, Direction look) {
        BlockPos pos = new BlockPos(x, 64, 4);
        assertTrue(game.place(item, pos, look));
        return game.server.getBlockState(pos).getShape(game.server, pos);
    }

    private static boolean contains(VoxelShape shape, double x, double y, double z) {
        return shape.toAabbs().stream().anyMatch(box -> box.contains(x, y, z));
    }

    /** The lamp's beam runs towards +Z, 15 degrees up. */
    private static Set<BlockPos> lightLamp(StandInGame game) {
        // Looking north, then using the lamp to switch it on; one tick lets the helpers be placed.
        // Set.copyOf takes a copy that does not depend on the collection projection returns.
        assertTrue(game.place(StageBox.STAGE_FLOODLIGHT_ITEM.get(), AT, Direction.NORTH));
        game.use(AT);
        game.tick();
        return Set.copyOf(FloodlightLightData.get(game.server).projection(AT));
    }

    private static void assertBlocks(StandInGame game, Set<BlockPos> positions, Block block) {
        // The position is the failure message, so a failing assertion names the cell.
        positions.forEach(pos -> assertTrue(game.server.getBlockState(pos).is(block), pos.toString()));
    }

    @Test
    void floodlightHelpersFollowTheBeam() {
        StandInGame game = StandInGame.start();
        // A deck wall at z 16, x -6 to 6 and y 64 to 72 stops the beam, so every helper must lie
        // strictly between AT's z of 4 and the wall.
        for (int x = -6; x <= 6; x++) {
            for (int y = 64; y <= 72; y++) {
                game.server.setBlock(new BlockPos(x, y, 16), StageBox.STAGE_DECK.get().defaultBlockState(), 3);
            }
        }
        Set<BlockPos> helpers = lightLamp(game);
        assertFalse(helpers.isEmpty());
        assertBlocks(game, helpers, StageBox.FLOODLIGHT_LIGHT.get());
        assertTrue(helpers.stream().allMatch(pos -> pos.getZ() < 16 && pos.getZ() > AT.getZ()));

        StageFloodlightBlockEntity lamp = (StageFloodlightBlockEntity) game.server.getBlockEntity(AT);
        FixtureEditorPackets.Values aim = new FixtureEditorPackets.Values(60.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0xFFFFFF);
        // A commit carrying a random token is refused and the yaw stays 0; the same commit with
        // the lamp's editor token is applied.
        StageBoxNetwork.sendToServer(new FixtureEditorPackets.Commit(AT, UUID.randomUUID(), true, aim));
        assertEquals(0.0F, lamp.getSettings().yawDegrees());
        StageBoxNetwork.sendToServer(new FixtureEditorPackets.Commit(AT, lamp.getEditorToken(), true, aim));
        // Read from the client's block entity, so the new yaw must have been synced as well as
        // applied.
        assertEquals(60.0F, ((StageFloodlightBlockEntity) game.client.getBlockEntity(AT)).getSettings().yawDegrees());
        // One tick re-projects the beam: the new cells hold helpers and the cells left over from
        // the old aim turn back to air.
        game.tick();
        Set<BlockPos> aimed = FloodlightLightData.get(game.server).projection(AT);
        assertNotEquals(helpers, aimed);
        assertBlocks(game, aimed, StageBox.FLOODLIGHT_LIGHT.get());
        assertBlocks(game, Sets.difference(helpers, aimed), Blocks.AIR);

        // Each use toggles the lamp and needs a tick to take effect; breaking the lamp removes its
        // helpers and its source entry with no tick.
        game.use(AT);
        game.tick();
        assertBlocks(game, aimed, Blocks.AIR);
        game.use(AT);
        game.tick();
        assertBlocks(game, aimed, StageBox.FLOODLIGHT_LIGHT.get());
        game.breakBlock(AT);
        assertBlocks(game, aimed, Blocks.AIR);
        assertFalse(FloodlightLightData.get(game.server).hasSource(AT));
    }

    @Test
    void restartKeepsThePlayingSpeakerAndTheLitFloodlight(@TempDir Path gameDir, @TempDir Path oldDir) throws Exception {
        // Both starts share gameDir, so the restarted game loads the world the first one saved.
        StandInGame game = StandInGame.start(gameDir);
        BlockPos speaker = new BlockPos(40, 64, 40);
        game.place(StageBox.STAGEBOX_SPEAKER_ITEM.get(), speaker, Direction.SOUTH);
        DeviceManagerTest.addSong(game);
        game.use(speaker);
        StageBoxNetwork.sendToServer(new SpeakerActionPacket(speaker, SpeakerActionPacket.Action.PLAY, "Party", "tone.ogg", 70, 0, 20));
        Set<BlockPos> helpers = lightLamp(game);
        assertFalse(helpers.isEmpty());
        // The projection is checked before any tick of the restarted game; the speaker's activity,
        // its block light of 8 and the helpers are checked after one tick.
        StandInGame restarted = StandInGame.start(gameDir);
        assertEquals(helpers, FloodlightLightData.get(restarted.server).projection(AT));
        assertInstanceOf(StageFloodlightBlockEntity.class, restarted.client.getBlockEntity(AT));
        restarted.tick();
        assertTrue(((StageBoxSpeakerBlockEntity) restarted.server.getBlockEntity(speaker)).isActive());
        assertEquals(8, restarted.server.getLightEngine().getBlockLight(speaker));
        assertBlocks(restarted, helpers, StageBox.FLOODLIGHT_LIGHT.get());

        // An old world's file lies in the world root's data folder.
        Files.copy(gameDir.resolve("world/dimensions/minecraft/overworld/data/minecraft/stagebox_floodlight_lights.dat"),
                Files.createDirectories(oldDir.resolve("world/data")).resolve("stagebox_floodlight_lights.dat"));
        // A save that has the file only under world/data must load the same projection.
        assertEquals(helpers, FloodlightLightData.get(StandInGame.start(oldDir).server).projection(AT));
    }

    @Test
    void lineArrayCollisionFollowsTheTransform() {
        StandInGame game = StandInGame.start();
        assertTrue(game.place(StageBox.LINE_ARRAY_SPEAKER_ITEM.get(), AT, Direction.SOUTH));
        LineArraySpeakerBlockEntity cabinet = (LineArraySpeakerBlockEntity) game.server.getBlockEntity(AT);
        // The bounds of the untransformed collision, used as the reference for the moved shape.
        AABB resting = cabinet.getWorldCollision().bounds();

        // Going by the assertions below, this transform gives a quarter turn about the vertical
        // axis, so the old x size becomes the z size, and lifts the cabinet by one block.
        cabinet.setTransform(new LineArrayTransform(90.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F));
        VoxelShape moved = cabinet.getWorldCollision();
        assertEquals(resting.minY + 1.0, moved.bounds().minY, 1e-5);
        assertEquals(resting.getXsize(), moved.bounds().getZsize(), 1e-5);
        // The block state's shape, moved to AT, must print the same bounds as the cabinet's world
        // collision.
        assertEquals(moved.bounds().toString(), game.server.getBlockState(AT).getShape(game.server, AT).move(AT).bounds().toString());

        List<VoxelShape> vanilla = List.of();
        // A small box just inside the top of the raised cabinet, so append must add the moved
        // shape.
        AABB above = new AABB(0.4, 65.7, 4.4, 0.6, 65.8, 4.6);
        assertTrue(Iterables.contains(LineArrayCollisionIndex.append(game.server, above, vanilla), moved));
        // Moved down 1.1 and south 0.4 the box misses the cabinet, and append must hand back the
        // very same list it was given.
        assertSame(vanilla, LineArrayCollisionIndex.append(game.server, above.move(0, -1.1, 0.4), vanilla));
    }
}
