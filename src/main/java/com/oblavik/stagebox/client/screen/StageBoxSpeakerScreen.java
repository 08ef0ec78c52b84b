/*
 * Builds the control screen of a stage speaker block: a row of tab buttons sits over a scrolling
 * grid of buttons and sliders for music playback, stage lights and the speaker's linked devices.
 * Every init rebuilds the widgets from scratch. newRow and place lay them out row by row, and they
 * also count rows outside the window, so firstRow picks which VISIBLE_ROWS rows appear. Choosing a
 * tab sends a list request. The handle methods store the server's answer in devices or as a
 * Runnable in listRows, and init replays it. Setting changes send a packet straight away, and
 * settingControl and panel are reused by the LED screen screen.
 */
package com.oblavik.stagebox.client.screen;

import com.oblavik.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity;
import com.oblavik.stagebox.block.entity.StageLightBlockEntity;
import com.oblavik.stagebox.device.StageBoxDeviceId;
import com.oblavik.stagebox.device.StageBoxDeviceId.Kind;
import com.oblavik.stagebox.light.StageLightType;
import com.oblavik.stagebox.menu.StageBoxSpeakerMenu;
import com.oblavik.stagebox.network.SpeakerActionPacket;
import com.oblavik.stagebox.network.SpeakerActionPacket.Action;
import com.oblavik.stagebox.network.SpeakerDjControllerListPacket.DjControllerSnapshot;
import com.oblavik.stagebox.network.SpeakerDjControllerListRequestPacket;
import com.oblavik.stagebox.network.SpeakerLedScreenControlPacket;
import com.oblavik.stagebox.network.SpeakerLedScreenListPacket.LedScreenSnapshot;
import com.oblavik.stagebox.network.SpeakerLedScreenListRequestPacket;
import com.oblavik.stagebox.network.SpeakerPixelLightControlPacket;
import com.oblavik.stagebox.network.SpeakerPixelLightListPacket.PixelLightGroupSnapshot;
import com.oblavik.stagebox.network.SpeakerPixelLightListRequestPacket;
import com.oblavik.stagebox.network.SpeakerSmokeMachineControlPacket;
import com.oblavik.stagebox.network.SpeakerSmokeMachineListPacket.MachineSnapshot;
import com.oblavik.stagebox.network.SpeakerSmokeMachineListRequestPacket;
import com.oblavik.stagebox.network.SpeakerSparkFountainControlPacket;
import com.oblavik.stagebox.network.SpeakerSparkFountainListPacket.FountainSnapshot;
import com.oblavik.stagebox.network.SpeakerSparkFountainListRequestPacket;
import com.oblavik.stagebox.network.SpeakerTrackingSpotlightControlPacket;
import com.oblavik.stagebox.network.SpeakerTrackingSpotlightListPacket.PlayerSnapshot;
import com.oblavik.stagebox.network.SpeakerTrackingSpotlightListPacket.SpotlightSnapshot;
import com.oblavik.stagebox.network.SpeakerTrackingSpotlightListRequestPacket;
import com.oblavik.stagebox.network.StageBoxDevicePackets;
import com.oblavik.stagebox.network.StageBoxDevicePackets.DeviceState;
import com.oblavik.stagebox.network.StageBoxNetwork;
import com.oblavik.stagebox.network.StageLightControlPacket;
import com.oblavik.stagebox.pixel.PixelLightSettings;
import com.oblavik.stagebox.smoke.SmokeMachineSettings;
import com.oblavik.stagebox.spark.SparkFountainSettings;
import com.oblavik.stagebox.speaker.StageBoxMusicLibrary;
import com.oblavik.stagebox.spotlight.TrackingSpotlightSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.Nullable;

import static com.oblavik.stagebox.device.StageBoxDeviceId.BEAM_RANGE;
import static com.oblavik.stagebox.device.StageBoxDeviceId.BEAM_SIZE;
import static com.oblavik.stagebox.device.StageBoxDeviceId.BRIGHTNESS;
import static com.oblavik.stagebox.device.StageBoxDeviceId.COLOR;
import static com.oblavik.stagebox.device.StageBoxDeviceId.EFFECT;
import static com.oblavik.stagebox.device.StageBoxDeviceId.POWER;
import static com.oblavik.stagebox.device.StageBoxDeviceId.SPEED;
import static com.oblavik.stagebox.device.StageBoxDeviceId.SPREAD;
import static com.oblavik.stagebox.device.StageBoxDeviceId.SYNC;

