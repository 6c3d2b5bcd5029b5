package net.bratavex.paper;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import net.bratavex.standin.StandInServer;

/** Loads the built plug-in by its plugin.yml on the stand-in server and plays typed lines on it. */
abstract class ServerTest {
    @TempDir
    File folder;
    StandInServer server;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(new File("target/classes"), folder, null);
    }

    /** Plays the lines, a tick after each, and returns all that was printed. */
    String play(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(server.play(line));
        return out.toString();
    }

    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), "missing " + part + " in\n" + out);
    }

    static int count(String out, String part) {
        return out.split(part, -1).length - 1;
    }

    static void lacks(String out, String... parts) {
        for (String part : parts) assertFalse(out.contains(part), "unexpected " + part + " in\n" + out);
    }
}
