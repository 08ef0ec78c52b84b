// Stand-in for the game's LevelAccessor: a level as events hand it on.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader, ScheduledTickAccess {
}
