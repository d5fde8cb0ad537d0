package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * Stand-in for Minecraft's DrawContext (intermediary class_332): draws nothing, but keeps every
 * text it is asked to draw, in order, with its position (as given and as transformed by the pose
 * stack), colour and whether it would show (non-zero alpha, inside the scissor); it also keeps
 * the textures it is asked to draw. The pose stack is a real org.joml Matrix3x2fStack and the
 * scissor stack intersects rectangles as Minecraft does.
 */
public class class_332 {

    /** One piece of text as drawn. */
    public record DrawnText(String text, int x, int y, float screenX, float screenY, int color,
                            boolean shadow, boolean tooltip, boolean visible) {
        @Override
        public String toString() {
            return Math.round(screenX) + "," + Math.round(screenY) + (tooltip ? " [tooltip] " : " ") + text;
        }
    }

    private final class_310 client;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final Deque<int[]> scissorStack = new ArrayDeque<>();
    private final List<DrawnText> texts = new ArrayList<>();
    private final List<class_2960> textures = new ArrayList<>();

    public class_332(class_310 client) {
        this.client = client;
    }

    /** getScaledWindowWidth. */
    public int method_51421() {
        return client.method_22683().method_4486();
    }

    /** getScaledWindowHeight. */
    public int method_51443() {
        return client.method_22683().method_4502();
    }

    /** getMatrices. */
    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /** enableScissor: the rectangle, transformed by the pose, intersected with the current one. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        Vector2f a = matrices.transformPosition(x1, y1, new Vector2f());
        Vector2f b = matrices.transformPosition(x2, y2, new Vector2f());
        int[] rect = {
            (int) Math.floor(Math.min(a.x, b.x)), (int) Math.floor(Math.min(a.y, b.y)),
            (int) Math.ceil(Math.max(a.x, b.x)), (int) Math.ceil(Math.max(a.y, b.y))
        };
        int[] top = scissorStack.peekLast();
        if (top != null) {
            rect = new int[] {
                Math.max(rect[0], top[0]), Math.max(rect[1], top[1]),
                Math.min(rect[2], top[2]), Math.min(rect[3], top[3])
            };
            if (rect[2] < rect[0] || rect[3] < rect[1]) {
                rect = new int[] {0, 0, 0, 0};
            }
        }
        scissorStack.addLast(rect);
    }

    /** disableScissor. */
    public void method_44380() {
        if (scissorStack.isEmpty()) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissorStack.removeLast();
    }

    /** scissorContains: whether a screen point is inside the current scissor (always, without one). */
    public boolean scissorContains(int x, int y) {
        int[] top = scissorStack.peekLast();
        return top == null || (x >= top[0] && x < top[2] && y >= top[1] && y < top[3]);
    }

    /** fill. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    /** drawCenteredTextWithShadow(String). */
    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_25303(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color);
    }

    /** drawCenteredTextWithShadow(Text). */
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_27535(textRenderer, text, centerX - textRenderer.method_27525(text) / 2, y, color);
    }

    /** drawTextWithShadow(String). */
    public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        method_51433(textRenderer, text, x, y, color, true);
    }

    /** drawTextWithShadow(Text). */
    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        method_51439(textRenderer, text, x, y, color, true);
    }

    /** drawText(String). */
    public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        if (text != null) {
            record(text, x, y, color, shadow, false);
        }
    }

    /** drawText(Text). */
    public void method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        record(text.getString(), x, y, color, shadow, false);
    }

    /** drawTooltip(Text): one line beside the cursor. */
    public void method_51438(class_327 textRenderer, class_2561 text, int x, int y) {
        record(text.getString(), x + 12, y - 12, 0xFFFFFFFF, true, true);
    }

    /** drawTooltip(List of Text, Optional tooltip data): the lines beside the cursor. */
    public void method_64038(class_327 textRenderer, List<class_2561> text, Optional<?> data, int x, int y) {
        for (int i = 0; i < text.size(); i++) {
            record(text.get(i).getString(), x + 12, y - 12 + i * 10, 0xFFFFFFFF, true, true);
        }
    }

    /** drawTexture(pipeline, id, x, y, u, v, width, height, textureWidth, textureHeight). */
    public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int textureWidth, int textureHeight) {
        textures.add(texture);
    }

    /** drawTexture(..., textureWidth, textureHeight, color). */
    public void method_25291(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int textureWidth, int textureHeight, int color) {
        textures.add(texture);
    }

    /** drawTexture(..., regionWidth, regionHeight, textureWidth, textureHeight). */
    public void method_25302(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int regionWidth, int regionHeight,
                             int textureWidth, int textureHeight) {
        textures.add(texture);
    }

    /** drawTexture(..., regionWidth, regionHeight, textureWidth, textureHeight, color). */
    public void method_25293(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int regionWidth, int regionHeight,
                             int textureWidth, int textureHeight, int color) {
        textures.add(texture);
    }

    private void record(String text, int x, int y, int color, boolean shadow, boolean tooltip) {
        Vector2f at = matrices.transformPosition(x, y, new Vector2f());
        boolean visible = (color >>> 24) != 0 && scissorContains(Math.round(at.x), Math.round(at.y));
        texts.add(new DrawnText(text, x, y, at.x, at.y, color, shadow, tooltip, visible));
    }

    /** The texts that would show (non-zero alpha, inside the scissor), in order. */
    public List<DrawnText> visibleTexts() {
        return texts.stream().filter(DrawnText::visible).toList();
    }

    /** The textures drawn so far, in order. */
    public List<class_2960> textures() {
        return textures;
    }
}
