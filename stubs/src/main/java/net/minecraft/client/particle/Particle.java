// Stand-in for the game's Particle: a point that moves, slows, falls and ages out.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;

import standin.client.StandInClient;

public abstract class Particle {
    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double xo;
    protected double yo;
    protected double zo;
    protected double x;
    protected double y;
    protected double z;
    protected double xd;
    protected double yd;
    protected double zd;
    protected boolean hasPhysics = true;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    /**
     * Only the particle's centre point is tested against block collision shapes, one axis at a
     * time; the game's particle sweeps its bounding box against nearby collision boxes.
     */
    public void move(double dx, double dy, double dz) {
        if (hasPhysics && blocked(x + dx, y, z)) {
            dx = xd = 0;
        }
        if (hasPhysics && blocked(x + dx, y + dy, z)) {
            dy = yd = 0;
        }
        if (hasPhysics && blocked(x + dx, y + dy, z + dz)) {
            dz = zd = 0;
        }
        x += dx;
        y += dy;
        z += dz;
    }

    private boolean blocked(double px, double py, double pz) {
        BlockPos pos = BlockPos.containing(px, py, pz);
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    protected int getLightCoords(float partialTick) {
        return StandInClient.lightAt(level, BlockPos.containing(x, y, z));
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }
}