/**
 * Tabs over a scrolling list of buttons and sliders; the server answers a change with a fresh list,
 * which rebuilds the tab.
 */
public final class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {
    /**
     * Each name is the suffix of a tab button's translation key, and its index is the tab number
     * used by the constants below and by listRows.
     */
    private static final String[] TABS = {"music", "lights", "led", "pixel", "spotlight", "smoke", "spark", "dj", "devices"};
    /**
     * These indices must match the order of TABS, since they index both TABS and listRows.
     */
    private static final int MUSIC = 0, LIGHTS = 1, LED = 2, PIXEL = 3, SPOTLIGHT = 4, SMOKE = 5, SPARK = 6, DJ = 7,
            DEVICES = 8;
    /**
     * Twenty-pixel widgets plus a two-pixel gap between rows.
     */
    private static final int ROW_HEIGHT = 22;
    private static final int VISIBLE_ROWS = 9;
    private static final int CONTENT_TOP = 42;
    /**
     * Width of every select button, and also the indent for controls that wrap onto a further row.
     */
    private static final int LABEL_WIDTH = 96;
    // The last, rainbow, only for LED screens.
    static final int[] COLORS = {0xFF0000, 0xFF8000, 0xFFFF00, 0x00FF00, 0x00FFFF, 0x0000FF, 0x8000FF, 0xFF00FF,
            0xFFFFFF, StageLedScreenBlockEntity.RAINBOW};

    // Specs of settingControl; the first two sit in the device's row.
    private static final String[] LED_SPECS = {"screenOn", "syncWithSpeaker", "colorRgb rgb+", "mode 0 11",
            "speedPercent 0 100", "brightnessPercent 0 100", "textScalePercent 20 400"};
    /**
     * Mode's upper bound is MODE_COUNT - 1, and the fourth word makes it a named choice, so mode 2
     * reads the key gui.stagebox.pixel.mode.2.
     */
    private static final String[] PIXEL_SPECS = {"active", "syncWithSpeaker",
            "mode 0 " + (PixelLightSettings.MODE_COUNT - 1) + " gui.stagebox.pixel.mode.", "mainColorRgb rgb",
            "secondaryColorRgb rgb", "speedPercent 0 100", "brightnessPercent 0 100", "reverse", "tailLength 1 16"};
    /**
     * Spotlight modes run from 0 up to MODE_NEAREST as a named choice.
     */
    private static final String[] SPOTLIGHT_SPECS = {"active", "syncWithSpeaker",
            "mode 0 " + TrackingSpotlightSettings.MODE_NEAREST + " gui.stagebox.spotlight.mode.",
            "trackingRangeBlocks 1 64", "rotationSpeedPercent 1 100", "colorRgb rgb", "brightnessPercent 0 200",
            "beamSizePercent 10 200", "beamRangeBlocks 1 64", "homePanDegrees -180 180", "homeTiltDegrees -90 90"};
    private static final String[] SMOKE_SPECS = {"active", "syncWithSpeaker",
            "mode 0 " + (SmokeMachineSettings.MODE_COUNT - 1) + " gui.stagebox.smoke.mode.", "densityPercent 0 100",
            "outputSpeedPercent 0 100", "spreadPercent 0 100", "risePercent 0 100", "lifetimeTicks 20 400",
            "frequencyPercent 0 100"};
    private static final String[] SPARK_SPECS = {"active", "syncWithSpeaker",
            "mode 0 " + (SparkFountainSettings.MODE_COUNT - 1) + " gui.stagebox.spark.mode.", "heightBlocks 1 16",
            "widthPercent 0 100", "intensityPercent 0 100", "densityPercent 0 100", "durationTicks 5 200",
            "frequencyPercent 0 100", "sparklePercent 0 100", "color rgb"};

    /**
     * Index of the shown tab, starting at MUSIC (0).
     */
    private int tab;
    /**
     * Index of the first row drawn in the window; mouseScrolled changes it and selectTab resets it
     * to 0.
     */
    private int firstRow;
    /**
     * Layout cursor: row is the index of the last row begun (-1 before any), rowY its screen y,
     * column the x where the next widget goes.
     */
    private int row, rowY, column;
    /**
     * Labels collected during layout and drawn on the background; init clears them before laying
     * out again.
     */
    private final List<Label> labels = new ArrayList<>();
    /**
     * Position whose full set of controls is shown; null means none, and changing tab clears it.
     */
    @Nullable
    private BlockPos selected;
    private StageLightType lightType = StageLightType.LASER;
    /**
     * Playlist being browsed on the music tab, which can differ from the speaker's selected
     * playlist until a song in it is chosen.
     */
    private String playlist;

