// Stand-in for the game's Entity (not ticked: setPos moves it at once).
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final EntityType<?> type;
    private final Level level;
    protected UUID uuid = UUID.randomUUID();
    public double xo;
    public double yo;
    public double zo;
    private float yRot;
    private float xRot;
    private boolean shiftKeyDown;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public UUID getUUID() { return uuid; }
    public double getX() { return xo; }
    public double getY() { return yo; }
    public double getZ() { return zo; }
    public Vec3 position() { return new Vec3(xo, yo, zo); }
    public BlockPos blockPosition() { return BlockPos.containing(position()); }

    public void setPos(double x, double y, double z) {
        xo = x;
        yo = y;
        zo = z;
    }

    public float getBbWidth() { return type.width(); }
    public float getBbHeight() { return type.height(); }
    /**
     * Always 0.85 of the height here, which is 1.53 for a player, where the game uses 1.62 and
     * changes it with pose.
     */
    public Vec3 getEyePosition() { return position().add(0, getBbHeight() * 0.85D, 0); }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0D;
        return new AABB(xo - half, yo, zo - half, xo + half, yo + getBbHeight(), zo + half);
    }

    public void setYRot(float yRot) { this.yRot = yRot; }
    public Direction getDirection() { return Direction.fromYRot(yRot); }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getXRot() { return xRot; }
    public double distanceToSqr(double x, double y, double z) { return position().distanceToSqr(new Vec3(x, y, z)); }
    public double distanceToSqr(Vec3 point) { return position().distanceToSqr(point); }
    /**
     * Both fixed at false here; the game reports the entity's real state.
     */
    public boolean isInvisible() { return false; }
    public boolean isSpectator() { return false; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }
}
