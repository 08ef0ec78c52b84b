/*
 * Keeps one LED screen's display settings together with the group data its renderer reads. A group
 * is found on demand by a breadth-first walk over touching panels of the same facing, and
 * computeGroupInfo derives the root, bounds, text viewport and render box from that walk. Each
 * screen caches its group info against a static version counter that any load, removal or sync of
 * any screen bumps, so every screen recomputes after a change anywhere. Menu edits reach every
 * member through applySettingsForGroup, and speaker sync runs through SyncedDevice, where switchOn
 * flips screenOn.
 */
package com.oblavik.stagebox.block.entity;

import com.oblavik.stagebox.StageBox;
import com.oblavik.stagebox.block.StageLedScreenBlock;
import com.oblavik.stagebox.block.StageLedScreenPartBlock;
import com.oblavik.stagebox.menu.StageLedScreenMenu;
import com.oblavik.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * An LED screen (the main block of a 2-wide panel). Touching screens with one facing form a group
 * whose root, the main block of the lowest row and then the first column, draws the group's text.
 */
public class StageLedScreenBlockEntity extends StageBoxSpeakerBlockEntity.SyncedDevice implements MenuProvider {
    /**
     * Above the 24-bit color range; LedScreenSettings keeps this value as it is instead of masking
     * it.
     */
    public static final int RAINBOW = 0x1000000;
    public static final int MAX_TEXT_LENGTH = 256;
    /**
     * Inset of the text viewport on each edge, in block units: one sixteenth of a block.
     */
    private static final float TEXT_MARGIN = 0.0625F;
    /** Bumped whenever a screen is placed, removed or changed; every cached group info is then stale. */
    private static volatile long renderCacheVersion;

    private LedScreenSettings settings = LedScreenSettings.defaults();
    @Nullable
    private LedScreenGroupInfo cachedGroupInfo;
    /**
     * Long.MIN_VALUE differs from the counter, which starts at 0, so the first read walks the
     * group.
     */
    private long cachedGroupVersion = Long.MIN_VALUE;

