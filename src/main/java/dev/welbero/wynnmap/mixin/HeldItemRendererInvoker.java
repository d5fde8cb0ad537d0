package dev.welbero.wynnmap.mixin;

import net.minecraft.class_11659;
import net.minecraft.class_1306;
import net.minecraft.class_4587;
import net.minecraft.class_759;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the vanilla arm-pose renderer so the immersive map can reuse it for a held-out arm. */
@Mixin(class_759.class)
public interface HeldItemRendererInvoker {

	/**
	 * The string must match the target method's name in the runtime mappings; a wrong name fails
	 * when the mixin is applied.
	 */
	@Invoker("method_3219")
	void wynnmap$renderArmHoldingItem(class_4587 matrices, class_11659 queue, int light,
			float equipProgress, float swingProgress, class_1306 arm);
}
