package dev.welbero.wynnmap.util;

import java.util.Arrays;

/**
 * Paints the cloud fog that covers unexplored map space as ARGB texels. The puff pattern is anchored
 * to world coordinates and repeats every {@link #PATTERN_PERIOD}. Pure Java (no MC types).
 */
public final class CloudPainter {
    public static final int PAD = 24;
    public static final int PATTERN_PERIOD = 2048;

    private static final int OVERHANG_SOLID = 12;
    private static final int OVERHANG_FADE = 18;

    /** How far below a texel the density is sampled for the brightness proxy. */
    private static final int SHADE_OFFSET = 14;

    private CloudPainter() {
    }

    /**
     * Rasterise the fog for one canvas of core*core texels starting at world (worldX, worldZ).
     *
     * @param explored row-major flags over the padded field, (core + 2 * PAD) squared
     * @param out      row-major core*core ARGB texels
     */
    public static void paint(boolean[] explored, int core, int worldX, int worldZ, int[] out) {
        // Example: core 256 gives pw 304, so explored must hold 304 * 304 flags.
        int p = PAD;
        int pw = core + 2 * p;
        // Seed distance for explored texels; 1 << 20 leaves room to add the 2 and 3 step weights
        // without int overflow.
        final int DMAX = 1 << 20;

        // Fully explored: no fog at all.
        boolean anyExp = false;
        boolean anyUnexp = false;
        for (boolean e : explored) {
            if (e) anyExp = true;
            else anyUnexp = true;
            // Stop scanning once both kinds have been seen; the flags cannot change the outcome
            // after that.
            if (anyExp && anyUnexp) break;
        }
        // A field with no unexplored texel gets fully transparent output.
        if (!anyUnexp) {
            Arrays.fill(out, 0);
            return;
        }

        // 1. chamfer distance (weights 2/3) from the unexplored set over the padded field; left at 0
        //    when nothing is explored.
        int[] dist = new int[pw * pw];
        // Both passes are needed: the forward pass only looks left and up, the backward pass right
        // and down. With weights 2 and 3, distances come out about twice texel distance, e.g. 5
        // texels straight gives 10.
        if (anyExp) {
            for (int i = 0; i < dist.length; i++) dist[i] = explored[i] ? DMAX : 0;
            for (int z = 0; z < pw; z++) {
                for (int x = 0; x < pw; x++) {
                    int idx = z * pw + x;
                    int d = dist[idx];
                    if (x > 0) d = Math.min(d, dist[idx - 1] + 2);
                    if (z > 0) d = Math.min(d, dist[idx - pw] + 2);
                    if (x > 0 && z > 0) d = Math.min(d, dist[idx - pw - 1] + 3);
                    if (x < pw - 1 && z > 0) d = Math.min(d, dist[idx - pw + 1] + 3);
                    dist[idx] = d;
                }
            }
            for (int z = pw - 1; z >= 0; z--) {
                for (int x = pw - 1; x >= 0; x--) {
                    int idx = z * pw + x;
                    int d = dist[idx];
                    if (x < pw - 1) d = Math.min(d, dist[idx + 1] + 2);
                    if (z < pw - 1) d = Math.min(d, dist[idx + pw] + 2);
                    if (x < pw - 1 && z < pw - 1) d = Math.min(d, dist[idx + pw + 1] + 3);
                    if (x > 0 && z < pw - 1) d = Math.min(d, dist[idx + pw - 1] + 3);
                    dist[idx] = d;
                }
            }
        }

        // 2. density field summed from three puff lattices of decreasing cell size; the coarse mat
        //    carries the strongest weight.
        float[] field = new float[pw * pw];
        // Cell sizes 256, 128 and 64 must divide PATTERN_PERIOD (8, 16 and 32 cells). Each seed
        // uses offsets seed to seed + 10, so 41, 11 and 23 keep the lattices' hash streams apart.
        final float matAmp = 0.8f;
        final float puffAmp = 0.75f;
        final float snowAmp = 0.28f;
        rasterizePuffs(field, pw, worldX, worldZ, 256, 120, 190, matAmp, 41);
        rasterizePuffs(field, pw, worldX, worldZ, 128, 55, 95, puffAmp, 11);
        rasterizePuffs(field, pw, worldX, worldZ, 64, 24, 42, snowAmp, 23);

        // 3. per canvas pixel: fade mask over the wobbled distance, then the shading.
        for (int z = 0; z < core; z++) {
            for (int x = 0; x < core; x++) {
                // Canvas texel (x, z) lives PAD texels in from the padded field's edge.
                int idx = (z + p) * pw + (x + p);
                float f = field[idx];
                // Two noise octaves wobble the fog edge so it does not follow the chunk grid.
                final float TH = 24.0f;
                int ux = x + worldX;
                int uz = z + worldZ;
                // These octaves wrap only at DMAX cells, so the wobble does not repeat with
                // PATTERN_PERIOD.
                float nmat = smoothNoise(ux / 19f, uz / 19f, DMAX, 7);
                float nfine = smoothNoise(ux / 8f, uz / 8f, DMAX, 9);
                // Wobble spans about ±33 distance units: ±0.75 scaled by 44.
                float wobble = ((nmat - 0.5f) + 0.5f * (nfine - 0.5f)) * 2f * 22f;
                float fd = dist[idx] + wobble;
                float a;
                // With nothing explored, dist is all 0 and every texel stays fully opaque.
                if (anyExp && fd > TH) {
                    float dd = fd - TH;
                    // Fog fades to nothing at fd = TH + 36 = 60, about 30 texels from unexplored
                    // space.
                    float t = 1f - dd / 36f;
                    if (t <= 0f) {
                        out[z * core + x] = 0;
                        continue;
                    }
                    // Smoothstep fade over a 36-texel band; thin density fades faster.
                    float sk = t * t * (3f - 2f * t);
                    float wisp = clamp(f * 0.75f);
                    // Full density gives a = sk, zero density gives sk squared, which is never
                    // larger.
                    a = sk * (wisp + (1f - wisp) * sk);
                } else {
                    a = 1f;
                }
                // Brightness proxy: density relative to a sample further down, plus a slow swell.
                float fu = f - field[idx + SHADE_OFFSET * pw];
                // Period 16 at scale 1/128 repeats every 2048 texels, in step with PATTERN_PERIOD.
                float macro = smoothNoise((ux) / 128f, (uz) / 128f, 16, 5);
                float b = clamp(0.38f + 1.8f * fu + 0.14f * (f - 1f) + 0.3f * (macro - 0.5f));
                // b is clamped to [0, 1], so each channel stays within 200..255 and never spills
                // into a neighbouring byte.
                int rr = (int) (200f + 55f * b);
                int gg = (int) (206f + 49f * b);
                int blu = (int) (214f + 41f * b);
                int aa = (int) (a * 255f);
                out[z * core + x] = (aa << 24) | (rr << 16) | (gg << 8) | blu;
            }
        }
    }

