package net.minecraft;

import dev.welbero.wynnmap.mixin.InGameHudAccessor;

/**
 * Stand-in for Minecraft's InGameHud (intermediary class_329): the chat HUD, the title and
 * subtitle (shown for fade-in + stay + fade-out ticks, then cleared by {@link #tick}) and the
 * overlay message above the hotbar. Implements the mod's accessor as its mixin would.
 */
public class class_329 implements InGameHudAccessor {
    /** title */
    public class_2561 field_2016;
    /** subtitle */
    public class_2561 field_2039;
    /** overlayMessage */
    public class_2561 overlayMessage;

    private final class_338 chatHud = new class_338();
    private int titleFadeInTicks = 10;
    private int titleStayTicks = 70;
    private int titleFadeOutTicks = 20;
    private int titleRemainTicks;
    private int overlayRemaining;

    /** getChatHud */
    public class_338 method_1743() {
        return chatHud;
    }

    @Override
    public class_2561 wynnmap$getTitle() {
        return field_2016;
    }

    @Override
    public class_2561 wynnmap$getSubtitle() {
        return field_2039;
    }

    /** Shows a title (as the server's title packet does) for the current title times. */
    public void setTitle(class_2561 title) {
        this.field_2016 = title;
        this.titleRemainTicks = titleFadeInTicks + titleStayTicks + titleFadeOutTicks;
    }

    /** Sets the subtitle shown under the title. */
    public void setSubtitle(class_2561 subtitle) {
        this.field_2039 = subtitle;
    }

    /** Shows a message above the hotbar for three seconds. */
    public void setOverlayMessage(class_2561 message) {
        this.overlayMessage = message;
        this.overlayRemaining = 60;
    }

    /** One game tick: counts the title and overlay message down and clears them when done. */
    public void tick() {
        if (overlayRemaining > 0 && --overlayRemaining == 0) {
            overlayMessage = null;
        }
        if (titleRemainTicks > 0 && --titleRemainTicks == 0) {
            field_2016 = null;
            field_2039 = null;
        }
    }
}
