package dev.welbero.wynnmap.mixin;

import net.minecraft.class_1011;
import net.minecraft.class_7764;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads a sprite's backing pixels at runtime. */
@Mixin(class_7764.class)
public interface SpriteContentsAccessor {

	/**
	 * The getter returns the field's own reference, so changes to it affect the sprite.
	 */
	@Accessor("field_40539")
	class_1011 wynnmap$getImage();
}
