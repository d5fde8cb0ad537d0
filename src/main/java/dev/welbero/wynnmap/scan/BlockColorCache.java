/*
 * Caches, per block state, a base color and a tint index taken from the first top-face quad of the
 * state's model, so that each call only recomputes the position-dependent tint. getBlockColor
 * fills the state cache lazily through compute, which averages a sprite through averageSpriteColor
 * and its own per-sprite cache. getFluidColor skips the state cache but reuses the sprite cache.
 * One shared instance holds both maps, and clear empties them together.
 */
package dev.welbero.wynnmap.scan;

import dev.welbero.wynnmap.mixin.SpriteContentsAccessor;
import dev.welbero.wynnmap.util.ColorUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandler;
import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.minecraft.class_1011;
import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_10889;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_322;
import net.minecraft.class_3610;
import net.minecraft.class_3620;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_7764;
import net.minecraft.class_777;

/**
 * Resolves the representative color of a block or fluid for the top-down map: the average
 * color of the block model's top face sprite, tinted by the block's color provider, falling
 * back to the block's map color when no sprite yields a usable average.
 */
public final class BlockColorCache {
    private static final BlockColorCache INSTANCE = new BlockColorCache();

    public static BlockColorCache get() {
        return INSTANCE;
    }

    /**
     * Keyed by state only, so the entry computed at the first position seen for a state is reused
     * at every other position; only the tint is re-evaluated per call.
     */
    private final Map<class_2680, Entry> cache = new HashMap<>();
    /** Average opaque color per sprite; 0 when the sprite has no usable pixels. */
    private final Map<class_1058, Integer> spriteAverages = new HashMap<>();

    /**
     * tintIndex is the chosen quad's tint index, or -1 when no quad was found; a color provider is
     * consulted only when it is 0 or greater.
     */
    private record Entry(int baseColor, int tintIndex) {}

    private BlockColorCache() {
    }

    public void clear() {
        cache.clear();
        spriteAverages.clear();
    }

    /**
     * Returns the cached base color, multiplied by the provider's color at this position when the
     * entry has a tint index, a provider is registered for the block, and the provider returns
     * something other than -1.
     */
    public int getBlockColor(class_638 world, class_2338 pos, class_2680 state) {
        Entry entry = cache.get(state);
        if (entry == null) {
            entry = compute(world, pos, state);
            cache.put(state, entry);
        }
        int color = entry.baseColor();
        if (entry.tintIndex() >= 0) {
            class_322 provider = ColorProviderRegistry.BLOCK.get(state.method_26204());
            if (provider != null) {
                int tint = provider.getColor(state, world, pos, entry.tintIndex());
                if (tint != -1) {
                    color = ColorUtil.multiply(color, tint);
                }
            }
        }
        return color;
    }

    public int getFluidColor(class_638 world, class_2338 pos, class_3610 fluid) {
        FluidRenderHandler handler = FluidRenderHandlerRegistry.INSTANCE.get(fluid.method_15772());
        if (handler == null) {
            return 0xFF3F76E4; // water blue fallback
        }
        // Only the first sprite is averaged; a result with zero alpha means no pixel qualified,
        // and opaque white is used so the handler's tint alone decides the color.
        class_1058[] sprites = handler.getFluidSprites(world, pos, fluid);
        int base = averageSpriteColor(sprites[0]);
        if (base >>> 24 == 0) {
            base = 0xFFFFFFFF;
        }
        int tint = handler.getFluidColor(world, pos, fluid);
        // The handler's tint has its alpha forced to 0xFF before multiplying.
        return ColorUtil.multiply(base, 0xFF000000 | tint);
    }

    private Entry compute(class_638 world, class_2338 pos, class_2680 state) {
        class_310 client = class_310.method_1551();
        class_1087 model = client.method_1541().method_3351().method_3335(state);
        // A fixed seed makes models with random variants pick the same parts on every call, so the
        // cached entry does not depend on call order.
        class_5819 random = class_5819.method_43049(42L);
        class_1058 sprite = null;
        int tintIndex = -1;
        if (model != null) {
            // Prefer the first top (+y) face quad, otherwise the first unculled quad.
            for (class_10889 part : model.method_68512(random)) {
                // Sprite and tint index come from the same first quad of the first part that has
                // any, so they stay paired.
                List<class_777> quads = part.method_68509(class_2350.field_11036);
                if (quads.isEmpty()) {
                    quads = part.method_68509(null);
                }
                if (!quads.isEmpty()) {
                    class_777 quad = quads.get(0);
                    sprite = quad.comp_3724();
                    tintIndex = quad.comp_3722();
                    break;
                }
            }
            if (sprite == null) {
                // No usable quad: use the model's particle sprite.
                sprite = model.method_68511();
            }
        }
        int average = sprite != null ? averageSpriteColor(sprite) : 0;
        // A zero alpha byte marks a failed average, since averageSpriteColor returns either 0 or
        // an opaque color.
        if (average >>> 24 == 0) {
            // No usable sprite at all - use the map color
            class_3620 mapColor = state.method_26205(world, pos);
            // A null map color, or the one equal to class_3620.field_16008, gives mid gray
            // 0xFF7F7F7F; any other has its RGB made opaque.
            average = mapColor == null || mapColor == class_3620.field_16008
                    ? 0xFF7F7F7F
                    : 0xFF000000 | mapColor.field_16011;
        }
        return new Entry(average, tintIndex);
    }

    /**
     * Each channel is averaged with integer division over pixels whose alpha is at least 32; the
     * result, including 0 for no image or no qualifying pixels, is stored so each sprite is read
     * only once until clear.
     */
    private int averageSpriteColor(class_1058 sprite) {
        Integer cached = spriteAverages.get(sprite);
        if (cached != null) {
            return cached;
        }
        int result = 0;
        class_7764 contents = sprite.method_45851();
        class_1011 image = ((SpriteContentsAccessor) contents).wynnmap$getImage();
        if (image != null) {
            // Bounds are the smaller of the sprite's and the image's size, so reads stay inside
            // the image.
            int width = Math.min(contents.method_45807(), image.method_4307());
            int height = Math.min(contents.method_45815(), image.method_4323());
            long r = 0L;
            long g = 0L;
            long b = 0L;
            int count = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int color = ColorUtil.imageGet(image, x, y);
                    // Only pixels with alpha of at least 32 contribute.
                    if (color >>> 24 >= 32) {
                        r += color >> 16 & 0xFF;
                        g += color >> 8 & 0xFF;
                        b += color & 0xFF;
                        count++;
                    }
                }
            }
            if (count > 0) {
                // Example: two pixels with red 100 and 101 sum to 201, and 201 / 2 gives red 100.
                result = 0xFF000000 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
            }
        }
        spriteAverages.put(sprite, result);
        return result;
    }
}
