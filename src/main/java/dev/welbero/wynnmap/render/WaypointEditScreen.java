/*
 * Collects a waypoint's name, note, coordinates, icon and color in a centered modal, then writes
 * the result to the Waypoints store: it updates the given waypoint, or adds a new one when there
 * is none. Typed text is kept in draft strings that are copied back from the widgets on every
 * re-init, so rebuilt widgets keep the input. The render pass and handleModalClick compute the
 * same icon, swatch, hue-bar and button rectangles from modalX/modalY, so any layout change must
 * be made in both. Swatches, the hue bar and the hex box all write argb, and updateHexField plus
 * suppressHexListener keep the hex box in step without feeding back into onHexTyped.
 */
package dev.welbero.wynnmap.render;

import dev.welbero.wynnmap.poi.Poi;
import dev.welbero.wynnmap.poi.PoiIcons;
import dev.welbero.wynnmap.poi.Waypoints;
import dev.welbero.wynnmap.poi.WynncraftPois;

import net.minecraft.class_10799;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_437;

/**
 * Create/edit a waypoint: name, note, coordinates, icon and color. It opens
 * over {@code parent} and returns to it on save or cancel.
 */
public class WaypointEditScreen extends class_437 {
    /**
     * Used by modalX/modalY and by the outside-click test; every widget and hit area is an offset
     * from the modal's top-left corner.
     */
    private static final int MODAL_W = 260;
    private static final int MODAL_H = 234;
    /**
     * Opaque dark fill painted behind each text box, since the boxes are created without a
     * background.
     */
    private static final int FIELD_BG = 0xFF120D07;

    private final class_437 parent;
    /** The waypoint being edited, or {@code null} when creating a new one. */
    private final Poi target;
    /**
     * Invoked after a new waypoint is added (never on cancel).
     * Always {@code null} when editing an existing waypoint.
     */
    private final Runnable onSaved;

    /** Draft state, kept across re-init so resizing the screen never loses input. */
    private String icon;
    /**
     * The hue bar and the hex box force full alpha; swatch values are copied as stored, and the
     * swatch highlight compares the full 32-bit value.
     */
    private int argb;
    private String draftName;
    private String draftNote;
    private String draftX;
    private String draftY;
    private String draftZ;

    private class_342 nameField;
    private class_342 noteField;
    private class_342 xField;
    private class_342 yField;
    private class_342 zField;
    private class_342 hexField;
    /** Guards {@code hexField}'s listener against the writes our own swatch sets. */
    private boolean suppressHexListener;
    /**
     * Set when a press lands on the hue bar and cleared on any mouse release; while set, every
     * drag event recolors, even outside the bar.
     */
    private boolean draggingHue;
    /** Set once a save attempt fails validation; then the coord labels flag in red. */
    private boolean triedSave;
    /** Grab focus once, on the first render. */
    private boolean focusPending = true;

    /** Edit an existing waypoint. */
    public WaypointEditScreen(class_437 parent, Poi waypoint) {
        super(class_2561.method_43470("Edit Waypoint"));
        this.parent = parent;
        this.target = waypoint;
        this.onSaved = null;
        // styleOf may yield null, and then the "star" icon and the default color are used.
        Waypoints.Style style = Waypoints.get().styleOf(waypoint);
        this.icon = style != null ? style.icon() : "star";
        this.argb = style != null ? style.argb() : Waypoints.DEFAULT_COLOR;
        this.draftName = waypoint.name();
        this.draftNote = Waypoints.get().noteOf(waypoint);
        this.draftX = String.valueOf(waypoint.x());
        // A waypoint without a Y opens with an empty Y box, which save() stores as 0.
        this.draftY = waypoint.hasY() ? String.valueOf(waypoint.y()) : "";
        this.draftZ = String.valueOf(waypoint.z());
    }

    /** Create a new waypoint with empty fields. */
    public WaypointEditScreen(class_437 parent) {
        // Passes null for every coordinate, so all drafts start empty and no onSaved callback is
        // set.
        this(parent, "", null, null, null, null);
    }

    /** Create a new waypoint pre-filled at (x, z). */
    public WaypointEditScreen(class_437 parent, int x, int z) {
        this(parent, "", x, null, z, null);
    }

