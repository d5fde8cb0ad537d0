package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Stand-in for Minecraft's Language (intermediary class_2477): the translation table that
 * translatable texts are resolved through. On first use it loads the stand-in game's own
 * English entries ({@code net/minecraft/lang/en_us.json} beside these stubs, the few vanilla keys
 * the mod names) and then every {@code assets/<namespace>/lang/en_us.json} found on the class
 * path (as the game loads each namespace's English file); a host may load more files.
 */
public final class class_2477 {

    private static final String LANG_FILE = "lang/en_us.json";
    private static final String GAME_LANG_FILE = "net/minecraft/lang/en_us.json";
    private static class_2477 instance;

    private final Map<String, String> translations = new HashMap<>();

    private class_2477() {
    }

    /** getInstance: the table, loaded from the class path on first use. */
    public static synchronized class_2477 method_10517() {
        if (instance == null) {
            instance = new class_2477();
            instance.reload();
        }
        return instance;
    }

    /** get(key, fallback). */
    public synchronized String method_4679(String key, String fallback) {
        return translations.getOrDefault(key, fallback);
    }

    /** Loads a JSON object of key to string, as in a lang file; later entries replace earlier. */
    public synchronized void load(InputStream in) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject object = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                translations.put(e.getKey(), e.getValue().getAsString());
            }
        }
    }

    /** Loads the lang file at {@code resourcePath} on the class path; false when there is none. */
    public boolean loadResource(String resourcePath) {
        InputStream in = class_2477.class.getClassLoader().getResourceAsStream(resourcePath);
        if (in == null) {
            return false;
        }
        try {
            load(in);
            return true;
        } catch (IOException | RuntimeException e) {
            System.err.println("[Language] cannot read " + resourcePath + ": " + e);
            return false;
        }
    }

    /** Clears the table and loads en_us.json of every namespace on the class path, in name order. */
    public synchronized void reload() {
        translations.clear();
        loadResource(GAME_LANG_FILE);
        for (String namespace : namespaces()) {
            loadResource("assets/" + namespace + "/" + LANG_FILE);
        }
    }

    /** The namespaces having {@code assets/<namespace>/lang/en_us.json} on the class path. */
    private static TreeSet<String> namespaces() {
        TreeSet<String> found = new TreeSet<>();
        try {
            Enumeration<URL> roots = class_2477.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    File[] dirs = new File(url.toURI()).listFiles(File::isDirectory);
                    if (dirs == null) {
                        continue;
                    }
                    for (File dir : dirs) {
                        if (new File(dir, LANG_FILE).isFile()) {
                            found.add(dir.getName());
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    URLConnection connection = url.openConnection();
                    if (!(connection instanceof JarURLConnection jarConnection)) {
                        continue;
                    }
                    JarFile jar = jarConnection.getJarFile();
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        String name = entries.nextElement().getName();
                        String[] parts = name.split("/");
                        if (parts.length == 4 && parts[0].equals("assets") && name.endsWith("/" + LANG_FILE)) {
                            found.add(parts[1]);
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            System.err.println("[Language] cannot list class path assets: " + e);
        }
        return found;
    }
}