    /**
     * Last manager list for this speaker, read by both the lights and the devices tabs.
     */
    private List<DeviceState> devices = List.of();
    // The rows of each list tab, from the server's last list.
    private final Runnable[] listRows = new Runnable[TABS.length];

    /**
     * Text and screen position of a row label, fixed when the layout is built.
     */
    private record Label(Component text, int x, int y) {}

    public StageBoxSpeakerScreen(StageBoxSpeakerMenu menu, Inventory inventory, Component title) {
        // The height 42 + 9·22 + 6 = 246 fits the tab bar plus VISIBLE_ROWS rows.
        super(menu, inventory, title, 420, CONTENT_TOP + VISIBLE_ROWS * ROW_HEIGHT + 6);
        // Moves the inherited inventory label to y 1000, far outside the panel's area.
        inventoryLabelY = 1000;
        StageBoxSpeakerBlockEntity speaker = speaker();
        // Browsing starts at the speaker's selected playlist, or at an empty name when the block
        // entity is not found.
        playlist = speaker == null ? "" : speaker.getSelectedPlaylist();
    }

    @Nullable
    private StageBoxSpeakerBlockEntity speaker() {
        // Looks up the block entity at the menu's position in the client level; this gives null
        // without a level or when another block is there.
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.level != null
                && minecraft.level.getBlockEntity(menu.getBlockPos()) instanceof StageBoxSpeakerBlockEntity speaker
                ? speaker : null;
    }

    @Override
    protected void init() {
        super.init();
        labels.clear();
        // Tab buttons are 44 pixels wide at a 45-pixel pitch, so the ninth ends at 6 + 8·45 + 44 =
        // 410, inside the 420-pixel panel; the current tab's button is inactive.
        for (int index = 0; index < TABS.length; index++) {
            int chosen = index;
            addRenderableWidget(Button.builder(Component.translatable("gui.stagebox.speaker.tab." + TABS[index]),
                    button -> selectTab(chosen)).bounds(leftPos + 6 + index * 45, topPos + 18, 44, 18).build())
                    .active = index != tab;
        }
        // Starts at -1 because newRow increments before use, so the first row is 0; after layout,
        // row + 1 is the row count that mouseScrolled clamps against.
        row = -1;
        switch (tab) {
            case MUSIC -> musicTab();
            case LIGHTS -> lightsTab();
            case DEVICES -> devices.forEach(this::managerRow);
            default -> {
                // The stored Runnable is null until the first list answer for that tab arrives.
                if (listRows[tab] != null) {
                    listRows[tab].run();
                }
            }
        }
        // No row was begun, so a single label row saying there is nothing to show is added.
        if (row < 0) {
            newRow(Component.translatable("gui.stagebox.speaker.none"));
        }
    }

    private void selectTab(int chosen) {
        tab = chosen;
        firstRow = 0;
        selected = null;
        BlockPos pos = menu.getBlockPos();
        if (tab != MUSIC) {
            Object list = new StageBoxDevicePackets.Request(pos, StageBoxDevicePackets.Action.LIST, null, 0, 0);
            // Picks the request by tab index: LIGHTS and DEVICES both ask for the manager list
            // answered through handleManagerList, and the other tabs ask for their own list; the
            // first entry, for MUSIC, is never sent because of the check above.
            send(new Object[] {list, list, new SpeakerLedScreenListRequestPacket(pos),
                    new SpeakerPixelLightListRequestPacket(pos), new SpeakerTrackingSpotlightListRequestPacket(pos),
                    new SpeakerSmokeMachineListRequestPacket(pos), new SpeakerSparkFountainListRequestPacket(pos),
                    new SpeakerDjControllerListRequestPacket(pos), list}[tab]);
        }
        // Rebuilds at once, so the tab shows the rows stored from its previous answer, or the
        // "none" row, until the new answer arrives and its handler rebuilds again.
        rebuildWidgets();
    }

    private static void send(Object packet) {
        StageBoxNetwork.sendToServer(packet);
    }

