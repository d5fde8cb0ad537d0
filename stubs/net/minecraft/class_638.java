package net.minecraft;

/**
 * Stand-in for Minecraft's ClientWorld (intermediary class_638): the world the client shows, with
 * the client chunk manager that knows which chunks are loaded, the scoreboard the server sent and
 * the entities it holds.
 */
public class class_638 extends class_1937 {
    private final class_631 chunkManager = new class_631(this);
    private final class_269 scoreboard = new class_269();
    private final java.util.List<class_1297> entities = new java.util.ArrayList<>();

    public class_638(class_5321<class_1937> registryKey, int bottomY, int height) {
        super(registryKey, bottomY, height);
    }

    /** An overworld from Y -64 to 319, as the game's. */
    public class_638() {
        this(class_1937.field_25179, -64, 384);
    }

    /** getChunkManager. */
    public class_631 method_2935() {
        return chunkManager;
    }

    /** getScoreboard. */
    public class_269 method_8428() {
        return scoreboard;
    }

    /** getEntities: the entities in the world, in the order added. */
    public Iterable<class_1297> method_18112() {
        return entities;
    }

    /** addEntity. */
    public void method_53875(class_1297 entity) {
        entities.add(entity);
    }
}
