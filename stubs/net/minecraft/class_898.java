package net.minecraft;

import dev.welbero.wynnmap.mixin.EntityRenderDispatcherMixin;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stand-in for Minecraft's EntityRenderDispatcher (intermediary class_898), carrying the mod's
 * mixin as the loader would apply it: it extends the mixin class, and {@link #method_3950} first
 * runs every {@code @Inject} handler of its superclass aimed at it (in name order), returning the
 * handler's value when one cancels. Without culling by distance or frustum, every entity renders.
 */
public class class_898 extends EntityRenderDispatcherMixin {
    private static final String TARGET = "method_3950";

    /** shouldRender: whether the entity is drawn this frame, seen from the camera at x, y, z. */
    public boolean method_3950(class_1297 entity, class_4604 frustum, double x, double y, double z) {
        CallbackInfoReturnable<Boolean> cir = MixinInjects.runHead(EntityRenderDispatcherMixin.class, this, TARGET,
                cancellable -> new CallbackInfoReturnable<>(TARGET, cancellable), entity, frustum, x, y, z);
        return cir == null || cir.getReturnValue();
    }
}