    private void musicTab() {
        StageBoxSpeakerBlockEntity speaker = speaker();
        // Without the speaker block entity the tab gets no rows, so init falls back to the "none"
        // row.
        if (speaker == null) {
            return;
        }
        for (String name : StageBoxMusicLibrary.listPlaylists()) {
            newRow(null);
            // Picking a playlist only changes which songs are listed here; nothing is sent until a
            // song is chosen.
            button(selectable(name.equals(playlist), Component.literal(name)), 200, () -> {
                playlist = name;
                rebuildWidgets();
            });
        }
        for (String song : StageBoxMusicLibrary.listSongs(playlist)) {
            newRow(null);
            // A song is marked only when the browsed playlist is also the speaker's selected one,
            // so a song of the same name in another playlist is not marked.
            button(selectable(playlist.equals(speaker.getSelectedPlaylist()) && song.equals(speaker.getSelectedSong()),
                    Component.literal(song)), 300, () -> music(Action.SELECT, playlist, song, 0));
        }
        // The transport buttons act on the speaker's selected playlist and song, read once per
        // build, not on the playlist being browsed.
        String song = speaker.getSelectedSong();
        newRow(null);
        for (Action action : new Action[] {Action.PLAY, Action.PAUSE, Action.RESUME, Action.STOP}) {
            button(Component.translatable("gui.stagebox.speaker.music." + action.name().toLowerCase(Locale.ROOT)),
                    70, () -> music(action, speaker.getSelectedPlaylist(), song, 0));
        }
        newRow(null);
        // The maximum is at least 1, so a song with no known duration still gets a usable range;
        // the position goes out as a SEEK when the slider is released.
        place(new ValueSlider(0, Math.max(1, speaker.getDurationTicks()), speaker.getPlaybackTicks(),
                ticks -> Component.translatable("gui.stagebox.speaker.music.position", time(ticks)),
                ticks -> music(Action.SEEK, speaker.getSelectedPlaylist(), song, ticks)));
        // Volume goes through the numeric path of control, giving a 0 to 100 slider that sends a
        // VOLUME action with playback ticks 0 and the speaker's duration.
        place(control("volumePercent 0 100", speaker.getVolumePercent(),
                volume -> send(new SpeakerActionPacket(menu.getBlockPos(), Action.VOLUME,
                        speaker.getSelectedPlaylist(), song, volume, 0, speaker.getDurationTicks()))));
    }

    private void music(Action action, String playlistName, String song, int ticks) {
        StageBoxSpeakerBlockEntity speaker = speaker();
        // The current volume travels with every action, falling back to DEFAULT_VOLUME_PERCENT
        // when the speaker is not found.
        int volume = speaker == null ? StageBoxSpeakerBlockEntity.DEFAULT_VOLUME_PERCENT : speaker.getVolumePercent();
        // The song length comes from the music library for the given playlist and song, not from
        // the speaker.
        send(new SpeakerActionPacket(menu.getBlockPos(), action, playlistName, song, volume, ticks,
                StageBoxMusicLibrary.getSongLengthTicks(playlistName, song)));
        rebuildWidgets();
    }

    /**
     * Converts ticks at 20 per second to minutes and zero-padded seconds; for example, 2500 ticks
     * is 125 seconds, giving "2:05".
     */
    private static String time(int ticks) {
        int seconds = ticks / 20;
        return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
    }

    /**
     * Controls for every light of the chosen type, showing the first one's values.
     */
    private void lightsTab() {
        // The first row holds one button per StageLightType; picking one only changes lightType
        // locally and rebuilds.
        newRow(null);
        for (StageLightType type : StageLightType.values()) {
            button(selectable(type == lightType, Component.translatable("gui.stagebox.speaker.light." + type.name()
                    .toLowerCase(Locale.ROOT))), 100, () -> {
                lightType = type;
                rebuildWidgets();
            });
        }
        // Every light type other than LASER maps to the DISCO device kind.
        Kind kind = lightType == StageLightType.LASER ? Kind.LASER : Kind.DISCO;
        // Values come from the first device of that kind in the manager list; with none listed, a
        // fixed set of default values at the speaker's own position is shown instead.
        DeviceState shown = devices.stream().filter(device -> device.id().kind() == kind).findFirst()
                .orElse(new DeviceState(new StageBoxDeviceId(kind, menu.getBlockPos()),
                        new int[] {0, 0, 0xFFFFFF, 100, 100, 100, 16, 0, 0}));
        newRow(null);
        // capability doubles each step, so the loop visits POWER and each doubled value up to
        // SPREAD, keeping only those this kind supports.
        for (int capability = POWER; capability <= SPREAD; capability <<= 1) {
            if (kind.supports(capability)) {
                // These controls send a StageLightControlPacket keyed by lightType, not by a
                // device id.
                StageLightControlPacket.Action action = StageBoxDevicePackets.lightAction(capability);
                capabilityControl(kind, capability, shown, value -> send(new StageLightControlPacket(menu.getBlockPos(),
                        lightType, action, value)));
            }
        }
    }