    /** Scatter one lattice's jittered elliptical puffs into the padded field; the lattice repeats
     *  every {@link #PATTERN_PERIOD}. Radius and amplitude follow a coarse macro noise, and lattices
     *  with cells of 128 or more add a satellite lobe to each puff. */
    private static void rasterizePuffs(float[] field, int pw, int worldX, int worldZ, int cell,
                                         int rMin, int rMax, float baseAmp, int seed) {
        // Period in lattice cells; the cell size must divide PATTERN_PERIOD.
        int period = PATTERN_PERIOD / cell;
        // Margin so puffs centred outside the field still contribute their overlap.
        int reach = (int) (rMax * 2.6f);
        int p = PAD;
        // floorDiv keeps tile indices correct for negative world coordinates.
        int tx0 = Math.floorDiv(worldX - p - reach, cell);
        int tx1 = Math.floorDiv(worldX - p + pw + reach, cell);
        int tz0 = Math.floorDiv(worldZ - p - reach, cell);
        int tz1 = Math.floorDiv(worldZ - p + pw + reach, cell);
        for (int tz = tz0; tz <= tz1; tz++) {
            for (int tx = tx0; tx <= tx1; tx++) {
                // Hashes use wrapped indices so the layout repeats, while centres use the
                // unwrapped tile so puffs stay anchored to the world.
                int ix = Math.floorMod(tx, period);
                int iz = Math.floorMod(tz, period);
                float ox = hash(ix, iz, seed);
                float oz = hash(ix, iz, seed + 1);
                // Jitter keeps each centre between 0.1 and 0.9 of its cell.
                float cx = (tx + 0.1f + 0.8f * ox) * cell - worldX + p;
                float cz = (tz + 0.1f + 0.8f * oz) * cell - worldZ + p;
                // tx * cell / 512 with period 4 wraps after 2048 / cell tiles, matching the
                // lattice period.
                float macro = smoothNoise(tx * (cell / 512f), tz * (cell / 512f), 4, 31);
                float radius = (rMin + (rMax - rMin) * hash(ix, iz, seed + 2)) * (0.85f + 0.35f * macro);
                // Amplitude also varies over the macro field, giving thicker and thinner belts.
                float amp = baseAmp * (0.7f + 0.6f * hash(ix, iz, seed + 3)) * (0.55f + 0.9f * macro);
                float phi = hash(ix, iz, seed + 4) * (float) Math.PI;
                // Coarser lattices get more elongated puffs.
                float stretch = cell >= 128
                        ? 1.1f + 0.45f * hash(ix, iz, seed + 5)
                        : 1.0f + 0.2f * hash(ix, iz, seed + 5);
                stampEllipse(field, pw, cx, cz, radius, stretch, phi, amp);
                // Satellite lobe breaking up the round silhouette of coarse puffs.
                if (cell >= 128) {
                    float phi2 = hash(ix, iz, seed + 6) * 6.2831853f;
                    float r2 = radius * (0.45f + 0.35f * hash(ix, iz, seed + 7));
                    stampEllipse(field, pw, cx + (float) Math.cos(phi2) * r2, cz + (float) Math.sin(phi2) * r2,
                            radius * (0.5f + 0.2f * hash(ix, iz, seed + 8)),
                            1.1f + 0.5f * hash(ix, iz, seed + 9),
                            hash(ix, iz, seed + 10) * (float) Math.PI, amp * 0.65f);
                }
            }
        }
    }

