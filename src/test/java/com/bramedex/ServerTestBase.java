package com.bramedex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server in-process on a temporary folder with BrameDex from the build's
 * output, and plays it through console lines.
 */
abstract class ServerTestBase {

    @TempDir
    Path folder;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;
    private int seen;

    File configFile() {
        return folder.resolve("plugins/BrameDex/config.yml").toFile();
    }

    /** Starts with a config.yml holding only this YAML (when given); migration adds the rest. */
    String start(String... yaml) throws Exception {
        if (yaml.length > 0) {
            Files.createDirectories(configFile().toPath().getParent());
            Files.writeString(configFile().toPath(), yaml[0]);
        }
        server = new Server(folder.toFile(), List.of(new File("target/classes")),
                new PrintStream(output, true, StandardCharsets.UTF_8));
        server.start();
        return read();
    }

    String stop() throws Exception {
        server.stop();
        server = null;
        return read();
    }

    @AfterEach
    void stopServer() throws Exception {
        if (server != null) stop();
    }

    /** Sets one config key in the file; a running plugin sees it after /mail reload. */
    void setConfig(String path, Object value) throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile());
        config.set(path, value);
        config.save(configFile());
    }

    /** Runs console lines and returns what they printed. */
    String run(String... lines) throws Exception {
        for (String line : lines) server.run(line);
        return read();
    }

    /** The sender writes through the compose window, shift-clicking inventory slot 0 in when attach is set. */
    String send(String from, String to, String message, boolean attach) throws Exception {
        return run(from + " /mail send " + to + " " + message)
                + (attach ? run("click " + from + " 27 shift") : "")
                + run("click " + from + " 23");
    }

    /** Alice writes to Bob while he is offline, 5 diamonds in "Diamonds", then 2 emeralds in "Emeralds"; then he joins. */
    void startWithTwoLettersToBob() throws Exception {
        start();
        run("join Bob", "quit Bob", "join Alice", "give Alice DIAMOND 5");
        send("Alice", "Bob", "Diamonds", true);
        run("give Alice EMERALD 2");
        send("Alice", "Bob", "Emeralds", true);
        run("quit Alice", "join Bob");
    }

    private String read() {
        String all = output.toString(StandardCharsets.UTF_8);
        String fresh = all.substring(seen);
        seen = all.length();
        return fresh;
    }

    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), () -> "missing \"" + part + "\" in:\n" + out);
    }

    static void lacks(String out, String... parts) {
        for (String part : parts) assertFalse(out.contains(part), () -> "unexpected \"" + part + "\" in:\n" + out);
    }
}
