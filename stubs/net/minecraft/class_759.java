package net.minecraft;

import dev.welbero.wynnmap.mixin.HeldItemRendererInvoker;
import dev.welbero.wynnmap.mixin.HeldItemRendererMixin;

import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stand-in for Minecraft's HeldItemRenderer (intermediary class_759), carrying the mod's mixins
 * as the loader would apply them: it extends the mixin class, implements the invoker interface,
 * and {@link #method_3228} first runs every {@code @Inject} handler of its superclass aimed at
 * it (in name order), returning early when one cancels. Drawing is recorded as lines of text.
 */
public class class_759 extends HeldItemRendererMixin implements HeldItemRendererInvoker {
    private static final String TARGET = "method_3228";

    private final List<String> drawn = new ArrayList<>();

    /** renderFirstPersonItem: one hand's item (or empty hand) in first person. */
    public void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress,
                            class_1799 item, float equipProgress, class_4587 matrices, class_11659 queue, int light) {
        if (MixinInjects.runHead(HeldItemRendererMixin.class, this, TARGET, cancellable -> new CallbackInfo(TARGET, cancellable),
                player, tickDelta, pitch, hand, swingProgress, item, equipProgress, matrices, queue, light) != null) {
            return;
        }
        drawn.add("vanilla hand " + hand + " item " + item);
    }

    /** renderArmHoldingItem: the player's bare arm raised on the given side. */
    protected void method_3219(class_4587 matrices, class_11659 queue, int light, float equipProgress,
                               float swingProgress, class_1306 arm) {
        drawn.add("arm " + arm);
    }

    @Override
    public void wynnmap$renderArmHoldingItem(class_4587 matrices, class_11659 queue, int light,
                                             float equipProgress, float swingProgress, class_1306 arm) {
        method_3219(matrices, queue, light, equipProgress, swingProgress, arm);
    }

    /** What was drawn so far, in order. */
    public List<String> drawn() {
        return drawn;
    }
}
