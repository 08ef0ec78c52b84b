package com.oblavik.stagebox.block;

/**
 * The colour variants of the DJ controller. Each has its own block and item id.
 */
public enum DjControllerVariant {
    ORIGINAL(""),
    BLUE("blue"),
    CYAN("cyan"),
    GREEN("green"),
    ORANGE("orange"),
    PINK("pink"),
    PURPLE("purple"),
    RED("red"),
    WHITE("white"),
    YELLOW("yellow");

    private final String registryId;

    DjControllerVariant(String colour) {
        this.registryId = colour.isEmpty() ? "dj_controller" : "dj_controller_" + colour;
    }

    public String getRegistryId() {
        return registryId;
    }
}
