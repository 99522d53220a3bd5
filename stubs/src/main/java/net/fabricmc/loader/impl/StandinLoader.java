// Stand-in for Fabric Loader's launch. As a Java agent (-javaagent:<stubs jar>) it reads the mod's
// fabric.mod.json, hands the mixin configs it lists to the real Mixin library and applies them to
// each Minecraft class and to the mod's mixin packages as they load. initializeMods() then creates
// the "main" entrypoints and calls onInitialize().
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ModInitializer;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class StandinLoader implements ClassFileTransformer {
    private final IMixinTransformer transformer;
    private final List<String> prefixes;

    private StandinLoader(IMixinTransformer transformer, List<String> prefixes) {
        this.transformer = transformer;
        this.prefixes = prefixes;
    }

    public static void premain(String args, Instrumentation instrumentation) {
        try {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
            List<String> prefixes = new ArrayList<>(List.of("net/minecraft/"));
            // Entries must be plain strings here; Fabric Loader also accepts objects naming a
            // config and its environment.
            for (JsonElement config : modJson().getAsJsonArray("mixins")) {
                Mixins.addConfiguration(config.getAsString());
                prefixes.add(readJson(config.getAsString()).get("package").getAsString().replace('.', '/') + "/");
            }
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            IMixinTransformer transformer = ((StandinMixinService) MixinService.getService()).createTransformer();
            instrumentation.addTransformer(new StandinLoader(transformer, prefixes));
        } catch (Throwable t) {
            halt(t);
        }
    }

    /** The JVM would swallow a failure here and load the class unmixed, so it stops instead. */
    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        // Only names under net/minecraft/ or a listed mixin package reach Mixin here; Fabric
        // Loader transforms mod classes too.
        if (className == null || prefixes.stream().noneMatch(className::startsWith)) {
            return null;
        }
        try {
            String name = className.replace('/', '.');
            return transformer.transformClassBytes(name, name, bytes);
        } catch (Throwable t) {
            halt(t);
            return null;
        }
    }

    public static void initializeMods() {
        try {
            // Only string entries of the first fabric.mod.json found run here; Fabric Loader reads
            // every mod's file and accepts object entries.
            for (JsonElement entrypoint : modJson().getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the mod's main entrypoint", e);
        }
    }

    private static JsonObject modJson() {
        return readJson("fabric.mod.json");
    }

    private static JsonObject readJson(String resource) {
        try (Reader reader = new InputStreamReader(ClassLoader.getSystemResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read " + resource + " from the class path", e);
        }
    }

    private static void halt(Throwable t) {
        System.err.println("Stand-in loader: applying the mixins failed");
        t.printStackTrace();
        Runtime.getRuntime().halt(1);
    }
}
