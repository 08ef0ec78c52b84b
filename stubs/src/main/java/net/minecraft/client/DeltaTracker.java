// Stand-in for the game's DeltaTracker: the partial tick a frame is drawn at.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
