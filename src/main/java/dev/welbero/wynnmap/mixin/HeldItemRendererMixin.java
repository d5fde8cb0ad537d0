/*
 * When the off hand is empty and the immersive map should show, this hook runs in place of vanilla
 * first-person rendering for that hand. It draws a raised arm through HeldItemRendererInvoker and
 * then asks ImmersiveMapRenderer to draw the map face in front of it. A single `side` sign mirrors
 * every offset and rotation for either arm. The nested method_22903 calls are each matched by a
 * method_22909 before the vanilla body is cancelled.
 */
package dev.welbero.wynnmap.mixin;

import dev.welbero.wynnmap.render.ImmersiveMapRenderer;

import net.minecraft.class_11659;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_759;
import net.minecraft.class_7833;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Replaces an empty off hand with our immersive map: raise the arm, then draw the held map on it. */
@Mixin(class_759.class)
public abstract class HeldItemRendererMixin {

	@Inject(method = "method_3228(Lnet/minecraft/class_742;FFLnet/minecraft/class_1268;FLnet/minecraft/class_1799;FLnet/minecraft/class_4587;Lnet/minecraft/class_11659;I)V", at = @At("HEAD"), cancellable = true)
	private void wynnmap$renderOffhandMinimap(class_742 player, float tickDelta, float pitch,
			class_1268 hand, float swingProgress, class_1799 item, float equipProgress,
			class_4587 matrices, class_11659 queue, int light, CallbackInfo ci) {
		// Only this hand value, an item for which method_7960 is true, and
		// ImmersiveMapRenderer.shouldRender() together take this path; any other case returns and
		// lets vanilla render normally.
		if (hand != class_1268.field_5810 || !item.method_7960() || !ImmersiveMapRenderer.shouldRender()) return;

		// The off hand sits on the side opposite the player's main arm.
		class_1306 arm = player.method_6068().method_5928();
		// With side = -1 every x shift and rotation flips, so the 0.125 offset becomes -0.125.
		float side = arm == class_1306.field_6183 ? 1.0F : -1.0F;

		matrices.method_22903();
		matrices.method_46416(side * 0.125F, -0.125F, 0.0F);

		// The arm is skipped when method_5767 is true, but the map face below is still drawn.
		if (!player.method_5767()) {
			matrices.method_22903();
			matrices.method_22907(class_7833.field_40718.rotationDegrees(side * 10.0F));
			((HeldItemRendererInvoker) this).wynnmap$renderArmHoldingItem(
					matrices, queue, light, equipProgress, swingProgress, arm);
			matrices.method_22909();
		}

		matrices.method_22903();
		// The equip progress lowers the map by 1.2 units per unit of progress: at 0 the y shift is
		// -0.08, and at 1 it is -1.28.
		matrices.method_46416(side * 0.51F, -0.08F + equipProgress * -1.2F, -0.75F);
		float swingRoot = class_3532.method_15355(swingProgress);
		// One swingSin value drives the x and y shift and both rotations, so the map moves along a
		// single swing curve.
		float swingSin = class_3532.method_15374(swingRoot * (float) Math.PI);
		matrices.method_46416(side * -0.5F * swingSin, 0.4F * class_3532.method_15374(swingRoot * ((float) Math.PI * 2F))
				- 0.3F * swingSin, -0.3F * class_3532.method_15374(swingProgress * (float) Math.PI));
		matrices.method_22907(class_7833.field_40714.rotationDegrees(swingSin * -45.0F));
		matrices.method_22907(class_7833.field_40716.rotationDegrees(side * swingSin * -30.0F));

		ImmersiveMapRenderer.renderMapFace(matrices, queue, light, tickDelta);
		matrices.method_22909();

		matrices.method_22909();
		// Cancelling is needed so vanilla does not also render this hand after the map.
		ci.cancel();
	}
}
