package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Vector3f;

/**
 * Stand-in for Minecraft's VertexConsumerProvider (intermediary class_4597): hands out the
 * vertex consumer for a render layer.
 */
public interface class_4597 {

    /** getBuffer. */
    class_4588 method_73477(class_1921 layer);

    /**
     * Stand-in for VertexConsumerProvider.Immediate: one recording buffer per layer, in the order
     * the layers were first asked for, plus the text drawn into the world through it.
     */
    class class_4598 implements class_4597 {

        /** A text label drawn into the world, at its transformed position. */
        public record WorldText(String text, float x, float y, float z, int color, String layer) {
        }

        private final Map<class_1921, class_287> buffers = new LinkedHashMap<>();
        private final List<WorldText> texts = new ArrayList<>();

        @Override
        public class_4588 method_73477(class_1921 layer) {
            return buffers.computeIfAbsent(layer, l -> new class_287());
        }

        /** Called by the text renderer for text drawn into the world. */
        public void recordText(String text, Vector3f at, int color, class_327.class_6415 layerType) {
            texts.add(new WorldText(text, at.x, at.y, at.z, color, layerType.name()));
        }

        /** The buffers by layer. */
        public Map<class_1921, class_287> buffers() {
            return buffers;
        }

        /** The world texts in the order drawn. */
        public List<WorldText> texts() {
            return texts;
        }
    }
}
