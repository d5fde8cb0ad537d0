package dev.welbero.wynnmap.render;

import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_332;

/**
 * Shared Wynncraft-styled UI chrome, so every panel, button and scrollbar reads as one
 * consistent interface.
 *
 * <p>Borders and chrome come from 9-slice PNGs (edges tile, corners stay crisp);
 * colours are the Wynn gold/parchment palette.
 */
public final class WynnUi {
    private static final class_2960 PANEL = class_2960.method_60655("wynnmap", "textures/ui/panel.png");
    private static final class_2960 BUTTON = class_2960.method_60655("wynnmap", "textures/ui/button.png");
    private static final class_2960 ROWS = class_2960.method_60655("wynnmap", "textures/ui/rows.png");
    /** Diamond texture for the tracked marker. */
    public static final class_2960 TRACKED_DIAMOND = class_2960.method_60655("wynnmap", "textures/ui/tracked_diamond.png");

    /** Panel-frame border colour. */
    public static final int BORDER = 0xFFB08D57;
    /** Darker tone of the bevelled border. */
    public static final int BORDER_DARK = 0xFF5C4326;
    /** Wynn gold (POI names, active highlights). */
    public static final int GOLD = 0xFFFFD54F;
    /** Parchment for primary text. */
    public static final int PARCHMENT = 0xFFFFE8C0;
    public static final int TEXT_DIM = 0xFFC9B18A;
    public static final int TEXT_FAINT = 0xFF8A7350;
    /** Row/button hover fill. */
    public static final int ROW_HOVER = 0x30FFD54F;

    private static final int MIN_THUMB = 14;

    private WynnUi() {
    }

    /** Draws the full Wynn panel (ornate corners + bevelled border) over a region. */
    public static void panel(class_332 ctx, int x0, int y0, int x1, int y1) {
        // Each numeric argument pattern is texture size, source origin, region size and inset; the
        // region must be wider and taller than twice the inset.
        nineSlice(ctx, PANEL, 256, 80, 0, 0, 256, 80, 10, x0, y0, x1, y1);
    }

    /** Draws a 9-sliced button surface, brightened with a warm overlay when hovered. */
    public static void button(class_332 ctx, int x0, int y0, int x1, int y1, boolean hovered) {
        nineSlice(ctx, BUTTON, 112, 20, 0, 0, 112, 20, 4, x0, y0, x1, y1);
        if (hovered) {
            // The overlay is inset 2 px so the border stays untinted.
            ctx.method_25294(x0 + 2, y0 + 2, x1 - 2, y1 - 2, 0x2EFFD54F);
        }
    }

    /**
     * Minimal scrollbar: a flat track and a bevelled thumb sized to the visible fraction.
     * Skips drawing when {@code total <= visible} or the track is too small.
     */
    public static void scrollbar(class_332 ctx, int x0, int yTop, int x1, int yBottom,
                                 int total, int visible, float scroll) {
        if (total <= visible || yBottom - yTop < 4 || x1 <= x0) {
            return;
        }
        int trackH = yBottom - yTop;
        /* faint see-through track */
        ctx.method_25294(x0, yTop, x1, yBottom, 0x50000000);
        // Positive here because total > visible was checked above, so the division below is safe.
        int maxScroll = total - visible;
        float clamped = Math.max(0.0F, Math.min(scroll, maxScroll));
        // Thumb proportional to the visible fraction, at least 14 px, at most the track. Example:
        // track 100, visible 20, total 200 → 10, raised to 14. Must match scrollFromDrag.
        int thumbH = Math.min(trackH, Math.max(MIN_THUMB, Math.round((float) trackH * visible / total)));
        // Example: maxScroll 180, scroll 90, track 100, thumb 14 → yTop + 43.
        int thumbY = yTop + Math.round((trackH - thumbH) * clamped / maxScroll);
        /* bevelled thumb */
        ctx.method_25294(x0, thumbY, x1, thumbY + thumbH, BORDER_DARK);
        ctx.method_25294(x0 + 1, thumbY + 1, x1 - 1, thumbY + thumbH - 1, BORDER);
    }

