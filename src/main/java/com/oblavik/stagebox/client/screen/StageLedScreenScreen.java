/*
 * Edits one LED screen block: the constructor copies the block entity's settings, or the defaults
 * when the block entity is not found, into draft. init lays out a text box, a two-column grid of
 * controls built by StageBoxSpeakerScreen.settingControl, and a Save button. Each control change
 * replaces draft and rebuilds the widgets, and only Save sends the text together with the draft's
 * fields to the server.
 */
package com.oblavik.stagebox.client.screen;

import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity.LedScreenSettings;
import com.oblavik.stagebox.menu.StageLedScreenMenu;
import com.oblavik.stagebox.network.StageBoxNetwork;
import com.oblavik.stagebox.network.StageLedScreenSettingsPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/**
 * The screen's settings as a local draft, sent for the whole group by Save.
 */
public final class StageLedScreenScreen extends AbstractContainerScreen<StageLedScreenMenu> {
    /**
     * Uses the same spec format as the speaker screen's LED_SPECS but without the sync flag; the
     * six entries fill three rows of two.
     */
    private static final String[] SPECS = {"colorRgb rgb+", "mode 0 11", "speedPercent 0 100", "brightnessPercent 0 100",
            "textScalePercent 20 400", "screenOn"};

    private LedScreenSettings draft;
    /**
     * Null only before the first init, which then takes the starting text from draft.
     */
    private EditBox text;

    public StageLedScreenScreen(StageLedScreenMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 320, 150);
        inventoryLabelY = 1000;
        Minecraft minecraft = Minecraft.getInstance();
        draft = minecraft.level != null
                && minecraft.level.getBlockEntity(menu.getBlockPos()) instanceof StageLedScreenBlockEntity screen
                ? screen.getSettings() : LedScreenSettings.defaults();
    }

    @Override
    protected void init() {
        super.init();
        // A rebuild after a toggle keeps what was typed so far.
        String typed = text == null ? draft.text() : text.getValue();
        text = addRenderableWidget(new EditBox(font, leftPos + 10, topPos + 22, imageWidth - 20, 20,
                Component.translatable("gui.stagebox.led.text")));
        // The text box is recreated on every init, limited to the length the block entity allows.
        text.setMaxLength(StageLedScreenBlockEntity.MAX_TEXT_LENGTH);
        text.setValue(typed);
        for (int index = 0; index < SPECS.length; index++) {
            AbstractWidget control = StageBoxSpeakerScreen.settingControl(draft, settings -> {
                draft = settings;
                rebuildWidgets();
            }, SPECS[index]);
            // Even indices go in the left column and odd ones 150 pixels to the right, with index
            // / 2 picking the 24-pixel row; index 5 (screenOn), for example, lands in the right
            // column of the third row.
            control.setX(leftPos + 10 + index % 2 * 150);
            control.setY(topPos + 48 + index / 2 * 24);
            addRenderableWidget(control);
        }
        // Save reads the text box directly, so typing never needs to update draft.
        addRenderableWidget(Button.builder(Component.translatable("gui.stagebox.led.save"), button ->
                StageBoxNetwork.sendToServer(new StageLedScreenSettingsPacket(menu.getBlockPos(), text.getValue(),
                        draft.colorRgb(), draft.mode(), draft.speedPercent(), draft.brightnessPercent(),
                        draft.textScalePercent(), draft.screenOn())))
                .bounds(leftPos + imageWidth - 84, topPos + imageHeight - 26, 74, 20).build());
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Letters typed into the text box must not reach the inventory key, which closes the screen.
        if (text.isFocused() && !event.isEscape()) {
            text.keyPressed(event);
            return true;
        }
        // Escape, and any key while the box is unfocused, goes to the default handling.
        return super.keyPressed(event);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        StageBoxSpeakerScreen.panel(graphics, leftPos, topPos, imageWidth, imageHeight);
    }
}
