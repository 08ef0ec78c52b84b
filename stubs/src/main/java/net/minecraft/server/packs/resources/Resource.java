// Stand-in for the game's Resource.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

public record Resource(IoSupplier source) {
    public InputStream open() throws IOException { return source.get(); }

    public interface IoSupplier {
        InputStream get() throws IOException;
    }
}