    /** Maps a click/drag at {@code mouseY} on the bar to a scroll offset (thumb centred on cursor). */
    public static int scrollFromDrag(double mouseY, int yTop, int yBottom, int total, int visible) {
        int maxScroll = Math.max(0, total - visible);
        int trackH = yBottom - yTop;
        if (maxScroll == 0 || trackH < 4) {
            return 0;
        }
        // Same thumb sizing as scrollbar so a drag lands where the thumb is drawn.
        int thumbH = Math.min(trackH, Math.max(MIN_THUMB, Math.round((float) trackH * visible / total)));
        int slack = trackH - thumbH;
        // The thumb fills the track, leaving nothing to drag along.
        if (slack <= 0) {
            return 0;
        }
        // Offsets by half the thumb so the thumb centre follows the cursor; clamped to 0..1 before
        // scaling.
        double rel = (mouseY - yTop - thumbH / 2.0) / slack;
        rel = Math.max(0.0, Math.min(1.0, rel));
        return (int) Math.round(rel * maxScroll);
    }

    /**
     * Draws a Wynn list-row surface behind a POI entry, brighter when hovered. The two slices
     * come from one strip; the hover flag picks the right frame.
     */
    public static void row(class_332 ctx, int x0, int y0, int x1, int y1, boolean hovered) {
        if (hovered) {
            // Two 143-wide frames in a 288-wide strip: normal at u 0, hovered at u 145.
            nineSlice(ctx, ROWS, 288, 12, 145, 0, 143, 12, 3, x0, y0, x1, y1);
        } else {
            nineSlice(ctx, ROWS, 288, 12, 0, 0, 143, 12, 3, x0, y0, x1, y1);
        }
    }

    /** Draws a 9-sliced texture: corners stay crisp, edges tile and the centre stretches. */
    private static void nineSlice(class_332 ctx, class_2960 tex, int texW, int texH, int u, int v,
                                  int regionW, int regionH, int inset, int x0, int y0, int x1, int y1) {
        int w = x1 - x0;
        int h = y1 - y0;
        if (w <= 0 || h <= 0) {
            return;
        }
        /* corner size shrinks when the target is too small to fit hardcoded insets */
        int n = Math.min(inset, Math.min(w / 2, h / 2));
        int midW = w - 2 * n;
        int midH = h - 2 * n;
        // Must be positive, or the tiling loops below never advance.
        int srcMidW = regionW - 2 * inset;
        int srcMidH = regionH - 2 * inset;
        /* centre fills with a single stretched blit; edges tile so their thickness stays constant */
        if (midW > 0 && midH > 0) {
            blit(ctx, tex, texW, texH, x0 + n, y0 + n, midW, midH,
                    u + inset, v + inset, srcMidW, srcMidH);
        }
        /* top and bottom edges tiled horizontally */
        for (int dx = 0; dx < midW; dx += srcMidW) {
            // The last tile is partial; source width equals chunk, so it crops the texture instead
            // of squeezing it.
            int chunk = Math.min(srcMidW, midW - dx);
            blit(ctx, tex, texW, texH, x0 + n + dx, y0, chunk, n, u + inset, v, chunk, inset);
            blit(ctx, tex, texW, texH, x0 + n + dx, y1 - n, chunk, n, u + inset, v + regionH - inset, chunk, inset);
        }
        /* left and right edges tiled vertically */
        for (int dy = 0; dy < midH; dy += srcMidH) {
            int chunk = Math.min(srcMidH, midH - dy);
            blit(ctx, tex, texW, texH, x0, y0 + n + dy, n, chunk, u, v + inset, inset, chunk);
            blit(ctx, tex, texW, texH, x1 - n, y0 + n + dy, n, chunk, u + regionW - inset, v + inset, inset, chunk);
        }
        /* corners drawn last so they cover any edge-tile overdraw */
        blit(ctx, tex, texW, texH, x0, y0, n, n, u, v, inset, inset);
        blit(ctx, tex, texW, texH, x1 - n, y0, n, n, u + regionW - inset, v, inset, inset);
        blit(ctx, tex, texW, texH, x0, y1 - n, n, n, u, v + regionH - inset, inset, inset);
        blit(ctx, tex, texW, texH, x1 - n, y1 - n, n, n, u + regionW - inset, v + regionH - inset, inset, inset);
    }

    private static void blit(class_332 ctx, class_2960 tex, int texW, int texH, int x, int y, int w, int h,
                             int u, int v, int regionW, int regionH) {
        ctx.method_25302(class_10799.field_56883, tex, x, y, u, v, w, h, regionW, regionH, texW, texH);
    }
}
