package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Stand-in for Minecraft's TextRenderer (intermediary class_327): measures text plainly, six
 * pixels for every character, with a line height of nine. Text drawn into the world is recorded
 * by the vertex consumer provider it is drawn into.
 */
public class class_327 {
    /** Width of one character in pixels. */
    public static final int CHAR_WIDTH = 6;

    /** getWidth(String). */
    public int method_1727(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** getWidth(StringVisitable). */
    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    /** trimToWidth: the longest start of the text that fits in maxWidth pixels. */
    public String method_27523(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        int count = text.codePointCount(0, text.length());
        if (count <= chars) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }

    /**
     * draw(Text, ...) into the world: the text is placed through the matrix and handed to the
     * consumers, which keep it when they record (see {@link class_4597.class_4598}).
     */
    public void method_27522(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                             class_4597 consumers, class_6415 layerType, int backgroundColor, int light) {
        Vector3f at = matrix.transformPosition(x, y, 0.0F, new Vector3f());
        if (consumers instanceof class_4597.class_4598 immediate) {
            immediate.recordText(text.getString(), at, color, layerType);
        }
    }

    /** Stand-in for TextRenderer.TextLayerType. */
    public enum class_6415 {
        /** SEE_THROUGH. */
        field_33994
    }
}
