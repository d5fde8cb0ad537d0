/*
 * Identifiers are built, parsed, compared and validated as in Minecraft, except for the type of
 * exception thrown on an invalid namespace or path.
 */
package net.minecraft;

/**
 * Stand-in for Minecraft's Identifier (intermediary class_2960): a namespace and a path, written
 * "namespace:path". Both parts are checked against Minecraft's allowed characters
 * (namespace {@code [a-z0-9_.-]}, path {@code [a-z0-9_.-/]}).
 */
public final class class_2960 implements Comparable<class_2960> {

    public static final String DEFAULT_NAMESPACE = "minecraft";

    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        if (!isNamespaceValid(namespace)) {
            // Minecraft throws its own InvalidIdentifierException for a bad namespace or path,
            // while this stub throws IllegalArgumentException, which is the type that method_12829
            // catches to return null.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: "
                    + namespace + ":" + path);
        }
        if (!isPathValid(path)) {
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: "
                    + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    /** of(namespace, path). */
    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    /** ofVanilla(path): the "minecraft" namespace. */
    public static class_2960 method_60656(String path) {
        return new class_2960(DEFAULT_NAMESPACE, path);
    }

    /** of(String): parses "namespace:path"; without a colon the namespace is "minecraft". */
    public static class_2960 method_60654(String id) {
        int colon = id.indexOf(':');
        if (colon < 0) {
            return new class_2960(DEFAULT_NAMESPACE, id);
        }
        String namespace = colon == 0 ? DEFAULT_NAMESPACE : id.substring(0, colon);
        return new class_2960(namespace, id.substring(colon + 1));
    }

    /** tryParse: as {@link #method_60654}, or null when the id is not valid. */
    public static class_2960 method_12829(String id) {
        try {
            return method_60654(id);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** getNamespace. */
    public String method_12836() {
        return namespace;
    }

    /** getPath. */
    public String method_12832() {
        return path;
    }

    private static boolean isNamespaceValid(String namespace) {
        if (namespace == null || namespace.isEmpty()) {
            return false;
        }
        for (int i = 0; i < namespace.length(); i++) {
            char c = namespace.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isPathValid(String path) {
        if (path == null) {
            return false;
        }
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof class_2960 other
                && namespace.equals(other.namespace) && path.equals(other.path));
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(class_2960 other) {
        int c = path.compareTo(other.path);
        return c != 0 ? c : namespace.compareTo(other.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
