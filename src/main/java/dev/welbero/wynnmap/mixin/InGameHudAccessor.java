/*
 * Mixin-generated getters for two fields of class_329. Callers cast an instance of that class to
 * this interface to read them.
 */
package dev.welbero.wynnmap.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the vanilla title and subtitle. */
@Mixin(class_329.class)
public interface InGameHudAccessor {

	@Accessor("field_2016")
	class_2561 wynnmap$getTitle();

	@Accessor("field_2039")
	class_2561 wynnmap$getSubtitle();
}
