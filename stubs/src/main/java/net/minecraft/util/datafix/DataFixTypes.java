// Stand-in for the game's DataFixTypes: which data fixer a stored file goes through (the stand-in has no fixers, so no kinds).
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