    /**
     * The selected device also gets its kind's other capabilities.
     */
    private void managerRow(DeviceState device) {
        StageBoxDeviceId id = device.id();
        // For a given capability, this builds a consumer that sends the new value as a SET request
        // naming this device's id.
        IntFunction<IntConsumer> set = capability -> value -> send(new StageBoxDevicePackets.Request(menu.getBlockPos(),
                StageBoxDevicePackets.Action.SET, id, capability, value));
        newRow(null);
        selectButton(id.kind().label(), id.pos());
        capabilityControl(id.kind(), POWER, device, set.apply(POWER));
        capabilityControl(id.kind(), SYNC, device, set.apply(SYNC));
        // Locate sends a LOCATE request for this device with both values 0.
        button(Component.translatable("gui.stagebox.speaker.locate"), 56, () -> send(new StageBoxDevicePackets.Request(
                menu.getBlockPos(), StageBoxDevicePackets.Action.LOCATE, id, 0, 0)));
        if (id.pos().equals(selected)) {
            newRow(null);
            // The selected device gets an extra row covering the capabilities from COLOR up to
            // SPREAD, found by doubling, that its kind supports; place wraps any overflow onto
            // further rows.
            for (int capability = COLOR; capability <= SPREAD; capability <<= 1) {
                if (id.kind().supports(capability)) {
                    capabilityControl(id.kind(), capability, device, set.apply(capability));
                }
            }
        }
    }

    private void capabilityControl(Kind kind, int capability, DeviceState device, IntConsumer send) {
        // LASER and DISCO devices take their speed maximum from
        // StageLightBlockEntity.MAX_SPEED_PERCENT; other kinds stop at 100.
        boolean light = kind == Kind.LASER || kind == Kind.DISCO;
        place(control(switch (capability) {
            case POWER -> "active";
            case SYNC -> "syncWithSpeaker";
            // Only LED screens offer the rainbow entry of COLORS.
            case COLOR -> kind == Kind.LED_SCREEN ? "colorRgb rgb+" : "colorRgb rgb";
            // Spotlights allow brightness up to 200 and speed from 1; other kinds use 0 to 100 for
            // both.
            case BRIGHTNESS -> "brightnessPercent 0 " + (kind == Kind.SPOTLIGHT ? 200 : 100);
            case SPEED -> "speedPercent " + (kind == Kind.SPOTLIGHT ? 1 : 0) + " "
                    + (light ? StageLightBlockEntity.MAX_SPEED_PERCENT : 100);
            case BEAM_SIZE -> "beamSizePercent " + StageLightBlockEntity.MIN_BEAM_SIZE_PERCENT + " "
                    + StageLightBlockEntity.MAX_BEAM_SIZE_PERCENT;
            case BEAM_RANGE -> "beamRangeBlocks " + StageLightBlockEntity.MIN_BEAM_RANGE_BLOCKS + " "
                    + StageLightBlockEntity.MAX_BEAM_RANGE_BLOCKS;
            case EFFECT -> "effect 0 " + (StageLightBlockEntity.EFFECT_COUNT - 1) + " stagebox.light.effect.";
            // Any other capability is shown as the discoWideSpread on/off flag.
            default -> "discoWideSpread";
        }, device.value(capability), send));
    }

    private void spotlightRow(SpotlightSnapshot spotlight, List<PlayerSnapshot> players) {
        Consumer<TrackingSpotlightSettings> send = settings -> send(new SpeakerTrackingSpotlightControlPacket(
                menu.getBlockPos(), spotlight.pos(), settings));
        TrackingSpotlightSettings settings = spotlight.settings();
        deviceRow(Kind.SPOTLIGHT.label(), spotlight.pos(), settings, send, SPOTLIGHT_SPECS);
        // The target picker appears only for the selected spotlight, and only when the server
        // listed at least one player.
        if (spotlight.pos().equals(selected) && !players.isEmpty()) {
            // Index of the current target among the listed players; an absent target gives -1,
            // which is clamped to 0 so the slider starts at the first player.
            int current = Math.max(0, players.stream().map(PlayerSnapshot::uuid).toList()
                    .indexOf(settings.selectedTargetUuid()));
            place(choice("selectedTargetName", players.size(), current,
                    index -> Component.literal(players.get(index).name()), index -> {
                        PlayerSnapshot player = players.get(index);
                        // Two nested with calls replace both the target's uuid and its name, so
                        // one control packet carries both.
                        send.accept(StageBoxDevicePackets.with(StageBoxDevicePackets.with(settings,
                                "selectedTargetUuid", player.uuid()), "selectedTargetName", player.name()));
                    }));
        }
    }

