/*
 * Lets the player choose which groups a group switch links to: the left list shows eligible,
 * unlinked groups and the right list shows groups in the draft. The draft starts from the opening
 * data's linked groups; clicking a row's + or - box moves its id between lists, and Save sends the
 * whole draft to the server. Both lists are rebuilt from menu.openingData() on every draw and
 * click, so scroll offsets are re-clamped after each change. Save is enabled only while connected,
 * when the draft differs from the stored links and every listed draft group is eligible.
 */
package com.oblavik.stagebox.client.screen;

import com.oblavik.stagebox.menu.GroupSwitchMenu;
import com.oblavik.stagebox.network.GroupSwitchLinkPacket;
import com.oblavik.stagebox.network.StageBoxNetwork;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class GroupSwitchScreen extends AbstractContainerScreen<GroupSwitchMenu> {
    private static final int VISIBLE_ROWS = 5;
    private static final int ROW_HEIGHT = 20;
    private static final int PANEL = 0xF0131B29;
    private static final int BORDER = 0xFF34455D;
    private static final int CYAN = 0xFF32F6FF;
    private static final int GREEN = 0xFF62FF9A;
    private static final int PINK = 0xFFFF6C9B;
    private static final int MUTED = 0xFF9DADBF;

    /**
     * Ids that were linked at open but are absent from the groups list stay in the draft and are
     * sent on save, but are never shown.
     */
    private final Set<UUID> draft = new LinkedHashSet<>();
    /**
     * Both scroll offsets count whole rows, not pixels.
     */
    private int availableFirstRow;
    private int selectedFirstRow;
    private Button saveButton;

    public GroupSwitchScreen(GroupSwitchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 320, 190);
        // Moves the default inventory label far below the panel, where it is never visible.
        inventoryLabelY = 1000;
        draft.addAll(menu.openingData().linkedGroups());
    }

    @Override
    protected void init() {
        super.init();
        clampScroll();
        saveButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.stagebox.group_switch.save"), button ->
                        StageBoxNetwork.sendToServer(new GroupSwitchLinkPacket(menu.pos(), Set.copyOf(draft))))
                .bounds(leftPos + 235, topPos + 162, 74, 20).build());
        updateSave();
    }

    /**
     * The selected side lists every draft group, eligible or not; the available side lists only
     * eligible groups outside the draft, so an unlinked ineligible group appears in neither list.
     */
    private List<GroupSwitchMenu.GroupEntry> entries(boolean selected) {
        var entries = new ArrayList<GroupSwitchMenu.GroupEntry>();
        for (var group : menu.openingData().groups()) {
            if (selected ? draft.contains(group.id()) : group.eligible() && !draft.contains(group.id())) {
                entries.add(group);
            }
        }
        return entries;
    }

    private void updateSave() {
        if (saveButton != null) {
            // The eligibility check covers only groups in the opening list, so unlisted draft ids
            // do not block saving.
            saveButton.active = menu.openingData().connected()
                    && !draft.equals(menu.openingData().linkedGroups())
                    && menu.openingData().groups().stream()
                    .filter(group -> draft.contains(group.id()))
                    .allMatch(GroupSwitchMenu.GroupEntry::eligible);
        }
    }

    private void clampScroll() {
        // For example, 8 entries allow first rows 0..3, and 5 or fewer force 0.
        availableFirstRow = Math.max(0, Math.min(availableFirstRow,
                Math.max(0, entries(false).size() - VISIBLE_ROWS)));
        selectedFirstRow = Math.max(0, Math.min(selectedFirstRow,
                Math.max(0, entries(true).size() - VISIBLE_ROWS)));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = leftPos, y = topPos;
        graphics.fill(x, y, x + imageWidth, y + imageHeight, 0xF0050910);
        graphics.fill(x + 2, y + 2, x + imageWidth - 2, y + imageHeight - 2, PANEL);
        graphics.fill(x + 2, y + 2, x + imageWidth - 2, y + 4, GREEN);
        drawList(graphics, entries(false), false, x + 10, y + 56, availableFirstRow, mouseX, mouseY);
        drawList(graphics, entries(true), true, x + 164, y + 56, selectedFirstRow, mouseX, mouseY);
    }

    private void drawList(GuiGraphicsExtractor graphics, List<GroupSwitchMenu.GroupEntry> groups,
                          boolean selected, int x, int y, int first, int mouseX, int mouseY) {
        graphics.fill(x, y, x + 146, y + VISIBLE_ROWS * ROW_HEIGHT + 4, BORDER);
        graphics.fill(x + 1, y + 1, x + 145, y + VISIBLE_ROWS * ROW_HEIGHT + 3, 0xF00B1018);
        // Up to five rows are drawn starting at first; each row is 18 pixels tall plus a 2-pixel
        // gap.
        for (int row = 0; row < VISIBLE_ROWS && first + row < groups.size(); row++) {
            var group = groups.get(first + row);
            int rowY = y + 2 + row * ROW_HEIGHT;
            boolean hover = mouseX >= x + 3 && mouseX < x + 141
                    && mouseY >= rowY && mouseY < rowY + 18;
            graphics.fill(x + 3, rowY, x + 141, rowY + 18, hover ? 0xFF24354A : 0xFF172233);
            graphics.fill(x + 3, rowY + 16, x + 141, rowY + 18, selected ? PINK : CYAN);
            // Names are cut to 108 pixels, and ineligible groups get " (!)" and muted text.
            graphics.text(font, font.plainSubstrByWidth(
                    group.name() + (group.eligible() ? "" : " (!)"), 108), x + 7, rowY + 5,
                    group.eligible() ? 0xFFDCE5F0 : MUTED, false);
            // This box spans x+122..x+140, which matches the click columns: 132..150 for the left
            // list and 286..304 for the right list.
            graphics.fill(x + 122, rowY + 1, x + 140, rowY + 16, selected ? PINK : GREEN);
            graphics.centeredText(font, selected ? "-" : "+", x + 131, rowY + 4, 0xFF071019);
        }
        if (groups.size() > VISIBLE_ROWS) {
            int trackHeight = VISIBLE_ROWS * ROW_HEIGHT;
            // For example, 8 groups give a thumb of 100 * 5 / 8 = 62; at first row 3 it sits at y
            // + 2 + 38 = y + 40.
            int thumbHeight = Math.max(10, trackHeight * VISIBLE_ROWS / groups.size());
            int thumbY = y + 2 + (trackHeight - thumbHeight) * first / (groups.size() - VISIBLE_ROWS);
            graphics.fill(x + 142, y + 2, x + 145, y + 2 + trackHeight, BORDER);
            graphics.fill(x + 142, thumbY, x + 145, thumbY + thumbHeight, selected ? PINK : CYAN);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        var data = menu.openingData();
        // Label coordinates are relative to the panel's top-left corner.
        graphics.text(font, title, 12, 10, 0xFFFFFFFF, false);
        graphics.text(font, Component.translatable("gui.stagebox.group_switch.network"),
                12, 28, MUTED, false);
        graphics.text(font, Component.translatable(data.connected()
                        ? "gui.stagebox.group_switch.connected"
                        : "gui.stagebox.group_switch.disconnected"), 62, 28,
                data.connected() ? GREEN : PINK, false);
        graphics.text(font, Component.translatable("gui.stagebox.group_switch.available"),
                12, 45, CYAN, false);
        graphics.text(font, Component.translatable("gui.stagebox.group_switch.selected"),
                166, 45, PINK, false);
        if (data.groups().isEmpty()) {
            graphics.centeredText(font, Component.translatable(data.connected()
                    ? "gui.stagebox.group_switch.no_groups"
                    : "gui.stagebox.group_switch.disconnected"), imageWidth / 2, 105, MUTED);
        }
        graphics.text(font, Component.translatable("gui.stagebox.group_switch.selected_count",
                draft.size()), 12, 165, MUTED, false);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x(), mouseY = event.y();
        // Only button index 0 (left) on a connected switch toggles groups. Every other click goes to the
        // default handling.
        if (event.button() != 0 || !menu.openingData().connected()) {
            return super.mouseClicked(event, doubleClick);
        }
        // These columns are exactly the + and - boxes drawn in each list.
        boolean selectedSide = mouseX >= leftPos + 286 && mouseX < leftPos + 304;
        boolean availableSide = mouseX >= leftPos + 132 && mouseX < leftPos + 150;
        if (!selectedSide && !availableSide) return super.mouseClicked(event, doubleClick);
        // Rows start at topPos + 58, which is the list's top at 56 plus the 2-pixel inset.
        double relativeY = mouseY - (topPos + 58);
        if (relativeY < 0 || relativeY >= VISIBLE_ROWS * ROW_HEIGHT) return super.mouseClicked(event, doubleClick);
        int row = (int) (relativeY / ROW_HEIGHT);
        double withinRow = relativeY - row * ROW_HEIGHT;
        // Only the box's height counts; for example, mouseY at topPos + 85 gives relativeY 27, row
        // 1 and withinRow 7, which is a hit.
        if (withinRow < 1 || withinRow >= 16) return super.mouseClicked(event, doubleClick);
        int index = (selectedSide ? selectedFirstRow : availableFirstRow) + row;
        var groups = entries(selectedSide);
        if (index >= groups.size()) return super.mouseClicked(event, doubleClick);
        UUID id = groups.get(index).id();
        // A removed id reappears on the left only if its group is eligible.
        if (selectedSide) draft.remove(id); else draft.add(id);
        clampScroll();
        updateSave();
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The band from 56 to 160 covers both list frames, which are 104 pixels tall.
        if (mouseY >= topPos + 56 && mouseY < topPos + 160) {
            if (mouseX >= leftPos + 10 && mouseX < leftPos + 156) {
                // Each event moves one row whatever its magnitude; scrolling up moves toward the
                // top.
                availableFirstRow -= (int) Math.signum(scrollY);
                clampScroll();
                return true;
            }
            if (mouseX >= leftPos + 164 && mouseX < leftPos + 310) {
                selectedFirstRow -= (int) Math.signum(scrollY);
                clampScroll();
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
