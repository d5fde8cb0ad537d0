package dev.welbero.wynnmap;

import example.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/**
 * Starts the mod in the example host, the way the README's start command does, with its game
 * directory in a fresh folder and Wynncraft's web services served from the example's web folder.
 * Each test class runs in its own JVM, so the mod starts once per class.
 */
public final class Game {
    public final Path dir;
    public final ExampleHost host;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    public Game() throws Exception {
        this(Path.of("stubs/example/web"));
    }

    /** The same, serving the given folder as Wynncraft's web services. */
    public Game(Path web) throws Exception {
        dir = Files.createTempDirectory("wynnmap-game");
        System.setProperty("fabric.gameDir", dir.toString());
        ExampleHost.serve(web);
        host = new ExampleHost(new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    /** Runs the lines and returns what the host printed meanwhile. */
    public String play(String... lines) throws Exception {
        int mark = output.size();
        for (String line : lines) {
            host.run(line);
        }
        return new String(output.toByteArray(), mark, output.size() - mark, StandardCharsets.UTF_8);
    }

    /** Runs ticks (waiting a little between them) until the condition holds; fails after 10 s. */
    public void tickUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            play("tick");
            Thread.sleep(10);
        }
    }

    /** Runs the line (such as "render 10 10") and ticks until what they print holds the text; returns it all. Fails after 10 s. */
    public String tickUntilShown(String line, String text) throws Exception {
        StringBuilder shown = new StringBuilder(play(line));
        for (long end = System.currentTimeMillis() + 10_000; shown.indexOf(text) < 0; Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + text + " in:\n" + shown.substring(Math.max(0, shown.length() - 3000)));
            }
            shown.append(play("tick")).append(play(line));
        }
        return shown.toString();
    }

    /** Clicks each label in turn, as clickText does; returns what the host printed. */
    public String clickTexts(String... labels) throws Exception {
        StringBuilder printed = new StringBuilder();
        for (String label : labels) {
            printed.append(clickText(label));
        }
        return printed.toString();
    }

    /** Clicks the middle of the first drawn text of the open screen that starts with the label. */
    public String clickText(String label, String... button) throws Exception {
        for (String line : play("render").split("\n")) {
            String[] parts = line.trim().split(" ", 2);
            if (parts.length == 2 && parts[1].startsWith(label)) {
                String[] xy = parts[0].split(",");
                int x = Integer.parseInt(xy[0]) + label.length() * 3;
                int y = Integer.parseInt(xy[1]) + 4;
                return play("click " + x + " " + y + (button.length > 0 ? " " + button[0] : ""));
            }
        }
        throw new AssertionError("no text " + label);
    }
}
