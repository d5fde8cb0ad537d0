package net.fabricmc.fabric.api.resource;

import net.minecraft.class_4013;

/**
 * Stand-in for Fabric API's SimpleSynchronousResourceReloadListener: an identified listener whose
 * {@code method_14491(ResourceManager)} (reload) runs when resources reload.
 */
public interface SimpleSynchronousResourceReloadListener
        extends IdentifiableResourceReloadListener, class_4013 {
}
