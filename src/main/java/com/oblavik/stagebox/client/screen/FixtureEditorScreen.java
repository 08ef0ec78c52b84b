/*
 * Shows a right-side panel that edits a floodlight's yaw and pitch, or a line-array speaker's
 * rotation and offset, keeping edits in a draft until they are sent to the server. open checks the
 * packet's values and the block entity's type before showing the screen, and the static preview
 * methods let renderers show the draft while this screen edits that exact entity. Sliders write
 * into draft through setAxis, and commit sends a Commit packet only when the draft differs from
 * the last one sent. tick closes the screen when the block entity changes or the player moves more
 * than 8 blocks away, and from then on commit sends nothing.
 */
package com.oblavik.stagebox.client.screen;

import com.oblavik.stagebox.block.entity.LineArraySpeakerBlockEntity;
import com.oblavik.stagebox.block.entity.StageFloodlightBlockEntity;
import com.oblavik.stagebox.floodlight.StageFloodlightSettings;
import com.oblavik.stagebox.linearray.LineArrayTransform;
import com.oblavik.stagebox.network.FixtureEditorPackets;
import com.oblavik.stagebox.network.StageBoxNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public final class FixtureEditorScreen extends Screen {
    private final BlockPos pos;
    private final UUID token;
    private final boolean floodlight;
    private final BlockEntity editedEntity;
    /**
     * draft holds the live edit; lastSent starts as the opened values and is the last draft sent,
     * so commit can skip identical resends.
     */
    private FixtureEditorPackets.Values draft;
    private FixtureEditorPackets.Values lastSent;
    private final List<Row> rows = new ArrayList<>();
    private final List<Label> labels = new ArrayList<>();
    /**
     * left and panelWidth place the panel at the right edge; contentHeight is the unscrolled
     * height of all labels and rows; scroll is a pixel offset that layout clamps.
     */
    private int left, panelWidth, contentHeight, scroll;
    private Button close;
    /**
     * Cleared only by tick when the target is gone or out of reach; once false, commit never sends
     * again.
     */
    private boolean targetValid = true;

    /**
     * Row and Label y are offsets inside the scrolling content; layout and rendering add the
     * 44-pixel top margin and subtract scroll.
     */
    private record Row(AbstractWidget widget, int y) {}
    private record Label(Component text, int y) {}

    private FixtureEditorScreen(FixtureEditorPackets.Open packet, BlockEntity entity) {
        super(Component.translatable(packet.floodlight() ? "gui.stagebox.fixture.floodlight_title"
                : "gui.stagebox.fixture.line_array_title"));
        this.pos = packet.pos();
        this.token = packet.token();
        this.floodlight = packet.floodlight();
        this.editedEntity = entity;
        this.draft = packet.values();
        this.lastSent = draft;
    }

    public static void open(FixtureEditorPackets.Open packet) {
        var minecraft = Minecraft.getInstance();
        // The block entity's class must also match the floodlight flag, so a floodlight packet can
        // never open the editor on a speaker.
        if (minecraft.level == null || !packet.values().valid(packet.floodlight())) return;
        var entity = minecraft.level.getBlockEntity(packet.pos());
        if (packet.floodlight() ? entity instanceof StageFloodlightBlockEntity
                : entity instanceof LineArraySpeakerBlockEntity) {
            minecraft.gui.setScreen(new FixtureEditorScreen(packet, entity));
        }
    }

    /**
     * The screen's entity is compared by identity, so the draft transform is used only for the
     * exact instance being edited and every other speaker renders its stored transform.
     */
    public static LineArrayTransform preview(LineArraySpeakerBlockEntity entity) {
        var editor = Minecraft.getInstance().gui.screen() instanceof FixtureEditorScreen screen ? screen : null;
        return editor != null && !editor.floodlight && editor.editedEntity == entity
                ? editor.draft.cabinet() : entity.getTransform();
    }

    public static StageFloodlightSettings preview(StageFloodlightBlockEntity entity) {
        var actual = entity.getSettings();
        var editor = Minecraft.getInstance().gui.screen() instanceof FixtureEditorScreen screen ? screen : null;
        // Only colour, yaw and pitch come from the draft; the active and speaker-sync flags always
        // come from the stored settings.
        return editor != null && editor.floodlight && editor.editedEntity == entity
                ? new StageFloodlightSettings(actual.active(), actual.syncWithSpeaker(),
                editor.draft.rgb(), editor.draft.yaw(), editor.draft.pitch())
                : actual;
    }

    @Override
    protected void init() {
        rows.clear();
        labels.clear();
        // A third of the screen width, clamped to 148..228; for example, width 480 gives 160, so
        // left is 320.
        panelWidth = Math.min(228, Math.max(148, width / 3));
        left = width - panelWidth;
        int y = 0;
        labels.add(new Label(Component.translatable("gui.stagebox.fixture.rotation"), y));
        y += 17;
        // Floodlights get sliders 0 and 1 (yaw, pitch); speakers also get roll, with each row 25
        // pixels below the last.
        for (int i = 0; i < (floodlight ? 2 : 3); i++) { addRow(new AxisSlider(i), y); y += 25; }
        addRow(button("reset_rotation", () -> {
            // The reset zeroes the three rotation fields, keeps offsets and colour, moves the
            // knobs to match and sends at once.
            draft = new FixtureEditorPackets.Values(0, 0, 0,
                    draft.x(), draft.y(), draft.z(), draft.rgb());
            refreshSliders();
            commit();
        }), y);
        y += 32;
        if (!floodlight) {
            labels.add(new Label(Component.translatable("gui.stagebox.fixture.position"), y));
            y += 17;
            for (int i = 3; i < 6; i++) { addRow(new AxisSlider(i), y); y += 25; }
            addRow(button("reset_position", () -> {
                draft = new FixtureEditorPackets.Values(draft.yaw(), draft.pitch(), draft.roll(),
                        0, 0, 0, draft.rgb());
                refreshSliders();
                commit();
            }), y);
            y += 28;
        }
        // For example, a floodlight totals 17 + 50 + 32 = 99 and a speaker 17 + 75 + 32 + 17 + 75
        // + 28 = 244.
        contentHeight = y;
        // Done is kept out of rows, so it stays pinned at the bottom and never scrolls.
        close = addRenderableWidget(Button.builder(Component.translatable("gui.stagebox.fixture.done"),
                        b -> onClose())
                .bounds(left + 12, height - 27, panelWidth - 24, 20).build());
        layout();
    }

    private Button button(String key, Runnable action) {
        // y is left at 0 here because layout assigns the real position.
        return Button.builder(Component.translatable("gui.stagebox.fixture." + key),
                b -> action.run()).bounds(left + 12, 0, panelWidth - 24, 20).build();
    }

    private void addRow(AbstractWidget widget, int y) {
        rows.add(new Row(addRenderableWidget(widget), y));
    }

    private void layout() {
        // For example, height 240 with contentHeight 244 gives a viewport of 160, so scroll is
        // clamped to 0..84.
        int viewport = Math.max(20, height - 80);
        scroll = Mth.clamp(scroll, 0, Math.max(0, contentHeight - viewport));
        for (var row : rows) {
            row.widget.setY(44 + row.y - scroll);
            // Only rows that fit wholly between y 44 and height-36 are shown and active, and a
            // hidden row loses focus so keys cannot reach an invisible slider.
            row.widget.visible = row.widget.getY() >= 44
                    && row.widget.getY() + row.widget.getHeight() <= height - 36;
            row.widget.active = row.widget.visible;
            if (!row.widget.visible && row.widget.isFocused()) {
                row.widget.setFocused(false);
                setFocused(null);
            }
        }
    }

    private void refreshSliders() {
        for (var row : rows) if (row.widget instanceof AxisSlider slider) slider.refresh();
    }

    private float axis(int index) {
        return switch (index) {
            case 0 -> draft.yaw();
            case 1 -> draft.pitch();
            case 2 -> draft.roll();
            case 3 -> draft.x();
            case 4 -> draft.y();
            // Index 5, and any index above it, maps to the z offset.
            default -> draft.z();
        };
    }

    private void setAxis(int index, float value) {
        draft = new FixtureEditorPackets.Values(
                index == 0 ? value : draft.yaw(), index == 1 ? value : draft.pitch(),
                index == 2 ? value : draft.roll(),
                index == 3 ? value : draft.x(), index == 4 ? value : draft.y(),
                index == 5 ? value : draft.z(), draft.rgb());
    }

    private void commit() {
        // Nothing is sent without a connection, and lastSent changes only after a send.
        if (!targetValid || draft.equals(lastSent)) return;
        if (minecraft == null || minecraft.getConnection() == null) return;
        StageBoxNetwork.sendToServer(new FixtureEditorPackets.Commit(pos, token, floodlight, draft));
        lastSent = draft;
    }

    @Override
    public void removed() {
        // Committing here sends pending edits however the screen closes, unless tick has marked
        // the target invalid.
        commit();
        super.removed();
    }

    @Override
    public void tick() {
        // 64 is a squared distance, meaning 8 blocks from the block's centre.
        if (minecraft.level == null || minecraft.player == null
                || minecraft.level.getBlockEntity(pos) != editedEntity
                || minecraft.player.distanceToSqr(Vec3.atCenterOf(pos)) > 64) {
            targetValid = false;
            onClose();
        }
    }

    @Override public boolean isPauseScreen() { return false; }
    /**
     * The empty background leaves the world visible beside the panel.
     */
    @Override public void extractBackground(GuiGraphicsExtractor g, int x, int y, float t) {}

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(left, 0, width, height, 0xEF101824);
        g.fill(left, 0, left + 2, height, 0xFF31DEDF);
        g.textWithWordWrap(font, title, left + 12, 10, panelWidth - 24, 0xFFF0F6FF);
        g.fill(left + 12, 36, width - 12, 37, 0xFF33485A);
        // The scissor clips labels and rows to the band between y 40 and height-32.
        g.enableScissor(left + 2, 40, width, height - 32);
        for (var label : labels)
            g.text(font, label.text, left + 12, 44 + label.y - scroll, 0xFF74EAD8, false);
        for (var row : rows) {
            if (row.widget.visible) row.widget.extractRenderState(g, mouseX, mouseY, partialTick);
        }
        g.disableScissor();
        if (contentHeight > height - 80) {
            int track = height - 80;
            // For example, track 160 and contentHeight 244 give a 104-pixel thumb; at scroll 84,
            // thumbY is 44 + 56 * 84 / 84 = 100.
            int thumbHeight = Math.max(16, track * track / contentHeight);
            int thumbY = 44 + (track - thumbHeight) * scroll
                    / Math.max(1, contentHeight - track);
            g.fill(width - 6, 44, width - 3, height - 36, 0xFF273747);
            g.fill(width - 6, thumbY, width - 3, thumbY + thumbHeight, 0xFF31DEDF);
        }
        close.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicks left of the panel fall through unhandled.
        if (event.x() < left) return false;
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        int button = event.button();
        boolean consumed = super.mouseReleased(event);
        // Releasing the left button (index 0) ends a slider drag and commits it.
        if (button == 0) commit();
        return consumed;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (x < left || y < 40 || y >= height - 32) return false;
        // The pending draft is sent before the rows move.
        commit();
        // Each wheel notch scrolls 25 pixels, one slider row; scrolling up lowers the offset.
        scroll -= (int) Math.round(scrollY * 25);
        layout();
        return true;
    }

    /**
     * Maps the slider's 0..1 position linearly onto -limit..limit for one draft field.
     */
    private final class AxisSlider extends AbstractSliderButton {
        private final int index;
        private final float limit;

        AxisSlider(int index) {
            super(left + 12, 0, panelWidth - 24, 20, Component.empty(), 0.0);
            this.index = index;
            // Offsets range over ±1, pitch over ±80 on floodlights and ±90 on speakers, and yaw
            // and roll over ±180.
            limit = index >= 3 ? 1.0F : index == 1 ? floodlight ? 80 : 90 : 180.0F;
            refresh();
        }

        void refresh() {
            // For example, pitch 45 with limit 90 gives (45 + 90) / 180 = 0.75.
            value = (axis(index) + limit) / (limit * 2.0);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            var keys = new String[] {"yaw", "pitch", "roll", "offset_x", "offset_y", "offset_z"};
            // Offsets show a sign and three decimals, and angles show one decimal with a degree
            // sign.
            var number = String.format(Locale.ROOT, index >= 3 ? "%+.3f" : "%.1f°", axis(index));
            setMessage(Component.translatable("gui.stagebox.fixture." + keys[index], number));
        }

        @Override protected void applyValue() {
            // Dragging changes only the draft; the send happens when the screen sees the left
            // button released.
            setAxis(index, (float) (value * limit * 2.0 - limit));
            updateMessage();
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            if (event.isRight() || event.isLeft()) {
                // Arrow keys step 0.1 degrees or 0.001 offset, clamped to the limit, then refresh
                // resyncs the knob and the change is sent at once.
                setAxis(index, Mth.clamp(axis(index) + (event.isRight() ? 1 : -1)
                        * (index >= 3 ? 0.001F : 0.1F), -limit, limit));
                refresh();
                commit();
                return true;
            }
            // Other keys use the default slider handling and are sent only if it reports them
            // handled.
            boolean changed = super.keyPressed(event);
            if (changed) commit();
            return changed;
        }

        @Override
        public void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF1B2A3B);
            // The knob travels across the width less 4 pixels of inset on each side.
            int knob = getX() + 4 + (int) (value * (width - 8));
            g.fill(getX() + 4, getY() + height - 4, getX() + width - 4, getY() + height - 2, 0xFF354B61);
            g.fill(getX() + 4, getY() + height - 4, knob, getY() + height - 2, 0xFF31D9D8);
            g.fill(knob - 2, getY() + height - 6, knob + 2, getY() + height - 1,
                    isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF77EEE2);
            g.centeredText(font, getMessage(), getX() + width / 2, getY() + 3, 0xFFF0F6FF);
        }
    }
}
