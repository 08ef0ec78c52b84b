/*
 * Loads the animated DJ controller model from a JSON descriptor and a binary mesh resource on each
 * resource reload, and publishes it through the static current() accessor. prepare opens both
 * resources, parses the JSON, reads every byte of the binary and passes both to
 * DjControllerAnimatedModel.decode. apply then stores the result in a shared volatile field. Any
 * I/O or runtime failure is logged and replaced by an empty model, so a reload never fails because
 * of this model.
 */
package com.oblavik.stagebox.client.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

public final class DjControllerAnimatedModelReloadListener extends SimplePreparableReloadListener<DjControllerAnimatedModel> {
    public static final DjControllerAnimatedModelReloadListener INSTANCE =
            new DjControllerAnimatedModelReloadListener();
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Identifier MODEL_JSON = Identifier.fromNamespaceAndPath(
            "stagebox", "models/dj/dj_controller.mesh.json");
    private static final Identifier MODEL_BINARY = Identifier.fromNamespaceAndPath(
            "stagebox", "models/dj/dj_controller.mesh.bin");

    /**
     * Volatile so a model stored by apply is visible to any thread calling current() without
     * locking. It starts empty, so callers before the first reload get an empty model rather than
     * null.
     */
    private static volatile DjControllerAnimatedModel current = DjControllerAnimatedModel.empty();

    private DjControllerAnimatedModelReloadListener() {
    }

    public static DjControllerAnimatedModel current() {
        return current;
    }

    @Override
    protected DjControllerAnimatedModel prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        profiler.push("stagebox_dj_animated_model");
        try {
            // Both resources are required. A missing one throws an IOException that the catch
            // below turns into an empty model.
            Resource jsonResource = resourceManager.getResource(MODEL_JSON).orElseThrow(() -> new IOException("Missing " + MODEL_JSON));
            Resource binaryResource = resourceManager.getResource(MODEL_BINARY).orElseThrow(() -> new IOException("Missing " + MODEL_BINARY));
            JsonObject json;
            try (InputStream stream = jsonResource.open(); Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                // getAsJsonObject throws an unchecked exception when the top-level value is not an
                // object, and that is also caught below.
                json = JsonParser.parseReader(reader).getAsJsonObject();
            }
            byte[] binary;
            try (InputStream stream = binaryResource.open()) {
                binary = stream.readAllBytes();
            }
            return DjControllerAnimatedModel.decode(json, binary);
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("Failed to load StageBox animated DJ model", exception);
            return DjControllerAnimatedModel.empty();
        } finally {
            // Pops the section pushed at the start on every path, including the early return from
            // the catch.
            profiler.pop();
        }
    }

    @Override
    protected void apply(DjControllerAnimatedModel prepared, ResourceManager resourceManager, ProfilerFiller profiler) {
        current = prepared;
        // Only a successful load is logged here, since failures were already logged in prepare.
        if (!prepared.isEmpty()) {
            LOGGER.info("Loaded StageBox animated DJ platter/EQ model cache");
        }
    }
}
