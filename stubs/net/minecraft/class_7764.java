package net.minecraft;

import dev.welbero.wynnmap.mixin.SpriteContentsAccessor;

/**
 * Stand-in for Minecraft's SpriteContents (intermediary class_7764): a sprite's id and the
 * NativeImage holding its pixels. It implements the mod's accessor mixin interface, as the mixin
 * would make it.
 */
public class class_7764 implements SpriteContentsAccessor, AutoCloseable {
    private final class_2960 id;
    /** image. */
    private final class_1011 field_40539;

    public class_7764(class_2960 id, class_1011 image) {
        this.id = id;
        this.field_40539 = image;
    }

    /** getWidth (of one frame: the whole image here). */
    public int method_45807() {
        return field_40539.method_4307();
    }

    /** getHeight (of one frame: the whole image here). */
    public int method_45815() {
        return field_40539.method_4323();
    }

    @Override
    public class_1011 wynnmap$getImage() {
        return field_40539;
    }

    @Override
    public void close() {
        field_40539.close();
    }

    @Override
    public String toString() {
        return "SpriteContents{name=" + id + ", size=" + method_45807() + "x" + method_45815() + "}";
    }
}
