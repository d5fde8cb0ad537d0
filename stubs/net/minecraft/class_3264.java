package net.minecraft;

/** Stand-in for Minecraft's ResourceType (intermediary class_3264): client assets or server data. */
public enum class_3264 {
    /** CLIENT_RESOURCES: the "assets" directory. */
    field_14188("assets"),
    /** SERVER_DATA: the "data" directory. */
    field_14190("data");

    private final String directory;

    class_3264(String directory) {
        this.directory = directory;
    }

    /** getDirectory. */
    public String method_14413() {
        return directory;
    }
}
