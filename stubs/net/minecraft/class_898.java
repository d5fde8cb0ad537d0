package net.minecraft;

import dev.welbero.wynnmap.mixin.EntityRenderDispatcherMixin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;

import org.spongepowered.asm.mixin.injection.Inject;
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
        Method[] methods = class_898.class.getSuperclass().getDeclaredMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method method : methods) {
            Inject inject = method.getAnnotation(Inject.class);
            if (inject == null || Arrays.stream(inject.method()).noneMatch(m -> m.startsWith(TARGET))) {
                continue;
            }
            CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>(TARGET, inject.cancellable());
            method.setAccessible(true);
            try {
                method.invoke(this, entity, frustum, x, y, z, cir);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException re) {
                    throw re;
                }
                if (cause instanceof Error err) {
                    throw err;
                }
                throw new IllegalStateException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (cir.isCancelled()) {
                return cir.getReturnValue();
            }
        }
        return true;
    }
}
