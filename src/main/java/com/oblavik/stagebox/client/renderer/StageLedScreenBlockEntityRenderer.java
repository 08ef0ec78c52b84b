/*
 * Draws the animated text of a multi-block LED screen group in world space. Only the group's root
 * block draws, and it covers the whole group's text viewport, so every other member's render state
 * stays empty. For each frame extraction checks power, brightness, root status and camera
 * distance. It then derives a day-relative tick count, turns the pose to the panel's facing, and
 * places the text according to the screen's mode number. The text is drawn glyph by glyph at full
 * brightness, and any glyph outside the viewport is skipped. Per-character widths are cached by
 * string; the cache is wiped when the shared render cache version changes or when it reaches its
 * size cap.
 */
package com.oblavik.stagebox.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.oblavik.stagebox.block.StageLedScreenBlock;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity.LedGroupBounds;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity.LedScreenGroupInfo;
import com.oblavik.stagebox.block.entity.StageLedScreenBlockEntity.LedTextViewport;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.font.TextRenderable;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class StageLedScreenBlockEntityRenderer implements BlockEntityRenderer<StageLedScreenBlockEntity, StageBoxGeometryRenderState> {
    /**
     * Used for both the view distance and, squared, the box-to-camera distance limit.
     */
    private static final double RENDER_DISTANCE = 256;

    private static final double RENDER_DISTANCE_SQR = RENDER_DISTANCE * RENDER_DISTANCE;

    /**
     * Z offset of the text plane in panel space, applied before the 180° turn.
     */
    private static final float TEXT_FACE_OFFSET = 0.22F;

    /**
     * World units per font pixel at 100% text scale; text scale percent multiplies it.
     */
    private static final float BASE_PIXEL_SCALE = 0.04F;

    private static final float MIN_FIT_PIXEL_SCALE = 0.008F;

    /**
     * On reaching this size the whole cache is cleared rather than evicting single entries.
     */
    private static final int MAX_TEXT_LAYOUT_CACHE = 96;

    private final Font font;

    /**
     * Keys are the strings actually drawn, so each typing prefix in mode 10 adds its own entry.
     */
    private final Map<String, TextLayout> textLayoutCache = new HashMap<>();

    /**
     * The first refresh adopts the current version and clears the empty cache, unless that version
     * happens to equal Long.MIN_VALUE.
     */
    private long observedRenderCacheVersion = Long.MIN_VALUE;

    public StageLedScreenBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        this.font = context.font();
    }

    @Override
    public StageBoxGeometryRenderState createRenderState() {
        return new StageBoxGeometryRenderState();
    }

    @Override
    public void extractRenderState(StageLedScreenBlockEntity blockEntity, StageBoxGeometryRenderState state, float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTicks, cameraPosition, breakProgress);
        state.clear();
        render(blockEntity, partialTicks, new PoseStack(), state, state.lightCoords, OverlayTexture.NO_OVERLAY, cameraPosition);
    }

    @Override
    public void submit(StageBoxGeometryRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        state.submit(poseStack, collector);
    }

    private void render(StageLedScreenBlockEntity blockEntity, float partialTicks, PoseStack poseStack, StageBoxGeometryRenderState bufferSource, int packedLight, int packedOverlay, Vec3 cameraPos) {
        Level level = blockEntity.getLevel();
        // A screen that is off or at zero brightness records no geometry at all.
        if (level == null || !blockEntity.isScreenOn() || blockEntity.getBrightnessPercent() <= 0) {
            return;
        }

        BlockState state = blockEntity.getBlockState();
        if (!(state.getBlock() instanceof StageLedScreenBlock) || !state.hasProperty(StageLedScreenBlock.FACING)) {
            return;
        }

        Direction facing = state.getValue(StageLedScreenBlock.FACING);
        BlockPos pos = blockEntity.getBlockPos();
        LedScreenGroupInfo groupInfo = blockEntity.getCachedGroupInfo();
        // Only the root draws, so the text appears once per group instead of once per block.
        if (groupInfo == null || !groupInfo.isRoot(pos) || groupInfo.groupSize() <= 0) {
            return;
        }
        // This test uses the camera entity's position, not the cameraPos passed into render.
        if (!isCameraInRenderRange(groupInfo)) {
            return;
        }

        // Within a day the float keeps the partial tick.
        float ticks = level.getGameTime() % 24000L + partialTicks;
        // Brightness maps to alpha: 50% gives round(127.5) = 128, and 100% gives 255.
        int textAlpha = Mth.clamp(Math.round(255.0F * (blockEntity.getBrightnessPercent() / 100.0F)), 0, 255);
        String text = blockEntity.getRenderedText();
        // Mode 3 blinks: the text is hidden every other 10-tick interval
        if (text.isEmpty() || textAlpha <= 0 || blockEntity.getMode() == 3 && ((int) (ticks / 10.0F) & 1) == 1) {
            return;
        }

        poseStack.pushPose();
        applyPanelFacingTransform(poseStack, facing);
        renderScreenText(blockEntity, poseStack, bufferSource, text, groupInfo.textViewport(), textAlpha, ticks);
        poseStack.popPose();
    }

    @Override
    public int getViewDistance() {
        return (int) RENDER_DISTANCE;
    }

    @Override
    public AABB getRenderBoundingBox(StageLedScreenBlockEntity blockEntity) {
        // The root's box spans the whole group, so the shared text isn't culled when the root
        // block alone leaves view. Other members get their own block slightly inflated.
        LedScreenGroupInfo groupInfo = blockEntity.getCachedGroupInfo();
        if (groupInfo != null && groupInfo.isRoot(blockEntity.getBlockPos())) {
            return groupInfo.renderBounds();
        }
        return new AABB(blockEntity.getBlockPos()).inflate(0.05);
    }

    @Override
    public boolean shouldRenderOffScreen() {
        return true;
    }

    @Override
    public boolean shouldRender(StageLedScreenBlockEntity blockEntity, Vec3 cameraPos) {
        LedScreenGroupInfo groupInfo = blockEntity.getCachedGroupInfo();
        // Same 256-block limit as isCameraInRenderRange, measured from the given camera position
        // to the nearest point of the group's box.
        return groupInfo != null && groupInfo.isRoot(blockEntity.getBlockPos()) && distanceToSqr(groupInfo.renderBounds(), cameraPos) <= RENDER_DISTANCE_SQR;
    }

    /**
     * Rotates about the block's vertical centre. North and any non-horizontal value fall to the
     * default and get no rotation.
     */
    private static void applyPanelFacingTransform(PoseStack poseStack, Direction facing) {
        poseStack.translate(0.5, 0.0, 0.5);
        switch (facing) {
            case EAST -> poseStack.rotate(Axis.YP.rotationDegrees(-90.0F));
            case SOUTH -> poseStack.rotate(Axis.YP.rotationDegrees(180.0F));
            case WEST -> poseStack.rotate(Axis.YP.rotationDegrees(90.0F));
            default -> {
            }
        }
        poseStack.translate(-0.5, 0.0, -0.5);
    }

    private void renderScreenText(StageLedScreenBlockEntity blockEntity, PoseStack poseStack, StageBoxGeometryRenderState bufferSource, String text, LedTextViewport viewport, int textAlpha, float ticks) {
        refreshTextLayoutCache();
        int mode = blockEntity.getMode();
        // In mode 10 this is a growing prefix of the text and may be empty, which draws nothing
        // this frame.
        String visibleText = resolveVisibleText(text, mode, blockEntity.getSpeedPercent(), ticks);
        if (visibleText.isEmpty()) {
            return;
        }

        TextLayout layout = getTextLayout(visibleText);
        float pixelScale = resolvePixelScale(blockEntity);
        // Viewport sizes are in blocks; dividing by the pixel scale gives font pixels. A 3-block
        // width at 0.04 is 75 pixels.
        float viewportPixels = viewport.width() / pixelScale;
        float viewportHeightPixels = viewport.height() / pixelScale;
        // The floor of 1 keeps the wrap spacing positive even when every glyph has zero width.
        int textWidth = Math.max(1, layout.width());
        float x = resolveTextX(mode, textWidth, viewportPixels, blockEntity.getSpeedPercent(), ticks);
        float y = resolveTextY(mode, font.lineHeight, viewportHeightPixels, blockEntity.getSpeedPercent(), ticks);
        // Spacing between wrapped copies: the text width plus one viewport width, so copies never
        // overlap.
        float cycleWidth = textWidth + viewportPixels;
        boolean rainbow = blockEntity.getColorRgb() == StageLedScreenBlockEntity.RAINBOW || mode == 5;
        boolean wave = mode == 11;
        int baseColor = resolveTextColor(blockEntity.getColorRgb());

        poseStack.pushPose();
        // Moves to the viewport's right edge, turns 180° so font x runs back across the viewport,
        // and flips y because font y grows downward.
        poseStack.translate(viewport.x() + viewport.width(), viewport.y(), -TEXT_FACE_OFFSET);
        poseStack.rotate(Axis.YP.rotationDegrees(180.0F));
        poseStack.scale(pixelScale, -pixelScale, pixelScale);
        renderTextCharacters(poseStack, bufferSource, layout, x, y, viewportPixels, baseColor, rainbow, wave, textAlpha, ticks);
        // Scrolling modes draw one extra copy a cycle to each side, so the text re-enters from one
        // edge while the previous pass leaves the other.
        if (isHorizontalWrappedMode(mode)) {
            renderTextCharacters(poseStack, bufferSource, layout, x - cycleWidth, y, viewportPixels, baseColor, rainbow, wave, textAlpha, ticks);
            renderTextCharacters(poseStack, bufferSource, layout, x + cycleWidth, y, viewportPixels, baseColor, rainbow, wave, textAlpha, ticks);
        }
        poseStack.popPose();
    }

    private void refreshTextLayoutCache() {
        // The version is read from StageLedScreenBlockEntity statically, so one change there
        // invalidates the cache of every renderer instance.
        long currentVersion = StageLedScreenBlockEntity.getRenderCacheVersion();
        if (observedRenderCacheVersion != currentVersion) {
            textLayoutCache.clear();
            observedRenderCacheVersion = currentVersion;
        }
    }

    private TextLayout getTextLayout(String text) {
        TextLayout cached = textLayoutCache.get(text);
        if (cached != null) {
            return cached;
        }
        // Full-cache clears happen only on a miss, so strings already cached keep hitting until a
        // new string arrives.
        if (textLayoutCache.size() >= MAX_TEXT_LAYOUT_CACHE) {
            textLayoutCache.clear();
        }

        // Each character is measured alone, so the total is the sum of the same per-glyph advances
        // that renderTextCharacters uses when stepping x.
        int[] widths = new int[text.length()];
        int totalWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            int width = font.width(String.valueOf(text.charAt(i)));
            widths[i] = width;
            totalWidth += width;
        }
        TextLayout layout = new TextLayout(text, widths, totalWidth);
        textLayoutCache.put(text, layout);
        return layout;
    }

    private static float resolvePixelScale(StageLedScreenBlockEntity blockEntity) {
        // 50% gives 0.02. 10% would give 0.004, but it is raised to the 0.008 floor.
        return Math.max(MIN_FIT_PIXEL_SCALE, BASE_PIXEL_SCALE * (blockEntity.getTextScalePercent() / 100.0F));
    }

    private void renderTextCharacters(PoseStack poseStack, StageBoxGeometryRenderState bufferSource, TextLayout layout, float startX, float centerY, float viewportPixels, int baseColor, boolean rainbow, boolean wave, int textAlpha, float ticks) {
        String text = layout.text();
        int[] widths = layout.widths();
        float x = startX;
        // Callers pass the line's vertical centre; subtracting half the line height gives the
        // glyph top.
        float baseY = centerY - font.lineHeight / 2.0F;
        for (int i = 0; i < text.length(); i++) {
            int width = widths[i];
            // Glyphs are drawn only when they overlap 0..viewportPixels, which clips to the
            // viewport at glyph granularity. x still advances for skipped glyphs.
            if (x + width >= 0.0F && x <= viewportPixels) {
                // Alpha goes in the top byte. Rainbow hue depends on time and the glyph index, so
                // each character gets its own colour.
                int color = rainbow ? rainbowColor(ticks, i, textAlpha) : (textAlpha << 24) | (baseColor & 0xFFFFFF);
                // Wave mode shifts each glyph by up to 5 pixels, with a phase that steps 0.65 per
                // character so the text ripples.
                float y = wave ? baseY + Mth.sin(ticks * 0.22F + i * 0.65F) * 5.0F : baseY;
                font.prepareText(String.valueOf(text.charAt(i)), x, y, color, false, 0).visit(new Font.GlyphVisitor() {
                    @Override
                    public void acceptRenderable(TextRenderable glyph) {
                        // Full brightness
                        glyph.render(poseStack.last().pose(), bufferSource.getBuffer(glyph.renderType(Font.DisplayMode.POLYGON_OFFSET)), 15728880, false);
                    }
                });
            }
            x += width;
        }
    }

    private static float resolveTextX(int mode, int textWidth, float viewportPixels, int speedPercent, float ticks) {
        // Pixels moved per tick: 0.08 plus 0.025 for each unit of clamped speed. A clamped speed
        // of 40 gives 1.08.
        float speed = 0.08F + StageLedScreenBlockEntity.clampSpeed(speedPercent) * 0.025F;
        float cycleWidth = textWidth + viewportPixels;
        return switch (mode) {
            // Mode 1 starts fully left of the viewport and moves right. With width 25, viewport
            // 75, speed 1 and tick 30, x is -25 + 30 = 5.
            case 1 -> -textWidth + ticks * speed % cycleWidth;
            case 2, 3, 10, 11 -> (viewportPixels - textWidth) * 0.5F;
            case 4 -> resolveBounceX(textWidth, viewportPixels, speed, ticks);
            // Vertical scroll and bounce modes keep x centred; only their y moves.
            case 6, 7, 8 -> (viewportPixels - textWidth) * 0.5F;
            case 9 -> resolveBounceX(textWidth, viewportPixels, speed, ticks);
            // Mode 0, mode 5 and any unlisted mode start at the right edge and move left. With
            // viewport 75, cycle 100, speed 1 and tick 30, x is 45.
            default -> viewportPixels - ticks * speed % cycleWidth;
        };
    }

    /**
     * The result is an offset of the line's centre from the text origin, and most modes keep it at
     * 0.
     */
    private static float resolveTextY(int mode, int textHeight, float viewportHeightPixels, int speedPercent, float ticks) {
        float speed = 0.08F + StageLedScreenBlockEntity.clampSpeed(speedPercent) * 0.025F;
        float cycleHeight = textHeight + viewportHeightPixels;
        return switch (mode) {
            // Mode 6 starts half a viewport height down in font space and decreases each tick.
            // Mode 7 mirrors it, starting half a height up and increasing. Both repeat after one
            // line height plus one viewport height.
            case 6 -> viewportHeightPixels * 0.5F - ticks * speed % cycleHeight;
            case 7 -> -viewportHeightPixels * 0.5F + ticks * speed % cycleHeight;
            case 8 -> resolveBounceY(textHeight, viewportHeightPixels, speed, ticks);
            case 9 -> resolveBounceY(textHeight, viewportHeightPixels, speed, ticks);
            default -> 0.0F;
        };
    }

    /**
     * Typewriter effect for mode 10. For "HELLO" the cycle is 5 + 18 = 23 steps: step 0 shows
     * nothing, steps 1–4 show growing prefixes, and steps 5–22 hold the full text.
     */
    private static String resolveVisibleText(String text, int mode, int speedPercent, float ticks) {
        if (mode != 10 || text.isEmpty()) {
            return text;
        }
        float speed = 0.05F + StageLedScreenBlockEntity.clampSpeed(speedPercent) * 0.018F;
        int cycle = text.length() + 18;
        int visible = Math.min(text.length(), (int) (ticks * speed % cycle));
        return visible <= 0 ? "" : text.substring(0, visible);
    }

    private static boolean isHorizontalWrappedMode(int mode) {
        return mode == 0 || mode == 1 || mode == 5;
    }

    /**
     * A triangle wave: x runs 0 to travel and back over a period of 2 × travel. With travel 50,
     * progress 70 gives 100 − 70 = 30. Text wider than the viewport is just centred, which matches
     * the centred formula.
     */
    private static float resolveBounceX(int textWidth, float viewportPixels, float speed, float ticks) {
        float travel = viewportPixels - textWidth;
        if (travel <= 0.0F) {
            return travel * 0.5F;
        }
        float period = Math.max(1.0F, travel * 2.0F);
        float progress = ticks * speed % period;
        return progress <= travel ? progress : period - progress;
    }

    /**
     * The same triangle wave, shifted to swing from −travel/2 to +travel/2 about the centre. If
     * the line is taller than the viewport, it stays centred at 0.
     */
    private static float resolveBounceY(int textHeight, float viewportHeightPixels, float speed, float ticks) {
        float travel = viewportHeightPixels - textHeight;
        if (travel <= 0.0F) {
            return 0.0F;
        }
        float period = Math.max(1.0F, travel * 2.0F);
        float progress = ticks * speed % period;
        return (progress <= travel ? progress : period - progress) - travel * 0.5F;
    }

    private static int resolveTextColor(int colorRgb) {
        // A colour whose RGB is zero is drawn white. Rainbow detection happens earlier on the raw
        // value, not on this result.
        int resolved = colorRgb & 0x00FFFFFF;
        return resolved == 0 ? 0x00FFFFFF : resolved;
    }

    private static int rainbowColor(float ticks, int index, int alpha) {
        // Hue moves 0.015 per tick and 0.075 per character, so about 13 characters span the full
        // colour wheel.
        float hue = (ticks * 0.015F + index * 0.075F) % 1.0F;
        int rgb = Mth.hsvToRgb(hue, 0.88F, 1.0F) & 0x00FFFFFF;
        return (alpha << 24) | rgb;
    }

    private static boolean isCameraInRenderRange(LedScreenGroupInfo groupInfo) {
        Entity cameraEntity = Minecraft.getInstance().getCameraEntity();
        if (cameraEntity == null) {
            return false;
        }
        return distanceToSqr(groupInfo.renderBounds(), cameraEntity.position()) <= RENDER_DISTANCE_SQR;
    }

    private static double distanceToSqr(AABB bounds, Vec3 point) {
        // On each axis the gap is the distance past the box's min or max face, or 0 when the point
        // lies between them. A point inside the box gives 0.
        double dx = Math.max(Math.max(bounds.minX - point.x, 0.0), point.x - bounds.maxX);
        double dy = Math.max(Math.max(bounds.minY - point.y, 0.0), point.y - bounds.maxY);
        double dz = Math.max(Math.max(bounds.minZ - point.z, 0.0), point.z - bounds.maxZ);
        return dx * dx + dy * dy + dz * dz;
    }

    private static Vec3 groupCenter(LedScreenGroupInfo groupInfo) {
        // World centre of the group: columns run along the panel's horizontal side direction from
        // the root, and rows run upward.
        BlockPos rootPos = groupInfo.rootPos();
        Direction facing = groupInfo.facing();
        LedGroupBounds bounds = groupInfo.bounds();
        Direction side = StageLedScreenBlock.getHorizontalDirection(facing);
        double localCenterX = bounds.minColumn() + bounds.width() * 0.5;
        double localCenterY = bounds.minRow() + bounds.height() * 0.5;
        return new Vec3(
                rootPos.getX() + 0.5 + side.getStepX() * (localCenterX - 0.5),
                rootPos.getY() + localCenterY,
                rootPos.getZ() + 0.5 + side.getStepZ() * (localCenterX - 0.5)
        );
    }

    /**
     * The widths array lines up with the text index for index; width is its sum.
     */
    private record TextLayout(String text, int[] widths, int width) {

    }
}
