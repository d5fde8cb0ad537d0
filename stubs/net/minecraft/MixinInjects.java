package net.minecraft;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.function.Function;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stand-in for the mixin loader's head injections, used by the stand-in classes that extend the
 * mod's mixin classes: runs every {@code @Inject} handler of the mixin class aimed at the method
 * (in name order) on the target, with the method's arguments and a fresh callback.
 */
final class MixinInjects {
    private MixinInjects() {
    }

    /** The callback of the handler that cancelled, or null when none did. */
    static <C extends CallbackInfo> C runHead(Class<?> mixin, Object target, String method,
                                              Function<Boolean, C> callback, Object... args) {
        Method[] methods = mixin.getDeclaredMethods();
        Arrays.sort(methods, Comparator.comparing(Method::getName));
        for (Method handler : methods) {
            Inject inject = handler.getAnnotation(Inject.class);
            if (inject == null || Arrays.stream(inject.method()).noneMatch(m -> m.startsWith(method))) {
                continue;
            }
            C ci = callback.apply(inject.cancellable());
            Object[] withCi = Arrays.copyOf(args, args.length + 1);
            withCi[args.length] = ci;
            handler.setAccessible(true);
            try {
                handler.invoke(target, withCi);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException re) {
                    throw re;
                }
                if (e.getCause() instanceof Error err) {
                    throw err;
                }
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (ci.isCancelled()) {
                return ci;
            }
        }
        return null;
    }
}
