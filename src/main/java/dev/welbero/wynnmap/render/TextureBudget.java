package dev.welbero.wynnmap.render;

/**
 * Limits how much time region texture rebuilds may take within each 10 ms window.
 * Rebuilds that exceed the budget are skipped and the previous version of the
 * texture is shown; they catch up over the following frames. Regions with no
 * built texture yet are not throttled.
 */
final class TextureBudget {
    private static final long WINDOW_NS = 10_000_000;
    /**
     * 3 ms of rebuild time per 10 ms window.
     */
    private static final long BUDGET_NS = 3_000_000;
    private static long windowStartNs;
    private static long spentNs;

    private TextureBudget() {}

    /** May a copyTo + upload for an already built region start now. */
    static boolean available() {
        long now = System.nanoTime();
        // The window restarts only when available is called after 10 ms have passed. Time charged
        // before that is cleared.
        if (now - windowStartNs > WINDOW_NS) {
            windowStartNs = now;
            spentNs = 0;
        }
        return spentNs < BUDGET_NS;
    }

    static void charge(long startNs) {
        spentNs += System.nanoTime() - startNs;
    }
}
