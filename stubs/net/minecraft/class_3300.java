package net.minecraft;

import java.util.Optional;

/**
 * Stand-in for Minecraft's ResourceManager (intermediary class_3300): looks resources up by id.
 * {@link ClassPathResourceManager} serves {@code assets/<namespace>/<path>} from the class path.
 */
public interface class_3300 {
    /** getResource(id): the resource, or empty when no pack has it. */
    Optional<class_3298> method_14486(class_2960 id);
}
