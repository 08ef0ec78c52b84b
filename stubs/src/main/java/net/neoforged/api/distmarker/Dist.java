// Stand-in for NeoForge's Dist: the physical side a class belongs to.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT
}