    /** Create a new waypoint pre-filled with a name, coordinates, and an optional {@code onSaved} callback. */
    public WaypointEditScreen(class_437 parent, String name, Integer x, Integer y, Integer z, Runnable onSaved) {
        super(class_2561.method_43470("New Waypoint"));
        this.parent = parent;
        // A null target marks creation mode; the heading and the branch in save() both test it.
        this.target = null;
        this.onSaved = onSaved;
        this.icon = "star";
        this.argb = Waypoints.DEFAULT_COLOR;
        this.draftName = name == null ? "" : name;
        this.draftNote = "";
        this.draftX = x == null ? "" : String.valueOf(x);
        this.draftY = y == null ? "" : String.valueOf(y);
        this.draftZ = z == null ? "" : String.valueOf(z);
    }

    /** Never pauses the game. */
    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Integer centering, e.g. a screen 427 wide gives (427 - 260) / 2 = 83.
     */
    private int modalX() {
        return (this.field_22789 - MODAL_W) / 2;
    }

    private int modalY() {
        return (this.field_22790 - MODAL_H) / 2;
    }

    @Override
    protected void method_25426() {
        // Re-init happens on resize: carry what's been typed over to the new fields.
        if (nameField != null) draftName = nameField.method_1882();
        if (noteField != null) draftNote = noteField.method_1882();
        if (xField != null) draftX = xField.method_1882();
        if (yField != null) draftY = yField.method_1882();
        if (zField != null) draftZ = zField.method_1882();

        int mx = modalX();
        int my = modalY();

        // The fields draw no background of their own; render() paints the boxes
        // behind them.
        nameField = new class_342(this.field_22793, mx + 50, my + 24, 192, 12, class_2561.method_43470("Waypoint name"));
        // Names are capped at 32 characters, notes at 128.
        nameField.method_1880(32);
        nameField.method_1858(false);
        nameField.method_1852(draftName);
        this.method_37063(nameField);

        noteField = new class_342(this.field_22793, mx + 50, my + 42, 192, 12, class_2561.method_43470("Note (optional)"));
        noteField.method_1880(128);
        noteField.method_1858(false);
        noteField.method_1852(draftNote);
        this.method_37063(noteField);

        xField = coordField(mx + 28, my + 60, "X", draftX);
        yField = coordField(mx + 102, my + 60, "Y (optional)", draftY);
        zField = coordField(mx + 176, my + 60, "Z", draftZ);

        hexField = new class_342(this.field_22793, mx + 46, my + 210, 80, 12, class_2561.method_43470("Hex color"));
        hexField.method_1880(7);
        hexField.method_1858(false);
        suppressHexListener = true;
        // Alpha is masked off before formatting, e.g. argb 0xFF3366CC shows as "#3366CC", which
        // fits the 7-character limit.
        hexField.method_1852(String.format("#%06X", argb & 0xFFFFFF));
        suppressHexListener = false;
        // The listener is attached only after the seed text is written, so onHexTyped sees user
        // edits and updateHexField writes only.
        hexField.method_1863(this::onHexTyped);
        this.method_37063(hexField);
    }

    private class_342 coordField(int x, int y, String label, String draft) {
        class_342 field = new class_342(this.field_22793, x, y, 48, 12, class_2561.method_43470(label));
        // Seven characters allow a minus sign plus six digits, e.g. -999999.
        field.method_1880(7);
        field.method_1858(false);
        // The filter still lets an empty box or a lone "-" through; parseCoord treats both as no
        // number.
        field.method_1890(s -> s.matches("-?\\d*")); // digits only, optional leading '-'
        field.method_1852(draft);
        this.method_37063(field);
        return field;
    }

