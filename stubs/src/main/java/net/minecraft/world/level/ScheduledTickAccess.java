// Stand-in for the game's ScheduledTickAccess: where updateShape may schedule ticks (nothing in the mod schedules any).
package net.minecraft.world.level;

public interface ScheduledTickAccess {
}