    /**
     * The selected device gets its specs after the first two on the rows below.
     */
    private <R extends Record> void deviceRow(String label, BlockPos pos, R settings, Consumer<R> send, String... specs) {
        newRow(null);
        selectButton(label, pos);
        // The loop stops after the first two specs unless this device is selected. For a selected
        // one, the third spec starts a new row and the rest follow; a selected spark fountain, for
        // example, shows active and sync beside its button and its nine other specs below.
        for (int index = 0; index < specs.length && (index < 2 || pos.equals(selected)); index++) {
            if (index == 2) {
                newRow(null);
            }
            place(settingControl(settings, send, specs[index]));
        }
    }

    /**
     * Rows scrolled out of the window get no widgets.
     */
    private void newRow(@Nullable Component label) {
        row++;
        // Offsets count from firstRow, so rows above the window get negative offsets and rows
        // below fall past the panel; place adds no widgets for either.
        rowY = topPos + CONTENT_TOP + (row - firstRow) * ROW_HEIGHT;
        column = leftPos + 8;
        // Labels of rows outside the window are dropped.
        if (label != null && visible()) {
            labels.add(new Label(label, column, rowY + 6));
        }
    }

    private boolean visible() {
        // A row is shown when it lies in [firstRow, firstRow + VISIBLE_ROWS); with firstRow 3,
        // that is rows 3 to 11.
        return row >= firstRow && row < firstRow + VISIBLE_ROWS;
    }

    /**
     * A full row continues on a new one, indented past the select buttons.
     */
    private void place(AbstractWidget widget) {
        // A widget that would pass the point 8 pixels short of the panel's right edge starts a new
        // row instead.
        if (column + widget.getWidth() > leftPos + imageWidth - 8) {
            newRow(null);
            // Adding LABEL_WIDTH + 4 keeps wrapped controls clear of the select-button column.
            column = leftPos + 8 + LABEL_WIDTH + 4;
        }
        // Only visible widgets are positioned and added; hidden ones are built and then dropped.
        if (visible()) {
            widget.setX(column);
            widget.setY(rowY);
            addRenderableWidget(widget);
        }
        // column moves on even for hidden widgets, so wrapping, and with it the row numbering, is
        // the same at every scroll position.
        column += widget.getWidth() + 4;
    }

    private void button(Component message, int width, Runnable action) {
        place(Button.builder(message, button -> action.run()).bounds(0, 0, width, 20).build());
    }

    private void selectButton(String label, BlockPos pos) {
        // The button shows the label with the block position and carries the selected marker when
        // this position is selected.
        button(selectable(pos.equals(selected), Component.translatable("gui.stagebox.speaker.device", label,
                position(pos))), LABEL_WIDTH, () -> {
            // A second click on the selected device clears the selection and collapses its extra
            // controls.
            selected = pos.equals(selected) ? null : pos;
            rebuildWidgets();
        });
    }

    static ValueSlider choice(String name, int count, int current, IntFunction<Component> names, IntConsumer send) {
        // The slider runs over indices 0 to count - 1, and names turns the index into the shown
        // text; send receives the index, not a setting value.
        return new ValueSlider(0, count - 1, current, value -> setting(name, names.apply(value)), send);
    }

    private static Component setting(String name, Object value) {
        return Component.translatable("gui.stagebox.speaker.setting." + name, value);
    }

