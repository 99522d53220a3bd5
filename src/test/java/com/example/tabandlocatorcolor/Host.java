/*
 * Test helpers that reset the server and the mod to a first start, type console lines at the
 * server, and check what it printed. fresh() empties the config folder, starts the server in
 * net.minecraft.server.Main, and then loads the config, each store and the language files. The
 * stores are used through static methods, so their contents carry over between tests until fresh()
 * reloads them. run() passes lines to Main.handle and gathers the printed lines, which assertLine
 * and assertNoLine then search.
 */
package com.example.tabandlocatorcolor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.tabandlocatorcolor.color.AutoColorStore;
import com.example.tabandlocatorcolor.color.PlayerColorStore;
import com.example.tabandlocatorcolor.color.PlayerStatusStore;
import com.example.tabandlocatorcolor.color.PlayerSymbolVisibilityStore;
import com.example.tabandlocatorcolor.color.TeamModeStore;
import com.example.tabandlocatorcolor.config.ConfigPaths;
import com.example.tabandlocatorcolor.config.ModConfigManager;
import com.example.tabandlocatorcolor.lang.Lang;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.server.Main;

/**
 * Drives the stand-in server as its console does. fresh() gives a server with no players and the
 * mod's files and stores as on a first start in an empty config folder.
 */
final class Host {
    /**
     * write and read take paths relative to this folder, such as lang/de_de.json.
     */
    static final Path DIR = ConfigPaths.BASE_DIR;

    private Host() {
    }

    static void fresh() {
        try (Stream<Path> files = Files.exists(ConfigPaths.CONFIG_DIR) ? Files.walk(ConfigPaths.CONFIG_DIR) : Stream.empty()) {
            // Reverse order puts deeper paths before their parent folders, so files go before the
            // folder holding them; a missing folder gives an empty stream, and failed deletes are
            // not reported.
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Main.start();
        // The loads run after the wipe, so each starts from missing files; JobsTest expects the
        // files they create to exist afterwards.
        ModConfigManager.load();
        PlayerColorStore.load();
        AutoColorStore.load();
        PlayerStatusStore.load();
        PlayerSymbolVisibilityStore.load();
        TeamModeStore.load();
        Lang.load();
    }

    /** Alex (an op) and Steve join; returns what the server printed meanwhile. */
    static List<String> alexAndSteve() {
        fresh();
        // op Alex runs after both joins, so its output is part of the returned list too.
        return run("join Alex", "join Steve", "op Alex");
    }

    /** The offline-mode UUID the stand-in server gives a player of that name. */
    static UUID uuid(String name) {
        // The same name gives the same UUID every time, so tests can write file entries for a
        // player before or without a join.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    static List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            // Output is kept in the order the lines were handled.
            out.addAll(Main.handle(line));
        }
        return out;
    }

    static void assertLine(List<String> out, String line) {
        // Matches whole lines only; assertNoLine below matches any substring instead.
        assertTrue(out.contains(line), () -> "missing: " + line + "\nin:\n" + String.join("\n", out));
    }

    static void assertNoLine(List<String> out, String part) {
        assertTrue(out.stream().noneMatch(l -> l.contains(part)), () -> "unexpected: " + part + "\nin:\n" + String.join("\n", out));
    }

    static String write(String file, String text) {
        try {
            // Creates parent folders first, so a file under lang can be written before that folder
            // exists.
            Files.createDirectories(DIR.resolve(file).getParent());
            Files.writeString(DIR.resolve(file), text);
            return text;
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String read(String file) {
        try {
            return Files.readString(DIR.resolve(file));
        }
        catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
