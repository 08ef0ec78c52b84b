/*
 * Boots the mod through StandInGame and checks the registrations that game records under registry
 * and event names, by count and by exact ids in order. The first test covers common registration,
 * both creative tab lists, the config and the music folder made by common setup; the second covers
 * what client setup registers. Each test calls StandInGame.start itself.
 */
package com.oblavik.stagebox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.junit.jupiter.api.Test;

import standin.Registrations;
import standin.StandInGame;

/**
 * J1 and J2: the mod boots in the host, registers everything, fills both tabs in the code's
 * order and registers its client side.
 */
class BootTest {
    /**
     * Maps item suppliers to their registry id strings; each supplier is cast to DeferredHolder,
     * so any other supplier type would throw ClassCastException.
     */
    private static List<String> ids(List<? extends Supplier<? extends Item>> items) {
        return items.stream().map(item -> ((DeferredHolder<?, ?>) item).getId().toString()).toList();
    }

    @Test
    void bootRegistersEverythingAndBothTabsListTheFiftyItems() throws Exception {
        StandInGame game = StandInGame.start();
        Registrations registered = StandInGame.registrations();

        assertEquals(54, registered.get("blocks").size(), "blocks: the 50 with items and four part or helper blocks");
        assertEquals(50, registered.get("items").size(), "items");
        assertEquals(12, registered.get("block_entity_types").size(), "block entity types");
        assertEquals(List.of("stagebox:stagebox_speaker", "stagebox:stage_led_screen", "stagebox:group_switch"),
                registered.get("menus"));
        assertEquals(List.of("stagebox:stagebox_smoke", "stagebox:spark_particle"), registered.get("particle_types"));

        List<String> tab = registered.get("stagebox_tab");
        assertEquals(50, tab.size());
        assertEquals("stagebox:stagebox_speaker", tab.get(0));
        // subList ends are exclusive, so this compares tab entries 14 through 23 with the DJ
        // controller items in order, and the list sizes must match too.
        assertEquals(ids(StageBox.DJ_CONTROLLER_ITEMS), tab.subList(14, 24));
        // The black wire at 24 and the brown wire at 39 pin where that run of the tab begins and
        // ends.
        assertEquals("stagebox:black_speaker_wire", tab.get(24));
        assertEquals("stagebox:brown_speaker_wire", tab.get(39));
        // Entries 40 through 49 must be the decor items in their declared order, which makes them
        // the last ten of the fifty.
        assertEquals(ids(StageBox.STAGE_DECOR_ITEMS), tab.subList(40, 50));
        // The vanilla building blocks tab must receive the same entries in the same order as the
        // mod's own tab.
        assertEquals(tab, registered.get("building_blocks"));
        assertEquals(List.of("COMMON stagebox-common.toml"), registered.get("configs"));

        // Common setup made the music folder.
        assertTrue(Files.isDirectory(game.gameDir.resolve("stagebox_music")));
    }

    @Test
    void clientSetupRegistersItsRenderersScreensAndSources() {
        StandInGame.start();
        Registrations registered = StandInGame.registrations();

        assertEquals(7, registered.get("renderers").size(), "block entity renderers");
        assertEquals(3, registered.get("screens").size(), "menu screens");
        // Providers must match the particle types exactly and in order, so each registered
        // particle type has a provider.
        assertEquals(registered.get("particle_types"), registered.get("particle_providers"));
        assertEquals(16, registered.get("tint_sources").size(), "one tint source set per wire block");
        assertEquals(StageBox.SPEAKER_WIRES.size(), registered.get("block_state_models_replaced").size());
        assertEquals(2 + 4 * 4, registered.get("standalone_models").size());
        assertTrue(registered.get("pipelines").contains("stagebox:pipeline/dj_animated_triangles"));
        assertEquals(List.of("stagebox:dj_animated_model"), registered.get("reload_listeners"));
        assertEquals(List.of("stagebox:dj_material"), registered.get("item_model_codecs"));
        assertEquals(List.of("stagebox:main"), registered.get("payloads"));
    }
}
