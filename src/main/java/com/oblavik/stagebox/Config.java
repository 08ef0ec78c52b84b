package com.oblavik.stagebox;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's config file, stagebox-common.toml. It holds no values yet.
 */
public final class Config {
    public static final ModConfigSpec SPEC = new ModConfigSpec.Builder().build();

    private Config() {
    }
}