    /**
     * The spec is a name, then: nothing for a flag (current 0 or 1), "min max" for a number, "min max prefix"
     * for a choice named by translation keys, "rgb" (or "rgb+" with rainbow) for a colour.
     */
    static AbstractWidget control(String spec, int current, IntConsumer send) {
        // Words are split on single spaces; parts[0] names the setting and completes the key
        // gui.stagebox.speaker.setting.<name>.
        String[] parts = spec.split(" ");
        String name = parts[0];
        if (parts.length == 1) {
            // A flag becomes a 100-pixel button that shows on or off and sends the opposite: 1
            // when current is 0, otherwise 0.
            return Button.builder(setting(name, Component.translatable(current != 0 ? "gui.stagebox.speaker.on"
                    : "gui.stagebox.speaker.off")), button -> send.accept(current != 0 ? 0 : 1)).bounds(0, 0, 100, 20)
                    .build();
        }
        if (parts[1].startsWith("rgb")) {
            // "rgb+" offers every entry of COLORS, including the trailing RAINBOW; plain "rgb"
            // leaves that entry out.
            int count = parts[1].equals("rgb+") ? COLORS.length : COLORS.length - 1;
            int index = 0;
            // The search stops at the last offered index, so an unmatched colour fails the
            // equality test below and starts at index 0; for example, 0x00FFFF is found at index
            // 4.
            while (index < count - 1 && COLORS[index] != current) {
                index++;
            }
            return choice(name, count, COLORS[index] == current ? index : 0,
                    value -> Component.translatable("gui.stagebox.color." + value), value -> send.accept(COLORS[value]));
        }
        int min = Integer.parseInt(parts[1]);
        int max = Integer.parseInt(parts[2]);
        // With a fourth word, the range becomes a named choice whose slider index is value - min
        // and whose key is the prefix plus the value; for min 0, value 2 reads prefix + "2".
        // Otherwise it is a plain ValueSlider from min to max.
        return parts.length > 3
                ? choice(name, max - min + 1, current - min, choice -> Component.translatable(parts[3] + (choice + min)),
                        choice -> send.accept(choice + min))
                : new ValueSlider(min, max, current, value -> setting(name, value), send);
    }

    /**
     * A control for a record component; a change hands on a copy of the record with it replaced.
     */
    static <R extends Record> AbstractWidget settingControl(R settings, Consumer<R> send, String spec) {
        // The spec's first word names the record component, read through
        // StageBoxDevicePackets.component.
        String name = spec.split(" ")[0];
        Object current = StageBoxDevicePackets.component(settings, name);
        boolean flag = current instanceof Boolean;
        // Boolean components become 1 or 0 for control and turn back into a boolean before with
        // builds the replacement record; any other component is cast to Integer, so a spec must
        // name a boolean or Integer component.
        return control(spec, flag ? (current.equals(true) ? 1 : 0) : (Integer) current, value -> send.accept(
                StageBoxDevicePackets.with(settings, name, flag ? value != 0 : value)));
    }

    private static Component selectable(boolean selected, Component text) {
        // Wraps the text in the selected-marker translation when selected is true.
        return selected ? Component.translatable("gui.stagebox.speaker.selected", text) : text;
    }

    private static String position(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        // The panel is drawn over the default background, then the labels from the last layout on
        // top of it.
        panel(graphics, leftPos, topPos, imageWidth, imageHeight);
        for (Label label : labels) {
            graphics.text(font, label.text, label.x, label.y, 0xFFDCE5F0, false);
        }
        StageBoxSpeakerBlockEntity speaker = speaker();
        // On the music tab, the top line says playing or stopped and shows the selected song, its
        // position and its duration as m:ss.
        if (tab == MUSIC && speaker != null) {
            graphics.text(font, Component.translatable(speaker.isPlaying() ? "gui.stagebox.speaker.music.now_playing"
                    : "gui.stagebox.speaker.music.stopped", speaker.getSelectedSong(), time(speaker.getPlaybackTicks()),
                    time(speaker.getDurationTicks())), leftPos + 120, topPos + 6, 0xFF9DADBF, false);
        }
    }

