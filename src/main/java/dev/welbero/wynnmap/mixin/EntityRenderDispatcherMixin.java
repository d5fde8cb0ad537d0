package dev.welbero.wynnmap.mixin;

import dev.welbero.wynnmap.WynnmapClient;
import dev.welbero.wynnmap.poi.ServerMarkerFilter;

import net.minecraft.class_1297;
import net.minecraft.class_4604;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Skips rendering the server's floating marker entities that the marker filter names. */
@Mixin(class_898.class)
public abstract class EntityRenderDispatcherMixin {

	@Inject(method = "method_3950(Lnet/minecraft/class_1297;Lnet/minecraft/class_4604;DDD)Z", at = @At("HEAD"), cancellable = true)
	private void wynnmap$hideServerMarkers(class_1297 entity, class_4604 frustum, double x, double y, double z,
			CallbackInfoReturnable<Boolean> cir) {
		// A throw in the filter reads as false, so the entity renders as usual.
		if (WynnmapClient.guardedGet("servermarkers", () -> ServerMarkerFilter.shouldHide(entity))) {
			cir.setReturnValue(false);
		}
	}
}
