/*
 * Each frame, every stored photo is projected to screen space, and pins are drawn for the ones
 * near the view. The pin under the cursor is then chosen. Its preview card is drawn only after the
 * loop, so it sits above all pins. The card is sized from the cached thumbnail's aspect ratio and
 * the photoHighRes setting, and it is clamped inside the view. Clicks are never consumed.
 */
package dev.welbero.wynnmap.photos;

import dev.welbero.wynnmap.api.WorldMapLayer;
import dev.welbero.wynnmap.api.WorldMapView;
import dev.welbero.wynnmap.config.WynnmapConfig;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

/** Draws screenshot pins and an on-hover preview card. */
public final class PhotoLayer implements WorldMapLayer {

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MMM d, HH:mm");
	/**
	 * A squared radius is compared with the squared cursor distance, so no square root is needed;
	 * the result is a 7-pixel hit circle.
	 */
	private static final double HIT_RADIUS_SQ = 7.0 * 7.0;

	@Override
	public void render(class_332 graphics, WorldMapView view, int mouseX, int mouseY) {
		PhotoStore.Photo hovered = null;
		double hoveredX = 0;
		double hoveredY = 0;
		for (PhotoStore.Photo photo : PhotoStore.photos()) {
			// Adding 0.5 centres the pin on the block instead of its corner.
			double sx = view.screenX(photo.x() + 0.5);
			double sy = view.screenY(photo.z() + 0.5);
			// The 12-pixel margin keeps pins whose centre is just off-screen visible at the edge.
			if (sx < -12 || sx > view.screenWidth() + 12 || sy < -12 || sy > view.screenHeight() + 12)
				continue;

			drawPin(graphics, (int) Math.round(sx), (int) Math.round(sy));
			double dx = mouseX - sx;
			double dy = mouseY - sy;
			if (dx * dx + dy * dy <= HIT_RADIUS_SQ) {
				// Later photos overwrite earlier hits, so with overlapping pins the one drawn
				// last, and therefore on top, wins.
				hovered = photo;
				hoveredX = sx;
				hoveredY = sy;
			}
		}
		if (hovered != null) drawPreview(graphics, view, hovered, hoveredX, hoveredY);
	}

	private static final class_2960 PIN_TEXTURE =
			class_2960.method_60655("wynnmap", "textures/poi/photo_pin.png");

	/** Draws the photo pin centered on the given point. */
	private void drawPin(class_332 graphics, int x, int y) {
		// The 11x11 texture is offset by 5 so its middle pixel lands on the point.
		graphics.method_25290(class_10799.field_56883, PIN_TEXTURE, x - 5, y - 5, 0f, 0f,
				11, 11, 11, 11);
	}

	/** Draws a framed preview above the pin, clamped inside the map view. */
	private void drawPreview(class_332 graphics, WorldMapView view, PhotoStore.Photo photo,
			double pinX, double pinY) {
		class_310 mc = class_310.method_1551();
		boolean highRes = WynnmapConfig.get().photoHighRes;
		PhotoThumbs.Thumb thumb = PhotoThumbs.get(photo.file(), highRes);

		String date = DATE.format(Instant.ofEpochMilli(photo.timeMs()).atZone(ZoneId.systemDefault()));
		// The 9:16 fallback gives the placeholder a screen-like shape while the thumbnail is
		// loading.
		double aspect = thumb != null ? (double) thumb.height() / thumb.width() : 9.0 / 16.0;
		int maxW = Math.min(highRes ? 300 : 120, view.screenWidth() - 30);
		int imgW = maxW;
		int imgH = Math.max(24, (int) Math.round(imgW * aspect));
		int maxH = view.screenHeight() - 80;
		// Example: not high-res in a 400x100 view gives maxW 120, imgH 68, and maxH 20. The height
		// is capped to 20 and the width recomputed as round(20 / 0.5625) = 36.
		if (imgH > maxH) {
			imgH = maxH;
			imgW = Math.max(24, (int) Math.round(imgH / aspect));
		}
		int pad = 4;
		int dateH = 12;
		int cardW = imgW + pad * 2;
		int cardH = imgH + dateH + pad * 2;

		// Place the card above and to the right of the pin, then clamp it inside the view.
		int x = (int) Math.round(pinX) + 10;
		int y = (int) Math.round(pinY) - cardH - 4;
		// The inner min keeps the card off the right and bottom edges; the outer max wins when the
		// card is larger than the view, pinning it 4 pixels from the left or top.
		x = Math.max(4, Math.min(x, view.screenWidth() - cardW - 4));
		y = Math.max(4, Math.min(y, view.screenHeight() - cardH - 4));

		// This fill, one pixel larger on every side, shows as a dark border around the light card.
		graphics.method_25294(x - 1, y - 1, x + cardW + 1, y + cardH + 1, 0xE0101010);
		graphics.method_25294(x, y, x + cardW, y + cardH, 0xFFF5F5F0);

		int imgX = x + pad;
		int imgY = y + pad;
		if (thumb != null) {
			graphics.method_25302(class_10799.field_56883, thumb.textureId(), imgX, imgY, 0, 0,
					imgW, imgH, thumb.width(), thumb.height(), thumb.width(), thumb.height());
		} else {
			graphics.method_25294(imgX, imgY, imgX + imgW, imgY + imgH, 0xFF2A2A2A);
			// A recorded decode failure is reported differently from a thumbnail that is still
			// pending.
			String label = PhotoThumbs.isMissing(photo.file()) ? "Screenshot file missing" : "Loading...";
			graphics.method_25300(mc.field_1772, label,
					imgX + imgW / 2, imgY + imgH / 2 - 4, 0xFFAAAAAA);
		}
		graphics.method_51433(mc.field_1772, date, imgX, imgY + imgH + 3, 0xFF333333, false);
	}

	@Override
	public boolean mouseClicked(WorldMapView view, double mouseX, double mouseY, int button, boolean doubled) {
		return false; // pins are placed via the chat link, not the map
	}
}