    /** Parse a coordinate box, or {@code null} when it holds no whole number yet. */
    private static Integer parseCoord(class_342 field) {
        try {
            // Empty text, a lone "-" or anything non-numeric throws and yields null.
            return Integer.parseInt(field.method_1882().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Focus is taken on the first render, not in init, so a resize re-init does not pull focus
        // back to the name box.
        if (focusPending) {
            focusPending = false;
            this.method_25395(nameField);
            nameField.method_25365(true);
        }

        // Dim the screen underneath, then the modal itself.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xC0000000);
        int mx = modalX();
        int my = modalY();
        WynnUi.panel(context, mx, my, mx + MODAL_W, my + MODAL_H);

        String heading = target != null ? "Edit Waypoint" : "New Waypoint";
        context.method_27534(this.field_22793, class_2561.method_43470(heading).method_27692(class_124.field_1067), mx + MODAL_W / 2, my + 8, WynnUi.GOLD);

        // Labels + input boxes.
        context.method_25303(this.field_22793, "Name", mx + 14, my + 26, WynnUi.TEXT_DIM);
        context.method_25294(mx + 46, my + 22, mx + MODAL_W - 14, my + 36, FIELD_BG);
        context.method_25303(this.field_22793, "Note", mx + 14, my + 44, WynnUi.TEXT_DIM);
        context.method_25294(mx + 46, my + 40, mx + MODAL_W - 14, my + 54, FIELD_BG);
        nameField.method_25394(context, mouseX, mouseY, delta);
        noteField.method_25394(context, mouseX, mouseY, delta);

        // X and Z are the fields that can fail validation at save() time; their
        // labels turn red after a failed save until they hold a whole number.
        int xLabelColor = triedSave && parseCoord(xField) == null ? 0xFFFF5555 : WynnUi.TEXT_DIM;
        int zLabelColor = triedSave && parseCoord(zField) == null ? 0xFFFF5555 : WynnUi.TEXT_DIM;
        context.method_25303(this.field_22793, "X", mx + 14, my + 62, xLabelColor);
        context.method_25294(mx + 24, my + 58, mx + 80, my + 72, FIELD_BG);
        context.method_25303(this.field_22793, "Y", mx + 88, my + 62, WynnUi.TEXT_DIM);
        context.method_25294(mx + 98, my + 58, mx + 154, my + 72, FIELD_BG);
        context.method_25303(this.field_22793, "Z", mx + 162, my + 62, zLabelColor);
        context.method_25294(mx + 172, my + 58, mx + 228, my + 72, FIELD_BG);
        xField.method_25394(context, mouseX, mouseY, delta);
        yField.method_25394(context, mouseX, mouseY, delta);
        zField.method_25394(context, mouseX, mouseY, delta);

        // Icon grid, tinted by the chosen color.
        context.method_25303(this.field_22793, "Icon", mx + 14, my + 78, WynnUi.TEXT_DIM);
        for (int i = 0; i < Waypoints.ICONS.size(); i++) {
            // Six columns 39 px apart and rows 28 px apart; e.g. index 7 lands in column 1, row 1,
            // at (mx + 53, my + 116). handleModalClick uses the same formula.
            int cx = mx + 14 + (i % 6) * 39;
            int cy = my + 88 + (i / 6) * 28;
            boolean selected = Waypoints.ICONS.get(i).equals(icon);
            boolean hovered = mouseX >= cx && mouseX < cx + 36 && mouseY >= cy && mouseY < cy + 24;
            WynnUi.button(context, cx, cy, cx + 36, cy + 24, selected || hovered);
            // Textures are looked up with a "wp_" prefix; when no entry exists, the button is
            // drawn empty.
            PoiIcons.Entry entry = PoiIcons.get("wp_" + Waypoints.ICONS.get(i));
            if (entry != null) {
                // The size from drawSize(20) is centered inside the 36x24 cell, and the sprite is
                // tinted with the current argb.
                int[] dims = entry.drawSize(20);
                context.method_25293(class_10799.field_56883, entry.textureId(),
                        cx + (36 - dims[0]) / 2, cy + (24 - dims[1]) / 2,
                        0, 0, dims[0], dims[1], entry.frameWidth(), entry.frameHeight(),
                        entry.imageWidth(), entry.imageHeight(), argb);
            }
        }

        // Color swatches.
        context.method_25303(this.field_22793, "Color", mx + 14, my + 144, WynnUi.TEXT_DIM);
        for (int i = 0; i < Waypoints.COLORS.size(); i++) {
            // Seven columns 33 px apart and rows 18 px apart; e.g. index 9 sits in column 2, row
            // 1, at (mx + 80, my + 172).
            int sx = mx + 14 + (i % 7) * 33;
            int sy = my + 154 + (i / 7) * 18;
            int color = Waypoints.COLORS.get(i).getValue();
            // Exact match only: a color from the hue bar or the hex box highlights a swatch only
            // when it equals that swatch's value.
            boolean selected = color == argb;
            boolean hovered = mouseX >= sx && mouseX < sx + 30 && mouseY >= sy && mouseY < sy + 14;
            context.method_25294(sx - 1, sy - 1, sx + 31, sy + 15, selected || hovered ? WynnUi.GOLD : WynnUi.BORDER_DARK);
            context.method_25294(sx, sy, sx + 30, sy + 14, color);
        }

        // Hue bar + custom-hex row.
        int barX = mx + 14;
        int barY = my + 192;
        context.method_25294(barX - 1, barY - 1, barX + 233, barY + 11, WynnUi.BORDER_DARK);
        // One column per pixel with hue px / 232, saturation 0.85 and brightness 1, the same
        // constants applyHue uses, so clicking a column reproduces the color shown there.
        for (int px = 0; px < 232; px++) {
            int rgb = java.awt.Color.HSBtoRGB(px / 232f, 0.85f, 1f);
            context.method_25294(barX + px, barY, barX + px + 1, barY + 10, 0xFF000000 | (rgb & 0xFFFFFF));
        }
        // The knob follows the hue of the current color; gray or black has hue 0, which puts the
        // knob at the left end.
        float[] hsb = java.awt.Color.RGBtoHSB((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF, null);
        int knobX = barX + Math.round(hsb[0] * 231);
        context.method_25294(knobX - 1, barY - 2, knobX + 2, barY + 12, 0xFFFFFFFF);

        context.method_25303(this.field_22793, "Hex", mx + 14, my + 210, WynnUi.TEXT_DIM);
        context.method_25294(mx + 40, my + 208, mx + 130, my + 222, FIELD_BG);
        hexField.method_25394(context, mouseX, mouseY, delta);

        // The Save rectangle is 52x18 at (mx + 136, my + 206) and Cancel sits 58 px to its right;
        // handleModalClick tests the same rectangles.
        boolean saveHover = mouseX >= mx + 136 && mouseX < mx + 188 && mouseY >= my + 206 && mouseY < my + 224;
        WynnUi.button(context, mx + 136, my + 206, mx + 188, my + 224, saveHover);
        context.method_25300(this.field_22793, "Save", mx + 162, my + 211, saveHover ? WynnUi.GOLD : WynnUi.PARCHMENT);

        boolean cancelHover = mouseX >= mx + 194 && mouseX < mx + 246 && mouseY >= my + 206 && mouseY < my + 224;
        WynnUi.button(context, mx + 194, my + 206, mx + 246, my + 224, cancelHover);
        context.method_25300(this.field_22793, "Cancel", mx + 220, my + 211, cancelHover ? WynnUi.GOLD : WynnUi.TEXT_DIM);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double x = click.comp_4798();
        double y = click.comp_4799();
        int mx = modalX();
        int my = modalY();
        // Click outside the modal cancels.
        if (x < mx || x >= mx + MODAL_W || y < my || y >= my + MODAL_H) {
            this.method_25419();
            return true;
        }
        // Clicks on icons, swatches, the hue bar or the buttons are consumed here; other clicks go
        // to super so the text boxes can take focus.
        if (handleModalClick(x, y)) return true;
        return super.method_25402(click, doubled);
    }

    private boolean handleModalClick(double x, double y) {
        int mx = modalX();
        int my = modalY();
        // The hit regions do not overlap, so the order of these checks only affects speed.
        for (int i = 0; i < Waypoints.ICONS.size(); i++) {
            int cx = mx + 14 + (i % 6) * 39;
            int cy = my + 88 + (i / 6) * 28;
            if (x >= cx && x < cx + 36 && y >= cy && y < cy + 24) {
                icon = Waypoints.ICONS.get(i);
                return true;
            }
        }
        for (int i = 0; i < Waypoints.COLORS.size(); i++) {
            int sx = mx + 14 + (i % 7) * 33;
            int sy = my + 154 + (i / 7) * 18;
            if (x >= sx && x < sx + 30 && y >= sy && y < sy + 14) {
                argb = Waypoints.COLORS.get(i).getValue();
                // Keeps the hex box showing the swatch just picked.
                updateHexField();
                return true;
            }
        }
        // The hit area reaches 3 px above and 3 px below the drawn bar (my + 192 to my + 202),
        // which makes the thin bar easier to grab.
        if (x >= mx + 14 && x < mx + 246 && y >= my + 189 && y < my + 205) {
            draggingHue = true;
            applyHue(x);
            return true;
        }
        if (x >= mx + 136 && x < mx + 188 && y >= my + 206 && y < my + 224) {
            save();
            return true;
        }
        if (x >= mx + 194 && x < mx + 246 && y >= my + 206 && y < my + 224) {
            this.method_25419();
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        if (draggingHue) {
            // applyHue clamps, so dragging past either end pins the hue to that end.
            applyHue(click.comp_4798());
            return true;
        }
        return super.method_25403(click, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Cleared on every release, wherever it happens, so a drag cannot keep going after the
        // button is let go.
        draggingHue = false;
        return super.method_25406(click);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Handled before super, so Enter saves even while the note or hex box has focus, and the
        // focused box never receives the key.
        if (input.comp_4795() == 257 || input.comp_4795() == 335) { // ENTER / NUMPAD_ENTER
            save();
            return true;
        }
        return super.method_25404(input);
    }

    private void applyHue(double mouseX) {
        // Maps the pointer onto the 232 px bar, e.g. mouseX = mx + 14 + 116 gives t = 0.5, a cyan
        // hue; positions outside the bar clamp to 0 or 1, and both ends are red.
        double t = Math.max(0.0, Math.min(1.0, (mouseX - (modalX() + 14)) / 232.0));
        argb = 0xFF000000 | (java.awt.Color.HSBtoRGB((float) t, 0.85f, 1f) & 0xFFFFFF);
        updateHexField();
    }

    private void onHexTyped(String text) {
        // Skips text written by updateHexField, which would otherwise parse back a color that is
        // already set.
        if (suppressHexListener) return;
        String raw = text.startsWith("#") ? text.substring(1) : text;
        // A partial entry such as "#3366C" leaves the previous color in place until the sixth
        // digit arrives.
        if (raw.length() != 6) return; // wait for a complete hex triplet
        try {
            // Alpha is forced opaque, so typed colors are always fully visible.
            argb = 0xFF000000 | Integer.parseInt(raw, 16);
        } catch (NumberFormatException ignored) {
            // not hex — leave the current color untouched
        }
    }

    private void updateHexField() {
        // Lets swatch or hue handling run safely before init has created the box.
        if (hexField == null) return;
        suppressHexListener = true;
        hexField.method_1852(String.format("#%06X", argb & 0xFFFFFF));
        suppressHexListener = false;
    }

    private void save() {
        // X and Z are required; on failure nothing is written and the screen stays open.
        Integer x = parseCoord(xField);
        Integer z = parseCoord(zField);
        if (x == null || z == null) {
            // Surface the failure: labels for the bad coordinates flag red
            // until they validate (see render()).
            triedSave = true;
            return;
        }
        Integer typedY = parseCoord(yField);
        // An empty or invalid Y is stored as 0.
        int y = typedY == null ? 0 : typedY;
        String name = nameField.method_1882().trim();
        // A blank or whitespace-only name becomes "Waypoint".
        if (name.isEmpty()) name = "Waypoint";
        String note = noteField.method_1882().trim();

        if (target != null) {
            // If the edited waypoint was tracked, re-point the tracker at the
            // updated waypoint with the new name and coordinates.
            boolean wasTracked = target.equals(WynncraftPois.get().tracked());
            Waypoints.get().update(target, name, x, y, z, icon, argb, note);
            if (wasTracked) {
                // Takes the first waypoint in pois() order that matches the new name, X and Z;
                // when none matches, nothing is re-tracked.
                for (Poi wp : Waypoints.get().pois()) {
                    if (wp.name().equals(name) && wp.x() == x && wp.z() == z) {
                        WynncraftPois.get().track(wp);
                        break;
                    }
                }
            }
        } else {
            Waypoints.get().add(name, x, y, z, icon, argb, note);
            // Runs only in creation mode and only after a successful add.
            if (onSaved != null) onSaved.run();
        }
        // Reached only after a valid save; a failed validation returns earlier and keeps the modal
        // open.
        this.method_25419();
    }

    @Override
    public void method_25419() {
        // Returns to the parent screen; when there is no client reference, the call does nothing.
        if (this.field_22787 != null) this.field_22787.method_1507(parent);
    }
}