    /** Add a rotated, stretched ellipse with quadratic falloff into the padded field. */
    private static void stampEllipse(float[] field, int pw, float cx, float cz, float r,
                                      float stretch, float phi, float amp) {
        // Puffs under one texel or with no amplitude add nothing.
        if (r < 1f || amp <= 0f) return;
        float c = (float) Math.cos(phi);
        float s = (float) Math.sin(phi);
        // The long semi-axis is r * stretch, so this square bounds every rotation.
        float bound = r * stretch;
        int x0 = Math.max(0, (int) (cx - bound));
        int x1 = Math.min(pw - 1, (int) (cx + bound) + 1);
        int z0 = Math.max(0, (int) (cz - bound));
        int z1 = Math.min(pw - 1, (int) (cz + bound) + 1);
        float invR2 = 1f / (r * r);
        float invS = 1f / stretch;
        for (int y = z0; y <= z1; y++) {
            float dy = y - cz;
            for (int x = x0; x <= x1; x++) {
                float dx = x - cx;
                // Semi-axes become r * stretch and r / stretch, keeping the area of a circle of
                // radius r.
                float u = (dx * c + dy * s) * invS;
                float v = (-dx * s + dy * c) * stretch;
                float d2 = (u * u + v * v) * invR2;
                if (d2 < 1f) {
                    float t = 1f - d2;
                    // Falloff (1 - d2)^2 peaks at amp in the centre and meets the edge with zero
                    // slope.
                    field[y * pw + x] += t * t * amp;
                }
            }
        }
    }

    // ── noise primitives (hash lattice) ──

    /** Bilinear value noise, smoothstep-blended, coordinates in lattice cells (periodic via floorMod). */
    private static float smoothNoise(float x, float z, int period, int seed) {
        // Math.floor before the cast keeps negative coordinates in the right cell.
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        float fx = x - x0;
        float fz = z - z0;
        float ux = fx * fx * (3f - 2f * fx);
        float uz = fz * fz * (3f - 2f * fz);
        float n00 = hash(Math.floorMod(x0, period), Math.floorMod(z0, period), seed);
        float n10 = hash(Math.floorMod(x0 + 1, period), Math.floorMod(z0, period), seed);
        float n01 = hash(Math.floorMod(x0, period), Math.floorMod(z0 + 1, period), seed);
        float n11 = hash(Math.floorMod(x0 + 1, period), Math.floorMod(z0 + 1, period), seed);
        float nx0 = n00 + (n10 - n00) * ux;
        float nx1 = n01 + (n11 - n01) * ux;
        return nx0 + (nx1 - nx0) * uz;
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    /**
     * Int overflow wraps in Java and is part of the mixing. The result lies in [0, 1].
     */
    private static float hash(int x, int z, int seed) {
        int h = x * 374761393 + z * 668265263 + seed * 962353;
        h = (h ^ (h >>> 13)) * 1274126177;
        h = h ^ (h >>> 16);
        return ((h & 0x7fffffff)) / (float) Integer.MAX_VALUE;
    }
}
