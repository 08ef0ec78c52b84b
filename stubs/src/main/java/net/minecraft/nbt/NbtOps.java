// Stand-in for the game's NbtOps: the ops whose values are the stand-in's tags themselves.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag toTag(Tag value) { return value; }
}