    public StageLedScreenBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.STAGE_LED_SCREEN_BLOCK_ENTITY.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // A new screen may join or merge groups, so all cached group info is marked stale.
        invalidateGroupCache(this.level);
    }

    @Override
    public void setRemoved() {
        invalidateGroupCache(this.level);
        super.setRemoved();
    }

    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        tag.putString("Text", settings.text());
        tag.putInt("ColorRgb", settings.colorRgb());
        tag.putInt("Mode", settings.mode());
        tag.putInt("SpeedPercent", settings.speedPercent());
        tag.putInt("BrightnessPercent", settings.brightnessPercent());
        tag.putInt("TextScalePercent", settings.textScalePercent());
        tag.putBoolean("ScreenOn", settings.screenOn());
        tag.putBoolean("SyncWithSpeaker", settings.syncWithSpeaker());
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        LedScreenSettings defaults = LedScreenSettings.defaults();
        settings = new LedScreenSettings(
                tag.getStringOr("Text", defaults.text()),
                tag.getIntOr("ColorRgb", defaults.colorRgb()),
                tag.getIntOr("Mode", defaults.mode()),
                tag.getIntOr("SpeedPercent", defaults.speedPercent()),
                tag.getIntOr("BrightnessPercent", defaults.brightnessPercent()),
                tag.getIntOr("TextScalePercent", defaults.textScalePercent()),
                tag.getBooleanOr("ScreenOn", defaults.screenOn()),
                tag.getBooleanOr("SyncWithSpeaker", false));
        // Loaded settings can change what a group shows, so cached group info is marked stale.
        renderCacheVersion++;
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.stagebox.stage_led_screen");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new StageLedScreenMenu(containerId, inventory, this.worldPosition);
    }

    public void openMenu(ServerPlayer player) {
        // The position is written for the client side, which builds the menu from it.
        player.openMenu(this, buffer -> buffer.writeBlockPos(this.worldPosition));
    }

    public LedScreenSettings getSettings() {
        return settings;
    }

    public String getText() {
        return settings.text();
    }

    public String getRenderedText() {
        return settings.text();
    }

    public int getColorRgb() {
        return settings.colorRgb();
    }

    public int getMode() {
        return settings.mode();
    }

    public int getSpeedPercent() {
        return settings.speedPercent();
    }

    public int getBrightnessPercent() {
        return settings.brightnessPercent();
    }

    public int getTextScalePercent() {
        return settings.textScalePercent();
    }

    public boolean isScreenOn() {
        return settings.screenOn();
    }

    @Override
    public boolean isSyncWithSpeaker() {
        return settings.syncWithSpeaker();
    }

    /** Drops control characters and cuts the text at 256 characters; null reads as empty. */
    public static String sanitizeText(@Nullable String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(Math.min(text.length(), MAX_TEXT_LENGTH));
        // Stops once 256 characters are kept, so longer input is not scanned further; "a\nb"
        // becomes "ab".
        for (int i = 0; i < text.length() && builder.length() < MAX_TEXT_LENGTH; i++) {
            char character = text.charAt(i);
            if (!Character.isISOControl(character)) {
                builder.append(character);
            }
        }
        return builder.toString();
    }

    public static int clampSpeed(int speedPercent) {
        return Mth.clamp(speedPercent, 0, 100);
    }

    public static long getRenderCacheVersion() {
        return renderCacheVersion;
    }

    /** Marks every cached group of the level stale; screens recompute on their next read. */
    public static void invalidateGroupCache(@Nullable Level level) {
        renderCacheVersion++;
    }

    /** Applies the screen menu's values to every screen of the group, keeping their speaker sync. */
    public static void applySettingsForGroup(StageLedScreenBlockEntity screen, String text, int colorRgb, int mode, int speedPercent, int brightnessPercent, int textScalePercent, boolean screenOn) {
        for (StageLedScreenBlockEntity member : screen.getGroupScreens()) {
            // Each member keeps its own sync flag; only the menu's values are shared.
            member.settings = new LedScreenSettings(text, colorRgb, mode, speedPercent, brightnessPercent, textScalePercent, screenOn, member.settings.syncWithSpeaker());
            member.syncState();
        }
    }

    /**
     * Speaker-driven path: each member stores the controller and, when the requested settings
     * sync, takes the speaker's state as its on flag.
     */
    public static void applySettingsForGroup(StageLedScreenBlockEntity screen, LedScreenSettings settings, BlockPos controllerPos, boolean speakerActive) {
        for (StageLedScreenBlockEntity member : screen.getGroupScreens()) {
            member.applySettings(settings, controllerPos, speakerActive);
        }
    }

    public void applySettings(LedScreenSettings requested, BlockPos controllerPos, boolean speakerActive) {
        LedScreenSettings applied = requested.syncWithSpeaker() ? requested.withScreenOn(speakerActive) : requested;
        // The non-short-circuit | makes takeController run and store the controller even when the
        // settings already match.
        boolean changed = takeController(controllerPos) | !settings.equals(applied);
        settings = applied;
        if (changed) {
            syncState();
        }
    }

    @Override
    protected boolean isOn() {
        return settings.screenOn();
    }

    @Override
    protected void switchOn(boolean on) {
        // No equality check here: SyncedDevice calls this only when the flag differs from the
        // speaker's state.
        settings = settings.withScreenOn(on);
        syncState();
    }

    @Override
    protected void syncState() {
        // Any sync of any screen marks all cached group info stale before the update goes out.
        renderCacheVersion++;
        super.syncState();
    }

    public static void handleNetworkChanged(Level level) {
        handleNetworkChanged(level, StageLedScreenBlockEntity.class, StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot::ledScreens);
    }

    /** The group's screens (main blocks), this one included; only this one when the level is unknown. */
    public List<StageLedScreenBlockEntity> getGroupScreens() {
        // Positions whose block entity is not a screen are skipped; an empty list falls back to
        // this screen, so callers always get at least one.
        List<StageLedScreenBlockEntity> screens = new ArrayList<>();
        for (BlockPos pos : collectGroup()) {
            if (level != null && level.getBlockEntity(pos) instanceof StageLedScreenBlockEntity screen) {
                screens.add(screen);
            }
        }
        if (screens.isEmpty()) {
            screens.add(this);
        }
        return screens;
    }

    @Nullable
    public LedScreenGroupInfo getCachedGroupInfo() {
        if (cachedGroupVersion != renderCacheVersion) {
            // Read the version first, so a change during the walk leaves the cache stale.
            long version = renderCacheVersion;
            cachedGroupInfo = computeGroupInfo();
            cachedGroupVersion = version;
        }
        return cachedGroupInfo;
    }

    @Nullable
    private Direction facing() {
        BlockState state = getBlockState();
        return state.getBlock() instanceof StageLedScreenBlock && state.hasProperty(StageLedScreenBlock.FACING)
                ? state.getValue(StageLedScreenBlock.FACING) : null;
    }

    /** Main-block positions of the group, found by walking touching panels of the same facing. */
    private Set<BlockPos> collectGroup() {
        Set<BlockPos> group = new LinkedHashSet<>();
        Direction facing = facing();
        // Without a level or a facing the group is only this screen.
        if (level == null || facing == null) {
            group.add(worldPosition);
            return group;
        }
        // The direction from a main block to its part block: each panel is a main block plus the
        // part one step along side.
        Direction side = StageLedScreenBlock.getHorizontalDirection(facing);
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        group.add(worldPosition.immutable());
        queue.add(worldPosition.immutable());
        while (!queue.isEmpty()) {
            BlockPos main = queue.poll();
            BlockPos part = main.relative(side);
            // The six cells around a 2-wide panel: beyond each end, and above and below each half.
            BlockPos[] neighbours = {main.relative(side.getOpposite()), part.relative(side), main.above(), main.below(), part.above(), part.below()};
            for (BlockPos cell : neighbours) {
                BlockPos neighbourMain = mainAt(cell, facing, side);
                // group.add returns false for a position already seen, so no main block is queued
                // twice and the walk ends for any layout.
                if (neighbourMain != null && group.add(neighbourMain)) {
                    queue.add(neighbourMain);
                }
            }
        }
        return group;
    }

    /** The main block whose panel covers the cell, if it is a screen of the given facing. */
    @Nullable
    private BlockPos mainAt(BlockPos cell, Direction facing, Direction side) {
        BlockState state = level.getBlockState(cell);
        // A part cell maps back to its main block one step against side; any other cell is checked
        // as a main block itself.
        BlockPos main = state.getBlock() instanceof StageLedScreenPartBlock ? cell.relative(side.getOpposite()) : cell;
        BlockState mainState = main == cell ? state : level.getBlockState(main);
        // Only main blocks with the same facing join; a part whose main block is missing or faces
        // elsewhere gives null.
        return mainState.getBlock() instanceof StageLedScreenBlock && mainState.hasProperty(StageLedScreenBlock.FACING)
                && mainState.getValue(StageLedScreenBlock.FACING) == facing ? main.immutable() : null;
    }

    @Nullable
    private LedScreenGroupInfo computeGroupInfo() {
        Direction facing = facing();
        if (facing == null) {
            return null;
        }
        Direction side = StageLedScreenBlock.getHorizontalDirection(facing);
        Set<BlockPos> group = collectGroup();
        BlockPos root = null;
        for (BlockPos pos : group) {
            // Lowest Y first, then smallest column, so the root does not depend on the group's
            // iteration order.
            if (root == null || pos.getY() < root.getY() || pos.getY() == root.getY() && column(pos, side) < column(root, side)) {
                root = pos;
            }
        }
        int rootColumn = column(root, side);
        int minColumn = Integer.MAX_VALUE, maxColumn = Integer.MIN_VALUE, minRow = Integer.MAX_VALUE, maxRow = Integer.MIN_VALUE;
        for (BlockPos pos : group) {
            int column = column(pos, side) - rootColumn;
            minColumn = Math.min(minColumn, column);
            // column + 1 because each panel also covers its part cell one column further along
            // side.
            maxColumn = Math.max(maxColumn, column + 1);
            minRow = Math.min(minRow, pos.getY() - root.getY());
            maxRow = Math.max(maxRow, pos.getY() - root.getY());
        }
        // Example: two panels in one row at columns 0 and 2 give min 0, max 3, width 4 and height
        // 1; with the margin the viewport is 3.875 by 0.875, starting at 0.0625.
        LedGroupBounds bounds = new LedGroupBounds(minColumn, minRow, maxColumn - minColumn + 1, maxRow - minRow + 1);
        // In the root's model space columns grow along +X and rows along +Y, whatever the facing.
        LedTextViewport viewport = new LedTextViewport(minColumn + TEXT_MARGIN, minRow + TEXT_MARGIN,
                bounds.width() - 2 * TEXT_MARGIN, bounds.height() - 2 * TEXT_MARGIN);
        // First is the root's lowest corner cell and last the cell at the highest column and row;
        // min and max on X and Z cover a side pointing toward a negative axis.
        BlockPos first = root.relative(side, minColumn).above(minRow);
        BlockPos last = root.relative(side, maxColumn).above(maxRow);
        // The box covers whole cells and grows half a block on every side.
        AABB renderBounds = new AABB(Math.min(first.getX(), last.getX()), first.getY(), Math.min(first.getZ(), last.getZ()),
                Math.max(first.getX(), last.getX()) + 1, last.getY() + 1, Math.max(first.getZ(), last.getZ()) + 1).inflate(0.5D);
        return new LedScreenGroupInfo(root, facing, bounds, group.size(), viewport, renderBounds);
    }

    private static int column(BlockPos pos, Direction side) {
        // Position projected onto side, so columns grow along side for any facing: side east gives
        // x, side north gives -z.
        return pos.getX() * side.getStepX() + pos.getZ() * side.getStepZ();
    }

    public record LedScreenSettings(String text, int colorRgb, int mode, int speedPercent, int brightnessPercent,
                                    int textScalePercent, boolean screenOn, boolean syncWithSpeaker) {
        /**
         * Every construction normalizes, loads and menu input alike: text sanitized, color masked
         * to 24 bits unless RAINBOW, mode 0..11, speed and brightness 0..100, text scale 20..400
         * percent.
         */
        public LedScreenSettings {
            text = sanitizeText(text);
            colorRgb = colorRgb == RAINBOW ? RAINBOW : colorRgb & 0xFFFFFF;
            mode = Mth.clamp(mode, 0, 11);
            speedPercent = clampSpeed(speedPercent);
            brightnessPercent = Mth.clamp(brightnessPercent, 0, 100);
            textScalePercent = Mth.clamp(textScalePercent, 20, 400);
        }

        public static LedScreenSettings defaults() {
            return new LedScreenSettings("", 0x00FFFF, 0, 40, 100, 100, true, false);
        }

        public LedScreenSettings withScreenOn(boolean on) {
            return new LedScreenSettings(text, colorRgb, mode, speedPercent, brightnessPercent, textScalePercent, on, syncWithSpeaker);
        }
    }

    /** Columns and rows relative to the root; width and height count cells. */
    public record LedGroupBounds(int minColumn, int minRow, int width, int height) {
    }

    /** The text area in the root's model space (block units). */
    public record LedTextViewport(float x, float y, float width, float height) {
    }

    public record LedScreenGroupInfo(BlockPos rootPos, Direction facing, LedGroupBounds bounds, int groupSize,
                                     LedTextViewport textViewport, AABB renderBounds) {
        public boolean isRoot(BlockPos pos) {
            return rootPos.equals(pos);
        }
    }
}