    static void panel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        // An outer fill, an inner fill inset by 2 pixels, then a 2-pixel accent strip along the
        // inner top edge.
        graphics.fill(x, y, x + width, y + height, 0xF0050910);
        graphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, 0xF0131B29);
        graphics.fill(x + 2, y + 2, x + width - 2, y + 4, 0xFF32F6FF);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A positive scrollY moves firstRow back one row and a negative one moves it forward,
        // clamped so the last row can just reach the window's bottom; 15 rows (row 14) allow
        // firstRow 0 to 6. The bound uses the row count from the last layout.
        firstRow = Mth.clamp(firstRow - (int) Math.signum(scrollY), 0, Math.max(0, row + 1 - VISIBLE_ROWS));
        rebuildWidgets();
        return true;
    }

    public void handleManagerList(StageBoxDevicePackets.ListState message) {
        // Lists for another speaker are ignored; the stored list serves both the lights and the
        // devices tabs, which rebuild now if shown.
        if (message.speakerPos().equals(menu.getBlockPos())) {
            devices = message.devices();
            if (tab == LIGHTS || tab == DEVICES) {
                rebuildWidgets();
            }
        }
    }

    public void handleLedScreenList(BlockPos speakerPos, List<LedScreenSnapshot> screens) {
        // Each list handler stores a Runnable that lays out one deviceRow per entry of this
        // snapshot. Its setter sends a control packet carrying the speaker position, the device
        // position and the replacement settings.
        listRows(speakerPos, LED, () -> screens.forEach(screen -> deviceRow(Kind.LED_SCREEN.label(), screen.pos(),
                screen.settings(), settings -> send(new SpeakerLedScreenControlPacket(menu.getBlockPos(), screen.pos(),
                        settings)), LED_SPECS)));
    }

    public void handlePixelLightList(BlockPos speakerPos, List<PixelLightGroupSnapshot> groups) {
        listRows(speakerPos, PIXEL, () -> groups.forEach(group -> deviceRow(Kind.PIXEL_LIGHT.label(), group.rootPos(),
                group.settings(), settings -> send(new SpeakerPixelLightControlPacket(menu.getBlockPos(),
                        group.rootPos(), settings)), PIXEL_SPECS)));
    }

    public void handleTrackingSpotlightList(BlockPos speakerPos, List<SpotlightSnapshot> spotlights,
            List<PlayerSnapshot> players) {
        // Every spotlight row shares the same player list for its target picker.
        listRows(speakerPos, SPOTLIGHT, () -> spotlights.forEach(spotlight -> spotlightRow(spotlight, players)));
    }

    public void handleSmokeMachineList(BlockPos speakerPos, List<MachineSnapshot> machines) {
        listRows(speakerPos, SMOKE, () -> machines.forEach(machine -> deviceRow(Kind.SMOKE.label(), machine.pos(),
                machine.settings(), settings -> send(new SpeakerSmokeMachineControlPacket(menu.getBlockPos(),
                        machine.pos(), settings)), SMOKE_SPECS)));
    }

    public void handleSparkFountainList(BlockPos speakerPos, List<FountainSnapshot> fountains) {
        listRows(speakerPos, SPARK, () -> fountains.forEach(fountain -> deviceRow(Kind.SPARK.label(), fountain.pos(),
                fountain.settings(), settings -> send(new SpeakerSparkFountainControlPacket(menu.getBlockPos(),
                        fountain.pos(), settings)), SPARK_SPECS)));
    }

    public void handleDjControllerList(BlockPos speakerPos, List<DjControllerSnapshot> controllers) {
        // DJ controllers get label-only rows showing position, connection and playback state, with
        // no controls.
        listRows(speakerPos, DJ, () -> controllers.forEach(controller -> newRow(Component.translatable(
                "gui.stagebox.speaker.dj_controller", position(controller.pos()),
                Component.translatable(controller.connected() ? "gui.stagebox.speaker.connected"
                        : "gui.stagebox.speaker.disconnected"),
                Component.translatable(controller.playing() ? "gui.stagebox.speaker.playing"
                        : "gui.stagebox.speaker.idle")))));
    }

    /**
     * Answers for another speaker are ignored. The stored rows replace the tab's previous list and
     * are replayed by each later init, so scrolling and selecting redraw from this snapshot
     * without a new request.
     */
    private void listRows(BlockPos speakerPos, int listTab, Runnable rows) {
        if (speakerPos.equals(menu.getBlockPos())) {
            listRows[listTab] = rows;
            if (tab == listTab) {
                rebuildWidgets();
            }
        }
    }

    /**
     * Sends its value when the mouse lets go of it.
     */
    static final class ValueSlider extends AbstractSliderButton {
        /**
         * min and max bound the integer value, while the inherited value field keeps only a 0 to 1
         * fraction.
         */
        private final int min, max;
        private final IntFunction<Component> message;
        private final IntConsumer send;

        ValueSlider(int min, int max, int current, IntFunction<Component> message, IntConsumer send) {
            // The starting fraction is the clamped current value's place in the range; for min 20,
            // max 400 and current 210, that is 190 / 380 = 0.5. An empty range (max ≤ min) starts
            // at 0.
            super(0, 0, 140, 20, Component.empty(),
                    max > min ? (Mth.clamp(current, min, max) - min) / (double) (max - min) : 0.0D);
            this.min = min;
            this.max = max;
            this.message = message;
            this.send = send;
            updateMessage();
        }

        int current() {
            // Rounds the fraction back to an integer; with min 20, max 400 and fraction 0.5, this
            // gives 20 + 190 = 210.
            return min + (int) Math.round(value * (max - min));
        }

        @Override
        protected void updateMessage() {
            setMessage(message.apply(current()));
        }

        @Override
        protected void applyValue() {
        }

        @Override
        public void onRelease(MouseButtonEvent event) {
            // The current value is sent on every release, whether or not it changed.
            send.accept(current());
        }
    }
}
