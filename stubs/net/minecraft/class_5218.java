package net.minecraft;

/** Stand-in for Minecraft's WorldSavePath (intermediary class_5218): a path inside a world save. */
public final class class_5218 {
    /** ROOT: the save folder itself. */
    public static final class_5218 field_24188 = new class_5218(".");

    private final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }

    /** getRelativePath. */
    public String method_27423() {
        return relativePath;
    }

    @Override
    public String toString() {
        return "/" + relativePath;
    }
}
